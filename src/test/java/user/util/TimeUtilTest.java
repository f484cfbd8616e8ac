/*
 * Tests TimeUtil's month lengths, Greenwich sidereal time in radians and the parsing of GMT date
 * strings; the parsing test changes JVM-wide defaults and restores them in finally.
 */
package user.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest
{
    @Test
    public void calendarAndSiderealTime()
    {
        assertEquals(31, TimeUtil.getDaysInMonth(2000, 1));
        // Months are 1-based here, and 2000 is a leap year because it divides by 400.
        assertEquals(29, TimeUtil.getDaysInMonth(2000, 2));
        // GMST at 2000-01-01 12:30 UT is 18.697374558 h + 24.06570982 h per day * 30 min.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2000, 0, 1, 12, 30, 0);
        double hours = 18.697374558 + 24.06570982441908 / 48;
        // Multiplying hours by pi/12 gives radians, since 24 h make a full 2 pi turn.
        assertEquals(hours * Math.PI / 12, TimeUtil.Greenwich(cal.getTime()), 1e-4);
    }

    @Test
    public void gmtStringParsesOnAnyDeviceLanguage()
    {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try
        {
            // A German default locale would not read the month name "Dec", so the parse passes
            // only if it fixes its own locale; UTC keeps the formatted clock time equal to the GMT
            // input.
            Locale.setDefault(Locale.GERMANY);
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
            assertEquals("31 Dec 2000 10:30:20", shown.format(TimeUtil.getGmtDateFromString("31 Dec 2000 10:30:20 GMT+00:00")));
        } finally
        {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
