/*
 * Tests the running-fix screen on a LOP that LopEditActivityTest.saveLop writes into a fresh
 * database. The first test records a run, then checks both the stored run and the advanced
 * altitude and intercept shown. The second checks that a bearing over 360 is refused with a toast
 * and leaves the stored row and the result field as they were.
 */
package com.cyletro.starstruck;

import static com.cyletro.starstruck.InterceptResultActivityTest.text;
import static com.cyletro.starstruck.LopEditActivityTest.saveLop;
import static com.cyletro.starstruck.LopEditActivityTest.storedLop;
import static com.cyletro.starstruck.MainMenu.open;
import static com.cyletro.starstruck.MainMenu.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import user.util.GeomUtil;

/**
 * Records the run since a saved sight on the Running Fix screen, opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningFixActivityTest {
    @Rule
    public final UtcZone utc = new UtcZone();

    @Test
    public void theRunIsStoredAndTheAdvancedAltitudeAndInterceptAreShown() {
        MainActivity main = start().get();
        LopObject sun = saveLop("SUN", 47.0);
        // open fails unless menu item 11 starts RunningFixActivity.
        RunningFixActivity fix = open(main, 11, RunningFixActivity.class);

        // 10 miles at 60 degrees to the azimuth: 5 miles toward the body.
        ((EditText) fix.findViewById(R.id.editTextShipMoveDistance)).setText("10");
        ((EditText) fix.findViewById(R.id.editTextShipMoveDirection)).setText(Double.toString((sun.Z + 60) % 360));
        fix.findViewById(R.id.recordButton).performClick();

        ObservedRecordObject stored = storedLop(0);
        // The run is stored with the sight, while the stored altitude stays the observed 47
        // degrees.
        assertEquals(10, stored.RunningFixDistance, 0);
        assertEquals((sun.Z + 60) % 360, stored.RunningFixBearing, 1e-9);
        assertEquals(47.0, stored.ObservedAltitude, 0);
        // The advanced altitude is 47 + 5/60 ≈ 47.0833 degrees, in GeomUtil.decToSex's format.
        assertEquals(GeomUtil.decToSex(47.0 + 5 / 60.0), text(fix, R.id.textViewNewObservedAltitude));
        String intercept = text(fix, R.id.textViewNewInterceptDistance);
        // The number before the minute mark must be P plus the 5 miles.
        assertEquals(sun.P + 5, Double.parseDouble(intercept.substring(0, intercept.indexOf('\''))), 0.05);
        // The distance field is rewritten with three decimals.
        assertEquals("10.000", text(fix, R.id.editTextShipMoveDistance));
    }

    @Test
    public void aBearingOver360IsRefusedAndNothingIsStored() {
        MainActivity main = start().get();
        saveLop("SUN", 47.0);
        RunningFixActivity fix = open(main, 11, RunningFixActivity.class);

        ((EditText) fix.findViewById(R.id.editTextShipMoveDistance)).setText("10");
        ((EditText) fix.findViewById(R.id.editTextShipMoveDirection)).setText("361");
        fix.findViewById(R.id.recordButton).performClick();

        assertEquals("Ship movement input error", ShadowToast.getTextOfLatestToast());
        // RunningFixDistance of the row stays 0.
        assertEquals(0, storedLop(0).RunningFixDistance, 0);
        assertTrue(text(fix, R.id.textViewNewInterceptDistance).isEmpty());
    }
}
