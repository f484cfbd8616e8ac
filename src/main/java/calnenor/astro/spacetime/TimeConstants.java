/*
 * Frame codes and day-based constants; Time implements this interface to use them unqualified.
 */
package calnenor.astro.spacetime;

public interface TimeConstants {
    int UTC = 0;
    int TT_TDB = 1;

    double SECONDS_PER_DAY = 86400.0;
    double DAYS_PER_CENTURY = 36525.0;
    double DAYS_PER_MILLENIUM = 365250.0;

    double DAYS_PER_YEAR = 365.25;
    double JD1900 = 2415020.0;
    double JD2000 = 2451545.0;
    double JD2100 = 2488070.0;
}
