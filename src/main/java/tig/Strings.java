/*
 * Splits text on a separator character and joins int arrays with commas.
 */
package tig;

import java.util.ArrayList;

/**
 * String helpers used by TigProperties.
 */
public abstract class Strings {

/**
* Splits s on every separator; empty pieces are kept.
*/
/*---------------*/
public static String[] stringToStringArray(String s, char separator)
/*---------------*/
{
	ArrayList<String> pieces = new ArrayList<String>();
	int start = 0;
	int next;
	// Each separator ends a piece, and the remainder after the last separator is always added. So
	// "a,,b," gives a, "", b and "", and an empty string gives one empty piece.
	while ((next = s.indexOf(separator, start)) != -1)
	{
		pieces.add(s.substring(start, next));
		start = next + 1;
	}
	pieces.add(s.substring(start));
	return pieces.toArray(new String[pieces.size()]);
}

/**
* Joins the values with commas, as stringToStringArray(s, ',') reads them back.
*/
/*---------------*/
public static String intArrayToString(int[] values)
/*---------------*/
{
	StringBuilder sb = new StringBuilder();
	for (int i=0; i<values.length; i++)
	{
		// Commas go only between values, so an empty array gives an empty string.
		if (i > 0) sb.append(',');
		sb.append(values[i]);
	}
	return sb.toString();
}

} //end of class
