/*
 * Drives the almanac screen under Robolectric: it opens the screen from the main menu, types a
 * date, picks a body and presses Go, then reads the table cell by cell. go selects a spinner item
 * by its label and returns the table the click fills. cell and number pull a cell's text and strip
 * it to a signed decimal. A second test checks that an empty year is refused, then calls
 * DataPublisher directly.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import calnenor.astro.solarsystem.SolarSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlmanacActivityTest {
	@Rule
	public final UtcZone utc = new UtcZone();
	private AlmanacActivity screen;

	/** 1 March 2024; reference positions at 0h and 12h UT, accurate to well under 1'. */
	@Test
	public void sunMoonAndPlanetByTheHourAndTheStarList() {
		screen = MainMenu.open(MainMenu.start().get(), 8 /* ALMANAC_ID */, AlmanacActivity.class);
		((EditText) screen.findViewById(R.id.editTextAlmanacYear)).setText("2024");
		((Spinner) screen.findViewById(R.id.spinnerAlmanacMonth)).setSelection(2);
		((EditText) screen.findViewById(R.id.editTextAlmanacDay)).setText("1");

		TableLayout table = go("SUN");
		assertEquals("Almanac data for month 3 year 2024", cell(table, 0, 0)); // the title row above the 24 hours
		// One title row plus 24 hourly rows, with hour h in row h + 1, so row 13 is 12h UT.
		assertEquals(25, table.getChildCount());
		assertEquals("| UT: 12", cell(table, 13, 1));
		assertEquals(339.783, number(cell(table, 13, 3)), 0.03); // Aries GHA
		assertEquals(356.950, number(cell(table, 13, 4)), 0.03); // GHA
		assertEquals(-7.292, number(cell(table, 13, 5)), 0.03); // Dec
		assertEquals(-12.2, number(cell(table, 13, 2)), 0.2); // EoT, minutes
		assertEquals(16.1, number(cell(table, 13, 6)), 0.1); // SD, minutes

		table = go("MOON");
		assertEquals(25, table.getChildCount());
		// Row 1 is 0h UT; the Moon table has an extra column 7 for horizontal parallax in
		// arcminutes.
		assertEquals(301.934, number(cell(table, 1, 4)), 0.03);
		assertEquals(-17.021, number(cell(table, 1, 5)), 0.03);
		assertEquals(54.97, number(cell(table, 1, 7)), 0.3); // HP, minutes

		table = go("Jupiter");
		assertEquals(120.115, number(cell(table, 1, 4)), 0.04);
		assertEquals(14.354, number(cell(table, 1, 5)), 0.04);

		table = go("Stars");
		int stars = 1; // the title row, then every entry that is not a solar-system body gets its row
		for (String name : screen.getResources().getStringArray(R.array.celestial_body_entries))
			if (SolarSystem.getBodyIndex(name) == -1)
				stars++;
		assertEquals(stars, table.getChildCount());
		boolean sirius = false;
		for (int row = 1; row < table.getChildCount(); row++) {
			// Star rows put the name in column 0 after a bar and two spaces, matched without
			// regard to case.
			if (cell(table, row, 0).equalsIgnoreCase("|  Sirius")) {
				sirius = true;
				assertEquals(57.735, number(cell(table, row, 2)), 0.03);
				assertEquals(-16.752, number(cell(table, row, 3)), 0.03);
			}
		}
		// Fails if no row matched, so a missing Sirius row cannot pass by skipping the checks.
		assertTrue(sirius);
	}

	/** An empty year is refused with a toast; day 31 is published up to its hour 24. */
	@Test
	public void emptyYearIsRefusedAndDay31IsPublishedToHour24() {
		screen = MainMenu.open(MainMenu.start().get(), 8 /* ALMANAC_ID */, AlmanacActivity.class);
		((EditText) screen.findViewById(R.id.editTextAlmanacYear)).setText("");
		screen.findViewById(R.id.almanacGoButton).performClick();
		// The refusal is shown as a toast and no table is built.
		assertEquals("Please check input date for error", ShadowToast.getTextOfLatestToast());

		DataPublisher publisher = new DataPublisher();
		assertEquals(0, publisher.publishMonthlyData(2024, 1, 31));
		// 30 * 24 + 24 equals 31 * 24, just past day 31's hours 0 to 23 if each day takes 24
		// slots. The "24" label there is the hour-24 entry that closes the day.
		assertEquals("24", publisher.mMonthlyAlmanac[30 * 24 + 24].UT);
	}

	private TableLayout go(String body) {
		Spinner bodies = screen.findViewById(R.id.spinnerAlmanacBody);
		for (int i = 0; i < bodies.getCount(); i++)
			if (bodies.getItemAtPosition(i).toString().equals(body))
				bodies.setSelection(i);
		// With no break, the last matching item wins; the assertion fails at once on a label the
		// spinner lacks.
		assertEquals(body, bodies.getSelectedItem().toString());
		screen.findViewById(R.id.almanacGoButton).performClick();
		return screen.findViewById(R.id.tableLayoutAlmanac2);
	}

	private static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	private static double number(String cell) {
		// Keeps only digits, minus and point, so "| UT: 12" gives 12 and degree or minute marks
		// vanish; only cells holding a single number can be read this way.
		return Double.parseDouble(cell.replaceAll("[^-0-9.]", ""));
	}
}
