package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import calnenor.astro.solarsystem.SolarSystem;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Reference figures at 2024-03-15 14:30 UT: astronomy-engine 2.1.19, apparent places of date. */
public class LopObjectTest {
	@Rule
	public final UtcZone utc = new UtcZone();
	private final Calendar cal = Calendar.getInstance();

	@Before
	public void utc() {
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(2024, 2, 15, 14, 30, 0);
	}

	@Test
	public void planetsWithParallaxAndSemiDiameter() {
		LopObject venus = new LopObject();
		venus.ComputeObjectPosition(cal.getTime(), "Venus");
		assertEquals(54.312170, venus.Gha, 2 / 60.0);
		assertEquals(-10.934970, venus.Dec, 2 / 60.0);
		assertEquals(0.0937, venus.hp, 0.001);
		assertEquals(0.0889, venus.sd, 0.001);
		LopObject jupiter = new LopObject();
		jupiter.ComputeObjectPosition(cal.getTime(), "Jupiter");
		assertEquals(349.386998, jupiter.Gha, 2 / 60.0);
		assertEquals(15.209259, jupiter.Dec, 2 / 60.0);
		assertEquals(0.0262, jupiter.hp, 0.001);
		assertEquals(0.2932, jupiter.sd, 0.001);
		assertEquals(5, PlanetOrbit.getPlanetIndex("JUPITER"));
		assertEquals(-1, PlanetOrbit.getPlanetIndex("MOON"));
	}

	@Test
	public void aStarIsNoSolarSystemBodyAndGoesToProcessStar() {
		assertEquals(-1, SolarSystem.getBodyIndex("Sirius"));
		assertNotEquals(-1, SolarSystem.getBodyIndex("SUN"));
		assertNotEquals(-1, SolarSystem.getBodyIndex("MOON"));
		LopObject sirius = new LopObject();
		sirius.ComputeObjectPosition(cal.getTime(), "Sirius");
		assertEquals(289.630673, sirius.Gha, 1 / 60.0);
		assertEquals(-16.752012, sirius.Dec, 1 / 60.0);
	}
}
