/*
 * Fills almanac tables for one day: an hourly table of Sun, Moon, Aries and equation-of-time
 * strings taken from CelestialComputer, and a per-body table of positions taken from LopObject.
 * publishMonthlyData checks the day against the length of the month, then calls
 * publishSunMoonData. That method computes 25 readings (hours 00 through 24) and stores each in
 * mMonthlyAlmanac at a slot set by day and hour, updating mAlmanacSize as it goes.
 * publishCelestialBodyData writes numeric positions into the single mDailyAlmanac instead. Both
 * tables are instance fields, so later calls overwrite earlier entries in place and never clear
 * them.
 */
package com.cyletro.starstruck;

import android.util.Log;

import astro.data.Data;
import astro.data.ephemerides.CelestialComputer;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import user.util.StaticUtil;
import user.util.TimeUtil;

public class DataPublisher
{
    private static final String TAG = "StarStruck";

    /**
     * Hourly table indexed by (day - 1) * 24 + hour; slots that have not been published stay null.
     */
    AlmanacObject[] mMonthlyAlmanac = null;
    /**
     * Per-body values filled by publishCelestialBodyData, addressed by PlanetOrbit.getPlanetIndex.
     */
    AlmanacObject   mDailyAlmanac   = null;
    /**
     * Index of the last slot written, not a count: after day 3 it holds 2 * 24 + 24 = 72.
     */
    int mAlmanacSize = 0;

    DataPublisher()
    {
        // There is one slot per hour of a 31-day month, since 31 * 24 = 744, and one more for hour
        // 24 of day 31. A row's slot is (day - 1) * 24 + hour.
        mMonthlyAlmanac = new AlmanacObject[745];
        mDailyAlmanac   = new AlmanacObject();
        mAlmanacSize    = 0;
    }

    /**
     * Each mode string acts as a switch only when it parses as exactly 2; empty, non-numeric or
     * other values keep the defaults (GHA display, minutes on). aDay must parse as an integer
     * because it feeds the slot index.
     */
    private void publishSunMoonData(String aYear, String aMonth, String aDay, String sGHAAries, String sHorizontal) throws Exception
    {
        int horizontal  = 0, minutes = 1;
        int t = 0;

        String h = ""; int hour = 0;
        try
        {
            // "2" selects sidereal hour angles, so Aries is shown as zero and Sun and Moon use
            // SHA. Padded text such as " 2" passes the trimmed empty check but fails parseInt, so
            // it falls back to 0.
            if (sGHAAries.trim().length() != 0 && Integer.parseInt(sGHAAries) == 2)
                horizontal = 1;
            else
                horizontal = 0;
        }
        catch (NumberFormatException nfe)
        {
            horizontal = 0;
        }

        try
        {
            if (sHorizontal.trim().length() != 0 && Integer.parseInt(sHorizontal) == 2)
                minutes = 0;
            else
                minutes = 1;
        }
        catch (NumberFormatException nfe)
        {
            minutes = 1;
        }

        // Runs 25 times so that hour 24 is stored too; that slot, d * 24, is the same as hour 0 of
        // day d + 1, so a later call for the next day overwrites it.
        for (hour = 0; hour <= 24; hour++ )
        {
            h = Integer.toString(hour);
            // Pads single digits, so hour 7 becomes "07" both for CelestialComputer and for the
            // stored UT.
            if (h.length() < 2 ) h = "0" + h;
            CelestialComputer sc = new CelestialComputer(aYear, aMonth, aDay, h, "0", "0", "");
            Data d = sc.getData();
            // Display modes are set before any format call so the formatted strings follow them.
            d.setMinuteDisplay      (minutes);
            d.setHorizontalDisplay  (horizontal);

            // Example: day 3, hour 5 gives (3 - 1) * 24 + 5 = 53; day 31, hour 24 gives 744, the
            // last slot of the 745-entry array.
            t = (Integer.parseInt(aDay) - 1) * 24 + Integer.parseInt(h);

            AlmanacObject almanac = new AlmanacObject();
            almanac.UT         =  h;
            almanac.EOT        =  d.formatEoT (d.getEOT());
            almanac.AriesGHA   =  (horizontal == 0 ? d.formatHA(d.getAR()) : "00h 00m 00s");
            almanac.SunGHA     =  d.formatHA(horizontal == 0 ? d.getGHAsun()   : d.getSHAsun());
            almanac.SunDec     =  d.formatDec(d.getDECsun());
            almanac.SunSD      =  d.formatSDHP(d.getSDsun());
            almanac.SunHP      =  d.formatSDHP(d.getHPsun());

            almanac.MoonGHA    =  d.formatHA(horizontal == 0 ? d.getGHAmoon()  : d.getSHAmoon());
            almanac.MoonDec    =  d.formatDec(d.getDECmoon());
            almanac.MoonSD     =  d.formatSDHP(d.getSDmoon());
            almanac.MoonHP     =  d.formatSDHP(d.getHPmoon());

            mMonthlyAlmanac[t] = almanac;
            // Overwritten on every pass, so it ends as aDay * 24.
            mAlmanacSize       = t;
        }
    }

    /**
     * Samples the same 25 hours as publishSunMoonData but keeps only the hour-12 values of
     * equation of time, Moon-Sun hour angle difference, illumination and quarter.
     */
    private void CalMoonPhase(String aYear, String aMonth, String aDay, String sGHAAries, String sHorizontal) throws Exception
    {
        int horizontal  = 0;
        int minutes     = 1;
        String h, illumDir = "";

        double EoT = 0d, MoonSunDeltaHA = 0d, MoonIllum = 0d;
        int hour = 0;

        try
        {
            if (sGHAAries.trim().length() != 0 && Integer.parseInt(sGHAAries) == 2)
                horizontal = 1;
            else
                horizontal = 0;
        }
        catch (NumberFormatException nfe)
        {
            horizontal = 0;
        }

        try
        {
            if (sHorizontal.trim().length() != 0 && Integer.parseInt(sHorizontal) == 2)
                minutes = 0;
        }
        catch (NumberFormatException nfe)
        {
        }

        for (hour = 0; hour <= 24; hour++)
        {
            h = Integer.toString(hour);
            if (h.length() < 2)
                h = "0" + h;
            CelestialComputer sc = new CelestialComputer(aYear, aMonth, aDay, h, "0", "0", "");
            Data d = sc.getData();
            d.setMinuteDisplay(minutes);
            d.setHorizontalDisplay(horizontal);

            if (hour == 12)
            {
                EoT = d.getEOT();
                MoonSunDeltaHA = d.getMoonSunDeltaHA();
                MoonIllum      = d.getMoonIllum();
                illumDir       = d.getMoonQuarter();
            }
        }

        DecimalFormat df = new DecimalFormat("#0.00");
        // 720 is the minutes in 12 hours, so the result is in hours: with EoT = 6 minutes it gives
        // 714 / 60 = 11.9.
        String s1 = Data.formatTime((720.0 - EoT) / 60.0);// LAN of Greenwich
        String s2 = Data.formatTime(0.0);
        String s3 = Data.formatTime(0.0);
        // Scales the hour angle difference onto a 28-day cycle and rounds up: 100 degrees gives
        // ceil(7.78) = 8.
        String s4 = StaticUtil.lpad(Integer.toString((int) Math.ceil(MoonSunDeltaHA * 28.0 / 360.0)), 5); // Moon Age
        String s5 = StaticUtil.lpad(Data.formatIllum(MoonIllum, illumDir), 10);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Returns 0, or -1 if the day is larger than the days of the month or the computation fails
    /////////////////////////////////////////////////////////////////////////////////////
    public int publishMonthlyData(int aYear, int aMonth, int aDay)
    {
        PrintLine("Publish almanac data for month " + aMonth + " year " + aYear);

        // Used only to reject a day past the end of the month.
        int numDays = TimeUtil.getDaysInMonth(aYear, aMonth);

        PrintLine("Number of days " + numDays);

        String year     =   Integer.toString(aYear );
        String month    =   Integer.toString(aMonth);
        String day      =   Integer.toString(aDay  );

        if ( aDay > numDays ) // day larger than day of month? error
        {
            Log.e(TAG, "ERROR: day larger than day of the month");
            return -1;
        }

        // Covers only aDay, so one call fills the 25 slots of a single day.
        for (int dayIndex = aDay; dayIndex <= aDay; dayIndex++)
        {
            day = Integer.toString(dayIndex);
            try
            {
                // "1" for both modes makes publishSunMoonData use GHA values and the minute
                // display.
                publishSunMoonData(year, month, day, "1", "1");
            }
            catch (Exception ex)
            {
                // An exception from the computation is printed and reported as -1; slots already
                // written for earlier hours of the day stay in the table.
                PrintLine("Almanac exception " + ex.toString());
                PrintLine("year: " + aYear + " month: " + aMonth + " day: " + aDay);
                return -1;
            }
        }
        
        return 0;
    }

    /**
     * Returns 0 on every path that completes; an exception from LopObject or the index lookup
     * reaches the caller.
     */
    public int publishCelestialBodyData(String[] aBodies, int aYear, int aMonth, int aDay)
    {
        int numBodies = aBodies.length;
        int hourReading = 0;

        for (int i = 0; i < numBodies; i++)
        {
            LopObject lop = new LopObject();
            String   body = aBodies[i];

            // produce all 24 readings of almanac for the day
            for (hourReading = 0; hourReading < 24; hourReading++)
            {
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence aMonth - 1; the instant is taken in the
                // device's default time zone.
                cal.set(aYear, aMonth - 1, aDay, hourReading, 0, 0);
                Date   dt = new Date(cal.getTimeInMillis());
                lop.ComputeObjectPosition(dt, body);
                
                // Every hour writes to the same index, so afterwards the entry holds the hour-23
                // reading; AriesGha likewise keeps the value from the last body and hour.
                int index = PlanetOrbit.getPlanetIndex(body);
                mDailyAlmanac.bodyGHA[index] = lop.Gha;
                mDailyAlmanac.bodyDec[index] = lop.Dec;
                mDailyAlmanac.bodyHP [index] = lop.hp;
                mDailyAlmanac.bodySD [index] = lop.sd;
                
                mDailyAlmanac.AriesGha = lop.AriesGHA;
            }
        }
        
        return 0;
    }

    /**
     * Writes to standard output, unlike the Android log used for the day-range error.
     */
    public static void PrintLine(String msg)
    {
        System.out.println(msg);
    }
}
