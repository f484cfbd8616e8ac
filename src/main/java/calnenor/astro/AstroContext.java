/*
 * Computes geocentric apparent RA, Dec and distance for a list of bodies at one TT instant.
 * calcBodyCoords must run before getBody, which finds nothing until then. Planets get a light-time
 * correction against the Earth's heliocentric position, and the Moon comes from its ecliptic
 * longitude and latitude. The Sun and planets then pass through apparent, which the star code also
 * calls directly; nutation is shared by apparent, siderealTime and the Moon's place.
 */
package calnenor.astro;

import calnenor.astro.solarsystem.SolarSystem;
import calnenor.astro.spacetime.Time;
import calnenor.astro.spacetime.TimeConstants;

/**
 * Geocentric apparent places of date of the Sun, the Moon and the planets at one instant: light
 * time, annual aberration, IAU 1976 precession and the main terms of the IAU 1980 nutation.
 */
public class AstroContext implements TimeConstants {
	private static final double C_AU_PER_DAY = 173.1446327;
	private static final double EPS_J2000 = Math.toRadians(84381.448 / 3600);

	private final double jdTT;
	private final int[] bodyIndexes;
	private Body[] bodies = new Body[0];

	/** jd on the UT scale when timeFrame is UTC (0), on the TT scale otherwise. */
	public AstroContext(double jd, int timeFrame, int[] bodyIndexes) {
		this.jdTT = timeFrame == UTC ? Time.getTT(jd) : jd;
		this.bodyIndexes = bodyIndexes;
	}

	/**
	 * Computes every body of the context. Whatever the arguments, the coordinates are the
	 * geocentric apparent place of date, spherical, in AU and degrees (see Body).
	 */
	public void calcBodyCoords(int type, int coordSystem, double precision, boolean velocities, int[] units) {
		bodies = new Body[bodyIndexes.length];
		for (int i = 0; i < bodies.length; i++)
			bodies[i] = new Body(bodyIndexes[i], place(bodyIndexes[i], jdTT));
	}

	/** The computed body of that index, or null when it is not in the context. */
	public Body getBody(int index) {
		for (Body b : bodies)
			if (b.index == index)
				return b;
		return null;
	}

	// {distance AU, RA, Dec}
	private static double[] place(int index, double tt) {
		if (index == SolarSystem.MOON) {
			double[] m = SolarSystem.moon(tt), n = nutation(tt);
			// Nutation in longitude moves the Moon's longitude to the true equinox. The rotation
			// about x by the true obliquity (mean plus nutation) turns the ecliptic into the
			// equator of date, and m[2], in km, becomes AU.
			double lon = Math.toRadians(m[0] + n[0]), lat = Math.toRadians(m[1]);
			double[] v = { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
			double[] rd = raDec(SolarSystem.rotate(0, -Math.toRadians(n[2] + n[1]), v));
			return new double[] { m[2] / SolarSystem.AU_KM, rd[0], rd[1] };
		}
		// -e is the Sun as seen from the Earth. For other bodies, three passes set the body back
		// by the light time of the previous distance, with C_AU_PER_DAY as the speed of light; the
		// Sun skips the loop.
		double[] e = SolarSystem.heliocentric(SolarSystem.EARTH, tt), g = { -e[0], -e[1], -e[2] };
		for (int i = 0; index != SolarSystem.SUN && i < 3; i++) {
			double[] p = SolarSystem.heliocentric(index, tt - norm(g) / C_AU_PER_DAY);
			g = new double[] { p[0] - e[0], p[1] - e[1], p[2] - e[2] };
		}
		// The rotation by the J2000 obliquity turns ecliptic axes into the equatorial J2000 axes
		// that apparent expects.
		double[] rd = apparent(SolarSystem.rotate(0, -EPS_J2000, g), tt);
		return new double[] { norm(g), rd[0], rd[1] };
	}

	/**
	 * Apparent RA and Dec of date in degrees of a geometric geocentric direction (equator and
	 * equinox J2000, any length) at the Julian Day tt (TT): aberration, precession, nutation.
	 */
	public static double[] apparent(double[] direction, double tt) {
		double[] e1 = SolarSystem.heliocentric(SolarSystem.EARTH, tt - 0.005);
		double[] e2 = SolarSystem.heliocentric(SolarSystem.EARTH, tt + 0.005);
		// The Earth's velocity comes from a central difference over 0.01 day, in equatorial axes.
		// Dividing by 0.01 and by c gives v/c, which is added to the unit direction as first-order
		// annual aberration of about 20".
		double[] w = SolarSystem.rotate(0, -EPS_J2000, new double[] { e2[0] - e1[0], e2[1] - e1[1], e2[2] - e1[2] });
		double n = norm(direction), T = (tt - JD2000) / DAYS_PER_CENTURY;
		double[] v = new double[3];
		for (int i = 0; i < 3; i++)
			v[i] = direction[i] / n + w[i] / 0.01 / C_AU_PER_DAY;
		// Precession from J2000 to the date by the three angles zeta, theta and z, in arcseconds,
		// with T in centuries of TT.
		v = SolarSystem.rotate(2, -arcsec(2306.2181 * T + 0.30188 * T * T), v);
		v = SolarSystem.rotate(1, arcsec(2004.3109 * T - 0.42665 * T * T), v);
		v = SolarSystem.rotate(2, -arcsec(2306.2181 * T + 1.09468 * T * T), v);
		double[] nu = nutation(tt);
		// Nutation: rotate onto the mean ecliptic of date, turn by the nutation in longitude, then
		// come back by the true obliquity. raDec normalises, since aberration left the vector off
		// unit length.
		v = SolarSystem.rotate(0, Math.toRadians(nu[2]), v);
		v = SolarSystem.rotate(2, -Math.toRadians(nu[0]), v);
		return raDec(SolarSystem.rotate(0, -Math.toRadians(nu[2] + nu[1]), v));
	}

	/** Greenwich apparent sidereal time (GHA of Aries) in degrees at jdUT (UT), jdTT (TT). */
	public static double siderealTime(double jdUT, double jdTT) {
		double d = jdUT - JD2000, T = d / DAYS_PER_CENTURY;
		double[] n = nutation(jdTT);
		// Mean sidereal time from UT, plus the equation of the equinoxes (nutation in longitude
		// times the cosine of the true obliquity) to give apparent time.
		double st = 280.46061837 + 360.98564736629 * d + 0.000387933 * T * T
				+ n[0] * Math.cos(Math.toRadians(n[2] + n[1]));
		return (st % 360 + 360) % 360;
	}

	// {nutation in longitude, in obliquity, mean obliquity} in degrees: the four largest terms.
	static double[] nutation(double tt) {
		double T = (tt - JD2000) / DAYS_PER_CENTURY;
		// The arguments are the Moon's ascending node and twice the Sun's and the Moon's mean
		// longitudes. The coefficients are in arcseconds and are divided by 3600 for degrees.
		double om = Math.toRadians(125.04452 - 1934.136261 * T), l = Math.toRadians(2 * (280.4665 + 36000.7698 * T));
		double lm = Math.toRadians(2 * (218.3165 + 481267.8813 * T));
		double dpsi = -17.20 * Math.sin(om) - 1.32 * Math.sin(l) - 0.23 * Math.sin(lm) + 0.21 * Math.sin(2 * om);
		double deps = 9.20 * Math.cos(om) + 0.57 * Math.cos(l) + 0.10 * Math.cos(lm) - 0.09 * Math.cos(2 * om);
		return new double[] { dpsi / 3600, deps / 3600, (84381.448 - 46.8150 * T - 0.00059 * T * T) / 3600 };
	}

	private static double arcsec(double s) {
		return Math.toRadians(s / 3600);
	}

	private static double norm(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}

	private static double[] raDec(double[] v) {
		double ra = Math.toDegrees(Math.atan2(v[1], v[0]));
		return new double[] { ra < 0 ? ra + 360 : ra, Math.toDegrees(Math.asin(v[2] / norm(v))) };
	}
}
