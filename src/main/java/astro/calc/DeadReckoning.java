/*
 * Reduces sights. An instance holds one body's GHA and declination and an assumed position;
 * calculate() fills the computed altitude and azimuth that getHe and getZ return, and both stay 0
 * until it runs. The static methods stand alone: observedAltitude corrects a sextant altitude,
 * observedToApparentAltitude runs the corrections backwards, and getMoonSD, getDeltaZ and
 * getObsDist serve lunar-distance clearing.
 */
package astro.calc;

/**
 * Sight reduction and altitude corrections. Angles in degrees; horizontal parallax and
 * semi-diameter handed in as minutes of arc; eye height in metres; longitude east positive.
 */
public class DeadReckoning
{
  /** Earth's flattening, for the reduction of the equatorial horizontal parallax to latitude. */
  private static final double FLATTENING = 1D / 298.257;
  /** Moon's radius over the Earth's equatorial radius: SD = K * HP. */
  private static final double MOON_K = 0.2725;

  private double gha;
  private double dec;
  private double lat;
  private double longitude;
  private double he = 0D;
  private double z = 0D;

  public DeadReckoning(double gha, double dec, double lat, double longitude)
  {
    this.gha = gha;
    this.dec = dec;
    this.lat = lat;
    this.longitude = longitude;
  }

  /**
   * Computed altitude and true azimuth of the body (GHA, Dec) seen from (lat, longitude).
   */
  public void calculate()
  {
    double lha = Math.toRadians(gha + longitude);
    double d = Math.toRadians(dec);
    double l = Math.toRadians(lat);
    he = Math.toDegrees(Math.asin(Math.sin(l) * Math.sin(d) + Math.cos(l) * Math.cos(d) * Math.cos(lha)));
    // Azimuth from north comes from atan2 of the east and north components. At LHA 0 the numerator
    // is zero and the denominator is sin(dec - lat), so a body with dec above lat gives 0 (north)
    // and one below gives 180.
    double zn = Math.toDegrees(Math.atan2(-Math.cos(d) * Math.sin(lha),
                                          Math.cos(l) * Math.sin(d) - Math.sin(l) * Math.cos(d) * Math.cos(lha)));
    // atan2 yields -180..180; adding 360 and taking the remainder maps it into 0..360, so -90
    // becomes 270.
    z = (zn + 360D) % 360D;
  }

  /** Computed (true, geocentric) altitude in degrees. */
  public Double getHe()
  {
    return he;
  }

  /** True azimuth in degrees, 0..360 clockwise from north. */
  public Double getZ()
  {
    return z;
  }

  /**
   * Observed altitude Ho from the sextant altitude hs (index correction already applied): dip,
   * refraction (Bennett), parallax in altitude and semi-diameter by limb (1 lower, 0 upper,
   * -1 none). hp and sd in minutes of arc, result in degrees.
   */
  public static double observedAltitude(double hs, double eyeHeight, double hp, double sd, double lat, int limb)
  {
    // Dip comes first because refraction is a function of the altitude above the true horizon.
    // Example: an eye height of 4 m gives 1.76 * 2 = 3.52' = 0.0587°.
    double ha = hs - getHorizonDip(eyeHeight);
    double h = ha - refraction(ha) / 60D;
    // HP is reduced for latitude, then taken from minutes to degrees to radians. Parallax in
    // altitude is asin(sin HP cos h): about HP itself on the horizon and 0 at the zenith.
    double hpRad = Math.toRadians(reducedHP(hp, lat) / 60D);
    double parallax = Math.toDegrees(Math.asin(Math.sin(hpRad) * Math.cos(Math.toRadians(h))));
    // The body's semi-diameter grows as it rises towards the observer (augmentation).
    double semiDiameter = (sd / 60D) * (1D + Math.sin(hpRad) * Math.sin(Math.toRadians(h)));
    double ho = h + parallax;
    if (limb == 1)
      ho += semiDiameter;
    else if (limb == 0)
      ho -= semiDiameter;
    return ho;
  }

  /**
   * Apparent altitude (as a sextant sees it) of a body at the true altitude trueAlt: the parallax
   * in altitude taken off, the refraction (Saemundsson) added. hp in minutes, result in degrees.
   */
  public static double observedToApparentAltitude(double trueAlt, double hp, double lat, boolean verbose)
  {
    double hpRad = Math.toRadians(reducedHP(hp, lat) / 60D);
    // true = topocentric + asin(sin HP cos topocentric): solved by iteration
    double h = trueAlt;
    // Fixed-point passes solve h = trueAlt - asin(sin HP cos h). Each pass shrinks the error by a
    // factor of at most about sin HP, which is under 0.02 even for the Moon, so five passes settle
    // it.
    for (int i = 0; i < 5; i++)
      h = trueAlt - Math.toDegrees(Math.asin(Math.sin(hpRad) * Math.cos(Math.toRadians(h))));
    // Saemundsson refraction in minutes, taken from the airless altitude h; the verbose line
    // prints both corrections in minutes.
    double refraction = 1.02 / Math.tan(Math.toRadians(h + 10.3 / (h + 5.11))); // minutes
    if (verbose)
      System.out.println("Parallax:" + ((trueAlt - h) * 60D) + "', refraction:" + refraction + "'");
    return h + refraction / 60D;
  }

  /** Dip of the sea horizon in degrees for an eye height in metres (1.76' per square root metre). */
  public static double getHorizonDip(double eyeHeight)
  {
    return 1.76 * Math.sqrt(eyeHeight) / 60D;
  }

  /** Great-circle angle in degrees between two bodies given by declination and GHA. */
  public static double getDistance(double dec1, double gha1, double dec2, double gha2)
  {
    double d1 = Math.toRadians(dec1);
    double d2 = Math.toRadians(dec2);
    double cosD = Math.sin(d1) * Math.sin(d2) + Math.cos(d1) * Math.cos(d2) * Math.cos(Math.toRadians(gha1 - gha2));
    return Math.toDegrees(Math.acos(cosD));
  }

  /**
   * The Moon's semi-diameter in degrees, augmented for its apparent altitude; hp in minutes.
   */
  public static double getMoonSD(double hp, double apparentAltitude)
  {
    double hpRad = Math.toRadians(hp / 60D);
    // HP is used as given here, without the latitude reduction observedAltitude applies. Example:
    // HP 57' gives 0.2725 * 57 = 15.53', which grows by sin(57') ≈ 1.66% to 15.79' at the zenith.
    return (MOON_K * hp / 60D) * (1D + Math.sin(hpRad) * Math.sin(Math.toRadians(apparentAltitude)));
  }

  /**
   * Difference of azimuth in degrees between two bodies from their apparent distance and apparent
   * altitudes (all in degrees).
   */
  public static double getDeltaZ(double apparentDistance, double appAlt1, double appAlt2)
  {
    double h1 = Math.toRadians(appAlt1);
    double h2 = Math.toRadians(appAlt2);
    // Solves cos D = sin h1 sin h2 + cos h1 cos h2 cos dZ for dZ, so the result lies in 0..180. It
    // is undefined when either altitude is 90°.
    double cosDz = (Math.cos(Math.toRadians(apparentDistance)) - Math.sin(h1) * Math.sin(h2)) / (Math.cos(h1) * Math.cos(h2));
    return Math.toDegrees(Math.acos(cosDz));
  }

  /**
   * The cleared (geocentric) distance in degrees from the true altitudes of the two bodies and
   * their difference of azimuth, all in degrees.
   */
  public static double getObsDist(double trueAlt1, double trueAlt2, double deltaZ)
  {
    double h1 = Math.toRadians(trueAlt1);
    double h2 = Math.toRadians(trueAlt2);
    // The same relation run forwards: keeping the difference of azimuth but putting in true
    // altitudes clears the distance of refraction and parallax.
    double cosD = Math.cos(h1) * Math.cos(h2) * Math.cos(Math.toRadians(deltaZ)) + Math.sin(h1) * Math.sin(h2);
    return Math.toDegrees(Math.acos(cosD));
  }

  /** Refraction in minutes of arc for an apparent altitude in degrees (Bennett). */
  private static double refraction(double apparentAltitude)
  {
    // Example: on the horizon 7.31 / 4.4 = 1.66°, and 1 / tan(1.66°) ≈ 34.5'.
    return 1D / Math.tan(Math.toRadians(apparentAltitude + 7.31 / (apparentAltitude + 4.4)));
  }

  /** The equatorial horizontal parallax (minutes) reduced to the observer's latitude. */
  private static double reducedHP(double hp, double lat)
  {
    double s = Math.sin(Math.toRadians(lat));
    // Example: HP 57' at latitude 90 becomes 57 * (1 - 1/298.257) ≈ 56.81'; at the equator it is
    // unchanged.
    return hp * (1D - FLATTENING * s * s);
  }
}
