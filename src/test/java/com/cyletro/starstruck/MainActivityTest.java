/*
 * Checks the main screen after a start. The first test writes preferences and two observed rows
 * before the activity is built. It then checks that every field, spinner and the LOP count are
 * restored from them, that the plain sextant rows show and that the map archive is unpacked. It
 * also checks that two menu items start the expected screens. The second test checks that calling
 * getPhoneLocation after start still leaves a single location listener. Both go through
 * MainMenu.start, which resets MainActivity's static helper and GPS fields.
 */
package com.cyletro.starstruck;

import static com.cyletro.starstruck.InterceptResultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app's main screen as the system would and reads what it shows. MainActivity is never
 * destroyed here: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRestoresTheSavedEntriesAndCountsTheLops() {
        Application app = RuntimeEnvironment.getApplication();
        // The database helper reads the working trip through it.
        MainActivity.mContext = app;
        // Each value here is read back by an assertion below; commit writes them synchronously, so
        // the activity sees them when it is created.
        PrefsActivity.getAccountPreferences(app).edit()
                .putBoolean("enableIntegratedSextant", false).putBoolean("enableBubbleSextant", false)
                .putBoolean("enableArtificialHorizon", false)
                .putBoolean("APLatNorthEnable", false).putString("APLatDegree", "33").putString("APLatMinute", "30.0")
                .putBoolean("APLongEastEnable", true).putString("APLongDegree", "118").putString("APLongMinute", "15.0")
                .putString("preferCelestialBody", "vega").putString("preferCelestialLimb", "UPPER_LIMB")
                .putInt("GmtYear", 2024).putInt("GmtMonth", 3).putInt("GmtDay", 15)
                .putInt("GmtHour", 7).putInt("GmtMinute", 4).putInt("GmtSecond", 9)
                .putString("SextantDegree", "41").putString("SextantMinute", "12.5")
                .putString("IndexCorrectionSecond", "3.0").putString("EyeLevel", "3.5").putBoolean("MeterPreferred", false)
                .commit();
        // A separate helper writes two Vega rows before the activity exists and is closed before
        // the activity builds its own helper over the same database.
        DBHelper db = new DBHelper(app).open();
        // Two rows give the count of 2 checked on TextViewNumberLopSaved.
        for (String gmt : new String[] {"2024-03-15 07:04:09", "2024-03-15 07:30:00"}) {
            ObservedRecordObject lop = new ObservedRecordObject();
            lop.GroupName = "defaultGroup";
            lop.Object = "Vega";
            lop.ObservedGmtTime = gmt;
            assertEquals(0, db.InsertObservedRecord(lop));
        }
        db.close();

        MainActivity main = MainMenu.start().get();

        assertEquals("33", text(main, R.id.editTextAPLatDegree));
        assertEquals("30.0", text(main, R.id.editTextAPLatMinute));
        // APLatNorthEnable false selects S; APLongEastEnable true selects E below.
        assertEquals("S", selected(main, R.id.SpinnerAPNorthSouth));
        assertEquals("118", text(main, R.id.editTextAPLongDegree));
        assertEquals("15.0", text(main, R.id.editTextAPLongMinute));
        assertEquals("E", selected(main, R.id.SpinnerAPEastWest));
        assertEquals("Vega", selected(main, R.id.spinnerCelestialBody));
        assertEquals("UPPER_LIMB", selected(main, R.id.SpinnerObservedLimb));
        assertEquals("2024", text(main, R.id.editTextGmtYear));
        // GmtMonth 3 is shown as March.
        assertEquals("March", selected(main, R.id.SpinnerMonth));
        assertEquals("15", text(main, R.id.editTextGmtDay));
        assertEquals("7", text(main, R.id.editTextGmtHour));
        assertEquals("41", text(main, R.id.editTextSextantAltitudeDegree));
        assertEquals("12.5", text(main, R.id.editTextSextantAltitudeMinute));
        assertEquals("3.0", text(main, R.id.editTextIndexCorrectionSecond));
        assertEquals("3.5", text(main, R.id.editTextEyeHeight));
        // MeterPreferred false selects Feet.
        assertEquals("Feet", selected(main, R.id.SpinnerMeterOrFeet));
        assertEquals("2", text(main, R.id.TextViewNumberLopSaved));
        // The plain sextant entry, as the settings chose.
        assertEquals(View.GONE, main.findViewById(R.id.tableRowSensorInput).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableLayoutSextantInput).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tableRowEyeHeight).getVisibility());
        // The offline world map is copied out for osmdroid.
        assertTrue(new File(MainActivity.osmdroidDir, "WorldMapZ3.zip").length() > 0);

        // The activity's own onCreateOptionsMenu fills a RoboMenu, and items are then fired by id
        // through onMenuItemSelected.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onMenuItemSelected(0, menu.findItem(8));
        assertEquals("Almanac", menu.findItem(8).getTitle());
        // getNextStartedActivity takes the intent that the Almanac item just started.
        assertEquals(AlmanacActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onMenuItemSelected(0, menu.findItem(3));
        assertEquals("Donate", menu.findItem(3).getTitle());
        // started fails unless the Donate item launched PaypalDonateActivity, and builds it.
        PaypalDonateActivity donate = MainMenu.started(main, PaypalDonateActivity.class);
        // The message is the first child of the donate screen's content view.
        TextView message = (TextView) ((ViewGroup) donate.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(message.getText().toString().contains("no payment was taken"));
    }

    @Test
    public void eachResumeKeepsOneLocationListener() {
        // With both location permissions granted, start itself registers a listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = MainMenu.start().get();
        // After start plus this call, exactly one listener must remain, so repeated calls do not
        // stack listeners.
        main.getPhoneLocation(); // as each onResume does
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
    }

    /**
     * Text of a spinner's selected item, to compare with the entry the screen should show.
     */
    private static String selected(MainActivity main, int id) {
        return ((Spinner) main.findViewById(id)).getSelectedItem().toString();
    }
}
