/*
 * Saves two star sights through the result screen's save button, then opens the location screen
 * from the main screen. It checks the fix, the most likely position stored through MainActivity,
 * the map overlays and LOP lines, the storage permission handling and the email text. deg, sight
 * and text come from InterceptResultActivityTest, so each sight is the intent the main screen
 * would send. The network is switched off before the location button is pressed, so the map
 * downloads nothing.
 */
package com.cyletro.starstruck;

import static com.cyletro.starstruck.InterceptResultActivityTest.deg;
import static com.cyletro.starstruck.InterceptResultActivityTest.sight;
import static com.cyletro.starstruck.InterceptResultActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Objects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The fix from the saved LOPs, its map and its email text. */
@RunWith(RobolectricTestRunner.class)
public class LocationResultActivityTest {
    @Rule
    public final UtcZone utc = new UtcZone();

    /**
     * Builds a result screen for one sight and saves at once; each call adds one LOP for the
     * location screen to use.
     */
    private static void save(Intent sight) {
        Robolectric.buildActivity(InterceptResultActivity.class, sight).setup().get()
                .findViewById(R.id.lopSaveButton).performClick();
    }

    @Test
    public void twoSavedLopsGiveTheFixItsMapAndTheEmailText() {
        MainActivity main = MainMenu.start().get();
        // Sirius and Capella shot from 40°30'N 69°30'W at 02:00 UT on 1 Mar 2024 (sextant
        // altitudes from an independent ephemeris), reduced from the AP 40°N 70°W.
        save(sight("Sirius", "NO_LIMB", "1 Mar 2024 02:00:00", 30.3433, 2.5, 40, -70));
        // Only the Sirius sight has an eye height, 2.5; the email later lists that figure.
        save(sight("Capella", "NO_LIMB", "1 Mar 2024 02:00:00", 60.5057, 0, 40, -70));
        // No network: the map opens at zoom 1 and downloads no tiles.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.locationButton).performClick();
        // Returns the location screen that the click launched.
        LocationResultActivity location = MainMenu.started(main, LocationResultActivity.class);

        // The two LOPs from the 40°N 70°W AP cross at the shooting position, 40°30'N 69°30'W,
        // within 1'.
        assertEquals(40.5, deg(text(location, R.id.TextViewLikelyLatitude)), 1 / 60.0);
        assertEquals(-69.5, deg(text(location, R.id.TextViewLikelyLongitude)), 1 / 60.0);
        assertEquals(40.5, MainActivity.GetPrefMostLikelyLatitude(), 1 / 60.0);
        assertEquals(-69.5, MainActivity.GetPrefMostLikelyLongitude(), 1 / 60.0);
        // The LOP and intercept marker, the scale bar and the fix and AP items; drawing the map
        // lays out both LOPs.
        MapView map = location.findViewById(R.id.mapview);
        assertEquals(3, map.getOverlays().size());
        // The LOP lines are laid out only while the map draws, so a 480 × 480 off-screen draw
        // comes before counting the non-null entries of mLOPLines.
        map.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        assertEquals(2, Arrays.stream(location.mLOPLines).filter(Objects::nonNull).count());

        // The storage request, granted or finally refused, is not asked again.
        ShadowActivity.PermissionsRequest asked = shadowOf(location).getLastRequestedPermission();
        location.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        location.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Answering once granted and once denied triggers no new request, so the last request is
        // still the same object.
        assertSame(asked, shadowOf(location).getLastRequestedPermission());

        location.findViewById(R.id.emailLocationResult).performClick();
        Intent chooser = shadowOf(location).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // email body.
        String body = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The body begins with the 40.5° fix's whole degrees and a degree sign.
        assertTrue(body, body.startsWith("=== Computed Most Likely Location: ===\nLatitude: 40\u00B0"));
        assertTrue(body, body.contains("There are a total of 2 star sightings\n"));
        assertTrue(body, body.contains("Eye Height (meter): 2.5\n"));
    }
}
