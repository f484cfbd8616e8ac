/*
 * Looks up a planet by name and gets its apparent RA and declination of date from an AstroContext
 * built for that single body.
 */
package com.cyletro.starstruck;

import java.util.Date;

import calnenor.astro.AstroContext;
import calnenor.astro.solarsystem.SolarSystem;
import calnenor.astro.spacetime.TimeConstants;

import tig.Dates;

/**
 * Apparent right ascension and declination of a planet, through AstroContext.
 */
public class PlanetOrbit {

	/** Right ascension and declination in degrees. */
	public static class coord {
		public double ra;
		public double dec;
	}

	/** Index of a planet, Mercury to Pluto in any case (below 100); -1 for anything else. */
	public static int getPlanetIndex(String name) {
		int index = SolarSystem.getBodyIndex(name);
		// Indexes below MERCURY, such as the Sun's and the Moon's, map to -1, the same as unknown
		// names.
		return index >= SolarSystem.MERCURY ? index : -1;
	}

	/** Apparent place of date of the planet at a wall-clock UT Date. */
	public coord computeGhaDec(String name, Date date) {
		int index = getPlanetIndex(name);
		// The UTC frame makes AstroContext convert the UT Julian Day to TT itself; coordinates 1
		// and 2 are RA and declination in degrees.
		AstroContext ctx = new AstroContext(Dates.dateToJd(date), TimeConstants.UTC, new int[] { index });
		ctx.calcBodyCoords(3, 1, 0.1, false, new int[] { 0, 201, 201 });
		coord c = new coord();
		c.ra = ctx.getBody(index).getCoord(1);
		c.dec = ctx.getBody(index).getCoord(2);
		return c;
	}
}
