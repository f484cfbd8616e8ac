/*
 * Reads answers from the console and pads text for aligned output.
 */
package user.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Console helpers for the command-line programs.
 */
public class StaticUtil
{
    /**
     * One reader serves the whole run, so any input it buffered beyond one line is kept for the
     * next call.
     */
    private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    /**
     * Prints the prompt and returns the line typed; "" for an empty line or the end of input.
     */
    public static String userInput(String prompt)
    {
        // The prompt goes to stderr, which leaves stdout to the program's output.
        System.err.print(prompt);
        try
        {
            String line = stdin.readLine();
            return line == null ? "" : line;
        }
        catch (IOException ioe)
        {
            return "";
        }
    }

    /**
     * Pads s with spaces on the left up to len characters.
     */
    public static String lpad(String s, int len)
    {
        StringBuilder sb = new StringBuilder();
        // A string whose length is already len or more comes back unchanged.
        for (int i = s.length(); i < len; i++)
            sb.append(' ');
        return sb.append(s).toString();
    }
}
