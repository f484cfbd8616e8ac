/*
 * Shared helpers that start the main screen and build the screen it launches next. start resets
 * MainActivity's static helper and GPS fields, so it must run before anything touches
 * MainActivity.mDbHelper. open clicks a menu item and hands the resulting intent to started, which
 * checks the target class and builds that screen.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app and opens a screen from its options menu, as a user would. */
final class MainMenu {
	/** The main screen on a fresh database. It is never destroyed: its onDestroy ends the process. */
	static ActivityController<MainActivity> start() {
		MainActivity.mDbHelper = null; // a helper left over from an earlier test holds a stale context
		// These fields are static and would otherwise carry a position over from an earlier test.
		MainActivity.mGpsLatitude = MainActivity.mGpsLongitude = 0;
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static <T extends Activity> T open(MainActivity main, int menuItemId, Class<T> screen) {
		shadowOf(main).clickMenuItem(menuItemId);
		return started(main, screen);
	}

	/** Builds the screen that {@code from} has just started, as the system would. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A wrong menu id or button fails here, naming the class that was started instead.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		// Runs posted work, such as spinner callbacks, before the test reads the new screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
