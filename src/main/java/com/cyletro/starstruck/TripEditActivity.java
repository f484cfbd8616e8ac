/*
 * Lets the user browse, add and delete trips and the observation groups under each trip, and keeps
 * the working group preference in step. The trip spinner is filled first, and selecting one of its
 * entries makes the trip listener refill the group spinner from that trip's groups. Picking a
 * group writes it as the working group only while the shown trip is the working trip. mTripName
 * and mGroupName hold the working names read from preferences; they are compared with spinner
 * selections to decide which entry to select and when to update preferences. Each button handler
 * changes the database, then rebuilds the affected spinner.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/*
 * The goal of this activity is to manage trip and group for user to retrieve and insert record from database.
 * 
 * The working trip and group are saved in preference. They are also kept here in mTripName and mGroupName.
 */
public class TripEditActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "StarStruck";
	/**
	 * Taken from MainActivity in onCreate and onResume; the activity finishes when it is null or
	 * not open.
	 */
	private static DBHelper mDbHelper; 
	public  static Context  mContext;
	
	Spinner tripSpinner = null;
	Spinner groupSpinner = null;
	
	String  mTripName = null;
	String 	mGroupName = null;

	/**called when the activity is first created **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "TripEditActivity, onCreate ENTER");
        
        mContext = this;
        mDbHelper = MainActivity.mDbHelper;
		if(mDbHelper == null || !mDbHelper.isOpen()){
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;							
        }
		
		mTripName = PrefsActivity.getPrefWorkingTripName();
		mGroupName = PrefsActivity.getPrefWorkingGroupName();
        
        setContentView(R.layout.trip_edit); 
	       
        // The trip spinner is filled before its listener is attached, and the group spinner is
        // filled only through that listener.
        setDisplay();
        tripSpinner = (Spinner) findViewById(R.id.tripSpinner);
        tripSpinner.setOnItemSelectedListener(selectTripSpinnerListener);				
        groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
        groupSpinner.setOnItemSelectedListener(selectGroupSpinnerListener);				
         
		//add button Listener
        Button newTripButton = (Button)findViewById(R.id.newTripButton);
        newTripButton.setOnClickListener(this); 
        Button deleteTripButton = (Button)findViewById(R.id.deleteTripButton);
        deleteTripButton.setOnClickListener(this); 
        
        Button newGroupButton = (Button)findViewById(R.id.newGroupButton);
        newGroupButton.setOnClickListener(this); 
        Button deleteGroupButton = (Button)findViewById(R.id.deleteGroupButton);
        deleteGroupButton.setOnClickListener(this); 
        Log.d(TAG, "TripEditActivity, onCreate RETURN");
    } 

    /** Fill the trip spinner */
    void setDisplay() {  	
    	setTripSpinnerDisplay();	
    }
    
    /** Fill tripSpinner with all trips and select the working trip */
    void setTripSpinnerDisplay() {  	

		tripSpinner = (Spinner) findViewById(R.id.tripSpinner);

		/*fetch trips, fill in spinner*/
		Cursor cursor = mDbHelper.GetTripCursor();
		// An empty or missing trip list closes the activity, since every later step reads a
		// selected trip.
		if (cursor == null || cursor.getCount() ==0) {
		    LocationResultActivity.MyToast(getBaseContext(), "You don't have any trip", Toast.LENGTH_SHORT);
		    if (cursor != null) {
		        cursor.close();
		    }
		    finish();
		    return;
		} 
		
		// Read again on every fill, so after a delete resets the preference, the default trip
		// becomes the one to select.
		mTripName = PrefsActivity.getPrefWorkingTripName();
		int selected_position = 0, nItem = cursor.getCount();
		String items[] = new String[nItem];
		
		for (int i = 0; i < nItem; i++) {
			cursor.moveToPosition(i);
			TripObject trip = mDbHelper.GetTripObjectAtCursor(cursor);
			items[i] = trip.Name;
			// If no trip matches the working name, the first trip stays selected.
			if (mTripName.equals(trip.Name)) {
				selected_position = i;
			}
		}
		/*put string into spinner*/
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
		tripSpinner.setAdapter(spinnerArrayAdapter);
		tripSpinner.setSelection(selected_position);
		
		
		cursor.close();
    }
    
    /** Touch tripSpinner will update group spinner */
    void setGroupSpinnerDisplay() {  
		
		tripSpinner = (Spinner) findViewById(R.id.tripSpinner);
		String chosenTripName = tripSpinner.getSelectedItem().toString();
		groupSpinner = (Spinner) findViewById(R.id.groupSpinner);

		// If the trip has no group, show no group available 
		Cursor cursor = mDbHelper.GetGroupObservedRecordCursor(chosenTripName);
		// A trip without groups gets a one-item placeholder list, so getSelectedItem in the
		// handlers still returns a value.
		if(cursor == null || cursor.getCount()==0){
		    LocationResultActivity.MyToast(getBaseContext(),
			    "You don't have any group for trip: " + chosenTripName, Toast.LENGTH_SHORT);
		    
			String items[] = new String[1];
			items[0] = "NotAvailable";
			/*put string into spinner*/
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(TripEditActivity.this, R.layout.spinner_layout, items);
			spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
			groupSpinner.setAdapter(spinnerArrayAdapter);
			groupSpinner.setSelection(0);
			return;
		} 
		
		
		// select the working group only when the chosen trip is the working trip
		int selected_position = 0;		
		int nItem = cursor.getCount();
		String items[] = new String[nItem];
		for (int i = 0; i < nItem; i++) {
			cursor.moveToPosition(i);
			GroupObservedRecordObject groupData = mDbHelper.GetGroupObservedRecordObjectAtCursor(cursor);
			items[i] = groupData.GroupName;
			// The working group is preselected only on the working trip; other trips start at
			// their first group.
			if (chosenTripName.equals(mTripName) && mGroupName.equals(groupData.GroupName)) {
				selected_position = i;
			}
		}
		/*put string into spinner*/
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(TripEditActivity.this, R.layout.spinner_layout, items);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
		groupSpinner.setAdapter(spinnerArrayAdapter);
		groupSpinner.setSelection(selected_position);
		
		cursor.close();

    } 
    
	/**
	* set dropdown selected chose tripName Listener,
	* update groupSpinner
	*/
    private Spinner.OnItemSelectedListener selectTripSpinnerListener = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
			setGroupSpinnerDisplay();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			return;
		}
	};
	  
	/**
	 * set dropdown selected chose groupName Listener,
	 * if user selected the group of current trip, it will set the preference
	 */
    private Spinner.OnItemSelectedListener selectGroupSpinnerListener = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
			// Groups chosen under any other trip never change the working group.
			if (tripSpinner.getSelectedItem().toString().equals(mTripName)) {
				final String groupName = groupSpinner.getSelectedItem().toString();
				PrefsActivity.setPrefWorkingGroupName(groupName);
			}		
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			return;
		}
	};
        
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "TripEditActivity, onResume ENTER");

		mDbHelper = MainActivity.mDbHelper;
		if(mDbHelper == null || !mDbHelper.isOpen()){
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;							
        }
				
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		Log.d(TAG, "TripEditActivity, onStop ENTER");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "TripEditActivity, onDestroy ENTER");
		
	}
   
	@Override
	public void onClick(View v) {
		 // Sends each click to one of the four button handlers registered in onCreate, chosen by
		 // view id.
		 switch (v.getId()) {
		 case R.id.newTripButton:
			 ProcessNewTripButton();
			 break;
		 case R.id.deleteTripButton:
			 ProcessDeleteTripButton();
			 break;
		 case R.id.newGroupButton:
			 ProcessNewGroupButton();
			 break;
		 case R.id.deleteGroupButton:
			 ProcessDeleteGroupButton();
			 break;
		 default:
			 break;
		 }
	}
	
	void ProcessNewTripButton() {
		
		EditText myEditText = (EditText) findViewById(R.id.editTextNewTripName);
		TripObject newTrip = new TripObject();
		newTrip.Name = myEditText.getText().toString();
		newTrip.Note = "";
		mDbHelper.InsertTrip(newTrip);
		// Rebuilds the trip list so the new trip appears, while the selection stays on the working
		// trip.
		setDisplay();
		LocationResultActivity.MyToast(getBaseContext(), "Added trip: " + newTrip.Name, Toast.LENGTH_SHORT);
		 
	}
	
	void ProcessDeleteTripButton() {
		
		tripSpinner = (Spinner) findViewById(R.id.tripSpinner);
		String chosenTripName = tripSpinner.getSelectedItem().toString();
		mDbHelper.DeleteTrip(chosenTripName);
		LocationResultActivity.MyToast(getBaseContext(), "Deleted trip: " + chosenTripName, Toast.LENGTH_SHORT);
		
		// if the chosen trip is the working trip, reset the preference to the default trip
		if (chosenTripName.equals(PrefsActivity.getPrefWorkingTripName())) {
			PrefsActivity.setPrefWorkingTripName(TripObject.DEFAULT_TRIP);
		}
		setDisplay();
		 
	}
	
	void ProcessNewGroupButton() {
		
		GroupObservedRecordObject newGroup = new GroupObservedRecordObject();
		EditText myEditText = (EditText) findViewById(R.id.editTextNewGroupName);
		String newGroupName = myEditText.getText().toString();
		tripSpinner = (Spinner) findViewById(R.id.tripSpinner);
		String chosenTripName = tripSpinner.getSelectedItem().toString();
		newGroup.GroupName = newGroupName;
		newGroup.TripName = chosenTripName;
		newGroup.Note = "";
		// The group is attached to the trip shown in the spinner, which need not be the working
		// trip.
		mDbHelper.InsertGroupObservedRecord(newGroup);

		// if the chosen trip is the working trip, make the new group the working group
		if (chosenTripName.equals(mTripName)) {
			PrefsActivity.setPrefWorkingGroupName(newGroupName);
			mGroupName = newGroupName;
		}
		setGroupSpinnerDisplay();
		LocationResultActivity.MyToast(getBaseContext(), "Added group: " + newGroupName + " to trip: " + chosenTripName, Toast.LENGTH_SHORT);
		 
	}

	void ProcessDeleteGroupButton() {
		
		groupSpinner = (Spinner) findViewById(R.id.groupSpinner);
		String chosenGroup = groupSpinner.getSelectedItem().toString();
		tripSpinner = (Spinner) findViewById(R.id.tripSpinner);
		String chosenTripName = tripSpinner.getSelectedItem().toString();
		mDbHelper.DeleteGroupObservedRecord(chosenGroup, chosenTripName);
		LocationResultActivity.MyToast(getBaseContext(), "Deleted group: " + chosenGroup, Toast.LENGTH_SHORT);
		
		// Only deleting the current working group forces a new one: the trip's first remaining
		// group, or the NotAvailable placeholder when none is left, matching the spinner
		// placeholder.
		if (chosenTripName.equals(mTripName) && chosenGroup.equals(mGroupName)){
			mGroupName = mDbHelper.getFirstGroupName(chosenTripName);
			if (mGroupName == null) {
				mGroupName = "NotAvailable";
			}
			PrefsActivity.setPrefWorkingGroupName(mGroupName);
		}
		setGroupSpinnerDisplay();
		 
	}

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    } 

}
