package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Starts the app and opens a screen from its options menu, as a user would. */
final class MainMenu {
	static MainActivity start() {
		MainActivity.mDbHelper = null; // a helper left over from an earlier test holds a stale context
		MainActivity.mGpsLatitude = MainActivity.mGpsLongitude = 0;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends Activity> T open(MainActivity main, int menuItemId, Class<T> screen) {
		shadowOf(main).clickMenuItem(menuItemId);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}
