/*
 * Tests CelestialComputer's star lookup on an instance built for one instant, and its static
 * rise-and-set search for the Sun in polar day and polar night.
 */
package astro.data.ephemerides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Reference figures: astronomy-engine 2.1.19, geocentric apparent places of date. */
public class CelestialComputerTest {

	@Test
	public void starsAreFoundByNameInAnyCaseAndAnUnknownOneIsNull() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based, so 2 is March; clear() first zeroes the milliseconds.
		cal.set(2024, 2, 15, 14, 30, 0);
		CelestialComputer cc = new CelestialComputer(cal.getTime());
		// Leading and trailing spaces and lower case still find Sirius; the declination must agree
		// within 1'.
		assertEquals(-16.752012, cc.processStar(" sirius ").getDecl(), 1 / 60.0);
		assertNull(cc.processStar("Nosuchstar"));
	}

	@Test
	public void circumpolarSun() {
		CelestialComputer.RiseSet summer = CelestialComputer.getBodyRiseSet("Sun", 80, 0, 34 / 60.0, 0, 2024, 6, 21, 12);
		assertNull(summer.getRiseDate());
		assertNull(summer.getSetDate());
		assertFalse(summer.getBelowHorizonFlag());
		// Neither solstice has a rise or set date, so the below-horizon flag alone tells the two
		// circumpolar cases apart: up all day in June, down all day in December.
		CelestialComputer.RiseSet winter = CelestialComputer.getBodyRiseSet("Sun", 80, 0, 34 / 60.0, 0, 2024, 12, 21, 12);
		assertNull(winter.getRiseDate());
		assertTrue(winter.getBelowHorizonFlag());
	}
}
