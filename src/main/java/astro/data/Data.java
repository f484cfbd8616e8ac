/*
 * Holds one instant's almanac values and formats angles and times as text. The getters read the
 * stored arrays by position, and SHA is the body's GHA less Aries' GHA, folded into 0..360.
 * Formatting is static and depends on two static display switches shared by every instance, so a
 * setter called on any Data changes how all later formatting prints.
 */
package astro.data;

import java.util.Locale;

import tig.maths.Maths;

/**
 * Almanac data of one instant, filled by CelestialComputer. Angles in degrees (GHA and SHA 0..360,
 * declinations signed), HP and SD in seconds of arc, the equation of time in minutes.
 */
public class Data {
	// How the static formatters print: minutes (1) or decimal degrees (0); GHA in degrees (0)
	// or in time (1).
	private static int minuteDisplay = 1;
	private static int horizontalDisplay = 0;

	private final double ar, eot, moonAge, moonIllum, lDist;
	private final double[] sun, moon, polaris;

	/**
	 * sun and moon: {GHA, Dec, HP, SD}; polaris: {GHA, Dec}; moonAge and moonIllum in percent;
	 * lDist the Sun-Moon distance in degrees.
	 */
	public Data(double ar, double eot, double[] sun, double[] moon, double[] polaris, double moonAge,
			double moonIllum, double lDist) {
		this.ar = ar;
		this.eot = eot;
		this.sun = sun;
		this.moon = moon;
		this.polaris = polaris;
		this.moonAge = moonAge;
		this.moonIllum = moonIllum;
		this.lDist = lDist;
	}

	public double getAR() { return ar; }
	public double getEOT() { return eot; }
	public double getGHAsun() { return sun[0]; }
	public double getDECsun() { return sun[1]; }
	public double getHPsun() { return sun[2]; }
	public double getSDsun() { return sun[3]; }
	public double getGHAmoon() { return moon[0]; }
	public double getDECmoon() { return moon[1]; }
	public double getHPmoon() { return moon[2]; }
	public double getSDmoon() { return moon[3]; }
	public double getGHApolaris() { return polaris[0]; }
	public double getDECpolaris() { return polaris[1]; }
	public double getSHAsun() { return Maths.mod360(sun[0] - ar); }
	public double getSHAmoon() { return Maths.mod360(moon[0] - ar); }
	/** How far the Moon is east of the Sun in hour angle, 0..360. */
	public double getMoonSunDeltaHA() { return Maths.mod360(sun[0] - moon[0]); }
	public double getLDist() { return lDist; }
	public double getMoonAge() { return moonAge; }
	public double getMoonIllum() { return moonIllum; }
	/** "+" waxing, "-" waning. */
	public String getMoonQuarter() { return moonAge < 50 ? "+" : "-"; }

	public void setMinuteDisplay(int minuteDisplay) {
		Data.minuteDisplay = minuteDisplay;
	}

	public void setHorizontalDisplay(int horizontalDisplay) {
		Data.horizontalDisplay = horizontalDisplay;
	}

	/** An hour angle: 123°45.6', 123.7600° or 08h 15m 02s as the display is set. */
	public static String formatHA(double ha) {
		if (horizontalDisplay == 1) {
			// Time display: degrees / 15 gives hours. Example: 123.76° is 8.2507 h = 29702.4 s,
			// which rounds to 29702 s and prints as 08h 15m 02s.
			long s = seconds(Maths.mod360(ha) / 15, 1);
			return String.format(Locale.ROOT, "%02dh %02dm %02ds", s / 3600, s / 60 % 60, s % 60);
		}
		return angle(Maths.mod360(ha), "%03d");
	}

	/** A declination with N or S: N 23°26.4'. */
	public static String formatDec(double dec) {
		return (dec < 0 ? "S " : "N ") + angle(Math.abs(dec), "%02d");
	}

	/** Seconds of arc as minutes: 16.3'. */
	public static String formatSDHP(double seconds) {
		return String.format(Locale.ROOT, "%.1f'", seconds / 60);
	}

	/** Minutes of time with their sign: +03m 12s. */
	public static String formatEoT(double minutes) {
		// The sign is printed separately, so only the magnitude goes through seconds. Example:
		// -3.2 minutes is 0.0533 h = 192 s, printed as -03m 12s.
		long s = seconds(Math.abs(minutes) / 60, 1);
		return String.format(Locale.ROOT, "%s%02dm %02ds", minutes < 0 ? "-" : "+", s / 60, s % 60);
	}

	/** Illuminated percent and the waxing/waning marker: 87% +. */
	public static String formatIllum(double illum, String quarter) {
		return String.format(Locale.ROOT, "%.0f%% %s", illum, quarter);
	}

	/** Hours as HH:MM, modulo 24. */
	public static String formatTime(double hours) {
		long s = seconds(hours, 60);
		return String.format(Locale.ROOT, "%02d:%02d", s / 3600, s / 60 % 60);
	}

	/** Hours as HH:MM:SS, modulo 24. */
	public static String formatTimeHHMMSS(double hours) {
		long s = seconds(hours, 1);
		return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static String angle(double deg, String degFormat) {
		if (minuteDisplay == 0)
			return String.format(Locale.ROOT, "%.4f\u00b0", deg);
		// Works in tenths of a minute so that rounding carries into the degrees. Example: 123.76
		// is 74256 tenths, printed as 123° and 456 / 10 = 45.6'. 359.99999 rounds to 216000 and
		// wraps to 000°00.0'. The %04.1f format pads 5.3 to 05.3.
		long tenths = Math.round(deg * 600) % 216000; // 360° shows as 0°
		return String.format(Locale.ROOT, degFormat + "\u00b0%04.1f'", tenths / 600, tenths % 600 / 10.0);
	}

	// Hours as seconds of the day, rounded to the unit (1 or 60 seconds), modulo 24 hours.
	private static long seconds(double hours, int unit) {
		// Rounds to the unit first (formatTime rounds to whole minutes), then folds the result
		// into 0..86399, even for negative input. Example: -0.5 h is -1800 s, which becomes 84600,
		// or 23:30.
		long s = Math.round(hours * 3600 / unit) * unit;
		return (s % 86400 + 86400) % 86400;
	}
}
