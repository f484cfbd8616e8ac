/*
 * Fills the database with trips, groups and two LOPs through the main screen's helper, then opens
 * the preferences screen with the main screen's prefs button. It checks that the trip and group
 * lists come from the database. It checks that choosing a trip refills the group list and moves
 * the working group to that trip's first group. It also checks that the clear-LOP question deletes
 * only on Yes.
 */
package com.cyletro.starstruck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {
	@Test
	public void listsTripsAndGroupsFromTheDatabaseAndClearsSavedLopsOnYes() {
		MainActivity main = MainMenu.start().get();
		DBHelper db = MainActivity.mDbHelper;
		db.InsertTrip(new TripObject("Atlantic", "crossing"));
		// Empty gets no group, so it must be left out of the trip list.
		db.InsertTrip(new TripObject("Empty", "no group yet"));
		// Leg1 is inserted first and is the group that becomes working when Atlantic is picked.
		db.InsertGroupObservedRecord(new GroupObservedRecordObject(0, "Leg1", "Atlantic", 0, 0));
		db.InsertGroupObservedRecord(new GroupObservedRecordObject(0, "Leg2", "Atlantic", 0, 0));
		// Both LOPs go into defaultGroup; their count is checked before and after clearing.
		for (String gmt : new String[] {"2024-3-1 10:00:00", "2024-3-1 14:00:00"}) {
			ObservedRecordObject lop = new ObservedRecordObject();
			lop.GroupName = "defaultGroup";
			lop.Object = "SUN";
			lop.ObservedGmtTime = gmt;
			assertEquals(0, db.InsertObservedRecord(lop));
		}

		main.findViewById(R.id.prefsButton).performClick();
		PrefsActivity prefs = MainMenu.started(main, PrefsActivity.class);
		ListPreference trips = (ListPreference) prefs.findPreference("preferTripToWork");
		ListPreference groups = (ListPreference) prefs.findPreference("preferGroupToWork");
		// only trips that have a group are offered
		assertArrayEquals(new String[] {"defaultTrip", "Atlantic"}, trips.getEntryValues());
		// Before a trip is picked, the group list holds only the working trip's group.
		assertArrayEquals(new String[] {"defaultGroup"}, groups.getEntryValues());

		// Picking Atlantic refills the group entries and moves the working group to its first
		// group.
		trips.setValue("Atlantic");
		assertArrayEquals(new String[] {"Leg1", "Leg2"}, groups.getEntries());
		assertEquals("Leg1", PrefsActivity.getPrefWorkingGroupName());

		prefs.findPreference("enableClearSavedLop").performClick(prefs.getPreferenceScreen());
		// The negative button declines, and both LOPs stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, db.GetObservedRecordCount());
		prefs.findPreference("enableClearSavedLop").performClick(prefs.getPreferenceScreen());
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Yes clears the table; the looper is idled so any posted work finishes before counting.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.GetObservedRecordCount());
	}
}
