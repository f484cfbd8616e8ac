/*
 * Builds one instant's almanac and answers questions about the sky on a given day. The
 * constructors reach a UT and a TT Julian Day, place the Sun and Moon, derive Aries, the equation
 * of time, lunar distance, Moon age, illumination and Polaris, and freeze them in a Data. The
 * static methods compute afresh with the built-in TT conversion, whatever deltaT a constructor
 * took. getLocalMeridianPassage iterates on the hour angle, and getBodyRiseSet scans the day
 * around that transit; both reach a body through ghaDec, which tries solar-system names before
 * star names.
 */
package astro.data.ephemerides;

import astro.calc.DeadReckoning;
import astro.data.Data;
import astro.data.stars.StarData;

import java.util.Calendar;
import java.util.Date;

import calnenor.astro.AstroContext;
import calnenor.astro.Body;
import calnenor.astro.solarsystem.SolarSystem;
import calnenor.astro.spacetime.Time;
import calnenor.astro.spacetime.TimeConstants;

import tig.Dates;
import tig.maths.Maths;

/**
 * Almanac of one instant (Aries, Sun, Moon, Polaris, equation of time, Moon phase, lunar distance),
 * apparent places of the StarData stars, meridian passages and risings and settings. Dates are
 * wall-clock Dates: their calendar fields in the default time zone are UT.
 */
public class CelestialComputer {
	private final double jdTT;
	private final Data data;

	/** A star's apparent place of date in degrees. */
	public static class StarPosition {
		private final double ra, decl;

		StarPosition(double[] raDec) {
			ra = raDec[0];
			decl = raDec[1];
		}

		public double getRa() {
			return ra;
		}

		public double getDecl() {
			return decl;
		}
	}

	/** Rise and set of a body on one day; null dates where there is no such event. */
	public static class RiseSet {
		private final Date rise, set;
		private final boolean below;

		RiseSet(Date rise, Date set, boolean below) {
			this.rise = rise;
			this.set = set;
			this.below = below;
		}

		public Date getRiseDate() {
			return rise;
		}

		public Date getSetDate() {
			return set;
		}

		/** True when the body stays below the horizon all day. */
		public boolean getBelowHorizonFlag() {
			return below;
		}
	}

	public CelestialComputer(Date date) {
		this(Dates.dateToJd(date), Double.NaN);
	}

	/**
	 * UT fields as text; the hour may be 24 (the next day's 0h). Blank hour, minute or second
	 * count as 0; a blank deltaT (TT - UT in seconds) takes the built-in one.
	 */
	public CelestialComputer(String year, String month, String day, String hour, String minute, String second,
			String deltaT) {
		// The time of day becomes a day fraction added to the date's Julian Day, so hour 24 lands
		// on the next day's 0h. A blank deltaT becomes NaN, the marker for the built-in
		// conversion.
		this(Dates.toJd(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()), Integer.parseInt(day.trim()))
				+ (num(hour) + num(minute) / 60 + num(second) / 3600) / 24,
				deltaT.trim().length() == 0 ? Double.NaN : Double.parseDouble(deltaT.trim()));
	}

	private CelestialComputer(double jdUT, double deltaT) {
		this.jdTT = Double.isNaN(deltaT) ? Time.getTT(jdUT) : jdUT + deltaT / TimeConstants.SECONDS_PER_DAY;
		double[] sun = place(SolarSystem.SUN, jdUT, jdTT), moon = place(SolarSystem.MOON, jdUT, jdTT);
		double ar = AstroContext.siderealTime(jdUT, jdTT);
		// Apparent minus mean solar time.
		double eot = Maths.mod360(sun[0] + 180 - (jdUT - 0.5 - Math.floor(jdUT - 0.5)) * 360 + 180) - 180;
		double lDist = DeadReckoning.getDistance(sun[1], sun[0], moon[1], moon[0]);
		// Phase angle at the Moon, and elongation in ecliptic longitude.
		double phase = Math.atan2(sun[4] * Math.sin(Math.toRadians(lDist)),
				moon[4] - sun[4] * Math.cos(Math.toRadians(lDist)));
		// ar - GHA recovers each RA. The elongation in ecliptic longitude, 0..360, divided by 3.6
		// is a percentage of the cycle, so a value under 50 means waxing.
		double age = Maths.mod360(longitude(ar - moon[0], moon[1]) - longitude(ar - sun[0], sun[1])) / 3.6;
		StarPosition polaris = processStar("Polaris");
		// HP and SD arrive in degrees; times 3600 gives the seconds of arc that Data expects.
		data = new Data(ar, eot * 4, new double[] { sun[0], sun[1], sun[2] * 3600, sun[3] * 3600 },
				new double[] { moon[0], moon[1], moon[2] * 3600, moon[3] * 3600 },
				new double[] { Maths.mod360(ar - polaris.getRa()), polaris.getDecl() }, age, 50 * (1 + Math.cos(phase)),
				lDist);
	}

	public Data getData() {
		return data;
	}

	/**
	 * Apparent place of date of a star of StarData (name trimmed, any case; J2000 and proper
	 * motion), or null for a name it does not know.
	 */
	public StarPosition processStar(String name) {
		return star(name, jdTT);
	}

	/** UT hours of the upper transit of the body at Greenwich on that date. */
	public static double getMeridianPassage(String body, int year, int month, int day) {
		return getLocalMeridianPassage(body, year, month, day, 0, 0);
	}

	/**
	 * UT hours, from 0h UT of that date, of the upper transit of the body at that longitude (east
	 * positive) nearest to local noon of that local date (gmtOffset in hours).
	 */
	public static double getLocalMeridianPassage(String body, int year, int month, int day, double longitude,
			double gmtOffset) {
		double jd0 = Dates.toJd(year, month, day), t = 12 - gmtOffset;
		// Starts at local noon in UT and takes off the hour angle in hours on each pass: a body
		// 30° past the meridian moves t back 2 h. The error shrinks on every pass because the hour
		// angle runs close to 15° an hour.
		for (int i = 0; i < 8; i++)
			t -= (Maths.mod360(ghaDec(body, jd0 + t / 24)[0] + longitude + 180) - 180) / 15;
		return t;
	}

	/**
	 * Rise and set of the body within 12 hours of its transit lPass (UT hours from 0h UT of that
	 * date, as getLocalMeridianPassage gives it). The event is the centre at -(altitude + dip)
	 * degrees, less the semi-diameter, plus the horizontal parallax (upper limb of the Sun and
	 * the Moon). Dates are wall-clock UT; the RiseSet is never null.
	 */
	public static RiseSet getBodyRiseSet(String body, double lat, double longitude, double altitude, double dip,
			int year, int month, int day, double lPass) {
		double jd0 = Dates.toJd(year, month, day);
		Date rise = null, set = null;
		// Samples every half hour over 24 hours centred on the transit. up records whether any
		// sample was above the horizon, and the below-horizon flag is its negation.
		double t0 = lPass - 12, h0 = height(body, lat, longitude, altitude + dip, jd0 + t0 / 24);
		boolean up = h0 > 0;
		for (double t1 = t0 + 0.5; t1 <= lPass + 12; t0 = t1, t1 += 0.5) {
			double h1 = height(body, lat, longitude, altitude + dip, jd0 + t1 / 24);
			up |= h1 > 0;
			// A sign change brackets a crossing. Eighteen halvings keep b on h1's side and narrow
			// the half-hour bracket to under 0.01 s. Only the first rising and the first setting
			// are kept.
			if ((h0 > 0) != (h1 > 0)) {
				double a = t0, b = t1;
				for (int i = 0; i < 18; i++) {
					double m = (a + b) / 2;
					if ((height(body, lat, longitude, altitude + dip, jd0 + m / 24) > 0) == (h1 > 0))
						b = m;
					else
						a = m;
				}
				if (h1 > 0 && rise == null)
					rise = date(year, month, day, b);
				else if (h1 <= 0 && set == null)
					set = date(year, month, day, b);
			}
			h0 = h1;
		}
		return new RiseSet(rise, set, !up);
	}

	// Altitude of the body's centre above its rising altitude, in degrees.
	private static double height(String body, double lat, double longitude, double depression, double jdUT) {
		double[] p = ghaDec(body, jdUT);
		double f = Math.toRadians(lat), d = Math.toRadians(p[1]);
		double h = Math.toDegrees(Math.asin(Math.sin(f) * Math.sin(d)
				+ Math.cos(f) * Math.cos(d) * Math.cos(Math.toRadians(p[0] + longitude))));
		// This is zero when the centre stands at -depression - SD + HP, so a positive value means
		// the body counts as risen.
		return h + depression + p[3] - p[2];
	}

	// {GHA, Dec, HP, SD} in degrees of a body of the solar system or a star.
	private static double[] ghaDec(String body, double jdUT) {
		int index = SolarSystem.getBodyIndex(body);
		double tt = Time.getTT(jdUT);
		if (index != -1)
			return place(index, jdUT, tt);
		StarPosition s = star(body, tt);
		return new double[] { Maths.mod360(AstroContext.siderealTime(jdUT, tt) - s.getRa()), s.getDecl(), 0, 0 };
	}

	// {GHA, Dec, HP, SD, distance in AU}, degrees.
	private static double[] place(int index, double jdUT, double jdTT) {
		// TT_TDB makes AstroContext take jdTT as it is; the calcBodyCoords arguments leave the
		// result unchanged.
		AstroContext ctx = new AstroContext(jdTT, TimeConstants.TT_TDB, new int[] { index });
		ctx.calcBodyCoords(3, 1, 0.1, false, new int[] { 0, 201, 201 });
		Body b = ctx.getBody(index);
		double r = b.getCoord(0);
		return new double[] { Maths.mod360(AstroContext.siderealTime(jdUT, jdTT) - b.getCoord(1)), b.getCoord(2),
				SolarSystem.computeHorizontalParallax(r) / 60,
				SolarSystem.computeSemiDiameter(SolarSystem.getBodyRadius(index), r) / 60, r };
	}

	private static StarPosition star(String name, double jdTT) {
		String line = StarData.readFixstarParameters(name.trim());
		if (line == null)
			return null;
		String[] f = line.split(",");
		// The RA fields in h m s, times 15, give degrees. The sign is read from the text of field
		// 6, so a declination whose degrees are -0 keeps its minus.
		double ra = 15 * (num(f[3]) + num(f[4]) / 60 + num(f[5]) / 3600);
		double dec = (f[6].trim().startsWith("-") ? -1 : 1)
				* (Math.abs(num(f[6])) + num(f[7]) / 60 + num(f[8]) / 3600);
		// Proper motions: RA (times cos Dec) in seconds of time, Dec in seconds of arc, per century.
		double T = (jdTT - TimeConstants.JD2000) / TimeConstants.DAYS_PER_CENTURY;
		// Hence the factor 15 / 3600 to degrees and the division by cos Dec; T counts centuries of
		// TT from J2000.
		ra += num(f[9]) * 15 / 3600 / Math.cos(Math.toRadians(dec)) * T;
		dec += num(f[10]) / 3600 * T;
		double a = Math.toRadians(ra), d = Math.toRadians(dec);
		return new StarPosition(AstroContext.apparent(
				new double[] { Math.cos(d) * Math.cos(a), Math.cos(d) * Math.sin(a), Math.sin(d) }, jdTT));
	}

	// Ecliptic longitude in degrees of an RA and Dec (obliquity of J2000 is close enough here).
	private static double longitude(double ra, double dec) {
		double e = Math.toRadians(23.4393), a = Math.toRadians(ra), d = Math.toRadians(dec);
		return Math.toDegrees(Math.atan2(Math.sin(a) * Math.cos(e) + Math.tan(d) * Math.sin(e), Math.cos(a)));
	}

	// Wall-clock Date of that date plus hours of UT.
	private static Date date(int year, int month, int day, double hours) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day);
		// The time is zeroed, then UT is set as milliseconds. The lenient default Calendar rolls
		// them into hours and, when negative or past a day, into a neighbouring date.
		cal.set(Calendar.MILLISECOND, (int) Math.round(hours * 3600000));
		return cal.getTime();
	}

	private static double num(String s) {
		return s.trim().length() == 0 ? 0 : Double.parseDouble(s.trim());
	}
}
