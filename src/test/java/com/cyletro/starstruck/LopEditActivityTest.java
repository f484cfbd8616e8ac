/*
 * Tests the LOP edit screen against rows that the tests write into the observed-record table
 * through MainActivity.mDbHelper. saveLop computes a sight for one fixed instant and position and
 * inserts it into the working group. storedLop reads a row back by its cursor position. Both
 * helpers are shared with RunningFixActivityTest. Each test calls start before saveLop, because
 * start resets the static helper that saveLop writes through.
 */
package com.cyletro.starstruck;

import static com.cyletro.starstruck.InterceptResultActivityTest.text;
import static com.cyletro.starstruck.MainMenu.open;
import static com.cyletro.starstruck.MainMenu.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DecimalFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import user.util.TimeUtil;

/**
 * Moves and deletes saved LOPs on the LOP edit screen, opened from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LopEditActivityTest {
    /**
     * Used both to compute the LOP and as the stored time string, so the edit screen must show it
     * back unchanged.
     */
    static final String GMT = "20 Mar 2024 18:00:00 GMT+00:00";

    @Rule
    public final UtcZone utc = new UtcZone();

    /** Saves a sight from 40N 70W in the working group, as InterceptResultActivity's Save does. */
    static LopObject saveLop(String body, double hs) {
        LopObject lop = new LopObject();
        // Latitude 40 and longitude -70 give the 40N 70W position; the computed Gha, Dec, Hc, Z
        // and P are copied into the record below.
        lop.ComputeLop(TimeUtil.getGmtDateFromString(GMT), body, 40, -70, hs, 0, 0, -1);
        // The test demands 0 from the insert. The record repeats the position and the computed
        // fields, with P > 0 passed as a flag, so the stored row matches what was just computed.
        assertEquals(0, MainActivity.mDbHelper.InsertObservedRecord(new ObservedRecordObject(
                PrefsActivity.getPrefWorkingGroupName(), body, lop.Gha, lop.Dec, GMT, hs, -1, 0, 0,
                40, -70, lop.Hc, lop.Z, lop.P, lop.P > 0, 0, 0)));
        return lop;
    }

    /**
     * Reads the record at a cursor position in defaultGroup of defaultTrip, where saveLop's rows
     * land on a fresh database; the cursor is closed before the object is returned.
     */
    static ObservedRecordObject storedLop(int row) {
        Cursor c = MainActivity.mDbHelper.GetObservedRecordCursor("defaultGroup", "defaultTrip");
        c.moveToPosition(row);
        ObservedRecordObject lop = MainActivity.mDbHelper.GetObservedRecordObjectAtCursor(c);
        c.close();
        return lop;
    }

    @Test
    public void aRunTowardTheBodyRaisesTheAltitudeAndTheInterceptOfTheSavedLop() {
        MainActivity main = start().get();
        LopObject sun = saveLop("SUN", 47.0);
        // open fails unless menu item 6 starts LopEditActivity, and builds that screen.
        LopEditActivity edit = open(main, 6, LopEditActivity.class);
        assertEquals(GMT, text(edit, R.id.observed_gmt));

        ((EditText) edit.findViewById(R.id.editTextShipMoveDistance)).setText("12");
        ((EditText) edit.findViewById(R.id.editTextShipMoveDirection)).setText(Double.toString(sun.Z));
        // A run of 12 miles along the azimuth Z heads straight at the body.
        edit.findViewById(R.id.recordButton).performClick();

        ObservedRecordObject moved = storedLop(0);
        // Twelve miles toward the body lift the altitude by 12 arc minutes: 47 + 12/60 = 47.2
        // degrees.
        assertEquals(47.2, moved.ObservedAltitude, 1e-9);
        // The intercept grows by the same 12 miles, within 0.05 for the recomputation.
        assertEquals(sun.P + 12, moved.InterceptDistance, 0.05);
        assertEquals(new DecimalFormat("##0.000").format(moved.InterceptDistance) + "' toward",
                text(edit, R.id.textViewInterceptDistance));
        // Recording resets the distance field to a zero in this format.
        assertEquals("000.00", text(edit, R.id.editTextShipMoveDistance));
    }

    @Test
    public void deleteRemovesThePickedLopAndTheLastDeleteClosesTheScreen() {
        MainActivity main = start().get();
        saveLop("SUN", 47.0);
        saveLop("Vega", 20.0);
        LopEditActivity edit = open(main, 6, LopEditActivity.class);
        Spinner lops = edit.findViewById(R.id.lopSpinner);
        // Vega, saved second, shows as the spinner's entry at position 1.
        assertEquals("1. Vega", lops.getItemAtPosition(1));

        lops.setSelection(1);
        // Idling lets the spinner's selection callback run before Delete reads which LOP is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainActivity.mDbHelper.GetObservedRecordCount());
        assertEquals("SUN", storedLop(0).Object);
        // The spinner is refilled after the delete, leaving only the Sun.
        assertEquals(1, lops.getCount());

        // Deleting the only LOP left empties the table and finishes the screen.
        edit.findViewById(R.id.deleteButton).performClick();
        assertEquals(0, MainActivity.mDbHelper.GetObservedRecordCount());
        assertTrue(edit.isFinishing());
    }
}
