/*
 * Works out a time correction from a lunar-distance sight. The constructor reads a UT time, an
 * assumed position, the sextant index correction, the measured Moon-Sun distance and the limb from
 * the console, then prints the almanac data for that time. It runs DeadReckoning for the Sun and
 * for the Moon to get their altitudes, and uses those altitudes to turn the sextant reading into
 * an observed distance. It then compares that with the distance computed from the almanac. The gap
 * is converted to seconds of time by linear interpolation between the computed distances at the
 * start of the entered hour and one hour later.
 */
package astro.runtime;

import astro.calc.DeadReckoning;
import astro.data.Data;
import astro.data.ephemerides.CelestialComputer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import user.util.GeomUtil;
import user.util.StaticUtil;

public class LunarDistance
{
  /**
   * Formats every degree value printed beside its sexagesimal form, with three decimals.
   */
  private DecimalFormat df = new DecimalFormat("##0.000");
  /**
   * Passed unchanged to each observedToApparentAltitude call.
   */
  boolean verbose = false;
  
  /**
   * Does all the work inside the constructor. The date fields have no default, so a blank or
   * non-numeric entry makes Integer.parseInt throw NumberFormatException, which reaches main's
   * catch.
   */
  public LunarDistance() throws Exception
  {
    System.err.println("Enter UT:");
    int year    = Integer.parseInt(StaticUtil.userInput("Year   [9999] :"));
    int month   = Integer.parseInt(StaticUtil.userInput("Month   [99]  :"));
    int day     = Integer.parseInt(StaticUtil.userInput("Day     [99]  :"));
    int hours   = Integer.parseInt(StaticUtil.userInput("Hours   [99]  :"));
    int minutes = Integer.parseInt(StaticUtil.userInput("Minutes [99]  :"));
    int seconds = Integer.parseInt(StaticUtil.userInput("Seconds [99]  :"));
    
    System.err.println("Enter your assumed position");
    String latDegrees = StaticUtil.userInput("Latitude Degrees [99]     :");
    // Blank degree or minute entries become "0", so pressing Enter gives a zero part instead of an
    // empty string.
    if (latDegrees.length() == 0) latDegrees = "0";
    String latMinutes = StaticUtil.userInput("Latitude Minutes [99.99]  :");
    if (latMinutes.length() == 0) latMinutes = "0";
    double lat = GeomUtil.sexToDec(latDegrees, latMinutes);
    // Only "S", in either case, makes the latitude negative; any other answer, including a blank
    // one, leaves it north.
    String ns = StaticUtil.userInput("Latitude Sign [N|S]       :").toUpperCase();
    if (ns.equals("S"))
      lat = -lat;
    String longDegrees = StaticUtil.userInput("Longitude Degrees [999]   :");
    if (longDegrees.length() == 0) longDegrees = "0";
    String longMinutes = StaticUtil.userInput("Longitude Minutes [99.99] :");
    if (longMinutes.length() == 0) longMinutes = "0";
    double lon = GeomUtil.sexToDec(longDegrees, longMinutes);
    String ew = StaticUtil.userInput("Longitude Sign [E|W]      :").toUpperCase();
    // West longitudes are negative and any other answer counts as east.
    if (ew.equals("W"))
      lon = -lon;

    System.err.println("Enter the sextant Index Correction");
    System.err.println(" This correction is to be *added* to what's read :");
    double indexCorrection = 0D;
    String indexCorrStr = StaticUtil.userInput("Sextant Index Correction in minutes [99.99]   :");
    if (indexCorrStr.length() == 0) indexCorrStr = "0";
    // A value that cannot be parsed leaves the correction at 0; for example, "-1.5" minutes gives
    // -0.025 degrees after the division below.
    try { indexCorrection = Double.parseDouble(indexCorrStr); } catch (Exception ignore) {}
    indexCorrection /= 60D; // degrees
    
    System.err.println("Enter the Moon-Sun distance measured with the sextant:");
    String sextantLunarDistanceDegrees = StaticUtil.userInput("Sextant Lunar Distance Degrees [999]   :");
    if (sextantLunarDistanceDegrees.length() == 0) sextantLunarDistanceDegrees = "0";
    String sextantLunarDistanceMinutes = StaticUtil.userInput("Sextant Lunar Distance Minutes [99.99] :");
    if (sextantLunarDistanceMinutes.length() == 0) sextantLunarDistanceMinutes = "0";
    // The index correction is added in degrees, after the degrees and minutes are joined.
    double sextantDistance = GeomUtil.sexToDec(sextantLunarDistanceDegrees, sextantLunarDistanceMinutes) + indexCorrection;
    
    String limb = StaticUtil.userInput("Limb - Near[N] or Far[F] : (N) ");
    if (limb.length() == 0) limb = "N";
    /*
     * Deduce GMT and pos
     */
    Calendar cal = Calendar.getInstance();
    // clear() zeroes milliseconds and every other field first, so the Date holds exactly the
    // entered seconds.
    cal.clear();
    // Calendar months are zero-based, so an entered month of 3 is stored as 2.
    cal.set(year, month - 1, day, hours, minutes, seconds);
    Date date = new Date(cal.getTimeInMillis());
    
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"); 
    System.out.println("For " + sdf.format(date) + " UT");
    
    Data data = new CelestialComputer(date).getData();
    data.setMinuteDisplay(1);
    
    System.out.println("----------- Almanac Data ----------");
    System.out.println("Aries GHA:" + Data.formatHA(data.getAR()));
    System.out.println("Sun GHA:" + Data.formatHA(data.getGHAsun()));
    System.out.println("Sun Dec:" + Data.formatDec(data.getDECsun()));
    System.out.println("Sun HP:" + Data.formatSDHP(data.getHPsun()));
    System.out.println("Sun SD:" + Data.formatSDHP(data.getSDsun()));
    System.out.println("Moon GHA:" + Data.formatHA(data.getGHAmoon()));
    System.out.println("Moon Dec:" + Data.formatDec(data.getDECmoon()));
    System.out.println("Moon HP:" + Data.formatSDHP(data.getHPmoon()));
    System.out.println("Moon SD:" + Data.formatSDHP(data.getSDmoon()));
    System.out.println("Polaris GHA:" + Data.formatHA(data.getGHApolaris()));
    System.out.println("Polaris Dec:" + Data.formatDec(data.getDECpolaris()));
    System.out.println("-----------------------------------");

    // Sun's GHA and declination with the assumed position; getHe and getZ are read only after
    // calculate().
    DeadReckoning ddr = new DeadReckoning(data.getGHAsun(), data.getDECsun(), lat, lon);
    ddr.calculate();
    System.out.println("Ea Sun:" + GeomUtil.decToSex(ddr.getHe().doubleValue(), 2) + " (" + df.format(ddr.getHe().doubleValue()) + ")");
    System.out.println("Z Sun :" + GeomUtil.decToSex(ddr.getZ().doubleValue(), 2) + " (" + df.format(ddr.getZ().doubleValue()) + ")");

    // HP is divided by 60 before the call, so it is given in degrees.
    double apparentAltitudeSun = DeadReckoning.observedToApparentAltitude(ddr.getHe(), data.getHPsun() / 60.0, lat, verbose);
    System.out.println("App. Alt. Sun:" + GeomUtil.decToSex(apparentAltitudeSun, 2) + 
                       " (" + df.format(apparentAltitudeSun) + ")" + " with parallax and refraction");

    DeadReckoning ddr1 = new DeadReckoning(data.getGHAmoon(), data.getDECmoon(), lat, lon);
    ddr1.calculate();
    System.out.println("Ea Moon:" + GeomUtil.decToSex(ddr1.getHe().doubleValue(), 2) + " (" + df.format(ddr1.getHe().doubleValue()) + ")");
    System.out.println("Z Moon :" + GeomUtil.decToSex(ddr1.getZ().doubleValue(), 2) + " (" + df.format(ddr1.getZ().doubleValue()) + ")");

    double apparentAltitudeMoon = DeadReckoning.observedToApparentAltitude(ddr1.getHe(), data.getHPmoon() / 60.0, lat, verbose);
    System.out.println("App. Alt. Moon:" + GeomUtil.decToSex(apparentAltitudeMoon, 2) + 
                       " (" + df.format(apparentAltitudeMoon) + ")" + " with parallax and refraction");

    // Computed only from the almanac positions of the two bodies; the observer's position plays no
    // part in it.
    double lunarDistance = DeadReckoning.getDistance(data.getDECsun(), data.getGHAsun(), data.getDECmoon(), data.getGHAmoon());

    System.out.println("Sextant:" + df.format(sextantDistance)); // in degrees
    // SD in degrees
    double sdSun = data.getSDsun() / 3600D; // from seconds of arc
    // Unlike the Sun's, the Moon's semi-diameter is passed the apparent altitude as well as its HP
    // in degrees.
    double sdMoon = DeadReckoning.getMoonSD(data.getHPmoon() / 60D, apparentAltitudeMoon);
    System.out.println("Sun SD:" + df.format(sdSun) + ", Moon SD:" + df.format(sdMoon));
    
    double apparentDistance = 0D;
    // Near-limb readings add both semi-diameters and far-limb readings subtract them. Any answer
    // other than "N", in either case, is treated as far.
    if (limb.toUpperCase().equals("N"))
      apparentDistance = sextantDistance + sdSun + sdMoon;
    else
      apparentDistance = sextantDistance - sdSun - sdMoon;
    // Delta Z
    double dz = DeadReckoning.getDeltaZ(apparentDistance, apparentAltitudeSun, apparentAltitudeMoon);

    // Obs Dist
    double observedDistance = DeadReckoning.getObsDist(ddr.getHe(), ddr1.getHe(), dz);
    
    System.out.println("Apparent Distance:" + df.format(apparentDistance) + " - " + GeomUtil.decToSex(apparentDistance, 2));
    System.out.println("Observed Distance (with sextant)  : " + GeomUtil.decToSex(observedDistance, 2) + " (" + df.format(observedDistance) + ")");
    System.out.println("Lunar Distance to Sun (to Observe): " + GeomUtil.decToSex(lunarDistance, 2) + " (" + df.format(lunarDistance) + ")");
    
    // Positive when the cleared sextant distance is larger than the almanac distance for the
    // entered time.
    double diffInDegrees = (observedDistance - lunarDistance);
    System.out.println("Difference:" + GeomUtil.decToSex(diffInDegrees, 2));

    // Start of the current hour and one hour later, to get the lunar distance at those times
    Date startOfHour = new Date(date.getTime() - (minutes * 60 + seconds) * 1000);
    // Spans exactly one hour, so dist2 - dist1 is the distance change per hour.
    Date oneHourAfter = new Date(startOfHour.getTime() + ( 60 * 60 * 1000));
    
    double dist1 = calcSunMoonDistAt(startOfHour);
    double dist2 = calcSunMoonDistAt(oneHourAfter);
    
    // Linear interpolation: a difference of 0.1 degree with an hourly change of 0.5 degree gives
    // 0.1 / 0.5 * 3600 = 720 s. The sign follows both the difference and the direction of the
    // hourly change.
    double differenceInSeconds = (diffInDegrees / (dist2 - dist1)) * 3600D;

    System.out.println("Calc Dist at " + sdf.format(startOfHour) + " UT:" + df.format(dist1));
    System.out.println("Calc Dist at " + sdf.format(oneHourAfter) + " UT:" + df.format(dist2));
    
    // Display
    Date effectiveDate = new Date(date.getTime() + (long)Math.rint(differenceInSeconds * 1000L));
    System.out.println("Difference:" + Long.toString((long)Math.rint(differenceInSeconds)) + " s");
    System.out.println("--------------------------------------------------------------------------------------------------");
    System.out.println("GMT diff per Lunar Dist:" + sdf.format(effectiveDate) + " UT instead of " + sdf.format(date) + " UT");
    System.out.println("--------------------------------------------------------------------------------------------------");
  }

  public static void main(String[] args)
  {
    try
    { 
      // The times read and printed are UT, and the almanac reads a Date's fields in the default
      // zone.
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      new LunarDistance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Builds a fresh CelestialComputer for the given instant and applies the same distance formula
   * used for lunarDistance. The returned value is in the same units, so dist1 and dist2 can be
   * compared with the difference directly.
   */
  private static double calcSunMoonDistAt(Date d)
  {
    Data data = new CelestialComputer(d).getData();
    return DeadReckoning.getDistance(data.getDECsun(), data.getGHAsun(), data.getDECmoon(), data.getGHAmoon());
  }
}
