/*
 * Checks GeomUtil's degree-minute conversions both ways and right ascension to hour angle,
 * matching strings exactly on the degree sign and the minute padding.
 */
package user.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeomUtilTest
{
    @Test
    public void sexagesimalConversions()
    {
        assertEquals(12.5, GeomUtil.sexToDec("12", "30"), 1e-12);
        assertEquals("12\u00B030.00'", GeomUtil.decToSex(12.5));
        // The minus sign survives even though the whole-degree part is zero.
        assertEquals("-0\u00B030.00'", GeomUtil.decToSex(-0.5));
        // 59.9999' rounds to 60.00': it carries into the degrees.
        assertEquals("13\u00B000.00'", GeomUtil.decToSex(12 + 59.9999 / 60));
        assertEquals("45\u00B007.5'", GeomUtil.decToSex(45.125, 1));
        assertEquals(300.0, GeomUtil.ra2ha(60.0), 0);
    }

}
