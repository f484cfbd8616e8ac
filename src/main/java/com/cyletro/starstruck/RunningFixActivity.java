/*
 * Lets the user pick one stored line of position for the working group and trip, shows its
 * observed and assumed data, and applies a ship movement to advance it into a running fix. The
 * spinner is filled from one cursor query. Each selection runs the same query again and reads the
 * row at the spinner position into mEditingLop, which the record button then edits. The record
 * button saves the entered movement, shifts the intercept and observed altitude along the LOP
 * azimuth, recomputes the LOP and shows the new values beside the originals.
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

import user.util.GeomUtil;
import user.util.TimeUtil;

public class RunningFixActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "StarStruck";
	/**
	 * Taken from MainActivity in onCreate and onResume; the activity finishes when it is null or
	 * not open.
	 */
	private static DBHelper mDbHelper;
	public static Context mContext;
	/**
	 * The record shown and edited, replaced with a freshly read object on every spinner selection
	 * and after each record press.
	 */
	ObservedRecordObject mEditingLop;
	Spinner lopSpinner = null;

	String mGroupName = null;
	String  mTripName = null;
	/**
	 * Three decimals with at least one integer digit, so 5.5 shows as 5.500 and 0.25 as 0.250.
	 */
	private DecimalFormat df = new DecimalFormat("##0.000");

	
	/**
	 * called when the activity is first created.
	 * This function will show whole LOP records when it starts
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "LopEditActivity, onCreate ENTER");

		mContext = this;
		mDbHelper = MainActivity.mDbHelper;

		if(mDbHelper == null || !mDbHelper.isOpen()){
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}

		mGroupName = PrefsActivity.getPrefWorkingGroupName();
		mTripName  = PrefsActivity.getPrefWorkingTripName();
		// With no records there is nothing to fill the spinner with, so the activity closes before
		// any layout is set.
		if (mDbHelper.GetObservedRecordCount(mGroupName, mTripName) == 0) {
			LocationResultActivity.MyToast(getBaseContext(),
					"This group has no LOP", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		setContentView(R.layout.running_fix);

		// Must follow setContentView because every display method looks up its views in that
		// layout.
		setDisplay();
		//add button Listener
		Button recordButton = (Button)findViewById(R.id.recordButton);
		recordButton.setOnClickListener(this);
		
		Log.d(TAG, "LopEditActivity, onCreate RETURN");
	}

	/** Fill the LOP spinner and show the selected LOP */
	void setDisplay() {
		// The spinner needs its adapter before its selected position can be read.
		setObservedBodyDisplay();
		setLopDisplayGivenSpinnerSelection();
	}
	
	void setLopDisplayGivenSpinnerSelection() {
		
		lopSpinner = (Spinner) findViewById(R.id.lopSpinner);
		int selectedSpinnerItem = lopSpinner.getSelectedItemPosition();

		Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
		if (cursor == null) {
			return;
		}
		// Spinner position i matches cursor row i because setObservedBodyDisplay built the items
		// from the same query in the same row order.
		cursor.moveToPosition(selectedSpinnerItem);
		mEditingLop = mDbHelper.GetObservedRecordObjectAtCursor(cursor);
		// The object's group name is set to the working group here.
		mEditingLop.GroupName = mGroupName;
		
		setLopDataDisplay(mEditingLop.ObservedGmtTime, mEditingLop.ObservedAltitude,
				  mEditingLop.InterceptDistance, mEditingLop.CalculatedAzithmus);
		setAssumedPositionDisplay(mEditingLop.AssumedLatitude, mEditingLop.AssumedLongitude);
		// Fills the editable movement fields with the distance and bearing last saved for this
		// record, so pressing record without editing reuses them.
		setShipMovementDisplay(mEditingLop.RunningFixBearing, mEditingLop.RunningFixDistance);
		cursor.close();
	}

	/**
	 *  Get all records of certain group, put string into string array
	 *  put string array into spinner
	 */
	void setObservedBodyDisplay() {

		lopSpinner = (Spinner) findViewById(R.id.lopSpinner);

		/*get fetch LOP info, fill in spinner*/
		Cursor cursor = mDbHelper.GetObservedRecordCursor(mGroupName, mTripName);
		if (cursor == null) {
		    LocationResultActivity.MyToast(getBaseContext(),
			    "You don't have any LOP", Toast.LENGTH_SHORT);
  			finish();
			return;
		}
		int nItem = cursor.getCount();
		String items[] = new String[nItem];
		for (int i = 0; i < nItem; i++) {
			cursor.moveToPosition(i);
			ObservedRecordObject lopData = mDbHelper
					.GetObservedRecordObjectAtCursor(cursor);
			// Each label starts with the row index, so two records of the same body stay distinct
			// and their position stays visible.
			items[i] = i + ". " + lopData.Object;
		}
		/*put string into spinner*/
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.spinner_layout, items);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
		lopSpinner.setAdapter(spinnerArrayAdapter);
		// Any selection reads that row again and refreshes every display field.
		lopSpinner
				.setOnItemSelectedListener(selectlopSpinnerListener);

		LocationResultActivity.MyToast(getBaseContext(),
				"Touch spinner to display/edit LOP info", Toast.LENGTH_SHORT);
		cursor.close();
	}

	void setLopDataDisplay(String gmtTime, double ObservedAltitude,
			double InterceptDistance, double CalculatedAzithmus) {

		/* observed GMT time */
		TextView textview = (TextView) findViewById(R.id.observed_gmt);
		textview.setText(gmtTime);

		/* observed altitude */
		String observedAltitude = GeomUtil.decToSex(ObservedAltitude);
		textview = (TextView) findViewById(R.id.textViewObservedAltitude);
		textview.setText(observedAltitude);

		// P intercept distance
		String ID = df.format(Math.abs(InterceptDistance)) + "' "
				    + (InterceptDistance > 0 ? "toward" : "away");
		textview = (TextView) findViewById(R.id.textViewInterceptDistance);
		textview.setText(ID); 
		
		// intercept azimuth
		textview = (TextView) findViewById(R.id.textViewInterceptAzimuth);
		textview.setText(df.format(CalculatedAzithmus)); 

	}

	void setAssumedPositionDisplay(double assumedLatitude, double assumedLongitude) {

		// AP latitude
		String ApLatitudeStr = GeomUtil.decToSex(assumedLatitude);
		TextView SummaryAPLatitudeStr = (TextView) findViewById(R.id.lop_ap_latitude);
		SummaryAPLatitudeStr.setText(ApLatitudeStr);
		
		// AP longitude
		String ApLongitudeStr = GeomUtil.decToSex(assumedLongitude);
		TextView SummaryAPLongitudeStr = (TextView) findViewById(R.id.lop_ap_longitude);
		SummaryAPLongitudeStr.setText(ApLongitudeStr);

	}

	void setShipMovementDisplay(double AbsolutePositionChangeBearing, double AbsolutePositionChangeDistanceMile) {
		
		EditText ShipDistanceEditText = (EditText) findViewById(R.id.editTextShipMoveDistance);
		ShipDistanceEditText.setText(df.format(AbsolutePositionChangeDistanceMile));
		
		EditText ShipDirectionEditText = (EditText) findViewById(R.id.editTextShipMoveDirection);
		ShipDirectionEditText.setText(df.format(AbsolutePositionChangeBearing));
		
	}
	
	void resetShipMovementDisplay() {
		EditText ShipDistanceEditText = (EditText) findViewById(R.id.editTextShipMoveDistance);
		ShipDistanceEditText.setText("000.00");
		
		EditText ShipDirectionEditText = (EditText) findViewById(R.id.editTextShipMoveDirection);
		ShipDirectionEditText.setText("000.00");
		
	}

	/**
	 * set dropdown selected item Listener, set display for latitude. When
	 * spinner items selected. user select observed body dropdown spinner
	 */
	private Spinner.OnItemSelectedListener selectlopSpinnerListener = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View arg1, int arg2,
				long arg3) {

			setLopDisplayGivenSpinnerSelection();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			return;
		}
	};


	/**
	 * Refresh the database helper; finish if the database is not open.
	 **/
	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "LopEditActivity, onResume ENTER");

		mDbHelper = MainActivity.mDbHelper;
		if (mDbHelper == null || !mDbHelper.isOpen()) {
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}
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

	}

	
	@Override
	public void onClick(View v) {
		// Only the record button is registered with this listener, so other ids fall through.
		switch (v.getId()) {
		case R.id.recordButton:
			ProcessRecordButton();
			break;
		default:
			break;
		}

	}

	
	void ProcessRecordButton() {

		EditText DistanceEditText = (EditText) findViewById(R.id.editTextShipMoveDistance);
		String DistanceText = DistanceEditText.getText().toString();		
		EditText DirectionEditText = (EditText) findViewById(R.id.editTextShipMoveDirection);
		String DirectionText = DirectionEditText.getText().toString();

		double AbsolutePositionChangeDistanceMile = 0;
		double AbsolutePositionChangeBearing = 0;
		boolean inputError = false;
		try {
			AbsolutePositionChangeDistanceMile = Double.parseDouble(DistanceText);
			AbsolutePositionChangeBearing = Double.parseDouble(DirectionText);
			// Input is accepted when the distance is at least zero and the bearing lies within 0
			// to 360 inclusive; text that does not parse goes to the catch.
			if ((AbsolutePositionChangeDistanceMile < 0)||(AbsolutePositionChangeBearing < 0) || (AbsolutePositionChangeBearing > 360)) {
				inputError = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Ship movement input error, exception: " + e.toString());
			inputError = true;
		} finally {
			// On any input error the method returns here, before the record is changed or saved.
			if (inputError) {
				LocationResultActivity.MyToast(getBaseContext(), "Ship movement input error", Toast.LENGTH_SHORT);
				return;
			}
		}

		mEditingLop.RunningFixBearing = AbsolutePositionChangeBearing;
		mEditingLop.RunningFixDistance = AbsolutePositionChangeDistanceMile;
		// Only the new bearing and distance are written at this point; the intercept, altitude and
		// LOP values changed below stay in memory.
		mDbHelper.UpdateObservedRecord(mEditingLop);
		
		// The part of the movement along the LOP azimuth shifts the intercept. For 10 miles on
		// bearing 90 with azimuth 30, cos(60°) is 0.5, so the intercept grows by 5.
		double changeInIntercepOfMovedAxis = AbsolutePositionChangeDistanceMile*Math.cos(Math.toRadians(AbsolutePositionChangeBearing - mEditingLop.CalculatedAzithmus));
		mEditingLop.InterceptDistance += changeInIntercepOfMovedAxis;
		// One minute of arc equals one nautical mile, so the same 5 miles raise the observed
		// altitude by 5/60, about 0.083 degrees.
		mEditingLop.ObservedAltitude += (changeInIntercepOfMovedAxis/60);
		
		//calculate and update new celestial data
		LopObject MyLopObject		= new LopObject();
		// Recomputes Hc, Z and P from the adjusted altitude, using the record's own time, assumed
		// position and sight corrections.
		MyLopObject.ComputeLop(
			   						TimeUtil.getGmtDateFromString(mEditingLop.ObservedGmtTime),
			   						mEditingLop.Object,
			   						mEditingLop.AssumedLatitude,
			   						mEditingLop.AssumedLongitude,
		                            mEditingLop.ObservedAltitude,
			   						mEditingLop.EyeLevel, 
			   						mEditingLop.IndexCorrection,
			   						mEditingLop.ObservedLimb);
		
		mEditingLop.CalculatedAltitude = MyLopObject.Hc;
		mEditingLop.CalculatedAzithmus = MyLopObject.Z;
		mEditingLop.InterceptDistance  = MyLopObject.P;
		// A zero intercept counts as away, matching the text shown for it.
		mEditingLop.InterceptTowardObject = (MyLopObject.P > 0) ? true : false;
		
		// show display after running fix
		String observedAltitude = GeomUtil.decToSex(mEditingLop.ObservedAltitude);	
		TextView textview = (TextView) findViewById(R.id.textViewNewObservedAltitude);
		textview.setText(observedAltitude);
		
		textview = (TextView) findViewById(R.id.textViewNewInterceptAzimuth);
		textview.setText(df.format(mEditingLop.CalculatedAzithmus)); 
		
		String ID = df.format(Math.abs(mEditingLop.InterceptDistance)) + "\' "
			    	+ (mEditingLop.InterceptDistance > 0 ? "toward" : "away");
		textview = (TextView) findViewById(R.id.textViewNewInterceptDistance);
		textview.setText(ID); 

		// Reads the selected row again, so mEditingLop and the upper fields show the stored record
		// with its saved movement.
		setLopDisplayGivenSpinnerSelection();
		
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
