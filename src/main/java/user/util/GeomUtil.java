/*
 * Converts angles between decimal degrees and degree-and-minute text, and turns a right ascension
 * into a sidereal hour angle.
 */
package user.util;

import java.text.DecimalFormat;

/**
 * Angle conversions between decimal degrees and degrees and minutes.
 */
public class GeomUtil
{
    public static final char DEGREE_SIGN = '\u00B0';

    /**
     * Degrees plus minutes / 60. The sign is applied by the caller; bad text throws
     * NumberFormatException.
     */
    public static double sexToDec(String degrees, String minutes)
    {
        return Double.parseDouble(degrees.trim()) + Double.parseDouble(minutes.trim()) / 60D;
    }

    /**
     * Degrees and minutes with two decimals of minutes, e.g. 12°34.50'.
     */
    public static String decToSex(double value)
    {
        return decToSex(value, 2);
    }

    /**
     * Degrees and minutes with the given decimals of minutes, e.g. -0°30.00' for -0.5. Minutes that
     * round to 60 carry into the degrees.
     */
    public static String decToSex(double value, int decimals)
    {
        double minutesUnit = Math.pow(10, decimals);
        // Rounds once, in units of the last printed decimal, so the minutes never show 60.
        // Example: 12.99999 with 2 decimals gives 78000 units, printed as 13° and 00.00'.
        long totalMinutes = Math.round(Math.abs(value) * 60D * minutesUnit);
        long degrees = totalMinutes / (long) (60 * minutesUnit);
        double minutes = (totalMinutes - degrees * (long) (60 * minutesUnit)) / minutesUnit;
        // The pattern is 00 plus one 0 per decimal, so the minutes always show two digits, e.g.
        // 5.5 as 05.50.
        StringBuilder pattern = new StringBuilder("00");
        if (decimals > 0)
        {
            pattern.append('.');
            for (int i = 0; i < decimals; i++)
                pattern.append('0');
        }
        // The sign comes from the value, so -0.5 keeps its minus although its degrees are 0, while
        // a value that rounds to zero prints no sign.
        String sign = (value < 0 && totalMinutes != 0) ? "-" : "";
        return sign + degrees + DEGREE_SIGN + new DecimalFormat(pattern.toString()).format(minutes) + "'";
    }

    /**
     * Sidereal hour angle of a right ascension in degrees: SHA = 360 - RA.
     */
    public static double ra2ha(double ra)
    {
        // There is no folding: RA 0 gives 360.
        return 360D - ra;
    }
}
