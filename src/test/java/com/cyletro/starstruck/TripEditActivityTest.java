/*
 * Works the trip screen through its buttons. press types a name, clicks, then idles the main
 * looper, so spinner and preference updates land before each check. The first test adds and
 * deletes trips and groups and watches the working group. The second makes a seeded trip and group
 * the working ones, then deletes that trip.
 */
package com.cyletro.starstruck;

import static com.cyletro.starstruck.MainMenu.open;
import static com.cyletro.starstruck.MainMenu.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adds and deletes trips and groups on the trip screen, opened from the main menu; the working
 * group follows the groups of the working trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripEditActivityTest {

    private static void press(TripEditActivity trips, int field, String name, int button) {
        // Pass 0 for buttons that need no typed name, such as the delete buttons.
        if (field != 0) {
            ((EditText) trips.findViewById(field)).setText(name);
        }
        trips.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newAndDeletedTripsAndGroupsAndTheWorkingGroupFollows() {
        // Menu item 7 must open TripEditActivity.
        TripEditActivity trips = open(start().get(), 7, TripEditActivity.class);
        Spinner tripSpinner = trips.findViewById(R.id.tripSpinner);
        Spinner groupSpinner = trips.findViewById(R.id.groupSpinner);

        press(trips, R.id.editTextNewTripName, "Atlantic", R.id.newTripButton);
        // A fresh database holds only defaultTrip, so one new trip makes two, and the selection
        // stays on defaultTrip.
        assertEquals(2, tripSpinner.getCount());
        assertEquals("defaultTrip", tripSpinner.getSelectedItem());

        press(trips, R.id.editTextNewGroupName, "Noon", R.id.newGroupButton);
        // A group added to the working trip becomes the working group.
        assertEquals("Noon", PrefsActivity.getPrefWorkingGroupName());
        assertEquals("Noon", groupSpinner.getSelectedItem());

        press(trips, 0, null, R.id.deleteGroupButton);
        // Deleting the working group falls back to defaultGroup.
        assertEquals("defaultGroup", PrefsActivity.getPrefWorkingGroupName());
        assertEquals(1, groupSpinner.getCount());

        // A group of another trip leaves the working group alone.
        tripSpinner.setSelection(1);
        // Idling lets the trip change refill the group spinner.
        shadowOf(Looper.getMainLooper()).idle();
        // A trip with no groups shows NotAvailable.
        assertEquals("NotAvailable", groupSpinner.getSelectedItem());
        press(trips, R.id.editTextNewGroupName, "Dawn", R.id.newGroupButton);
        assertEquals("defaultGroup", PrefsActivity.getPrefWorkingGroupName());

        // Deleting Atlantic also removes its group Dawn, so only one group is left.
        press(trips, 0, null, R.id.deleteTripButton);
        assertEquals(1, tripSpinner.getCount());
        assertEquals(1, MainActivity.mDbHelper.GetGroupObservedRecordCount());
    }

    @Test
    public void deletingTheWorkingTripMovesTheWorkingGroupToTheDefaultTrip() {
        MainActivity main = start().get();
        MainActivity.mDbHelper.InsertTrip(new TripObject("Pacific", ""));
        // Morning belongs to Pacific, and both are then made the working trip and group.
        MainActivity.mDbHelper.InsertGroupObservedRecord(new GroupObservedRecordObject(0, "Morning", "Pacific", 0, 0));
        PrefsActivity.setPrefWorkingTripName("Pacific");
        PrefsActivity.setPrefWorkingGroupName("Morning");
        TripEditActivity trips = open(main, 7, TripEditActivity.class);
        // The trip spinner opens on the working trip.
        assertEquals("Pacific", ((Spinner) trips.findViewById(R.id.tripSpinner)).getSelectedItem());

        press(trips, 0, null, R.id.deleteTripButton);

        assertEquals("defaultTrip", PrefsActivity.getPrefWorkingTripName());
        assertEquals("defaultGroup", PrefsActivity.getPrefWorkingGroupName());
    }
}
