/*
 * Opens the star map from the main screen and steers it only through its menu dialogs. answer
 * clicks a menu item, fills the dialog's fields and presses OK; sun finds the Sun among the map's
 * visible and invisible lists. The test puts the Sun at the zenith and then the nadir, checks
 * where it is drawn and that a tap at the centre selects it, and checks the star data table. It
 * then checks that a bad latitude or time is refused without moving the sky.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import user.util.GeomUtil;

/**
 * The star map as the main screen's Star Map button opens it: its Set Time and Set Location
 * dialogs move the sky, and Display Star Data tabulates it.
 */
@RunWith(RobolectricTestRunner.class)
public class StarMapActivityTest {
    @Rule
    public final UtcZone utc = new UtcZone();

    /** Opens a menu item's dialog, fills its fields and radio button, and presses OK. */
    private static void answer(StarMapActivity map, int menuId, int radio, int[] fields, String... values) {
        // In the test, item 1 opens the time dialog and item 2 the location dialog.
        shadowOf(map).clickMenuItem(menuId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        for (int i = 0; i < fields.length; i++) {
            // Spinner values are positions, so "2" in the month spinner picks March; other fields
            // take the text as typed.
            if (dialog.findViewById(fields[i]) instanceof Spinner) {
                ((Spinner) dialog.findViewById(fields[i])).setSelection(Integer.parseInt(values[i]));
            } else {
                ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets OK's handling, and anything it posts, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the visible list first; returns null if the Sun is in neither list.
     */
    private static StarMapActivity.StarInfo sun(StarMapActivity map) {
        for (StarMapActivity.StarInfo info : map.visibleStarInfo) {
            if (info.name.equals("SUN")) return info;
        }
        for (StarMapActivity.StarInfo info : map.invisibleStarInfo) {
            if (info.name.equals("SUN")) return info;
        }
        return null;
    }

    @Test
    public void setTimeAndLocationMoveTheSkyAndStarDataTabulatesIt() {
        MainActivity main = MainMenu.start().get();
        // An assumed latitude that the main screen refuses opens no star map.
        shadowOf(main).getNextStartedActivity(); // the permission request
        ((EditText) main.findViewById(R.id.editTextAPLatDegree)).setText("91");
        // Latitude 91 fails the main screen's check, so nothing is started.
        main.findViewById(R.id.starmapButton).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        ((EditText) main.findViewById(R.id.editTextAPLatDegree)).setText("50");
        main.findViewById(R.id.starmapButton).performClick();
        StarMapActivity map = MainMenu.started(main, StarMapActivity.class);

        // 20 March 2024 12:00 UT, seen from the zenith of the Sun's GP (about 0N 2E)...
        answer(map, 1, R.id.radioManualTime, new int[] {R.id.editTextGmtYear, R.id.SpinnerMonth,
                R.id.editTextGmtDay, R.id.editTextGmtHour, R.id.editTextGmtMinute, R.id.editTextGmtSecond},
                "2024", "2", "20", "12", "0", "0");
        // Month position 2 is shown as Mar, with the day and time as typed.
        assertEquals("GMT 20/Mar/2024 12:00:00", map.timeView.getText().toString());
        answer(map, 2, R.id.radioManualLocation, new int[] {R.id.editTextLatDegree, R.id.editTextLatMinute,
                R.id.SpinnerNorthSouth, R.id.editTextLongDegree, R.id.editTextLongMinute, R.id.SpinnerEastWest},
                "0", "0", "0", "2", "0", "0");
        // With the Sun above the horizon it is the first spinner entry.
        assertEquals("SUN", map.starSpinner.getItemAtPosition(0));
        // Seen from its geographical position, the Sun is within half a degree of 90.
        assertTrue(sun(map).Hc > 89.5);
        // The Sun is plotted at the zenith, the centre of the map: a tap there picks it.
        // Robolectric draws nothing by itself: the app's own screenshot draws the map.
        map.takeScreenshot();
        View sky = map.starMapView;
        // The zenith maps to the view's centre, within one pixel in each axis.
        assertEquals(sky.getWidth() / 2f, sun(map).screenX, 1);
        assertEquals(sky.getHeight() / 2f, sun(map).screenY, 1);
        // A single ACTION_UP at the centre is enough to select the body drawn there.
        sky.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sky.getWidth() / 2f, sky.getHeight() / 2f, 0));
        assertEquals("SUN", map.highLightStar.name);
        // ...and from its antipode, 0N 178W, where the Sun is at the nadir.
        answer(map, 2, R.id.radioManualLocation, new int[] {R.id.editTextLongDegree, R.id.SpinnerEastWest},
                "178", "1");
        // 178 W is the antipode of 2 E (2 + 178 = 180), so the Sun sits at about -90.
        assertTrue(sun(map).Hc < -89.5);
        // Bodies below the horizon are kept in invisibleStarInfo, and the spinner lists only the
        // visible ones.
        assertTrue(map.invisibleStarInfo.contains(sun(map)));
        for (StarMapActivity.StarInfo info : map.visibleStarInfo) {
            assertTrue(info.Hc > 0);
        }
        assertEquals(map.visibleStarInfo.size(), map.starSpinner.getCount());

        // Menu item 3 opens the star data dialog.
        shadowOf(map).clickMenuItem(3);
        AlertDialog data = (AlertDialog) ShadowDialog.getLatestDialog();
        // West longitude is given as negative degrees, here -178.
        assertEquals("Lat:" + GeomUtil.decToSex(0) + ", Long:" + GeomUtil.decToSex(-178),
                ((TextView) data.findViewById(R.id.AssumedLocationTextView)).getText().toString());
        assertEquals("GMT: 20/Mar/2024 12:00:00", ((TextView) data.findViewById(R.id.gmtTimeTextView)).getText().toString());
        TableLayout table = data.findViewById(R.id.StarmapTable);
        int visible = map.visibleStarInfo.size();
        // One row per visible and per invisible body plus five more rows. The index below puts the
        // invisible rows after the visible rows and those five, so the Sun's row is visible + 5 +
        // its index in the invisible list.
        assertEquals(visible + map.invisibleStarInfo.size() + 5, table.getChildCount());
        TableRow sunRow = (TableRow) table.getChildAt(visible + 5 + map.invisibleStarInfo.indexOf(sun(map)));
        assertEquals("SUN", ((TextView) sunRow.getChildAt(0)).getText().toString());
        assertEquals(GeomUtil.decToSex(sun(map).Hc), ((TextView) sunRow.getChildAt(1)).getText().toString());

        // A latitude over 90 is refused and the map stays where it was.
        answer(map, 2, R.id.radioManualLocation, new int[] {R.id.editTextLatDegree}, "91");
        // The double space is part of the expected message.
        assertEquals("Please check for  latitude error, degree(0..90) minute(0..60)", ShadowToast.getTextOfLatestToast());
        // APLat and APLong keep 0 and -178.
        assertEquals(0, map.APLat, 0);
        assertEquals(-178, map.APLong, 0);

        // So is an empty hour, and the time stays where it was.
        answer(map, 1, R.id.radioManualTime, new int[] {R.id.editTextGmtHour}, "");
        // An empty hour leaves the previous time on display.
        assertEquals("Please check input time for error", ShadowToast.getTextOfLatestToast());
        assertEquals("GMT 20/Mar/2024 12:00:00", map.timeView.getText().toString());
    }
}
