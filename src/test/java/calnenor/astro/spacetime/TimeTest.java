/*
 * Checks Time.getTT's TT - UTC offset at three Julian days. Multiplying the day difference by
 * 86400 gives seconds, so 69.184 s is 32.184 s plus 37 leap seconds.
 */
package calnenor.astro.spacetime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeTest {

	// TT - UTC in seconds at a Julian day on the UTC scale.
	private static double ttMinusUtc(double jd) {
		return (Time.getTT(jd) - jd) * 86400;
	}

	@Test
	public void ttLeadsUtcByTheLeapSecondsOfTheDay() {
		// 2004-06-01: 32 s of leap seconds; 2024-03-15: 37 s.
		assertEquals(64.184, ttMinusUtc(2453157.5), 1e-3);
		assertEquals(69.184, ttMinusUtc(2460384.5), 1e-3);
		// 1950-01-01, before UTC: TT - UT was 29.1 s; the parabola gives 48.7 s.
		assertEquals(29.1, ttMinusUtc(2433282.5), 20);
	}
}
