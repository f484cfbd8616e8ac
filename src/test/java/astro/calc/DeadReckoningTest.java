/*
 * Checks the DeadReckoning altitude corrections and lunar-distance clearing steps against
 * hand-worked figures, with angles in degrees and arcminutes scaled by MINUTE. Each test calls
 * static methods directly and shares no state. The last test feeds getDeltaZ into getObsDist,
 * which is the two-step order the clearing takes.
 */
package astro.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Expected figures: the lunar geometry worked independently with unit vectors
 * (python3); altitude corrections from the Nautical Almanac's tables (dip 2 m 2.5', refraction at
 * 30 deg 1.7', Sun parallax 0.1', Moon parallax HP cos h).
 */
public class DeadReckoningTest
{
  /**
   * One arcminute in degrees, so a tolerance of 0.1 * MINUTE allows 0.1'.
   */
  private static final double MINUTE = 1D / 60D;

  @Test
  public void observedAltitudeAppliesSemiDiameterByLimb()
  {
    // Sun: hs 30 deg, eye 2 m, HP 0.15', SD 16.0'
    double lower = DeadReckoning.observedAltitude(30D, 2D, 0.15, 16D, 45D, 1);
    // Limb code 1 adds the 16' semi-diameter and 0 subtracts it. The two expected values differ by
    // 32.0', twice the SD, because dip, refraction and parallax are the same for both.
    double upper = DeadReckoning.observedAltitude(30D, 2D, 0.15, 16D, 45D, 0);
    assertEquals(30D + 11.9 * MINUTE, lower, 0.1 * MINUTE);
    assertEquals(29D + 39.9 * MINUTE, upper, 0.1 * MINUTE);
  }

  @Test
  public void observedAltitudeWithoutDipOrLimbAppliesParallax()
  {
    // Moon by artificial horizon: hs 30 deg, HP 57.0' -> -1.7' refraction, +49.4' parallax
    double ho = DeadReckoning.observedAltitude(30D, 0D, 57D, 15.5, 0D, -1);
    // Eye height 0 removes dip and limb code -1 leaves out the 15.5' semi-diameter. That gives 30°
    // - 1.7' + 49.4' = 30°47.7', where 49.4' is 57.0' × cos 30°.
    assertEquals(30D + 47.7 * MINUTE, ho, 0.1 * MINUTE);
  }

  @Test
  public void trueAltitudeTurnsBackIntoApparent()
  {
    // Runs the previous case backwards: the 30°47.66' altitude with the same 57' parallax comes
    // back to the 30° sextant value within 0.1'.
    double apparent = DeadReckoning.observedToApparentAltitude(30D + 47.66 * MINUTE, 57D, 0D, false);
    assertEquals(30D, apparent, 0.1 * MINUTE);
    // 0.2725 * 57' augmented by 0.13' at 30 deg
    assertEquals(15.66 * MINUTE, DeadReckoning.getMoonSD(57D, 30D), 0.05 * MINUTE);
  }

  @Test
  public void lunarDistanceIsCleared()
  {
    // Sun GHA 60, Dec -5; Moon GHA 340, Dec 15; seen from 40N 30W: true altitudes 37.219259 and
    // 39.940466, azimuths 218.718438 and 105.185041, centre distance 81.689622.
    assertEquals(81.689622, DeadReckoning.getDistance(-5D, 60D, 15D, 340D), 1e-5);
    // Apparent altitudes raised 0.03 deg and lowered 0.8 deg on the same verticals: apparent
    // distance 82.209145.
    double dz = DeadReckoning.getDeltaZ(82.209145, 37.249259, 39.140466);
    // getDeltaZ takes the apparent distance and the two apparent altitudes and yields 113.533396
    // for this geometry.
    assertEquals(113.533396, dz, 1e-4);
    // With that value and the true altitudes, getObsDist recovers the 81.689622° centre distance
    // that getDistance gives directly.
    assertEquals(81.689622, DeadReckoning.getObsDist(37.219259, 39.940466, dz), 1e-4);
  }
}
