/*
 * Tests the path of a sight from the main screen's form to InterceptResultActivity, and the saving
 * of its line of position. Helpers type into fields, pick spinner items by label, read text views
 * and parse degrees-and-minutes text. sight builds the intent the record button sends, so other
 * tests can start the result screen without filling the form. Preferences are written before the
 * main screen starts or resumes, which is when they take effect: the limb spinner's visibility and
 * the trip toast follow from them.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A sight recorded on the main screen and reduced on the intercept screen. Reference
 * figures come from an independent ephemeris. MainActivity is never destroyed (its onDestroy
 * calls System.exit).
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptResultActivityTest {
    @Rule
    public final UtcZone utc = new UtcZone();

    /** A star the catalogue does not know gives no LOP. */
    @Test
    public void unknownStarIsAnError() {
        LopObject lop = new LopObject();
        // An unknown star name sets the error flag instead of throwing; the other arguments are
        // ordinary values.
        lop.ComputeLop(Calendar.getInstance().getTime(), "Nostar", 40, -70, 30, 0, 0, -1);
        assertTrue(lop.error);
    }

    static SharedPreferences prefs() {
        // The same preferences file PrefsActivity uses, named by its PREF_NAME.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefsActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void pick(Activity a, int id, String item) {
        Spinner s = a.findViewById(id);
        for (int i = 0; i < s.getCount(); i++)
            if (s.getItemAtPosition(i).toString().equals(item))
                s.setSelection(i);
        // With duplicate labels the last one is selected; a misspelt label fails here rather than
        // as a confusing mismatch later.
        assertEquals(item, s.getSelectedItem().toString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Degrees of a decToSex text such as -16°45.10'. */
    static double deg(String s) {
        // Drops the minute mark and splits on the degree sign, so "-16°45.10'" gives -(16 +
        // 45.10/60) = -16.7517. The sign comes from the leading character because a degree part of
        // -0 would lose it.
        String[] p = s.replace("'", "").split("\u00B0");
        double v = Math.abs(Double.parseDouble(p[0])) + Double.parseDouble(p[1]) / 60;
        return s.startsWith("-") ? -v : v;
    }

    /** The intent MainActivity.StartInterceptActivity sends. */
    static Intent sight(String body, String limb, String gmt, double hs, double eye, double lat, double lon) {
        // The time text gets " GMT+00:00" appended and the index correction is 0. The sextant
        // altitude goes in observedHo and is corrected by the result screen.
        return new Intent(RuntimeEnvironment.getApplication(), InterceptResultActivity.class)
                .putExtra("observedBody", body).putExtra("observedLimb", limb)
                .putExtra("observedGmtStr", gmt + " GMT+00:00").putExtra("observedHo", hs)
                .putExtra("indexCorrection", 0.0).putExtra("eyeLevel", eye)
                .putExtra("assumedLat", lat).putExtra("assumedLong", lon);
    }

    @Test
    public void recordedSunSightShowsTheInterceptAndSaveStoresTheLop() {
        // Plain sextant input (bubble and artificial horizon off); the working trip has no group,
        // so resuming reverts to the default trip and group.
        prefs().edit().putBoolean("enableBubbleSextant", false).putBoolean("enableArtificialHorizon", false).commit();
        ActivityController<MainActivity> controller = MainMenu.start();
        MainActivity main = controller.get();
        // Adds a trip with an empty group and makes it the working trip. Pausing and resuming
        // makes MainActivity reread that setting and, finding no group, fall back to the defaults
        // named in the toast.
        MainActivity.mDbHelper.InsertTrip(new TripObject("Passage", ""));
        PrefsActivity.setPrefWorkingTripName("Passage");
        controller.pause().resume();
        assertEquals("Active trip: defaultTrip\nActive group: defaultGroup", ShadowToast.getTextOfLatestToast());

        pick(main, R.id.spinnerCelestialBody, "SUN");
        pick(main, R.id.SpinnerObservedLimb, "LOWER_LIMB");
        type(main, R.id.editTextGmtYear, "2024");
        pick(main, R.id.SpinnerMonth, "June");
        type(main, R.id.editTextGmtDay, "15");
        type(main, R.id.editTextGmtHour, "14");
        type(main, R.id.editTextGmtMinute, "30");
        type(main, R.id.editTextGmtSecond, "00");
        type(main, R.id.editTextSextantAltitudeDegree, "57");
        type(main, R.id.editTextSextantAltitudeMinute, "40.0");
        // The reference Ho takes this as an index correction of -1.5'.
        type(main, R.id.editTextIndexCorrectionSecond, "-1.5");
        type(main, R.id.editTextEyeHeight, "3.0");
        pick(main, R.id.SpinnerMeterOrFeet, "Meter");
        type(main, R.id.editTextAPLatDegree, "40");
        type(main, R.id.editTextAPLatMinute, "0");
        pick(main, R.id.SpinnerAPNorthSouth, "N");
        type(main, R.id.editTextAPLongDegree, "70");
        type(main, R.id.editTextAPLongMinute, "0");
        pick(main, R.id.SpinnerAPEastWest, "W");
        // Recording starts InterceptResultActivity with the sight as extras; the shadow hands over
        // that intent instead of launching it.
        main.findViewById(R.id.recordButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("LOWER_LIMB", intent.getStringExtra("observedLimb"));

        // Built from the recorded intent, so the result screen sees exactly what the main screen
        // sent.
        InterceptResultActivity result = Robolectric.buildActivity(InterceptResultActivity.class, intent).setup().get();
        // Reference: Dec 23°20.59', GHA 37°20.31', RA 84.526° (5h38m6s), Hc 57°52.06', Z 111.31°;
        // Ho about 57°50.64' (IC -1.5', dip 3.05', refraction 0.63', SD 15.75', parallax 0.08').
        assertEquals(23.3431, deg(text(result, R.id.TextViewDeclination)), 1 / 60.0);
        assertEquals(37.3385, deg(text(result, R.id.TextViewGha)), 1 / 60.0);
        assertTrue(text(result, R.id.TextViewRa), text(result, R.id.TextViewRa).startsWith("5h38m"));
        double ho = deg(text(result, R.id.corrected_observed_altitude));
        double hc = deg(text(result, R.id.computed_altitude));
        // Worked figure: 57°40.0' - 1.5' - 3.05' - 0.63' + 15.75' + 0.08' = 57°50.65', or 57.844°,
        // accepted within 0.5'.
        assertEquals(57.8440, ho, 0.5 / 60);
        assertEquals(57.8676, hc, 1 / 60.0);
        assertEquals(111.313, deg(text(result, R.id.computed_azimuth)), 0.1);
        String intercept = text(result, R.id.computed_intercept);
        assertTrue(intercept, intercept.matches("intercept is \\d+\\.\\d{3}' away observed body, azimuth is 111\\.\\d{3}\u00B0 true"));
        // "intercept is " is 13 characters long, so the number runs from there to the minute mark.
        // It equals (Hc - Ho) in arcminutes, about (57.8676 - 57.8440) × 60 = 1.4', and is
        // reported as away because Hc is above Ho.
        assertEquals((hc - ho) * 60, Double.parseDouble(intercept.substring(13, intercept.indexOf('\''))), 0.02);

        // Cancel stores nothing; Save stores the LOP and the main screen's count goes up.
        result.findViewById(R.id.lopCancelButton).performClick();
        assertTrue(result.isFinishing());
        // Pausing and resuming makes the main screen recount the saved LOPs; after Cancel the
        // count is still 0.
        controller.pause().resume();
        assertEquals("0", text(main, R.id.TextViewNumberLopSaved));
        // A fresh result screen is built from the same intent, since the first has finished.
        InterceptResultActivity again = Robolectric.buildActivity(InterceptResultActivity.class, intent).setup().get();
        again.findViewById(R.id.lopSaveButton).performClick();
        assertTrue(again.isFinishing());
        controller.pause().resume();
        assertEquals("1", text(main, R.id.TextViewNumberLopSaved));
    }

    @Test
    public void artificialHorizonShowsTheLimbAndABadApLatitudeIsRefused() {
        // Fine location granted, storage not: the first toast asks for storage only.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = MainMenu.start();
        MainActivity main = controller.get();
        // Only fine location is granted, so the startup toast asks for storage alone.
        assertTrue(ShadowToast.showedToast("OSMDroid permissions:\nStorage access to store map tiles."));
        shadowOf(main).getNextStartedActivity(); // the permission request
        // Hidden on start with these preferences; the limb does not apply.
        assertEquals(View.GONE, main.findViewById(R.id.SpinnerObservedLimb).getVisibility());

        // The user switches from the bubble sextant to the artificial horizon.
        prefs().edit().putBoolean("enableBubbleSextant", false).putBoolean("enableArtificialHorizon", true).commit();
        // Resume reapplies the changed preferences, so with the artificial horizon on, a limb can
        // be chosen.
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.SpinnerObservedLimb).getVisibility());

        main.findViewById(R.id.GmtNowButton).performClick();
        Calendar now = Calendar.getInstance();
        assertEquals("" + now.get(Calendar.YEAR), text(main, R.id.editTextGmtYear));
        // Both the Calendar month and the spinner position are zero-based, so they compare
        // directly.
        assertEquals(now.get(Calendar.MONTH), ((Spinner) main.findViewById(R.id.SpinnerMonth)).getSelectedItemPosition());
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), text(main, R.id.editTextGmtDay));

        pick(main, R.id.spinnerCelestialBody, "SUN");
        pick(main, R.id.SpinnerObservedLimb, "UPPER_LIMB");
        type(main, R.id.editTextSextantAltitudeDegree, "60");
        type(main, R.id.editTextSextantAltitudeMinute, "30.0");
        type(main, R.id.editTextIndexCorrectionSecond, "0.0");
        // 61 minutes is outside 0..60, so recording stops with a toast and starts nothing.
        type(main, R.id.editTextAPLatMinute, "61");
        main.findViewById(R.id.recordButton).performClick();
        assertEquals("Please check for AP latitude error, degree(0..90) minute(0..60)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.editTextAPLatMinute, "0");
        main.findViewById(R.id.recordButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("UPPER_LIMB", intent.getStringExtra("observedLimb"));
        // With the artificial horizon, the 60°30.0' sextant reading is halved to 30.25° before it
        // is sent.
        assertEquals(30.25, intent.getDoubleExtra("observedHo", 0), 1e-9);
        // Eye level is sent as 0, so no dip applies; the -1 default would reveal a missing extra.
        assertEquals(0.0, intent.getDoubleExtra("eyeLevel", -1), 0);
    }

    @Test
    public void starAndPlanetComeNearTheReference() {
        // The main screen is started first; the result screens below are then built straight from
        // sight intents without its form.
        MainMenu.start();
        // Sirius, 1 Mar 2024 02:00 UT: Dec -16°45.10', GHA 87°49.04'.
        InterceptResultActivity star = Robolectric.buildActivity(InterceptResultActivity.class,
                sight("Sirius", "NO_LIMB", "1 Mar 2024 02:00:00", 30.9, 0, 40, -70)).setup().get();
        assertEquals(-16.7517, deg(text(star, R.id.TextViewDeclination)), 1 / 60.0);
        assertEquals(87.8174, deg(text(star, R.id.TextViewGha)), 1 / 60.0);
        // Jupiter, 15 Jun 2024 09:00 UT: Dec 20°23.39', GHA 336°13.20'.
        InterceptResultActivity planet = Robolectric.buildActivity(InterceptResultActivity.class,
                sight("Jupiter", "NO_LIMB", "15 Jun 2024 09:00:00", 10.2, 0, 40, -70)).setup().get();
        // The planet gets 2' of tolerance against the star's 1'.
        assertEquals(20.3898, deg(text(planet, R.id.TextViewDeclination)), 2 / 60.0);
        assertEquals(336.2200, deg(text(planet, R.id.TextViewGha)), 2 / 60.0);
    }
}
