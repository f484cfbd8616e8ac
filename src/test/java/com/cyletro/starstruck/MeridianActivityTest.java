/*
 * Drives the meridian screen with a fixed position and date and compares its Sun and Moon times
 * with values worked out for that day. It also checks one rise-set case directly on RiseSetObject.
 * Times are read back as seconds from midnight by parsing the first three numbers of a field, and
 * each is compared within a tolerance in seconds. The UtcZone rule keeps date handling in UTC.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeridianActivityTest {
	@Rule
	public final UtcZone utc = new UtcZone();
	/**
	 * Set by the test before type, text and seconds are used.
	 */
	private MeridianActivity screen;

	@Test
	public void sunAndMoonPassageRiseAndSetForTheDayBeforeAndAfter() {
		screen = MainMenu.open(MainMenu.start().get(), 9 /* MERIDIAN_ID */, MeridianActivity.class);
		// The screen opens on today's date.
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), text(R.id.editTextMeridianYear));

		// 51°30' N 30°00' W; 1 March 2024, then the day before (the leap day) and back
		type(R.id.editTextMeridianLatDegree, "51");
		type(R.id.editTextMeridianLatMinute, "30");
		((Spinner) screen.findViewById(R.id.SpinnerMeridianNorthSouth)).setSelection(0);
		type(R.id.editTextMeridianLongDegree, "30");
		type(R.id.editTextMeridianLongMinute, "0");
		((Spinner) screen.findViewById(R.id.SpinnerMeridianEastWest)).setSelection(1);
		type(R.id.editTextMeridianYear, "2024");
		Spinner month = screen.findViewById(R.id.SpinnerMonth);
		// Positions count from 0, so 2 is March and 1 is February.
		month.setSelection(2);
		type(R.id.editTextMeridianDay, "1");
		// Stepping back from 1 March must land on 29 February, because 2024 is a leap year.
		screen.findViewById(R.id.prevDayButton).performClick();
		assertEquals("29", text(R.id.editTextMeridianDay));
		assertEquals(1, month.getSelectedItemPosition());
		// 5 h 20 min is 19200 s, allowed to be off by 300 s; the day change alone recomputes the
		// times.
		assertNear(5 * 3600 + 20 * 60, seconds(R.id.textViewMoonMeridianTime), 300); // recomputed for the 29th
		// Stepping forward from 29 February returns to 1 March.
		screen.findViewById(R.id.nextDayButton).performClick();
		assertEquals("1", text(R.id.editTextMeridianDay));
		assertEquals(2, month.getSelectedItemPosition());

		// the Sun passes 30° W at 14:00 minus the equation of time (-12.2 min): 14:12:11 UT
		int sunRise = seconds(R.id.textViewSunRiseTime), sunPass = seconds(R.id.textViewSunMeridianTime),
				sunSet = seconds(R.id.textViewSunSetTime);
		// 14:12:11 is 14*3600 + 12*60 + 11 = 51131 s, within 30 s.
		assertNear(14 * 3600 + 12 * 60 + 11, sunPass, 30);
		assertTrue(sunRise < sunPass && sunPass < sunSet);
		// Sunrise near 08:44 and sunset near 19:41, each within five minutes.
		assertNear(8 * 3600 + 44 * 60, sunRise, 300);
		assertNear(19 * 3600 + 41 * 60, sunSet, 300);
		// waning gibbous Moon: rises 01:28, passes 06:03, sets 10:28; 73% lit, 20 days old
		int moonRise = seconds(R.id.textViewMoonRiseTime), moonPass = seconds(R.id.textViewMoonMeridianTime),
				moonSet = seconds(R.id.textViewMoonSetTime);
		// Moon passage near 06:03; rise and set get a ten-minute tolerance.
		assertNear(6 * 3600 + 3 * 60, moonPass, 300);
		assertTrue(moonRise < moonPass && moonPass < moonSet);
		assertNear(1 * 3600 + 28 * 60, moonRise, 600);
		assertNear(10 * 3600 + 28 * 60, moonSet, 600);
		// The percent sign is stripped before parsing.
		double illumination = Double.parseDouble(text(R.id.textViewMoonIllumValue).replace("%", ""));
		assertEquals(73, illumination, 3);
		// The age field must be a percentage followed by days in brackets, such as "68.0% (20.1
		// days)".
		Matcher age = Pattern.compile("([\\d.]+)% \\(([\\d.]+) days\\)").matcher(text(R.id.textViewMoonAgeValue));
		assertTrue(text(R.id.textViewMoonAgeValue), age.matches());
		assertEquals(20.1, Double.parseDouble(age.group(2)), 0.6); // new Moon was on 9 February 22:59 UT
		assertEquals(68, Double.parseDouble(age.group(1)), 2);

		// Now puts the date back to today.
		screen.findViewById(R.id.nowButton).performClick();
		assertEquals("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), text(R.id.editTextMeridianDay));
	}

	/** At 80° N on 21 June 2024 the Sun does not set. */
	@Test
	public void midsummerSunAt80NorthIsAlwaysAbove() {
		MainMenu.start();
		// Year 2024, month 6, day 21, with 80 as the latitude named in the comment above.
		RiseSetObject sun = new RiseSetObject("Sun", 2024, 6, 21, 80, 0, 2);
		sun.ComputeRiseSetData();
		String text = sun.GetRiseSetDescription();
		// The description must end with this exact line, newline included.
		assertTrue(text, text.endsWith("Sun does not rise or set, it is always ABOVE the horizon\n"));
	}

	private void type(int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int seconds(int id) {
		// Takes the first three digit runs separated by non-digits, so "14:12:11" and "14h 12m
		// 11s" both give 51131.
		Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)").matcher(text(id));
		assertTrue(text(id), m.find());
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
	}

	private static void assertNear(int expected, int actual, int tolerance) {
		// On failure the message gives both values in seconds.
		assertTrue("expected " + expected + " s, got " + actual, Math.abs(expected - actual) <= tolerance);
	}
}
