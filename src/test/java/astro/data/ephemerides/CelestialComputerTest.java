package astro.data.ephemerides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import astro.data.Data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** Reference figures: astronomy-engine 2.1.19, geocentric apparent places of date. */
public class CelestialComputerTest {
	private static final double ARCMIN = 1 / 60.0;
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// A wall-clock Date: its fields in the default zone are the UT values.
	static Date ut(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, 0);
		return cal.getTime();
	}

	@Test
	public void almanacAtAFixedInstant() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		CelestialComputer cc = new CelestialComputer(ut(2024, 3, 15, 14, 30));
		Data d = cc.getData();
		assertEquals(31.184826, d.getAR(), ARCMIN);
		assertEquals(35.316976, d.getGHAsun(), ARCMIN);
		assertEquals(-1.789250, d.getDECsun(), ARCMIN);
		assertEquals(327.448820, d.getGHAmoon(), ARCMIN);
		assertEquals(25.382366, d.getDECmoon(), ARCMIN);
		assertEquals(57.893 * 60, d.getHPmoon(), 0.3 * 60);
		assertEquals(89.370097, d.getDECpolaris(), ARCMIN);
		assertEquals(345.868807, d.getGHApolaris(), ARCMIN / Math.cos(Math.toRadians(89.37)));
		assertEquals(-8.73, d.getEOT(), 0.05);
		assertEquals(19.69, d.getMoonAge(), 0.1);
		assertEquals(33.77, d.getMoonIllum(), 0.1);
		assertEquals(70.924, d.getLDist(), ARCMIN);
		CelestialComputer.StarPosition sirius = cc.processStar(" sirius ");
		assertEquals(289.630673, d.getAR() - sirius.getRa() + 360, ARCMIN);
		assertEquals(-16.752012, sirius.getDecl(), ARCMIN);
		assertNull(cc.processStar("Nosuchstar"));
	}

	@Test
	public void hourTwentyFourIsTheNextDay() {
		Data d = new CelestialComputer("2024", "3", "14", "24", "0", "0", "").getData();
		assertEquals(new CelestialComputer("2024", "3", "15", "0", "", "", "").getData().getGHAmoon(), d.getGHAmoon(), 1e-9);
	}

	@Test
	public void transitRiseAndSetAsWallClockUt() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		SimpleDateFormat hm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		double transit = CelestialComputer.getLocalMeridianPassage("Sun", 2024, 3, 15, 0, 5.5);
		assertEquals(12 + 8.76 / 60, transit, 1 / 60.0);
		CelestialComputer.RiseSet rs = CelestialComputer.getBodyRiseSet("Sun", 50, 0, 34 / 60.0, 0, 2024, 3, 15, transit);
		assertEquals("2024-03-15 06:12", hm.format(rs.getRiseDate()));
		assertEquals("2024-03-15 18:05", hm.format(rs.getSetDate()));
		double moon = CelestialComputer.getLocalMeridianPassage("moon", 2024, 3, 15, 18.4, 0);
		rs = CelestialComputer.getBodyRiseSet("MOON", -33.9, 18.4, 34 / 60.0, 0, 2024, 3, 15, moon);
		assertEquals("2024-03-15 10:30", hm.format(rs.getRiseDate()));
		assertEquals("2024-03-15 20:22", hm.format(rs.getSetDate()));
	}

	@Test
	public void circumpolarSun() {
		CelestialComputer.RiseSet summer = CelestialComputer.getBodyRiseSet("Sun", 80, 0, 34 / 60.0, 0, 2024, 6, 21, 12);
		assertNull(summer.getRiseDate());
		assertNull(summer.getSetDate());
		assertFalse(summer.getBelowHorizonFlag());
		CelestialComputer.RiseSet winter = CelestialComputer.getBodyRiseSet("Sun", 80, 0, 34 / 60.0, 0, 2024, 12, 21, 12);
		assertNull(winter.getRiseDate());
		assertTrue(winter.getBelowHorizonFlag());
	}
}
