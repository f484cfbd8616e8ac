/*
 * Converts Julian-day instants between UTC and TT by adding or removing calcDeltaT seconds plus
 * OFFSET, divided by SECONDS_PER_DAY. calcDeltaT walks a descending chain of Julian-day
 * thresholds: constant steps for later dates, linear formulas in modified Julian days before them,
 * then a quadratic in centuries.
 */
package calnenor.astro.spacetime;

public abstract class Time implements TimeConstants {
    public final static String[] ENGLISH_TIMEFRAME_NAMES = {"UTC", "TT/TDB"};

    /**
     * Frame codes UTC (0) and TT_TDB (1) index the names; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTimeFrameLabel(int frame) {
        return ENGLISH_TIMEFRAME_NAMES[frame];
    }

    /**
     * Added on top of calcDeltaT in both conversions; the quadratic branch subtracts it so their
     * sum is the quadratic alone.
     */
    private final static double OFFSET = 32.184;

    public static double getTT(final double utc) {
        // Example: utc 2460000 is past the last threshold, so it gains (37 + 32.184) / 86400 ≈
        // 0.000800741 days.
        return utc + (calcDeltaT(utc) + OFFSET) / SECONDS_PER_DAY;
    }

    public static double getUTC(final double tt) {
        // Removes the correction getTT adds, looked up here with tt as the Julian day.
        return tt - (calcDeltaT(tt) + OFFSET) / SECONDS_PER_DAY;
    }

    // Seconds which, plus OFFSET, separate UTC from TT at the given Julian day.
    public static double calcDeltaT(final double jd) {
        double r;
        // Tests run from latest to earliest with strict >, so a jd exactly on a threshold takes
        // the lower band: 2457754.5 gives 36. In the linear bands, jd 2440000 is MJD 39999.5,
        // giving 4.21317 + 0.002592 × 873.5 ≈ 6.4773.
        if (jd > 2457754.5)
            r = 37;
        else if (jd > 2457204.5)
            r = 36;
        else if (jd > 2456109.5)
            r = 35;
        else if (jd > 2454832.5)
            r = 34;
        else if (jd > 2453736.5)
            r = 33;
        else if (jd > 2451179.5)
            r = 32;
        else if (jd > 2450630.5)
            r = 31;
        else if (jd > 2450083.5)
            r = 30;
        else if (jd > 2449534.5)
            r = 29;
        else if (jd > 2449169.5)
            r = 28;
        else if (jd > 2448804.5)
            r = 27;
        else if (jd > 2448257.5)
            r = 26;
        else if (jd > 2447892.5)
            r = 25;
        else if (jd > 2447161.5)
            r = 24;
        else if (jd > 2446247.5)
            r = 23;
        else if (jd > 2445516.5)
            r = 22;
        else if (jd > 2445151.5)
            r = 21;
        else if (jd > 2444786.5)
            r = 20;
        else if (jd > 2444239.5)
            r = 19;
        else if (jd > 2443874.5)
            r = 18;
        else if (jd > 2443509.5)
            r = 17;
        else if (jd > 2443144.5)
            r = 16;
        else if (jd > 2442778.5)
            r = 15;
        else if (jd > 2442413.5)
            r = 14;
        else if (jd > 2442048.5)
            r = 13;
        else if (jd > 2441683.5)
            r = 12;
        else if (jd > 2441499.5)
            r = 11;
        else if (jd > 2441317.5)
            r = 10;
        else
        if (jd > 2439887.5)
            r = 4.21317 + 0.002592 * (calcMjd(jd) - 39126);
        else if (jd > 2439126.5)
            r = 4.31317 + 0.002592 * (calcMjd(jd) - 39126);
        else if (jd > 2439004.5)
            r = 3.84013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438942.5)
            r = 3.74013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438820.5)
            r = 3.64013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438761.5)
            r = 3.54013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438639.5)
            r = 3.44013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438486.5)
            r = 3.34013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438395.5)
            r = 3.24013 + 0.001296 * (calcMjd(jd) - 38761);
        else if (jd > 2438334.5)
            r = 1.945858 + 0.0011232 * (calcMjd(jd) - 37665);
        else if (jd > 2437665.5)
            r = 1.845858 + 0.0011232 * (calcMjd(jd) - 37665);
        else if (jd > 2437512.5)
            r = 1.372818 + 0.001296 * (calcMjd(jd) - 37300);
        else if (jd > 2437300.5)
            r = 1.422818 + 0.001296 * (calcMjd(jd) - 37300);
        else if (jd > 2331196.5) {
            // T counts centuries from JD 2382149, where delta-T is -15 s; one century away it is
            // 17.5 s. Delta-T is all of TT - UT, so OFFSET comes off.
            double T = (jd - 2382149) / DAYS_PER_CENTURY;
            // Example: jd 2418674 gives T = 1 and r = 17.5 - 32.184 = -14.684, so getTT adds 17.5
            // s.
            r = -15 + 32.5 * T * T - OFFSET;
        } else
            r = 0;

        // At or before JD 2331196.5 r is 0, leaving OFFSET as the whole correction.
        return r;
    }

    /**
     * Gives the modified Julian day that the linear delta-T bands measure from.
     */
    public static double calcMjd(final double jd) {
        return jd - 2400000.5;
    }
}
