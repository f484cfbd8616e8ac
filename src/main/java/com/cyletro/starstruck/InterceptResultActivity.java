/*
 * Shows the line-of-position result for one sight passed in through intent extras and lets the
 * user save it as an observation record. onCreate does all the work once: it checks the shared
 * database helper from MainActivity, turns the limb name and GMT string into what
 * LopObject.ComputeLop expects, runs the computation, fills the layout's text views with Dec, GHA,
 * RA, altitudes, azimuth and intercept, and prepares an ObservedRecordObject. Save inserts that
 * prepared record and closes the screen, while Cancel closes it without writing. Missing extras,
 * an unparsable GMT, a closed database or a computation error end the activity before anything is
 * stored.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Date;

import user.util.GeomUtil;
import user.util.TimeUtil;

/**
 * Acts as its own click listener, so onClick tells the Save and Cancel buttons registered in
 * onCreate apart by view id.
 */
public class InterceptResultActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "StarStruck";

	/**
	 * Static reference reassigned to the newest instance in each onCreate.
	 */
	public static Context mContext = null;

	/**
	 * Shared helper copied from MainActivity.mDbHelper rather than opened here; onCreate and
	 * onResume both check it for null and open state.
	 */
	private static DBHelper mDbHelper = null;

    TextView assumedLatitudeView = null;
    TextView assumedLongitudeView = null;
    TextView observedGmtView = null;
    
    TextView observedAltitudeView = null;
    TextView correctedObservedAltitudeView = null;
    TextView computedAltitudeView = null;
    TextView computedAzimuthView = null;
    TextView computedInterceptView = null;
    
    TextView observedBodyView = null;
    TextView observedBodyDeclinationView = null;
    TextView observedbodyGhaView = null;
    TextView observedbodyRaView = null;

	/**
	 * Always three decimals with at least one integer digit, e.g. 0.5 formats as 0.500 and 12.3456
	 * as 12.346.
	 */
	private DecimalFormat df = new DecimalFormat("##0.000");
	
	/**
	 * Holds the record prepared in onCreate until onClick passes it to InsertObservedRecord; it
	 * stays null if onCreate returned early.
	 */
	ObservedRecordObject mObservedRecord = null;

	/*
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "InterceptResultActivity, onCreate ENTER");

		Bundle extras = null;
		String observedBody;
		String observedLimb;
		/* limb code: 1 lower limb, 0 upper limb, -1 no limb */
		int limbCode = -1;
		String observedGmtStr;
		Date observedGmtDate = null;
		double observedHo;
		double indexCorrection;
		double eyeLevel;
		double assumedLatitude;
		double assumedLongitude;

		mContext = this;

		// Without an open helper the activity finishes before any layout is inflated or any
		// computation runs.
		mDbHelper = MainActivity.mDbHelper;
		if ( (mDbHelper == null) || 
			 (mDbHelper.isOpen() == false) ) {
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}

		/* single activity extras are passed when referenced by an intent */
		extras = getIntent().getExtras();
		if (extras != null) {
			observedBody = extras.getString("observedBody");
			observedLimb = extras.getString("observedLimb");
			// Any other limb string leaves limbCode at -1, the no-limb code.
			if (observedLimb.equals("LOWER_LIMB")) {
				limbCode = 1;
			} else if (observedLimb.equals("UPPER_LIMB")) {
				limbCode = 0;
			}

			observedGmtStr = extras.getString("observedGmtStr");
			Log.d(TAG, "InterceptResultActivity: ObservedGmtStr: " + observedGmtStr);
			// A null result from TimeUtil.getDateFromString counts as a parse failure: a short
			// toast shows the rejected text and the activity closes before any computation.
			observedGmtDate = TimeUtil.getDateFromString(observedGmtStr);
			if (observedGmtDate == null) {
				/* conversion error */
				LocationResultActivity.MyToast(
						getBaseContext(), "WARNING: Invalid GMT "
								+ observedGmtStr, Toast.LENGTH_SHORT);
				finish();
				return;
			}
			Log.d(TAG,
					"InterceptResultActivity: converted GMT date"
							+ observedGmtDate.toString());

			// Bundle.getDouble returns 0.0 for a missing key, so an absent index correction or eye
			// level is used as zero.
			observedHo = extras.getDouble("observedHo");
			indexCorrection = extras.getDouble("indexCorrection");
			eyeLevel = extras.getDouble("eyeLevel");
			assumedLatitude = extras.getDouble("assumedLat");
			assumedLongitude = extras.getDouble("assumedLong");

			// The layout has to be set before the findViewById calls below, or they return null.
			setContentView(R.layout.intercept_result);

			/* perform computation */
			LopObject lopObject = new LopObject();
			// ComputeLop fills Gha, Dec, Ra, Hc, Z, Ho and P on lopObject; it adds the index
			// correction to the sextant altitude before applying the eye-level, parallax and
			// semi-diameter corrections.
			lopObject.ComputeLop(observedGmtDate, observedBody, assumedLatitude,
					assumedLongitude, observedHo, eyeLevel, indexCorrection,
					 limbCode);
			// On an error flag the activity finishes and System.exit(0) ends the whole process, so
			// nothing below runs for a failed computation.
			if (lopObject.error) {
				Log.d(TAG, "LOP computation has error, exit");
				finish();
				System.exit(0);
			}

			// The record built below is tagged with the working group from preferences, and P > 0
			// is passed as the same toward test that the intercept text uses.
			String groupName = PrefsActivity.getPrefWorkingGroupName();

			/* add observation to data base */
			// NOTE: insert into observation table only when user decides to
			// save LOP (not when this activity is created)
			mObservedRecord = new ObservedRecordObject(
					groupName,
					observedBody,
					lopObject.Gha,
					lopObject.Dec,
					observedGmtStr,
					observedHo,
					limbCode,
					eyeLevel,
					indexCorrection,
					assumedLatitude,
					assumedLongitude,
					lopObject.Hc,
					lopObject.Z,
					lopObject.P,
					lopObject.P > 0,
					0,
					0);
			Log.d(TAG, "LOP: Obj: "
					+ observedBody);
			Log.d(TAG, "LOP: Hc: "
					+ lopObject.Hc);
			Log.d(TAG, "LOP: Z: "
					+ lopObject.Z);
			Log.d(TAG, "LOP: P: "
					+ lopObject.P);

			/* debug */
			String displayDec = GeomUtil.decToSex(lopObject.Dec);
			// Dec and GHA are shown in sexagesimal form, while RA is converted from an angle to a
			// time string.
			String displayGha = GeomUtil.decToSex(lopObject.Gha);
			String displayRa = TimeUtil.AngleToTimeStr(lopObject.Ra);
			
			Log.d(TAG, "Dec: "  + displayDec);
			Log.d(TAG, "GHA: "  + displayGha);
			Log.d(TAG, "RA: "  + displayRa);

			String displayComputedAltitude = GeomUtil.decToSex(lopObject.Hc);
			Log.d(TAG, "Calculated Alt. Hc : " + displayComputedAltitude);
			
			String displayComputedAzimuth = GeomUtil.decToSex(lopObject.Z);
			Log.d(TAG, "aZimuth   Z: " + displayComputedAzimuth);
			
			String displayObservedAltitude = GeomUtil.decToSex(observedHo);
			// The observed-altitude view gets the raw sextant value from the extras, the corrected
			// view gets lopObject.Ho after the corrections applied inside ComputeLop.
			String displayCorrectedObservedAltitude = GeomUtil.decToSex(lopObject.Ho);
			Log.d(TAG, "Correct Observed Alt. Ho: " + displayObservedAltitude);
			
			// The text uses the absolute value of P in minutes and takes the direction from its
			// sign: P = 2.5 with Z = 123.4 gives "intercept is 2.500' toward observed body,
			// azimuth is 123.400° true", P = -1.25 gives "1.250' away", and P = 0 also reads away.
			String interceptStr = "intercept is "
					+ df.format(Math.abs(lopObject.P))
					+ "' "
					+ (lopObject.P > 0 ? "toward" : "away")
					+ " observed body, azimuth is "
					+ df.format(lopObject.Z)
					+ "\u00B0 true";
			Log.d(TAG, "Intercept: " + interceptStr);
			
			observedGmtView = (TextView) findViewById(R.id.observed_gmt);
			observedBodyView = (TextView) findViewById(R.id.TextViewObservedBody);
			observedBodyDeclinationView = (TextView) findViewById(R.id.TextViewDeclination);
			observedbodyGhaView = (TextView) findViewById(R.id.TextViewGha);
			observedbodyRaView = (TextView) findViewById(R.id.TextViewRa);
			
			observedAltitudeView = (TextView) findViewById(R.id.observed_altitude);
			correctedObservedAltitudeView = (TextView) findViewById(R.id.corrected_observed_altitude);
			computedAltitudeView = (TextView) findViewById(R.id.computed_altitude);
			computedAzimuthView = (TextView) findViewById(R.id.computed_azimuth);
			computedInterceptView = (TextView) findViewById(R.id.computed_intercept);
			
			observedGmtView.setText(observedGmtStr);
			observedBodyView.setText(observedBody);
			observedBodyDeclinationView.setText(displayDec);
			observedbodyGhaView.setText(displayGha);
			observedbodyRaView.setText(displayRa);
			
			observedAltitudeView.setText(displayObservedAltitude);
			correctedObservedAltitudeView.setText(displayCorrectedObservedAltitude);
			computedAltitudeView.setText(displayComputedAltitude);
			computedAzimuthView.setText(displayComputedAzimuth);
			computedInterceptView.setText(interceptStr);

			/* assign listener to button */
			Button button = (Button)findViewById(R.id.lopSaveButton);
			// Both buttons route to onClick, and Save receives the initial focus.
			button.setOnClickListener(this);
			button.requestFocus();
			button = (Button)findViewById(R.id.lopCancelButton);
			button.setOnClickListener(this);

			Log.d(TAG, "InterceptResultActivity,  onCreate RETURN");
		}
		else {
			// Without extras nothing is computed and the activity closes at once.
			finish();	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(TAG, "InterceptResultActivity, onResume ENTER");

		// Get an instance of the Databasehelper
		mDbHelper = MainActivity.mDbHelper;
		// The helper is re-read on every resume and the activity closes if it is null or no longer
		// open, since the Save insert in onClick depends on it.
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

		Log.d(TAG, "InterceptResultActivity, onStop ENTER");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "InterceptResultActivity, onDestroy ENTER");
	}

	/*
	 * Handlers for click
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lopSaveButton:
			// Writes the record prepared in onCreate without re-checking it, then closes the
			// screen.
			mDbHelper.InsertObservedRecord(mObservedRecord);	
			finish();
			break;
		case R.id.lopCancelButton:
			finish();
			break;
		default:
			break;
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

	/*
	 * AsyncTask subclass to calculate LOP
	 */
	private class LOPCalculationTask extends AsyncTask<Object, Void, LopObject> {
		protected LopObject doInBackground(Object... params) {
			return null;
		}

		protected void onPostExecute(LopObject result) {
		}
	}

	void setDisplay() {
	}
}
