/*
 * Lets the user browse the stored lines of position for the working group and trip, shift one for
 * ship movement, and delete records. onCreate reads group and trip from preferences and closes if
 * the shared helper is unusable or no records exist; setDisplay then fills a spinner with one
 * entry per cursor row and shows the selected row. Each selection reloads the record at that
 * cursor position into mEditingLop, which Record and Delete act on. Record shifts the observed
 * altitude by the run toward the body, recomputes the LOP, writes it back and redisplays; Delete
 * removes it, then rebuilds or closes.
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Date;

import user.util.GeomUtil;
import user.util.TimeUtil;

public class LopEditActivity extends Activity  implements View.OnClickListener {
	private static final String TAG = "StarStruck";

	/**
	 * Static reference set in onCreate and cleared in onDestroy only while it still points at this
	 * instance.
	 */
	public static Context mContext = null;

	/**
	 * Shared helper copied from MainActivity.mDbHelper; it is neither opened nor closed here.
	 */
	private static DBHelper mDbHelper = null;

    Spinner lopSpinner = null;
    
    /**
     * The record currently shown, reloaded from the database on each spinner selection and after
     * each Record press; Record and Delete both act on it.
     */
    ObservedRecordObject mEditingLop = null;
    
    // working group and trip, read from preferences
	String mGroupName = null;
    /**
     * Both names come from preferences in onCreate and scope every count and cursor query in this
     * activity.
     */
    String mTripName = null;

	private DecimalFormat df = new DecimalFormat("##0.000");

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "LopEditActivity, onCreate ENTER");

		mContext = this;

		mDbHelper = MainActivity.mDbHelper;
		if ( (mDbHelper == null) || 
			 (mDbHelper.isOpen() == false) ) {
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}

		mGroupName = PrefsActivity.getPrefWorkingGroupName();
		mTripName = PrefsActivity.getPrefWorkingTripName();

		
		// nothing to edit if this group has no LOP
		int lopCount  = mDbHelper.GetObservedRecordCount(mGroupName, mTripName);
		// Checking the count before the layout is built keeps the spinner from being filled with
		// no rows, since the display code assumes a selected row exists.
		if (lopCount == 0) {
			LocationResultActivity.MyToast(getBaseContext(), "This group has no LOP",
					Toast.LENGTH_SHORT);
			finish();
			return;
		}


		setContentView(R.layout.lop_edit);
		// The spinner is filled first so its selected position is valid when the matching record
		// is loaded.
		setDisplay();
		
		/* assign listener to button */
		Button button = (Button)findViewById(R.id.recordButton);
		button.setOnClickListener(this);
		button = (Button)findViewById(R.id.deleteButton);
		button.setOnClickListener(this);
		
		Log.d(TAG, "LopEditActivity, onCreate RETURN");
	}

	void setDisplay() {
		// setup spinner showing all LOPs for this group
		setObservedBodyDisplay();
		setLopDisplayGivenSpinnerSelection();
	}
	
	/**
	 * The spinner position is used directly as a cursor row, so the spinner items and this cursor
	 * must come from the same group and trip query with the same row order.
	 */
	void  setLopDisplayGivenSpinnerSelection() {
		// NOTE: assume at least one LOP
		lopSpinner  = (Spinner) findViewById(R.id.lopSpinner);  
		int index = lopSpinner.getSelectedItemPosition(); 
		Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName,  mTripName);
		if (cursor == null) {
			return;
		}
		cursor.moveToPosition(index);
		mEditingLop = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
		// The loaded object is given the working group name so it carries that name when passed to
		// UpdateObservedRecord.
		mEditingLop.GroupName = mGroupName;
		
		setLopDataDisplay(mEditingLop.ObservedGmtTime,
			    mEditingLop.ObservedAltitude, 
			    mEditingLop.InterceptDistance,  
			    mEditingLop.CalculatedAzithmus);
		setAssumedPositionDisplay(mEditingLop.AssumedLatitude,mEditingLop.AssumedLongitude );
		
		// reset movement dialog box
		resetShipMovementDisplay();
		cursor.close();
	}
	
	void setObservedBodyDisplay() {
		
		lopSpinner  = (Spinner) findViewById(R.id.lopSpinner);
		Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
		// A null cursor shows a toast and closes the activity; setDisplay still calls
		// setLopDisplayGivenSpinnerSelection afterwards, which returns on its own null cursor.
		if (cursor == null) {
			LocationResultActivity.MyToast(getBaseContext(), "You don't have any LOP",
					Toast.LENGTH_SHORT);
			finish();
			return;
		}
		int count  = cursor.getCount();
		// One item per cursor row, numbered from 0 by row position, e.g. "0. SUN", "1. MOON", so
		// the shown number equals the row index used to reload the record.
		String[] items =  new String[count];
		for (int i=0; i < count; i++ ) {
			cursor.moveToPosition(i);
			ObservedRecordObject recordObj = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
			items[i] = Integer.toString(i) + ". " + recordObj.Object;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, items);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		lopSpinner.setAdapter(adapter);
		lopSpinner.setOnItemSelectedListener(selectlopSpinnerListener);
		LocationResultActivity.MyToast(getBaseContext(), "Touch spinner to display/edit LOP info",
				Toast.LENGTH_SHORT);
		cursor.close() ;
	}

	private AdapterView.OnItemSelectedListener selectlopSpinnerListener = new AdapterView.OnItemSelectedListener() {

		// called for first display AND whenever spinner is touched
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			setLopDisplayGivenSpinnerSelection();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};
	
	void setLopDataDisplay (String observedGmt, 
							 double observedAltitude,
							 double interceptDistance, 
							 double interceptAzimuth) {
		
		TextView textView = (TextView) findViewById(R.id.observed_gmt);
		textView.setText(observedGmt);
		
		String displaystr = GeomUtil.decToSex(observedAltitude);
		textView = (TextView) findViewById(R.id.textViewObservedAltitude);
		textView.setText(displaystr);
		
		// Shows |P| in minutes with direction from its sign, e.g. -0.75 becomes "0.750' away";
		// zero also reads away.
		displaystr = df.format(Math.abs(interceptDistance))
		+ "' "
		+ (interceptDistance > 0 ? "toward" : "away");
		textView = (TextView) findViewById(R.id.textViewInterceptDistance);
		textView.setText(displaystr);

		textView = (TextView) findViewById(R.id.textViewInterceptAzimuth);
		textView.setText(df.format(interceptAzimuth));
	}

	void setAssumedPositionDisplay(double latitude, double longitude) {

		TextView textView = (TextView) findViewById(R.id.lop_ap_latitude);
		textView.setText(GeomUtil.decToSex(latitude));

		textView = (TextView) findViewById(R.id.lop_ap_longitude);
		textView.setText(GeomUtil.decToSex(longitude));
	}
	
	void resetShipMovementDisplay() {
		EditText editText = (EditText) findViewById(R.id.editTextShipMoveDistance);
		// Both fields go back to 000.00, which parses as zero, so pressing Record again without
		// new input adds no movement and only recomputes the LOP.
		editText.setText("000.00");
		editText = (EditText) findViewById(R.id.editTextShipMoveDirection);
		editText.setText("000.00");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "LopEditActivity, onResume ENTER");
		// Get an instance of the Databasehelper
		mDbHelper = MainActivity.mDbHelper;
		// The helper is re-read on every resume and the activity closes if it is null or not open,
		// since Record and Delete write through it.
		if ( (mDbHelper != null) && 
		     (mDbHelper.isOpen() == true) ) {
			return;	
		}
		Log.d(TAG, "warning database is not open, return");
		finish();
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
	
		Log.d(TAG, "LopEditActivity, onStop ENTER");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "LopEditActivity, onDestroy ENTER");
		// The check keeps a newer instance's reference from being cleared by an older one being
		// destroyed.
		if (mContext == this) {
			mContext = null;
		}
	}

	/*
	 * Handlers for click
	 */
	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through the switch with no action.
		switch (v.getId()) {
		case R.id.recordButton:
			// movement information is filled in
			ProcessRecordButton();
			break;
		case R.id.deleteButton:
			ProcessDeleteButton();
			break;
		}
	}
	
    /**
     * Distance must parse as a non-negative number and direction as a number from 0 to 360
     * inclusive; unparsable text or a value out of range shows a toast and leaves the record and
     * database unchanged.
     */
    void ProcessRecordButton() {
		// ensure movement information has been entered
		EditText mEditText = (EditText) findViewById(R.id.editTextShipMoveDistance);
		String str = mEditText.getText().toString();
		String directionStr = ((EditText) findViewById(R.id.editTextShipMoveDirection))
				.getText().toString();
		double movementDistance = 0;
		double movementDirection = 0;
		boolean error = false;
		try {
			movementDistance = Double.parseDouble(str);
			movementDirection = Double.parseDouble(directionStr);
			if ( (movementDistance < 0) || (movementDirection < 0) || (movementDirection > 360) ) {
				error = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Ship movement input error, exception: " + e.toString());
			error = true;
		}

		if (error) {
			LocationResultActivity
					.MyToast(getBaseContext(), "Ship movement input error",
							Toast.LENGTH_SHORT);
			return;
		}
		
		// compute amount of movement toward or away object, and
		// adjust observed altitude
		double movementTowardObject = movementDistance
				* Math.cos(Math.toRadians(movementDirection
						- mEditingLop.CalculatedAzithmus));
		// The run is projected onto the computed azimuth: distance 10 on direction 90 with azimuth
		// 60 gives 10 × cos(30°) ≈ 8.66 toward the body, and a direction opposite the azimuth
		// gives a negative value.
		mEditingLop.InterceptDistance = mEditingLop.InterceptDistance + movementTowardObject;
		// One minute of intercept is 1/60 degree of altitude, so 8.66 raises ObservedAltitude by
		// about 0.144 degrees.
		mEditingLop.ObservedAltitude = mEditingLop.ObservedAltitude + (movementTowardObject / 60.0);
		
		/* re-compute observation and display it */
		LopObject lopObject = new LopObject();
		Date observedGmtDate = TimeUtil
				.getGmtDateFromString(mEditingLop.ObservedGmtTime);
		// The stored assumed position, eye level, index correction and limb are reused with the
		// shifted altitude, and the Hc, Z and P from this call replace the stored values below,
		// including the intercept adjusted above.
		lopObject.ComputeLop(observedGmtDate, mEditingLop.Object, mEditingLop.AssumedLatitude,
				mEditingLop. AssumedLongitude, mEditingLop.ObservedAltitude,
				mEditingLop.EyeLevel, mEditingLop.IndexCorrection, 
				mEditingLop.ObservedLimb);
		
		mEditingLop.CalculatedAltitude = lopObject.Hc;
		mEditingLop.CalculatedAzithmus = lopObject.Z;
		mEditingLop.InterceptDistance = lopObject.P;
		mEditingLop.InterceptTowardObject = lopObject.P > 0;
		
		// update data base
		mDbHelper.UpdateObservedRecord(mEditingLop);
		
		//  update display
		setLopDisplayGivenSpinnerSelection();
    }
    
    /**
     * Deletes the displayed record by its ID, then either closes when the group and trip have no
     * records left or rebuilds the spinner and reloads whichever row is then selected.
     */
    void ProcessDeleteButton() {
		// delete editing lop
		mDbHelper.DeleteObservedRecordByID(mEditingLop.ID);

		// check if have any more lop
		int lopCount = mDbHelper.GetObservedRecordCount(mGroupName, mTripName);
		if (lopCount == 0) {
			// no more lops, exit this activity
			finish();
			return;
		} else {
			// redisplay
			setDisplay();
		}
    }

	/**
	 * Called by the system when the device configuration changes while your
	 * activity is running.
	 * 
	 * Note that this will only be called if you have selected configurations
	 * you would like to handle with the android:configChanges attribute in your
	 * manifest.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
