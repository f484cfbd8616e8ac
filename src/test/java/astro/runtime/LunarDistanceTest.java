/*
 * Runs the LunarDistance console program end to end by answering its prompts from a string and
 * capturing what it prints. run swaps the default time zone, standard output and error, and
 * StaticUtil's private static stdin reader. A finally block puts all four back, so later tests see
 * the originals even if main throws. printed then turns a labelled degrees-and-minutes field of
 * the output into signed degrees.
 */
package astro.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import user.util.StaticUtil;

public class LunarDistanceTest {

	// Degrees of a printed value such as "Sun Dec:S 01°47.4'".
	private static double printed(String out, String label) {
		// Group 1 is an optional N or S letter and space, group 2 the whole degrees, and group 3
		// the minutes to one decimal. For example, "S 01°47.4'" gives -(1 + 47.4/60) = -1.79.
		Matcher m = Pattern.compile(Pattern.quote(label) + "([NS]? ?)(\\d+)°(\\d+\\.\\d)'").matcher(out);
		assertTrue(label, m.find());
		double v = Integer.parseInt(m.group(2)) + Double.parseDouble(m.group(3)) / 60;
		return m.group(1).startsWith("S") ? -v : v;
	}

	// What the program prints for the piped answers, run with the given default time zone.
	private static String run(String zoneId, String answers) throws Exception {
		TimeZone zone = TimeZone.getDefault();
		PrintStream out = System.out, err = System.err;
		// Keeps StaticUtil's private stdin reader so it can be replaced with the piped answers and
		// restored afterwards.
		Field stdin = StaticUtil.class.getDeclaredField("stdin");
		stdin.setAccessible(true);
		Object in = stdin.get(null);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone(zoneId));
			stdin.set(null, new BufferedReader(new StringReader(answers)));
			System.setOut(new PrintStream(buf, true, "UTF-8"));
			// Error output goes to a buffer that is never read, keeping it out of the test log.
			System.setErr(new PrintStream(new ByteArrayOutputStream()));
			LunarDistance.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			stdin.set(null, in);
			TimeZone.setDefault(zone);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void runsOnPipedAnswers() throws Exception {
		// Each line answers one prompt in the order main asks. The first six are year, month, day,
		// hour, minute and second, matching the 2024-03-15 14:30 reference time.
		String text = run("UTC", "2024\n3\n15\n14\n30\n0\n50\n0\nN\n4\n0\nW\n0\n70\n38\nN\n");
		// astronomy-engine 2.1.19 at 2024-03-15 14:30 UT
		assertEquals(35.316976, printed(text, "Sun GHA:"), 1 / 60.0);
		assertEquals(-1.789250, printed(text, "Sun Dec:"), 1 / 60.0);
		assertEquals(327.448820, printed(text, "Moon GHA:"), 1 / 60.0);
		assertEquals(25.382366, printed(text, "Moon Dec:"), 1 / 60.0);
		assertTrue(text, text.contains("Moon HP:57.9'"));
		// The same clearing from astronomy-engine's apparent and geocentric places gives -33.7 s.
		Matcher difference = Pattern.compile("Difference:(-?\\d+) s").matcher(text);
		assertTrue(text, difference.find());
		// Accepts -34 s with 10 s either way.
		assertEquals(-34, Integer.parseInt(difference.group(1)), 10);
	}

	@Test
	public void readsTheTimeAsUtOnAMachineInAnotherZone() throws Exception {
		// 02:30 on 10 March 2024 does not exist on New York's clocks, which skip from 02:00 to 03:00.
		String text = run("America/New_York", "2024\n3\n10\n2\n30\n0\n50\n0\nN\n4\n0\nW\n0\n70\n38\nN\n");
		// The typed time is printed unchanged as UT even though that wall-clock time never occurs
		// in the default zone.
		assertTrue(text, text.contains("For Sun, 10 Mar 2024 02:30:00 UT"));
	}
}
