/*
 * Converts between java.util.Date values, date-time strings and fractional-hour GMT offsets, and
 * computes a Greenwich sidereal angle. Shifts toward GMT subtract an offset in hours from a Date's
 * epoch milliseconds. getGMT takes that offset from getGMTOffset, which prefers the stored
 * preference and otherwise uses the device offset. getGmtDateFromString always uses the device
 * offset. Greenwich reads calendar fields through formatters and feeds them to JulianDay. Nothing
 * is shared between calls; each method builds its own formatters.
 */
package user.util;

import android.util.Log;

import com.cyletro.starstruck.PrefsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class TimeUtil
{

    private static final String TAG = "StarStruck";


    public static Date getLocalTime()
    {
        return new Date();
    }

    public static Date getGMT()
    {
        // e.g., offset = 2.0,
        Date dt = new Date();
        double hour2mill = 60 * 60 * 1000; // converts hours to milliseconds
        double offset = getGMTOffset();
        // The cast truncates the product before subtracting. For example, an offset of 5.5 removes
        // 19,800,000 ms from the current instant.
        long ms = dt.getTime() - (long) (offset * hour2mill); // e.g., long ms = dt.getTime() - 2.0*60*60*1000
        return new Date(ms);
    }

    // Gmt Time String in format: "31 Dec 2000 10:30:20 GMT+00:00"
    public static String getGmtTimeString(Date date1)
    {
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        String year = sdf_year.format(date1);
        SimpleDateFormat sdf_month = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String month = sdf_month.format(date1);
        SimpleDateFormat sdf_day = new SimpleDateFormat("d");
        String day = sdf_day.format(date1);
        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
        String hour = sdf_hour.format(date1);
        SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
        String min = sdf_min.format(date1);
        SimpleDateFormat sdf_sec = new SimpleDateFormat("ss");
        String sec = sdf_sec.format(date1);
        // Every field is formatted in the device's default time zone. The "GMT+00:00" suffix is
        // appended as fixed text, not computed. The day is unpadded, as in "5 Dec 2000 10:30:20
        // GMT+00:00".
        return day + " " + month.substring(0, 3) + " " + year + " " + hour + ":" + min + ":" + sec + " GMT+00:00";
    }

    // SimpleDateFormat("Z") calculates in hours-minutes, so convert to fraction of hours
    public static double getPhoneGmtOffset()
    {
        Date date1 = new Date();
        SimpleDateFormat sdf_gmt = new SimpleDateFormat("Z");
        String gmt = sdf_gmt.format(date1);
        double gmtOffset = 0.0;
        try
        {
            gmtOffset = Double.parseDouble(gmt);
        } catch (Exception ex)
        {
            Log.e(TAG, "getPhoneGmtOffset, parseDouble exception for gmt offset, exception: " + ex.toString());
            // If the offset text cannot be parsed, the method falls back to an offset of zero
            // instead of throwing.
            gmtOffset = 0.0;
        }
        // hhmm -> hours + minutes / 60
        return (int) (gmtOffset / 100.0) + (gmtOffset % 100.0) / 60.0;
    }

    // e.g,  "31 Dec 2000 10:30:20 GMT+00:00"
    public static Date getGmtDateFromString(String gmtStr)
    {
        Date date = null;
        // The "z" field in the input sets the zone used for parsing. Whatever instant that yields
        // is then shifted by the device offset below.
        SimpleDateFormat gmtFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        try
        {
            date = gmtFormat.parse(gmtStr);
        } catch (Exception ex)
        {
            Log.e(TAG, "getGmtDateFromString exception: " + ex.toString());
            Log.e(TAG, "getGmtDateFromString possible invalid gmtStr: " + gmtStr);
            // Returns null rather than throwing on unparsable input, so callers must check the
            // result.
            return null;
        }

        double hour2mill = 60 * 60 * 1000; // converts hours to milliseconds
        double offset = getPhoneGmtOffset();
        // e.g., long ms = dt.getTime() - 2.0*60*60*1000
        long ms = date.getTime() - (long) (offset * hour2mill);
        return new Date(ms);
    }

    // e.g,  "31 Dec 2000 10:30:20"
    public static Date getDateFromString(String gmtStr)
    {
        // Parsed in the device's default time zone. Unlike getGmtDateFromString, no offset is
        // applied afterwards.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date date1 = null;
        try
        {
            date1 = dateFormat.parse(gmtStr);
        } catch (Exception ex)
        {
            Log.e(TAG, "getDateFromString exception: " + ex.toString());
            Log.e(TAG, "getDateFromString possible invalid gmtStr: " + gmtStr);
            return null;
        }
        return date1;
    }

    public static double getGMTOffset()
    {
        double gmtPref = PrefsActivity.GetLocalGmtOffsetPreference();
        // -999.0 means no offset preference is set; use the phone's offset
        if (gmtPref == -999.0)
            return getPhoneGmtOffset();
        return gmtPref;
    }

    // Gets the timezone abbreviation, e.g. PST
    public static String getTimeZoneLabel()
    {
        // Formats the current moment, so the label reflects whether daylight saving is in effect
        // right now.
        SimpleDateFormat sdf = new SimpleDateFormat("z");
        return sdf.format(new Date());
    }

    // outputs the Date d to GMT String: "dd MMM yyyy HH:mm:ss z"
    public static String toGMTString(Date d)
    {
        SimpleDateFormat tempSDF = new SimpleDateFormat();
        // A zero-offset zone makes the fields come out in UTC and the z field print as GMT.
        // getTimeString below uses the default zone instead.
        tempSDF.setTimeZone(new SimpleTimeZone(0, "GMT"));
        tempSDF.applyPattern("dd MMM yyyy HH:mm:ss z");
        return tempSDF.format(d);
    }

    public static String getTimeString(Date d)
    {
        SimpleDateFormat tempSDF = new SimpleDateFormat();
        tempSDF.applyPattern("dd MMM yyyy HH:mm:ss z");
        return tempSDF.format(d);
    }

    // outputs the Date d to String: "yyyy-MM-d HH:mm:ss"
    public static String GetDateTimeString(Date date)
    {
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        String year = sdf_year.format(date);
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        String month = sdf_month.format(date);
        SimpleDateFormat sdf_day = new SimpleDateFormat("d");
        String day = sdf_day.format(date);

        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
        String hour = sdf_hour.format(date);
        SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
        String min = sdf_min.format(date);
        SimpleDateFormat sdf_sec = new SimpleDateFormat("ss");
        String sec = sdf_sec.format(date);

        // Month is zero-padded but day is not. For example, 5 Dec 2000 gives "2000-12-5 10:30:20".
        return year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
    }

    public static double JulianDay(int year, int month, int day)
    {
        // The divisions (month+9)/12, (month-9)/7 and 275*month/9 use int arithmetic, so they
        // truncate before Math.floor sees them. Trace for 2000-01-01: 734000 - 3500 - 15 + 30 + 1
        // + 1721028.5 = 2451544.5, the Julian Day at midnight.
        return 367 * year - Math.floor((7 * (year + Math.floor((month + 9) / 12))) / 4)
                - Math.floor((3 * (Math.floor((year + (month - 9) / 7) / 100) + 1)) / 4) + Math.floor(275 * month / 9) + day + 1721028.5;
    }

    // in radians
    static public double Greenwich(Date date)
    {
        // get date parameters
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
        // All fields are read in the device's default time zone, so the hour used is that zone's
        // wall-clock hour for the given Date.
        int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
        int day = Integer.parseInt(new SimpleDateFormat("d").format(date));
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(date));
        int min = Integer.parseInt(new SimpleDateFormat("mm").format(date));
        int sec = Integer.parseInt(new SimpleDateFormat("ss").format(date));

        double hourTmp = hour + min / 60.0 + sec / 3600.0;

        double JD = JulianDay(year, month, day);
        // S counts days from 2451545, and T converts it to Julian centuries of 36525 days.
        double S = JD - 2451545;
        double T = S / 36525;
        double Tsq = T * T;
        double Tcub = Tsq * T;
        // The polynomial gives seconds of sidereal time at 0h. Dividing by 3600 converts it to
        // hours.
        double T0 = 24110.54841 + 8640184.812866 * T + 0.093104 * Tsq - 0.0000062 * Tcub;
        T0 = T0 / 3600;
        if (T0 >= 24)
            T0 = T0 - Math.floor(T0 / 24) * 24;
        // These two reductions bring large values into range. A value between -24 and 0 passes
        // through both unchanged and is corrected only at the final check below.
        if (T0 <= -24)
            T0 = 24 - (Math.abs(T0) - Math.floor(Math.abs(T0) / 24) * 24);
        // The elapsed solar hours are scaled by the sidereal-to-solar rate ratio. A single
        // subtract or add of 24 then wraps the sum into [0, 24).
        T0 = T0 + hourTmp * 1.00273790935;
        if (T0 >= 24)
            T0 = T0 - 24;
        if (T0 < 0)
            T0 += 24;

        // Converts hours to radians, with 24 hours equal to 2π.
        T0 = T0 * Math.PI / 12.0;

        return T0;
    }

    static public String AngleToTimeStr(double lambda)
    {
        // The angle is in degrees, at 15 degrees per hour. For example, 97.5 gives 6.5 hours,
        // which renders as "6h30m0s".
        double hour = lambda / 15;
        double min = (hour - Math.floor(hour)) * 60;
        double sec = (min - Math.floor(min)) * 60;
        return ((int) hour + "h" + (int) min + "m" + (int) sec + "s");
    }

    public static boolean isLeapYear(int year)
    {
        // For example, 1996 and 2000 are leap years, while 1900 is not.
        if (year % 4 == 0)
        {
            if (year % 100 != 0)
                return true;
            else if (year % 400 == 0)
                return true;
            else
                return false;
        } else
            return false;
    }

    public static int getDaysInMonth(int year, int month)
    {
        // A month outside 1 to 12 yields -1 rather than an exception, so callers must test for it.
        if (month < 1 || month > 12)
            return -1;

        int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = daysInMonth[month - 1];

        // February gains its 29th day only in leap years.
        if (month == 2 && isLeapYear(year))
            days++;

        return days;
    }

}
