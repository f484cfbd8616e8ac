/*
 * Main screen of a celestial-navigation app. It collects one sight: the GMT, an altitude from a
 * sextant entry or from the phone's sensors, the body, the limb, the eye height, the index
 * correction and an assumed position. It checks those entries, saves the accepted ones to shared
 * preferences, and sends the values to InterceptResultActivity as intent extras. onCreate sets the
 * static context, opens the shared DBHelper, unpacks ephemeris and map files from the app assets,
 * and fills the form from saved preferences; onResume checks the trip and group again and restarts
 * the sensor listener. A static sensor listener turns accelerometer and magnetometer readings into
 * a pitch-based altitude, smoothed over 100 samples, and CaptureTimeAndAltitude reads that value.
 * Static fields hold the context, the GPS fix and the sensor state, so the static helpers only
 * work after onCreate has run.
 */
package com.cyletro.starstruck;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import user.util.GeomUtil;
import user.util.TimeUtil;

/**
 * Besides button clicks, it handles menu, trackball and volume-key input, the info dialogs and
 * permission results. Its static fields are set up in onCreate, so the static helpers expect an
 * instance to have been created first.
 */
public class MainActivity extends Activity
        implements 
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "StarStruck";
	public static final boolean enableLogCat = true;
    /**
     * Dialog ids handled by onCreateDialog; any id without a case there, DIALOG_DONATE_ID
     * included, makes it return null.
     */
    private static final int DIALOG_ABOUT_ID = 1;
    private static final int DIALOG_HELP_ID = 2;
    private static final int DIALOG_DONATE_ID = 3;
    private static final int DIALOG_MERIDIAN_ID = 4;
    private static final int DIALOG_GYROERROR_ID = 5;
    /**
     * Menu item ids. ABOUT_ID and DIALOG_ABOUT_ID share the value 1, which lets onMenuItemSelected
     * pass ABOUT_ID straight to showDialog.
     */
    private static final int ABOUT_ID = 1;
    private static final int HELP_ID = 2;
    private static final int DONATE_ID = 3;
    private static final int QUIT_ID = 4;
    private static final int STARMAP_ID = 5;
    private static final int LOP_ID = 6;
    private static final int TRIP_ID = 7;
    private static final int ALMANAC_ID = 8;
    private static final int MERIDIAN_ID = 9;
    private static final int GYROERROR_ID = 10;
    private static final int RUNNINGFIX_ID = 11;
    /**
     * Sentinel returned by GetAssumedPositionLatitude and GetAssumedPositionLongitude when an
     * entry is rejected. It lies far outside any valid coordinate, so callers compare against it
     * with == and drop the sight.
     */
    public static final double INPUT_ERROR = 919191.0;
    
	/**
	 * Sentinel returned by GetPrefMostLikelyLatitude and GetPrefMostLikelyLongitude while no
	 * most-likely position has been stored.
	 */
	public static final double RIDICULOUS_LOCATION = 91361.0;

    TextView assumedLatitudeView = null;
    TextView assumedLongitudeView = null;
    TextView numberLopSavedView = null;

    /**
     * GMT instant of the current sight. CaptureTimeAndAltitude or ProcessStarMapButton sets it,
     * and the intent builders read it.
     */
    Date mObservedGmt = null;

    /**
     * The sight as last captured by CaptureTimeAndAltitude; these fields become the intent extras
     * for InterceptResultActivity.
     */
    String mObservedBody = "SUN";
    String mObservedLimb = "NO_LIMB";
    String mObservedGmtStr = "";
    double mObservedHo = 0.0;
    double mAssumedLat = 0.0;
    double mAssumedLong = 0.0;

    double mComputedHc = 0.0;
    double mComputedZ = 0.0;
    double mComputedIntercept = 0.0;
    boolean mComputedInterceptToward = false;

    /**
     * Eye height in the unit picked on the form; StartInterceptActivity converts feet to meters
     * before sending it.
     */
    double mEyeLevel = 0.0;
    boolean mMeterPreferred = true;
    /**
     * mIndexCorrection is always derived as mIndexCorrectionSecond divided by 60, both in
     * CaptureTimeAndAltitude and in setIndexCorrectionDisplay.
     */
    double mIndexCorrection = 0.0;
    double mIndexCorrectionSecond = 0.0;

    
    /**
     * Filled by getScreenSize each time MainActivityDisplay runs.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

	private static Sensor accelerometer;
	private static Sensor magnetometer;

	private static Sensor orientation;
    /**
     * Last accuracy value passed to onAccuracyChanged.
     */
    static int sensor_orientation_accuracy;
    /**
     * Set in onCreate after the layout is inflated; the static sensor listener writes the smoothed
     * altitude into it on every event.
     */
    static TextView sensorAltitudeView;
    /**
     * Smoothed phone-sensor altitude in degrees; CaptureTimeAndAltitude takes it as Ho when the
     * integrated sextant is on.
     */
    static float current_sensor_altitude;

    /**
     * sensorRunning holds the result of the last registration and is cleared by stopListening.
     * sensorSupported stays null until isSensorSupported first computes it, and from then on holds
     * the cached answer.
     */
    private static boolean sensorRunning;
    private static Boolean sensorSupported;
    static SensorManager sensorManager;

    /**
     * Both paths are set in onCreate: ephemeris under the app's files folder, osmdroid under
     * external storage.
     */
    public static String ephemDir;
    public static String osmdroidDir;
    /**
     * One DBHelper shared by every instance. It is created once, opened in onCreate, reopened in
     * onResume when closed, and closed in onDestroy.
     */
    public static DBHelper mDbHelper;

    /**
     * Kept static so the next getPhoneLocation call can remove the previous listener before it
     * registers a new one.
     */
    static LocationListener mLocationListener;
    private static String mLocationProvider;
    /**
     * Latest fix, taken from the last known location or from MyLocationListener; the values stay
     * 0.0 until a fix arrives.
     */
    public static double mGpsLatitude;
    public static double mGpsLongitude;
    public static double mGpsAltitude;

    /**
     * Set first in onCreate, because the folder paths, DBHelper and every preference read below
     * depend on it.
     */
    public static Context mContext;

    Spinner spObservedBody;
    Spinner spObservedLimb;

    static int    mVersionCode;
    static String mVersionName;

    ProgressDialog myProgress;

	/**
	 * Receives UnZip progress and completion messages; each unzipAssetsFile call replaces it.
	 */
	static Handler myHandler;

    /**
     * Working trip and group names, used for the record count shown on the form and for the group
     * check before recording.
     */
    String mTripName = null;
    String mGroupName = null;

	CustomExceptionHandler mCustomExceptionHandler = null;

    public static final String mTrialTimeEnd = "";
    
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity, onCreate ENTER");
        
        // This has to come before anything else: getEphemerisFolderPath, the DBHelper constructor
        // and the preference helpers all read mContext.
        MainActivity.mContext = this;
        
    	mVersionName = getVersionName();
        mVersionCode = getVersionCode();
        
        // From API 23, permissions are asked at run time. The request is asynchronous, so on a
        // first run getPhoneLocation below can still find location not granted and return early.
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+ Permission APIs
            checkPermissions();
        }
        
        String tmpFolder = Environment.getExternalStorageDirectory().getPath() + "/tmp";
        String url = "http://logs.example/log_upload.php";
		// Uncaught exceptions from any thread go to the custom handler, which gets a tmp folder on
		// external storage and the address string above.
		mCustomExceptionHandler = new CustomExceptionHandler(tmpFolder, url);
		Thread.setDefaultUncaughtExceptionHandler(mCustomExceptionHandler);

		MainActivity.ephemDir = getEphemerisFolderPath();
		osmdroidDir = getOsmdroidFolderPath();
        
        // The helper is static, so an activity that is created again reuses the one already built.
        if (mDbHelper == null) {
        	Log.d(TAG, "mDbHelper is null");
            mDbHelper = new DBHelper(mContext);
        }
        mDbHelper.open();

        // The layout must be inflated before any findViewById call, including the sensor altitude
        // view that the listener writes to.
        setContentView(R.layout.main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sensorAltitudeView = (TextView) findViewById(R.id.sensor_altitude);

		mCustomExceptionHandler.startRecordingLogs();
		    
        // Replaces the VM policy with one built with no checks enabled, so no VM-wide StrictMode
        // violations are detected.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// Order matters: location first, then the file and preference setup in MainActivityInit,
		// then the form. MainActivityDisplay needs the trip and group names that MainActivityInit
		// reads.
		getPhoneLocation();
        MainActivityInit();
        
        MainActivityDisplay();
        
        Log.d(TAG, "Checking for trial period");
        Log.d(TAG, "MainActivity, onCreate RETURN");
    }
    
    /**
     * Built from getFilesDir, so it needs mContext to be set.
     */
    public static String getEphemerisFolderPath() {
    	return mContext.getFilesDir() + "/ephemeris";
    }

    public static String getOsmdroidFolderPath() {
    	return Environment.getExternalStorageDirectory().getPath() + "/osmdroid";
    }
    
    /**
     * Registers MyLocationListener with the best provider and seeds the static GPS fields from the
     * last known fix. It returns early, with no updates requested, when there is no location
     * service, no provider, or no coarse-location permission.
     */
    void getPhoneLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			Log.d(TAG, "locationManager is null, return");
			return;
		}
		
		// The listener of an earlier call (each onResume) is removed, so one stays registered.
		if (MainActivity.mLocationListener != null)
			locationManager.removeUpdates(MainActivity.mLocationListener);
		MainActivity.mLocationListener = new MainActivity.MyLocationListener();
		// Passing false lets a provider be chosen even when it is currently disabled.
		MainActivity.mLocationProvider = locationManager.getBestProvider(new Criteria(), false);
		if (MainActivity.mLocationProvider == null) {
			Log.d(TAG, "mLocationProvider is null, return");
			return;
		}
		Log.d(TAG, "Provider " + mLocationProvider + " has been selected.");
		
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "Location permission has not been granted, RETURN");
			return;
		}
		// Asks for updates after as little as 1 ms and 1 m of movement, so the static fields
		// follow the fix closely.
		locationManager.requestLocationUpdates(MainActivity.mLocationProvider, 1, 1, MainActivity.mLocationListener);
		Location location = locationManager.getLastKnownLocation(MainActivity.mLocationProvider);		
		// A cached fix fills the static fields at once, so they need not wait for the first
		// callback.
		if (location != null) {
			MainActivity.mGpsLatitude = location.getLatitude();
			MainActivity.mGpsLongitude = location.getLongitude();
			MainActivity.mGpsAltitude = location.getAltitude();
			Log.d(TAG, "getPhoneLocation(), latitude: " + MainActivity.mGpsLatitude 
					+ ", longitude: " + MainActivity.mGpsLongitude
					+ ", altitude" + MainActivity.mGpsAltitude);
		}
		else {
			Log.d(TAG, "Location not available");
			// With no cached fix, GPS updates are also requested on the same listener when GPS is
			// enabled and precise location is granted (GPS needs it before Android 12).
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1, 1, MainActivity.mLocationListener);
			}
		}
    }

    /**
     * Runs MainActivityInit on a background thread, then MainActivityDisplay on the main thread
     * through onPostExecute, which keeps the same order as onCreate.
     */
    private class SetupTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            MainActivityInit();
        	return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            MainActivityDisplay();
         }
    }

    /**
     * Consumes every trackball event. A press records the sight exactly as the record button does.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	Log.w(TAG, "Track ball click detected, begin fix computation");
            ProcessRecordButton();
        }
        return true;
    }

    /**
     * Ten items are added each time; titles come either from string resources or from literals.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, LOP_ID, 0, R.string.menu_lop).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, RUNNINGFIX_ID, 0, "Running Fix").setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, TRIP_ID, 0, R.string.menu_trip).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(0, MERIDIAN_ID, 0, R.string.menu_meridian).setIcon(android.R.drawable.ic_menu_directions);
        menu.add(0, GYROERROR_ID, 0, R.string.menu_gyroerror).setIcon(android.R.drawable.ic_menu_compass);
        menu.add(0, ALMANAC_ID, 0, "Almanac").setIcon(android.R.drawable.ic_menu_my_calendar);
        menu.add(0, HELP_ID, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, ABOUT_ID, 0, R.string.menu_about).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(0, DONATE_ID, 0, "Donate").setIcon(android.R.drawable.ic_menu_send);
        menu.add(0, QUIT_ID, 0, R.string.menu_quit).setIcon(android.R.drawable.ic_lock_power_off);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each item either opens another activity, runs one of the Process methods, or shows a
        // dialog.
        switch (item.getItemId()) {
            case LOP_ID:
                ProcessLopEditButton();
                return true;
            case RUNNINGFIX_ID:
                ProcessRunningFixButton();
                return true;
            case TRIP_ID:
                ProcessTripEditButton();
                return true;
            case MERIDIAN_ID:
                startActivity(new Intent(getApplicationContext(), MeridianActivity.class));
                return true;
            case ALMANAC_ID:
                ProcessAlmanacButton();
                return true;
            case GYROERROR_ID:
                startActivity(new Intent(getApplicationContext(), GyroErrorActivity.class));
                return true;
            case HELP_ID:
                ProcessHelpButton();
                return true;
            case ABOUT_ID:
                // Because ABOUT_ID equals DIALOG_ABOUT_ID, this shows the About dialog built in
                // onCreateDialog.
                showDialog(ABOUT_ID);
                return true;
            case DONATE_ID: // Donate button clicked
                startActivity(new Intent(getApplicationContext(), PaypalDonateActivity.class));
                return true;
            case STARMAP_ID: // Star Map button clicked
                ProcessStarMapButton();
                return true;
            // Quit finishes the activity, runs the teardown in onDestroy and ends the process.
            case QUIT_ID: // Quit button clicked
                finish();
                onDestroy();
    			System.exit(0);
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    void DivideByZero() {
    	int value = 10 / 0;
    }

    /**
     * Builds one AlertDialog for each handled id. Each case sets only the title and message, and
     * the shared code after the switch adds the logo and an OK button with no action.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
        	case DIALOG_ABOUT_ID:
        		String appVersionName = getVersionName();
	            builder.setTitle(getString(R.string.about_title) + " v." + appVersionName.toString());
	            builder.setMessage(getString(R.string.about_message));
        		break;
        	case DIALOG_HELP_ID:
                builder.setTitle("Help:");
                builder.setMessage(getString(R.string.help_message));
        		break;
        	case DIALOG_MERIDIAN_ID:
                // The date parts come from formatting the GMT instant and parsing the text back;
                // "MM" gives 03, which parses to 3, and "d" gives the day without a leading zero.
                Date localTime = TimeUtil.getGMT();
                String curYearString = new SimpleDateFormat("yyyy").format(localTime);
                String curMonthString = new SimpleDateFormat("MM").format(localTime);
                String curDayString = new SimpleDateFormat("d").format(localTime);
                int curYear = Integer.parseInt(curYearString);
                int curMonth = Integer.parseInt(curMonthString);
                int curDay = Integer.parseInt(curDayString);
                // The position comes from StarMapActivity's likely-position helpers, and the eye
                // level is the value last loaded or captured on this form.
                double latitude = StarMapActivity.GetLikelyLatitude();
                double longitude = StarMapActivity.GetLikelyLongitude();
                RiseSetObject sunRiseSet = new RiseSetObject("Sun", curYear, curMonth, curDay, latitude, longitude, mEyeLevel);
                sunRiseSet.ComputeRiseSetData();
                String sunOutput = sunRiseSet.GetRiseSetDescription();
                RiseSetObject moonRiseSet = new RiseSetObject("Moon", curYear, curMonth, curDay, latitude, longitude, mEyeLevel);
                moonRiseSet.ComputeRiseSetData();
                String moonOutput = moonRiseSet.GetRiseSetDescription();
                
				// The text shows the date as day-month-year, then the position in
				// GeomUtil.decToSex form, then the Sun and Moon descriptions.
				String dateString = "Date: " + curDay + "-" + curMonth + "-" + curYear + "\n";
				dateString += "Lat/Long:" + GeomUtil.decToSex(latitude) 
				+ "/" + GeomUtil.decToSex(longitude) + "\n\n";
                
				String output = dateString + sunOutput + "\n" +  moonOutput;
				builder.setMessage(output);
                builder.setTitle("Meridian Passage:");
        		break;
        	case DIALOG_GYROERROR_ID:
                double curLatitude = StarMapActivity.GetLikelyLatitude();
                double curLongitude = StarMapActivity.GetLikelyLongitude();
                
				// Field model at sea level for the current time. getDeclination returns degrees,
				// positive east of true north.
				GeomagneticField geomagneticField = new GeomagneticField(
		                (float) curLatitude,
		                (float) curLongitude,
		                (float) 0,
		                System.currentTimeMillis());
		 
				float magneticVariation = geomagneticField.getDeclination();		
				Log.d(TAG, "Magnetic Declination (Variation) = " + magneticVariation);
				
				String latlongString = "Lat/Long:" + GeomUtil.decToSex(curLatitude) 
										+ "/" + GeomUtil.decToSex(curLongitude) + "\n";
				String outputString = latlongString + "Magnetic Variation: " + magneticVariation;
				
				builder.setTitle("Gyro Error:");
				builder.setMessage(outputString);
				
        		break;
		default:
			return null;
        }
        // Applied to every dialog built above.
        builder.setIcon(R.drawable.celestial_navigation_logo);
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    /**
     * Picks one of four input layouts from the saved flags. The bubble sextant wins: when its flag
     * is on (the default), the other two flags are written false first, so the integrated and
     * horizon branches cannot run. Otherwise the integrated sextant beats the artificial horizon,
     * and with all three off the plain sextant form is shown. Example: bubble false, integrated
     * true, horizon true gives the sensor display.
     */
    void TurnOnSextantInputOptions() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(mContext);
        boolean enableBubbleSextant = settings.getBoolean("enableBubbleSextant", true);

        if (enableBubbleSextant) {
            settings.edit().putBoolean("enableArtificialHorizon", false).commit();
            settings.edit().putBoolean("enableIntegratedSextant", false).commit();
        }

        // Read after the bubble sextant option may have switched the others off
        boolean enableIntegratedSextant = settings.getBoolean("enableIntegratedSextant", true);
        boolean enableArtificialHorizon = settings.getBoolean("enableArtificialHorizon", true);

        if (enableIntegratedSextant) {
            TurnOnSensorInputDisplay();
        }
        else if (enableArtificialHorizon) {
            TurnOnArtificialHorizonInputDisplay();
        }
        else if (enableBubbleSextant) {
            TurnOnBubbleSextantInputDisplay();
        }
        else {
            TurnOnSextantInputDisplay();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "MainActivity, onResume ENTER");
        
		// onDestroy closes the shared helper, so it is reopened here when needed.
		if (mDbHelper.isOpen() == false)
			mDbHelper.open();

        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        // With exactly one trip, or exactly one group, the working name is set to the default one.
        if (mDbHelper.GetTripCount() == 1)
            PrefsActivity.setPrefWorkingTripName("defaultTrip");
        if (mDbHelper.GetGroupObservedRecordCount() == 1)
            PrefsActivity.setPrefWorkingGroupName("defaultGroup");

        // When the phone has the sensors, altitude readings and location updates restart.
        // Otherwise the integrated sextant flag is cleared before TurnOnSextantInputOptions reads
        // it, so the sensor layout cannot be chosen.
        if (isSensorSupported()) {
    		startListening();
    		getPhoneLocation();
        }
		else {
            LocationResultActivity.MyToast(getBaseContext(), "Your device does not support altitude sensor", Toast.LENGTH_SHORT);
            settings.edit().putBoolean("enableIntegratedSextant", false).commit();
		}
        TurnOnSextantInputOptions();
        
        mTripName = PrefsActivity.getPrefWorkingTripName();
        mGroupName = PrefsActivity.getPrefWorkingGroupName();
        // Uses the names just read; the number shown is the count of saved sights for that group
        // and trip.
        setSaveLOPDisplay();
		// A trip with no group falls back to the default trip and group, because
		// ProcessRecordButton refuses to record without a group.
		int groupCount = mDbHelper.GetGroupObservedRecordCount(mTripName); 
    	if (groupCount == 0) {
            LocationResultActivity.MyToast(getBaseContext(), 
            		"Trip, " + mTripName + ", has no group, revert back to default trip", Toast.LENGTH_SHORT);
            PrefsActivity.setPrefDefaultTripAndGroup();
            mTripName = PrefsActivity.getPrefWorkingTripName();
            mGroupName = PrefsActivity.getPrefWorkingGroupName();
        }
        LocationResultActivity.MyToast(getBaseContext(), "Active trip: " + mTripName + "\n" + "Active group: " + mGroupName, Toast.LENGTH_SHORT);

    	// Log recording starts again whenever the activity returns to the front.
    	if (mCustomExceptionHandler != null) {
    		mCustomExceptionHandler.startRecordingLogs();
    	}

        Log.d(TAG, "MainActivity, onResume RETURN");
    }

    /**
     * Sensor listening stops whenever the activity is no longer visible; onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "MainActivity, onStop ENTER");
		if (isSensorListening())
    		stopListening();
        Log.d(TAG, "MainActivity, onStop RETURN");
    }

    /**
     * Releases the sensor, the database helper and the log recording, then ends the process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MainActivity, onDestroy ENTER");
		if (isSensorListening()) {
			Log.d(TAG, "MainActivity, onDestroy stop listening to sensor");
    		stopListening();
		}
		Log.d(TAG, "MainActivity, onDestroy close database");
        mDbHelper.close();

		Log.d(TAG, "MainActivity, onDestroy stop log recording");
    	if (mCustomExceptionHandler != null) {
    		mCustomExceptionHandler.stopRecordingLogs();
    	}
    	Log.d(TAG, "MainActivity, onDestroy calling System.exit(0)");
        System.exit(0);
    }

    /**
     * Fills the sight fields for the record button. It returns false when an entry is rejected,
     * after a toast has already been shown. With the integrated sextant on, the time is now and Ho
     * is the smoothed sensor altitude, with no eye level, index correction or limb. Otherwise each
     * value is read from the form, and the accepted entries are saved so the form comes back
     * filled. The body and the assumed position are read in both cases.
     */
    boolean CaptureTimeAndAltitude() {
    	Log.d(TAG, "CaptureTimeAndAltitude");
        int gmtYear, gmtMonth, gmtDay, gmtHour, gmtMinute, gmtSecond;
        gmtYear = gmtMonth = gmtDay = gmtHour = gmtMinute = gmtSecond = 0;
        String sextantAltitudeDegreeStr, sextantAltitudeMinuteStr;
        Spinner monthSpinner;
        EditText yearEditText, dayEditText, hourEditText, minuteEditText, secondEditText;
        EditText sextantAltitudeDegreeEditText;
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        // An unsaved flag counts as on, the same default TurnOnSextantInputOptions uses.
        boolean enableIntegratedSextant = settings.getBoolean("enableIntegratedSextant", true);

        if (enableIntegratedSextant) {
        	mObservedGmt = TimeUtil.getGMT();
        	Log.d(TAG, "CaptureTimeAndAltitude, mObservedGmt: " + mObservedGmt.toString());
        	mObservedHo = current_sensor_altitude;
        	mEyeLevel = 0.0;
        	mIndexCorrection = 0.0;
        	mObservedLimb = "NO_LIMB";
        }            
        else {
            try {
                yearEditText = (EditText) findViewById(R.id.editTextGmtYear);
                gmtYear = Integer.parseInt(yearEditText.getText().toString());

                monthSpinner = (Spinner) findViewById(R.id.SpinnerMonth);
                // Spinner positions start at 0, so position 0 is month 1.
                gmtMonth = monthSpinner.getSelectedItemPosition() + 1;

                dayEditText = (EditText) findViewById(R.id.editTextGmtDay);
                gmtDay = Integer.parseInt(dayEditText.getText().toString());

                hourEditText = (EditText) findViewById(R.id.editTextGmtHour);
                gmtHour = Integer.parseInt(hourEditText.getText().toString());

                minuteEditText = (EditText) findViewById(R.id.editTextGmtMinute);
                gmtMinute = Integer.parseInt(minuteEditText.getText().toString());

                secondEditText = (EditText) findViewById(R.id.editTextGmtSecond);
                gmtSecond = Integer.parseInt(secondEditText.getText().toString());
                // Calendar months are zero-based, hence gmtMonth-1. Calendar.getInstance uses the
                // device's default time zone.
                Calendar cal = Calendar.getInstance();
                cal.set(gmtYear, gmtMonth-1, gmtDay, gmtHour, gmtMinute, gmtSecond);
                mObservedGmt = new Date(cal.getTimeInMillis());
                
                sextantAltitudeDegreeEditText = (EditText) findViewById(R.id.editTextSextantAltitudeDegree);
                sextantAltitudeDegreeStr = sextantAltitudeDegreeEditText.getText().toString();
                sextantAltitudeMinuteStr = ((EditText) findViewById(R.id.editTextSextantAltitudeMinute)).getText().toString();
                // The degree and minute strings are combined into one value by GeomUtil.sexToDec.
                mObservedHo = GeomUtil.sexToDec(sextantAltitudeDegreeStr, sextantAltitudeMinuteStr);
                String indexCorrectionSecondStr = ((EditText) findViewById(R.id.editTextIndexCorrectionSecond)).getText().toString();
                mIndexCorrectionSecond = Double.parseDouble(indexCorrectionSecondStr);
                // Example: an entry of 6 gives an index correction of 0.1.
                mIndexCorrection = mIndexCorrectionSecond / 60.0;
                // Artificial horizon: the corrected reading is halved, and the index correction is
                // then zeroed so it is not applied again. For example, Ho 60.5 with a correction
                // of 0.1 gives 30.3, and 0 is sent as indexCorrection.
                if (settings.getBoolean("enableArtificialHorizon", true)) {
                	mEyeLevel = 0;
                	mMeterPreferred = true;
                	mObservedLimb = GetObservedLimb();
                	mObservedHo = (mObservedHo + mIndexCorrection) / 2.0;
                	mIndexCorrection = 0.0;
                }
                else if (settings.getBoolean("enableBubbleSextant", true)) {
                	mEyeLevel = 0;
                	mMeterPreferred = true;
                	mObservedLimb = "NO_LIMB";
                }
                else {
                	// Plain sextant: eye height, unit and limb all come from the form, and each
                	// getter also saves its value.
                	mEyeLevel = GetEyeLevel();
                	mMeterPreferred = isMeterInputPreferred();
                	mObservedLimb = GetObservedLimb();
                }
            } catch (Exception e) {
                Log.e(TAG, "user input error, exception: " + e.toString());
                LocationResultActivity.MyToast(getBaseContext(), "Please check input for error", Toast.LENGTH_SHORT);
                return false;
            }
            
            // Checked after the horizon halving, so the test applies to the final Ho. Only the
            // manual path has this check.
            if (mObservedHo < 0.0) {
                Log.e(TAG, "user input error, invalid observed altitude ");
                LocationResultActivity.MyToast(getBaseContext(),
                        "Please check input: observed altitude cannot be less than zero",
                        Toast.LENGTH_SHORT);
                return false;
            }
            
            // These keys are written only after every check has passed; setGmtDisplay,
            // setObservedAltitudeDisplay and the other display methods read them back.
            settings.edit().putInt("GmtYear", gmtYear).commit();
            settings.edit().putInt("GmtMonth", gmtMonth).commit();
            settings.edit().putInt("GmtDay", gmtDay).commit();
            settings.edit().putInt("GmtHour", gmtHour).commit();
            settings.edit().putInt("GmtMinute", gmtMinute).commit();
            settings.edit().putInt("GmtSecond", gmtSecond).commit();

            settings.edit().putString("SextantDegree", sextantAltitudeDegreeStr).commit();
            settings.edit().putString("SextantMinute", sextantAltitudeMinuteStr).commit();
            settings.edit().putString("IndexCorrectionSecond", mIndexCorrectionSecond+"").commit();
            settings.edit().putString("IndexCorrection", mIndexCorrection+"").commit();

            settings.edit().putString("EyeLevel", mEyeLevel+"").commit();
            settings.edit().putBoolean("MeterPreferred", mMeterPreferred).commit();
        }

        // Also saves the selection as the preferred body.
        mObservedBody = GetObservedBody();
        
        // INPUT_ERROR means the getter has already shown a toast, so the sight is dropped and
        // mAssumedLat keeps its old value.
        double latitude = GetAssumedPositionLatitude();
        if (latitude == INPUT_ERROR)
            return false;
        mAssumedLat = latitude;
        double longitude = GetAssumedPositionLongitude();
        if (longitude == INPUT_ERROR)
            return false;
        mAssumedLong = longitude;
        mObservedGmtStr = TimeUtil.GetDateTimeString(mObservedGmt);
    	Log.d(TAG, "CaptureTimeAndAltitude, Converted Observed GMT str:\n" + mObservedGmtStr);
    	Log.d(TAG, "CaptureTimeAndAltitude, Observed altitude :\n" + mObservedHo);

        return true;
    }

    /**
     * Reads the selected body and saves it as preferCelestialBody, the key setObservedBodyDisplay
     * uses to restore the selection.
     */
    String GetObservedBody() {
        String selectedBody = ((Spinner) findViewById(R.id.spinnerCelestialBody)).getSelectedItem().toString();
        PrefsActivity.getAccountPreferences(mContext).edit().putString("preferCelestialBody", selectedBody).commit();
        return selectedBody;
    }

    /**
     * Reads the selected limb and saves it as preferCelestialLimb, the key setObservedLimbDisplay
     * uses to restore it.
     */
    String GetObservedLimb() {
        String selectedLimb = ((Spinner) findViewById(R.id.SpinnerObservedLimb)).getSelectedItem().toString();
        PrefsActivity.getAccountPreferences(mContext).edit().putString("preferCelestialLimb", selectedLimb).commit();
        return selectedLimb;
    }

    /**
     * A non-numeric entry is replaced by 0.0 in both the field and the saved EyeLevel, so "abc"
     * becomes an eye height of 0.0.
     */
    double GetEyeLevel() {
        double eyeHeight;
        String eyeLevelStr;
        SharedPreferences settings;

        EditText eyeLevelEditText = (EditText) findViewById(R.id.editTextEyeHeight);
        eyeLevelStr = eyeLevelEditText.getText().toString();
        settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        try {
        	eyeHeight = Double.parseDouble(eyeLevelStr);
		} catch (Exception e) {
			Log.e(TAG, "GetEyeLevel(): eyeLevel is not a number: "
					 + eyeLevelStr + ". Exception: " + e.toString());
			eyeLevelStr = "0.0";
			eyeLevelEditText.setText("0.0");
			eyeHeight = 0.0;
		}

        settings.edit().putString("EyeLevel", eyeLevelStr).commit();
        return eyeHeight;
    }

    /**
     * True only when the spinner text is exactly Meter. The result is saved under MeterPreference.
     */
    boolean isMeterInputPreferred() {
        String meterFeetSelection = ((Spinner) findViewById(R.id.SpinnerMeterOrFeet)).getSelectedItem().toString();
        boolean meterInput = meterFeetSelection.equals("Meter");
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        settings.edit().putBoolean("MeterPreference", meterInput).commit();
        return meterInput;
    }

    /**
     * Returns a signed decimal latitude, negative when the spinner is not N, or INPUT_ERROR after
     * a toast. The degree must be a whole number from 0 to 90 and the minutes from 0 to 60, both
     * ends included; a degree such as 12.5 fails parseInt and ends in the catch. Only an accepted
     * entry is saved to preferences.
     */
    double GetAssumedPositionLatitude() {
        try {
            String latDegreeStr = ((EditText) findViewById(R.id.editTextAPLatDegree)).getText().toString();
            String latMinuteStr = ((EditText) findViewById(R.id.editTextAPLatMinute)).getText().toString();
            String northSouthDir = ((Spinner) findViewById(R.id.SpinnerAPNorthSouth)).getSelectedItem().toString();
            boolean north = northSouthDir.equals("N") == true;
            // Converted before the range check; if the entry is rejected, the value is simply
            // discarded.
            double latitude = GeomUtil.sexToDec(latDegreeStr, latMinuteStr);
            if (!north)
                latitude *= -1.0;

            int latDegree = Integer.parseInt(latDegreeStr);
            double latMinute = Double.parseDouble(latMinuteStr);
            if (latDegree < 0 || latDegree > 90 || latMinute < 0.0 || latMinute > 60.0) {
                LocationResultActivity.MyToast(getBaseContext(),
                		"Please check for AP latitude error, degree(0..90) minute(0..60)",
                		Toast.LENGTH_SHORT);
                return INPUT_ERROR;
            }
            
            SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
            settings.edit().putBoolean("APLatNorthEnable", north).commit();
            settings.edit().putString("APLatDegree", latDegreeStr).commit();
            settings.edit().putString("APLatMinute", latMinuteStr).commit();
            
            return latitude;
        } catch (Exception e) {
            LocationResultActivity.MyToast(getBaseContext(),
                    "Please check for AP latitude error, degree(0..90) minute(0..60)",
                    Toast.LENGTH_SHORT);
            return INPUT_ERROR;
        }
    }

    /**
     * Same rules as the latitude getter, with 0 to 180 for degrees and E meaning positive; a
     * rejected entry returns INPUT_ERROR after a toast.
     */
    double GetAssumedPositionLongitude() {
        try {
            String longDegreeStr = ((EditText) findViewById(R.id.editTextAPLongDegree)).getText().toString();
            String longMinuteStr = ((EditText) findViewById(R.id.editTextAPLongMinute)).getText().toString();
            String eastWestDir = ((Spinner) findViewById(R.id.SpinnerAPEastWest)).getSelectedItem().toString();
            boolean east = eastWestDir.equals("E") == true;
            double longitude = GeomUtil.sexToDec(longDegreeStr, longMinuteStr);
            if (!east)
                longitude *= -1.0;

            int longDegree = Integer.parseInt(longDegreeStr);
            double longMinute = Double.parseDouble(longMinuteStr);
            if (longDegree < 0 || longDegree > 180 || longMinute < 0.0 || longMinute > 60.0) {
                LocationResultActivity.MyToast(getBaseContext(),
                		"Please check for AP longitude error, degree(0..180) minute(0..60)",
                		Toast.LENGTH_SHORT);
                return INPUT_ERROR;
            }
            
            SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
            settings.edit().putBoolean("APLongEastEnable", east).commit();
            settings.edit().putString("APLongDegree", longDegreeStr).commit();
            settings.edit().putString("APLongMinute", longMinuteStr).commit();
            
            return longitude;
        } catch (Exception e) {
            LocationResultActivity.MyToast(getBaseContext(),
                    "Please check for AP longitude error, degree(0..180) minute(0..60)",
                    Toast.LENGTH_SHORT);
            return INPUT_ERROR;
        }
    }

    /**
     * Opens the preferences screen; onResume applies any changed input mode when this activity
     * returns.
     */
    private void ProcessConfigButton() {
        Intent settingsIntent = new Intent(getBaseContext(), PrefsActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Shared handler for the five buttons wired in MainActivityDisplay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prefsButton:
                ProcessConfigButton();
                break;
            case R.id.recordButton:
                ProcessRecordButton();
                break;
            case R.id.starmapButton:
                ProcessStarMapButton();
                break;
            case R.id.locationButton:
                ProcessLocationButton();
                break;
            case R.id.GmtNowButton:
                ProcessGmtNowButton();
                break;
        }
    }

    /**
     * The volume keys act as a shutter: volume up records on release, volume down on press. Both
     * keys return true for every action, so the volume does not change. Other keys go to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	int action = event.getAction();
    	int keyCode = event.getKeyCode();
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_VOLUME_UP:
    			if (action == KeyEvent.ACTION_UP) {
    				ProcessRecordButton();
    			}
    			return true;
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
    			if (action == KeyEvent.ACTION_DOWN) {
    				ProcessRecordButton();
    			}
    			return true;
    		default:
    			return super.dispatchKeyEvent(event);
    	}
    }
    
    /**
     * A trip needs at least one sighting group before a sight can be recorded; after that, the
     * sight is captured and, if valid, sent to the intercept screen.
     */
    void ProcessRecordButton() {
		int groupCount = mDbHelper.GetGroupObservedRecordCount(mTripName); 
    	if (groupCount == 0) {
            LocationResultActivity.MyToast(getBaseContext(),
                    "There is no sigting group for this trip yet, please add one",
                    Toast.LENGTH_SHORT);
    		return;
    	}
        if (!CaptureTimeAndAltitude())
            return;
        StartInterceptActivity();
    }

    void ProcessLocationButton() {
        Intent locationIntent = new Intent(getApplicationContext(), LocationResultActivity.class);
        startActivity(locationIntent);
    }

    void ProcessHelpButton() {
        startActivity(new Intent(getApplicationContext(), HelpActivity.class));
    }

	/**
	 * The star map uses the current GMT, not the time fields on the form.
	 */
	void ProcessStarMapButton() {
		mObservedGmt = TimeUtil.getGMT();
        // A refused entry has shown its toast; the star map opens only on a valid position.
        double latitude = GetAssumedPositionLatitude();
        if (latitude == INPUT_ERROR)
            return;
        double longitude = GetAssumedPositionLongitude();
        if (longitude == INPUT_ERROR)
            return;
        mAssumedLat = latitude;
        mAssumedLong = longitude;

        StartStarMapActivity();
	}

	/**
	 * Writes the current GMT into the time fields. The month spinner gets a new adapter and
	 * position MM minus 1, so 03 gives index 2.
	 */
	void ProcessGmtNowButton() {
        Date localTime = TimeUtil.getGMT();
        Log.d(TAG, "ProcessGmtNowButton, Gmt: " + localTime.toString());
        String curYearString;
        String curMonthString;
        String curDayString;
        String curHourString;
        String curMinuteString;
        String curSecondString;
        try {
            curYearString = new SimpleDateFormat("yyyy").format(localTime);
            curMonthString = new SimpleDateFormat("MM").format(localTime);
            curDayString = new SimpleDateFormat("d").format(localTime);
            curHourString = new SimpleDateFormat("HH").format(localTime);
            curMinuteString = new SimpleDateFormat("mm").format(localTime);
            curSecondString = new SimpleDateFormat("ss").format(localTime);
        } catch (Exception e) {
            Log.e(TAG, "ProcessGmtNowButton, Invalid Gmt: " + localTime.toString() +
            			"exception: " + e.toString());
        	return;
        }
            
        EditText yearEditText = (EditText) findViewById(R.id.editTextGmtYear);
        yearEditText.setText(curYearString);

        Spinner monthSpinner = (Spinner) findViewById(R.id.SpinnerMonth);
        String[] monthArray = getResources().getStringArray(R.array.month_entries);
        ArrayAdapter<CharSequence> monthAdapter = new ArrayAdapter(this, R.layout.spinner_layout, monthArray);
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(Integer.parseInt(curMonthString) - 1);

        EditText dayEditText = (EditText) findViewById(R.id.editTextGmtDay);
        dayEditText.setText(curDayString);

        EditText hourEditText = (EditText) findViewById(R.id.editTextGmtHour);
        hourEditText.setText(curHourString);

        EditText minuteEditText = (EditText) findViewById(R.id.editTextGmtMinute);
        minuteEditText.setText(curMinuteString);

        EditText secondEditText = (EditText) findViewById(R.id.editTextGmtSecond);
        secondEditText.setText(curSecondString);
	}
	
	void ProcessLopEditButton() {
        Intent lopIntent = new Intent(getApplicationContext(), LopEditActivity.class);
        startActivity(lopIntent);
	}

	void ProcessRunningFixButton() {
        Intent runningFixIntent = new Intent(getApplicationContext(), RunningFixActivity.class);
        startActivity(runningFixIntent);
	}

	void ProcessTripEditButton() {
        Intent tripIntent = new Intent(getApplicationContext(), TripEditActivity.class);
        startActivity(tripIntent);
	}

	void ProcessAlmanacButton() {
        Intent almanacIntent = new Intent(getApplicationContext(), AlmanacActivity.class);
        startActivity(almanacIntent);
	}

    
    /**
     * Looks up this app's own package. On lookup failure it prints the stack trace and returns
     * null.
     */
    private String getVersionName() {
        String versionName = null;
        PackageManager manager = this.getPackageManager();
        try {               
            PackageInfo info = manager.getPackageInfo(
                "com.cyletro.starstruck", 0);
            int versionCode = info.versionCode;
            versionName = info.versionName;
        	Log.d(TAG, "Version code: " + versionCode + ", version Name: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    /**
     * Same lookup as getVersionName, but it returns the version code, or 0 on failure.
     */
    private int getVersionCode() {
        int versionCode = 0;
        PackageManager manager = this.getPackageManager();
        try {               
            PackageInfo info = manager.getPackageInfo(
                "com.cyletro.starstruck", 0);
            versionCode = info.versionCode;
            String versionName = info.versionName;
        	Log.d(TAG, "Version code: " + versionCode + ", version Name: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
	/**
	 * Shows only the sensor altitude row and hides the whole sextant table.
	 */
	void TurnOnSensorInputDisplay() {
        TableRow sensorInputTableRow = (TableRow) findViewById(R.id.tableRowSensorInput);
        sensorInputTableRow.setVisibility(View.VISIBLE);
        TableLayout sextantInputTableLayout = (TableLayout) findViewById(R.id.tableLayoutSextantInput);
        sextantInputTableLayout.setVisibility(View.GONE);
	}

	/**
	 * Full manual form: the sextant table, the eye height row and the limb spinner are all shown.
	 * The title is set only when the layout has that view.
	 */
	void TurnOnSextantInputDisplay() {
	    TextView titleTextView = (TextView) findViewById(R.id.textSextantInputTitle);
	    if (titleTextView != null)
	    	titleTextView.setText("Sextant Measurement");

	    TableLayout sextantInputTableLayout = (TableLayout) findViewById(R.id.tableLayoutSextantInput);
        sextantInputTableLayout.setVisibility(View.VISIBLE);
        TableRow sensorInputTableRow = (TableRow) findViewById(R.id.tableRowSensorInput);
        sensorInputTableRow.setVisibility(View.GONE);
        TableRow eyeHeightTableRow = (TableRow) findViewById(R.id.tableRowEyeHeight);
        eyeHeightTableRow.setVisibility(View.VISIBLE);
        Spinner celestialLimbSpinner = (Spinner) findViewById(R.id.SpinnerObservedLimb);
        celestialLimbSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Artificial horizon: the eye height row is hidden and the limb stays visible, matching
	 * CaptureTimeAndAltitude, which uses eye level 0 and reads the limb in this mode.
	 */
	void TurnOnArtificialHorizonInputDisplay() {
	    TextView titleTextView = (TextView) findViewById(R.id.textSextantInputTitle);
	    titleTextView.setText("Sextant Measurement using Artificial Horizon");

        TableLayout sextantInputTableLayout = (TableLayout) findViewById(R.id.tableLayoutSextantInput);
        sextantInputTableLayout.setVisibility(View.VISIBLE);
        TableRow sensorInputTableRow = (TableRow) findViewById(R.id.tableRowSensorInput);
        sensorInputTableRow.setVisibility(View.GONE);
        TableRow eyeHeightTableRow = (TableRow) findViewById(R.id.tableRowEyeHeight);
        eyeHeightTableRow.setVisibility(View.GONE);
        findViewById(R.id.SpinnerObservedLimb).setVisibility(View.VISIBLE);
	}

	/**
	 * Bubble sextant: eye height and limb are both hidden, because that path records eye level 0
	 * and NO_LIMB.
	 */
	void TurnOnBubbleSextantInputDisplay() {
	    TextView titleTextView = (TextView) findViewById(R.id.textSextantInputTitle);
	    titleTextView.setText("Sextant Measurement using Bubble sextant");

        TableLayout sextantInputTableLayout = (TableLayout) findViewById(R.id.tableLayoutSextantInput);
        sextantInputTableLayout.setVisibility(View.VISIBLE);
        TableRow sensorInputTableRow = (TableRow) findViewById(R.id.tableRowSensorInput);
        sensorInputTableRow.setVisibility(View.GONE);
        TableRow eyeHeightTableRow = (TableRow) findViewById(R.id.tableRowEyeHeight);
        eyeHeightTableRow.setVisibility(View.GONE);
        Spinner celestialLimbSpinner = (Spinner) findViewById(R.id.SpinnerObservedLimb);
        celestialLimbSpinner.setVisibility(View.GONE);
	}

	/**
	 * Puts the captured sight into intent extras; the GMT is sent as a string from
	 * TimeUtil.getGmtTimeString.
	 */
	void StartInterceptActivity() {
        Intent computeIntercept = new Intent(getApplicationContext(), InterceptResultActivity.class);
        computeIntercept.putExtra("observedBody", mObservedBody);
    	Log.d(TAG, "StartInterceptActivity, mObservedBody: " + mObservedBody);
        computeIntercept.putExtra("observedLimb", mObservedLimb);
    	Log.d(TAG, "StartInterceptActivity, mObservedGmt: " + mObservedGmt.toString());
        String tmpString = TimeUtil.getGmtTimeString(mObservedGmt);
    	Log.d(TAG, "StartInterceptActivity, converted mObservedGmt str: " + tmpString);
        computeIntercept.putExtra("observedGmtStr", tmpString);
        computeIntercept.putExtra("observedHo", mObservedHo);
        computeIntercept.putExtra("indexCorrection", mIndexCorrection);
        double eyeLevelInMeter;
        // The unit spinner is read again here. When it is not Meter, the height is taken as feet,
        // so 10 ft is sent as 3.048 m. Modes that set mEyeLevel to 0 send 0 either way.
        if (isMeterInputPreferred())
        	eyeLevelInMeter = mEyeLevel;
        else
        	eyeLevelInMeter = mEyeLevel * 0.3048; // feet to meters
        computeIntercept.putExtra("eyeLevel", eyeLevelInMeter);
        computeIntercept.putExtra("assumedLat", mAssumedLat);
        computeIntercept.putExtra("assumedLong", mAssumedLong);
        startActivity(computeIntercept);
	}

    /**
     * The star map gets the GMT as a string and the assumed position in decimal degrees.
     */
    void StartStarMapActivity() {
        Intent starMap = new Intent(getApplicationContext(), StarMapActivity.class);
        starMap.putExtra("observedGmtStr", TimeUtil.getGmtTimeString(mObservedGmt));
        starMap.putExtra("assumedLat", mAssumedLat);
        starMap.putExtra("assumedLong", mAssumedLong);
        startActivity(starMap);
    }

	/**
	 * On first run it seeds preferences with degree 50 north for latitude and degree 50 with the
	 * east flag off for longitude. It then loads the assumed position through PrefsActivity and
	 * shows it on the form.
	 */
	void InitAssumedPosition() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        if (!settings.contains("APLatNorthEnable")) {
            settings.edit().putBoolean("APLatNorthEnable", true).commit();
            settings.edit().putString("APLatDegree", "50").commit();
            settings.edit().putString("APLatMinuteStr", "00.00").commit();
        }
        if (!settings.contains("APLongEastEnable")) {
            settings.edit().putBoolean("APLongEastEnable", false).commit();
            settings.edit().putString("APLongDegree", "50").commit();
            settings.edit().putString("APLongMinuteStr", "00.00").commit();
        }
        
        mAssumedLat = PrefsActivity.GetPrefAssumedLatitude();
        mAssumedLong = PrefsActivity.GetPrefAssumedLongitude();
        SetAssumedPositionDisplay(mAssumedLat, mAssumedLong);
    }

	/**
	 * Splits each coordinate into an unsigned whole degree and decimal minutes, with a sign
	 * spinner. Example: -33.5 casts to -33; the minutes are 0.5 × 60 = 30.0, the degree shows as
	 * 33, and the spinner gets index 1.
	 */
	void SetAssumedPositionDisplay(double latitude, double longitude) {
        int tmpDegree = (int) latitude;
        double tmpMinute = Math.abs(latitude - tmpDegree) * 60.0;
        tmpDegree = Math.abs(tmpDegree);

        EditText latDegreeEditText = (EditText) findViewById(R.id.editTextAPLatDegree);
        latDegreeEditText.setText("" + tmpDegree);

        EditText latMinuteEditText = (EditText) findViewById(R.id.editTextAPLatMinute);
        latMinuteEditText.setText("" + tmpMinute);

        Spinner northSouthSpinner = (Spinner) findViewById(R.id.SpinnerAPNorthSouth);
        String[] northSouthArray = getResources().getStringArray(R.array.north_south_entries);
        ArrayAdapter<CharSequence> northSouthAdapter = new ArrayAdapter(this, R.layout.spinner_layout, northSouthArray);
        northSouthAdapter.setDropDownViewResource(R.layout.spinner_item);
        northSouthSpinner.setAdapter(northSouthAdapter);
        // Index 0 is used for positive values and 1 otherwise, so exactly 0.0 also selects index
        // 1.
        northSouthSpinner.setSelection(latitude > 0.0 ? 0 : 1);
        
        tmpDegree = (int) longitude;
        tmpMinute = Math.abs(longitude - tmpDegree) * 60.0;
        tmpDegree = Math.abs(tmpDegree);

        EditText longDegreeEditText = (EditText) findViewById(R.id.editTextAPLongDegree);
        longDegreeEditText.setText("" + tmpDegree);

        EditText longMinuteEditText = (EditText) findViewById(R.id.editTextAPLongMinute);
        longMinuteEditText.setText("" + tmpMinute);

        Spinner eastWestSpinner = (Spinner) findViewById(R.id.SpinnerAPEastWest);
        String[] eastWestArray = getResources().getStringArray(R.array.east_west_entries);
        ArrayAdapter<CharSequence> eastWestAdapter = new ArrayAdapter(this, R.layout.spinner_layout, eastWestArray);
        eastWestAdapter.setDropDownViewResource(R.layout.spinner_item);
        eastWestSpinner.setAdapter(eastWestAdapter);
        eastWestSpinner.setSelection(longitude > 0.0 ? 0 : 1);
    }

	/**
	 * Builds the body spinner and selects the saved body by a case-insensitive name match; when
	 * nothing has been saved, SUN is looked up.
	 */
	void setObservedBodyDisplay() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] celestialBodyArray = getResources().getStringArray(R.array.celestial_body_entries);
        ArrayAdapter<CharSequence> celestialBodyAdapter = new ArrayAdapter(this, R.layout.spinner_layout, celestialBodyArray);
        // Specify the layout to use when the list of choices appears
        celestialBodyAdapter.setDropDownViewResource(R.layout.spinner_item);
        // Apply the adapter to the spinner
        spObservedBody = (Spinner) findViewById(R.id.spinnerCelestialBody);
        spObservedBody.setAdapter(celestialBodyAdapter);
        spObservedBody.setOnItemSelectedListener(selectObservedBodySpinnerListener);

        mObservedBody = settings.getString("preferCelestialBody", "SUN");
        int index;
        for (index=0; index<celestialBodyArray.length; index++) {
            if (mObservedBody.toUpperCase().equals(celestialBodyArray[index].toUpperCase()))
                break;
        }
        spObservedBody.setSelection(index);
	}

	
	/**
	 * Selection changes need no handling here, because GetObservedBody reads the spinner when a
	 * sight is captured.
	 */
	private AdapterView.OnItemSelectedListener selectObservedBodySpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
	};

	/**
	 * In integrated-sextant mode the fields show the current GMT. Otherwise they show the time of
	 * the last saved sight, and each part falls back to the current one when it was never saved.
	 */
	void setGmtDisplay() {
        Date localTime = TimeUtil.getGMT();
        String curYearString = new SimpleDateFormat("yyyy").format(localTime);
        String curMonthString = new SimpleDateFormat("MM").format(localTime);
        String curDayString = new SimpleDateFormat("d").format(localTime);
        String curHourString = new SimpleDateFormat("HH").format(localTime);
        String curMinuteString = new SimpleDateFormat("mm").format(localTime);
        String curSecondString = new SimpleDateFormat("ss").format(localTime);

        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        if (settings.getBoolean("enableIntegratedSextant", true) == false) {
            int curYear = Integer.parseInt(curYearString);
            int curMonth = Integer.parseInt(curMonthString);
            int curDay = Integer.parseInt(curDayString);
            int curHour = Integer.parseInt(curHourString);
            int curMinute = Integer.parseInt(curMinuteString);
            int curSecond = Integer.parseInt(curSecondString);

            int gmtYear = settings.getInt("GmtYear", curYear);
            int gmtMonth = settings.getInt("GmtMonth", curMonth);
            int gmtDay = settings.getInt("GmtDay", curDay);
            int gmtHour = settings.getInt("GmtHour", curHour);
            int gmtMinute = settings.getInt("GmtMinute", curMinute);
            int gmtSecond = settings.getInt("GmtSecond", curSecond);
            
            // Stored ints are shown without padding, so minute 5 shows as 5, where the formatted
            // current time would give 05.
            curYearString = Integer.toString(gmtYear);
            curMonthString = Integer.toString(gmtMonth);
            curDayString = Integer.toString(gmtDay);
            curHourString = Integer.toString(gmtHour);
            curMinuteString = Integer.toString(gmtMinute);
            curSecondString = Integer.toString(gmtSecond);
        }
        
        EditText yearEditText = (EditText) findViewById(R.id.editTextGmtYear);
        yearEditText.setText(curYearString);

        Spinner monthSpinner = (Spinner) findViewById(R.id.SpinnerMonth);
        String[] monthArray = getResources().getStringArray(R.array.month_entries);
        ArrayAdapter<CharSequence> monthAdapter = new ArrayAdapter(this, R.layout.spinner_layout, monthArray);
        monthAdapter.setDropDownViewResource(R.layout.spinner_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(Integer.parseInt(curMonthString) - 1);

        EditText dayEditText = (EditText) findViewById(R.id.editTextGmtDay);
        dayEditText.setText(curDayString);

        EditText hourEditText = (EditText) findViewById(R.id.editTextGmtHour);
        hourEditText.setText(curHourString);

        EditText minuteEditText = (EditText) findViewById(R.id.editTextGmtMinute);
        minuteEditText.setText(curMinuteString);

        EditText secondEditText = (EditText) findViewById(R.id.editTextGmtSecond);
        secondEditText.setText(curSecondString);
	}

	/**
	 * Restores the last saved sextant degree and minute strings; the defaults are 0 and 0.0.
	 */
	void setObservedAltitudeDisplay() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        EditText sextantAltitudeDegreeEditText = (EditText) findViewById(R.id.editTextSextantAltitudeDegree);
        sextantAltitudeDegreeEditText.setText(settings.getString("SextantDegree", "0"));
        EditText sextantAltitudeMinuteEditText = (EditText) findViewById(R.id.editTextSextantAltitudeMinute);
        sextantAltitudeMinuteEditText.setText(settings.getString("SextantMinute", "0.0"));
	}

	/**
	 * Restores the index correction field and recomputes mIndexCorrection from the stored value,
	 * the same way CaptureTimeAndAltitude does.
	 */
	void setIndexCorrectionDisplay() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);

        String correctionString = settings.getString("IndexCorrectionSecond", "0.0");
        mIndexCorrectionSecond = Double.parseDouble(correctionString);
        mIndexCorrection = mIndexCorrectionSecond / 60.0;
        EditText indexCorrectionEditText = (EditText) findViewById(R.id.editTextIndexCorrectionSecond);
        indexCorrectionEditText.setText(mIndexCorrectionSecond + "");
	}

	/**
	 * Same pattern as the body spinner: the saved limb is matched case-insensitively, with NO_LIMB
	 * as the default.
	 */
	void setObservedLimbDisplay() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] observedLimbArray = getResources().getStringArray(R.array.observed_limb_entries);
        ArrayAdapter<CharSequence> observedLimbAdapter = new ArrayAdapter(this, R.layout.spinner_layout, observedLimbArray);
        // Specify the layout to use when the list of choices appears
        observedLimbAdapter.setDropDownViewResource(R.layout.spinner_item);
        spObservedLimb = (Spinner) findViewById(R.id.SpinnerObservedLimb);
        spObservedLimb.setAdapter(observedLimbAdapter);
        spObservedLimb.setOnItemSelectedListener(selectObservedLimbSpinnerListener);

        mObservedLimb = settings.getString("preferCelestialLimb", "NO_LIMB");
        int index;
        for (index=0; index<observedLimbArray.length; index++) {
            if (mObservedLimb.toUpperCase().equals(observedLimbArray[index].toUpperCase()))
                break;
        }
        spObservedLimb.setSelection(index);
	}

	
	/**
	 * Empty like the body listener; GetObservedLimb reads the spinner directly.
	 */
	private AdapterView.OnItemSelectedListener selectObservedLimbSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
	};

	/**
	 * Restores the eye height, which defaults to 2.00 when never saved; a stored non-number is
	 * reset to 0.00 both in preferences and on screen.
	 */
	void setEyeLevelDisplay() {
        String eyeLevelStr;
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);

        eyeLevelStr = settings.getString("EyeLevel", "2.00");
        try {
        	mEyeLevel = Double.parseDouble(eyeLevelStr);
		} catch (Exception e) {
			Log.e(TAG, "setEyeLevelDisplay(): EyeLevelStr is not a number: "
					 + eyeLevelStr + ". Exception: " + e.toString());
			settings.edit().putString("EyeLevel", "0.00").commit();
			mEyeLevel = 0.0;
		}
        EditText eyeLevelEditText = (EditText) findViewById(R.id.editTextEyeHeight);
        eyeLevelEditText.setText(mEyeLevel+"");
        
        // The final position is 0 for meters and 1 for feet: the flag first maps to 1 or 0, and
        // the XOR below flips it, so true gives 1 and then 0.
        boolean meterInputPreferred = settings.getBoolean("MeterPreferred", true);
        int spinnerPosition = 1;
        if (meterInputPreferred)
            spinnerPosition = 1;
        else
            spinnerPosition = 0;
        
        Spinner spMeterOrFeet = (Spinner) findViewById(R.id.SpinnerMeterOrFeet);

        // Create an ArrayAdapter using the string array and a default spinner layout
        String[] meterOrFeetArray = getResources().getStringArray(R.array.meter_feet_entries);
        ArrayAdapter<CharSequence> meterOrFeetAdapter = new ArrayAdapter(this, R.layout.spinner_layout, meterOrFeetArray);
        // Specify the layout to use when the list of choices appears
        meterOrFeetAdapter.setDropDownViewResource(R.layout.spinner_item);
        // Apply the adapter to the spinner
        spMeterOrFeet.setAdapter(meterOrFeetAdapter);
        // Toggle the value that will be set
        spinnerPosition = spinnerPosition ^ 1;
        spMeterOrFeet.setSelection(spinnerPosition);
	}

	/**
	 * Count of sights saved for the working group and trip; it relies on mGroupName and mTripName
	 * being set.
	 */
	void setSaveLOPDisplay() { 
    	int recCount = mDbHelper.GetObservedRecordCount(mGroupName, mTripName);
    	numberLopSavedView = (TextView) findViewById(R.id.TextViewNumberLopSaved);
    	numberLopSavedView.setText(recCount + "");
    }
    
    /**
     * When the activity is brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT on API 19 or later,
     * and it is not the root of its task, the whole task is moved to the front.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (Build.VERSION.SDK_INT >= 19 && !isTaskRoot()) {
            	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            	am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }
    }

	/**
	 * Configuration changes are only passed to the superclass.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	/**
	 * Computes the answer once and caches it. Up to API 15 an orientation sensor must exist;
	 * later, both an accelerometer and a magnetometer are needed. Without a context the answer is
	 * cached as false and never computed again.
	 */
	public static boolean isSensorSupported() {
		if (sensorSupported == null) {
	        if (MainActivity.mContext != null) {
	            sensorManager = (SensorManager) MainActivity.mContext.getSystemService(Context.SENSOR_SERVICE);
	            if (Build.VERSION.SDK_INT <= 15) {
	                // Use the deprecated Orientation sensor:
	            	sensorSupported = new Boolean(sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null);
	            } else {
	                Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	                Sensor sensorMagField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

	                sensorSupported = new Boolean(sensorAccelerometer != null && sensorMagField != null);
	            }
	        } else {
	        	sensorSupported = Boolean.FALSE;
	        }
		}
		return sensorSupported.booleanValue();
	}

	/**
	 * Registers the one static listener. From API 16 it goes to both sensors at UI rate, and
	 * sensorRunning records only the magnetometer registration. Up to API 15 it uses the first
	 * orientation sensor, and sensorRunning is left unchanged when there is none.
	 */
	public static void startListening() {
		sensorManager = (SensorManager) MainActivity.mContext.getSystemService(Context.SENSOR_SERVICE);
		if (android.os.Build.VERSION.SDK_INT <= 15) {
			// This is deprecated, but replaced after Android v15
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
            if (sensors.size() > 0) {
            	orientation = sensors.get(0);
            	sensorRunning = sensorManager.registerListener(sensorEventListener, orientation, SensorManager.SENSOR_DELAY_NORMAL);
            }
		}
		else {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);            
            sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorRunning = sensorManager.registerListener(sensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public static boolean isSensorListening() {
    	return sensorRunning;
	}
	
	/**
	 * Clears the flag first. unregisterListener with only the listener removes it from every
	 * sensor it was registered for.
	 */
	public static void stopListening() {
		sensorRunning = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "MainActivity, stopListening exception: " + e.toString());
		}
	}
	
	/**
	 * Rounds each sample to one decimal and keeps a running mean of the last 100 samples in the
	 * ring buffer data. total drops the value about to be overwritten and adds the new one, while
	 * n counts up to 100 so early means divide by the samples seen so far. Example: 12.34 is
	 * stored as 12.3, and after 12.3 and 12.5 the mean is 24.8 / 2 = 12.4.
	 */
	public static float GetMovingAverageAngle(float angleInput) {
	  // Get new sample
	  float newSample = Math.round(angleInput * 10) / (float)10.0;
	  // Subtract the last reading:
	  total = total - data[p];
	  // Add the newest reading to the total:
	  data[p] = newSample;
	  total = total + newSample;
	  // Advance to the next position in the array:  
	  p = p + 1;                    
	  // If we're at the end of the array...
	  if (p >= data.length)
	    // ...wrap around to the beginning:
	    p = 0;                           
	  // Calculate the average:
	  if (n < data.length) {
		  n++;                          
	  }
	  average = total / n;
	  return average;
	}    

    /**
     * State of the moving average: data holds the samples, p is the next slot to overwrite, n is
     * the number of filled slots, and total is their sum.
     */
    private static final int AVERAGE_DATA_SIZE = 100;
    static float[] data = new float[AVERAGE_DATA_SIZE];
    static float   totalSin = 0.0f;
    static float   totalCos = 0.0f;
    static float   total = 0.0f;
    static float   average = 0.0f;
    static int     p = 0;
    static int     n = 0; 
	  
	/**
	 * Keeps the latest accelerometer and magnetometer arrays. Once both exist, it recomputes the
	 * angles from the rotation matrix on every event from either sensor. The orientation-sensor
	 * path sets pitch directly from the event.
	 */
	private static SensorEventListener sensorEventListener = new SensorEventListener() {

	    private float azimuth;
	    private float pitch;  // defined as rotation around X-axis
	    private float roll;   // defined as rotation around Y-axis
	    float[] mGravity;
	    float[] mGeomagnetic;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Log.d(TAG, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
			// Stored only; the altitude computation does not read it.
			sensor_orientation_accuracy = accuracy;
		}
		
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
	            case Sensor.TYPE_ACCELEROMETER:
					mGravity = event.values;
	            	break;
	            case Sensor.TYPE_MAGNETIC_FIELD:
	            	mGeomagnetic = event.values;
	            	break;
	            case Sensor.TYPE_ORIENTATION: {
	            	azimuth = event.values[0];
	            	pitch   = event.values[1];
	            	roll    = event.values[2];
	                break;
	            }
	            default:
	            	break;
			}
			if (mGravity != null && mGeomagnetic != null) {
				// getRotationMatrix returns false when the two readings cannot give a matrix; the
				// angles from the previous event are then kept.
				float[] R = new float[9];
				float[] I = new float[9];
				boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
				if (success) {
				  float[] orientation = new float[3];
				  SensorManager.getOrientation(R, orientation);
//				  Values returned by this method are:
//				  	azimuth/yaw: (zRot[0]) rotation around Z axis (-π to π). 
//				  	        		With this choice of frame,
//				  	        		0 means pointing to magnetic North,
//				  	        		π/2 points East, 
//				  	        		and -π/2 points West.
//          
//				  	pitch: (xRot[1]) rotation around X axis (-π/2 to π/2). 
//				  			This is the angle of tilt when a phone is flat on a table
//				  			and you tip the top edge up or down.
//          
//				  	roll: (yRot[2]) rotation around Y axis (-π to π). 
//				  			The sign of this angle changes when the phone goes past 
//				  			vertical and symmetrically, so using roll to read angles
//				  			from 0 to 360 gets difficult.
				  azimuth = (float) Math.toDegrees(orientation[0]);
				  pitch = (float) Math.toDegrees(orientation[1]);
				  roll = (float)  Math.toDegrees(orientation[2]);

				} 
			}
			// Altitude is the tilt magnitude folded into 0 to 90, so a pitch of -30 gives 30 and
			// one of 120 gives 60.
			float current_angle = Math.abs(pitch);
			if (current_angle > 90)
					current_angle = 180 - current_angle;
			current_sensor_altitude = current_angle;
			current_sensor_altitude = GetMovingAverageAngle(current_sensor_altitude);
			
			// Shown with one decimal, so a mean of 12.44 appears as 12.4.
			DecimalFormat df = new DecimalFormat("##.0");
			sensorAltitudeView.setText(df.format(current_sensor_altitude));
		}
	};
	
    /**
     * Extracts the two ephemeris archives only when the ephemeris folder is missing. Each
     * extraction runs on its own thread, so this method returns before the files are in place.
     */
    void CopyEphemerisToSD() {
        // 1. Make sure ephemeris directory exists
        File eFile = new File(ephemDir);
        if (!eFile.exists()) {
        	// MkDir and unzip all ephemeris files
        	eFile.mkdirs();
        	File subFile1 = new File(ephemDir + "/VSOP87A");
        	subFile1.mkdirs();
        	unzipAssetsFile("VSOP87A.zip",ephemDir);
        	File subFile2 = new File(ephemDir + "/elp82");
        	subFile2.mkdirs();
        	unzipAssetsFile("elp82.zip",ephemDir);
        }
    }

    void CopyEphemFile(String fileNameStr) {
    	
    	// Acts only for navstars.info and returns at once when that file already exists in
    	// ephemDir.
    	if (fileNameStr.equalsIgnoreCase("navstars.info")) {
	        File sdFile;
	        FileOutputStream out;
	       
	        try {
	            sdFile = new File(ephemDir, fileNameStr);
	            if (!sdFile.exists()) {
	                out = new FileOutputStream(sdFile);
	            }
	            else {
	                return;
	            }
	        } catch  (Exception e) {
	        	Log.d(TAG, "CopyEphemFile exception: " + e.toString());
	            return;
	        }
	        
	        InputStream myInput = null;
	        byte[] buffer = new byte[1024];
	        int length = -1;
	        
	        do {
	            try {
	                length = myInput.read(buffer);
	                out.write(buffer, 0, length);
	            } catch  (Exception e) {
	            	Log.d(TAG, "CopyEphemFile exception IO: " + e.toString());
	            }
	        } while (length != -1);
	        
	        try {
	            myInput.close();
	            out.close();
	        } catch  (Exception e) {
	        	Log.d(TAG, "CopyEphemFile exception IO close: " + e.toString());
	        }
    	}
    }
    
    /**
     * Copies one asset into outDir under the same name. A failure is logged, and a partial copy is
     * closed and removed so that the next start copies again.
     */
    private void copyAssetsFile(String fileName,String outDir){
 	   AssetManager am;
 	   am = this.getAssets();
 	   InputStream assetsInput = null;
 	   OutputStream output = null;
 	   try {
 		      assetsInput = am.open(fileName);
 		      output = new FileOutputStream(outDir+ "/" + fileName);
 		      copyFile(assetsInput,output);
 		      assetsInput.close();
 		      output.flush();
 		      output.close();
 	   } catch (Exception e) {
 		   Log.e("tag", e.getMessage());
 		   try {
 			   if (assetsInput != null) assetsInput.close();
 			   if (output != null) output.close();
 		   } catch (IOException ce) {
 		   }
 		   new File(outDir + "/" + fileName).delete();
 	   }
 }
    /**
     * Copies in 1 KB chunks until the end of the stream and closes neither stream. For a
     * ZipInputStream the end is the end of the current entry, which is why UnZip calls it once per
     * entry.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
 	    byte[] buffer = new byte[1024];
 	    int read;
 	    while ((read = in.read(buffer)) != -1) {
 	      out.write(buffer, 0, read);
 	    }
 	}

    /**
     * Starts UnZip on a new thread. The Handler binds to the calling thread's Looper, so the call
     * must come from a thread with one, such as the main thread. It logs only completion (what 1);
     * progress messages (what 0) fall through. Because myHandler is static, a second call replaces
     * it, and both threads then post to the newer handler.
     */
    public void unzipAssetsFile(String source, String destination) {
    	myHandler = new Handler() {
    		public void handleMessage(Message msg) {
    		  switch (msg.what) {
    			case 1:
    			  Log.d(TAG, "Zip extracted successfully: " + source);
    			  break;
    		  }
    		  super.handleMessage(msg);
    		}
    	 };
    	 
		 UnZip d = new UnZip(source, destination);
        new Thread(d).start();
    	
    }
    
    /**
     * Extracts every entry of an asset zip into outputDir, keeping entry names as relative paths.
     */
    public class UnZip implements Runnable {
    	// Zip file name, and destination extraction path
    	String archive;
    	String outputDir;
    	public UnZip(String archive, String outputDir) {
    		this.archive = archive;
    		this.outputDir = outputDir;   			
    	}
    	
       public void log(String string) {
			Log.v("unzip", string);
		}
    
       /**
        * Any file already at an entry's path is deleted before it is written. An exception stops
        * the loop, but the completion message is sent in either case.
        */
       public void run() {
			try {
				AssetManager assetManager = getAssets();
				InputStream fileStream = assetManager.open(archive);
				ZipInputStream zipStream = new ZipInputStream(
				fileStream);
				ZipEntry ze = null;
				while ((ze = zipStream.getNextEntry()) != null) {
					sendMessage("Extracting: " + ze.getName() + "...");
					String destinationPath = outputDir + File.separator + ze.getName();
					File destinationForUnzippedFileOrFolder = new File(destinationPath);
					if (destinationForUnzippedFileOrFolder.exists())
						destinationForUnzippedFileOrFolder.delete();
					Log.e("value",String.valueOf(zipStream.available()));

					if (ze.isDirectory() == true)
						destinationForUnzippedFileOrFolder.mkdirs();
					else {
						FileOutputStream out = new FileOutputStream(destinationPath);
						copyFile(zipStream, out);
						out.close();
					}
					zipStream.closeEntry();
				}
				zipStream.close();
			} catch (Exception e) {
				Log.e(TAG,"Error while extracting file " + archive);
			};
			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
       }
       
    	/**
    	 * Puts the progress text in the data bundle and leaves what at 0.
    	 */
    	private void sendMessage(String str) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("data", str);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
    };

    /**
     * Result code 999 from an activity started from here also closes this one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, result code: " + resultCode);  
        if (resultCode == 999)
            finish();
    }

    /**
     * File and preference setup: the ephemeris files, the osmdroid folder with the world map zip
     * copied from assets when absent, the sensor manager, the input layout, and the working trip
     * and group names that MainActivityDisplay needs.
     */
    void MainActivityInit() {
        CopyEphemerisToSD();

        // Init OSMdroid
        File osmProjectDir = new File(osmdroidDir);
        if (!osmProjectDir.exists()) {
        	osmProjectDir.mkdirs();
        }
 
        // Check for World Map Z3 zip file:
        File osmWorldDir = new File(osmdroidDir + "/WorldMapZ3.zip");
        if (!osmWorldDir.exists()) {
            this.copyAssetsFile("WorldMapZ3.zip",osmdroidDir);
        }
        
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        TurnOnSextantInputOptions();
        // These keys are read directly, with the default names as fallbacks.
        mTripName = settings.getString("preferTripToWork", "defaultTrip");
        mGroupName = settings.getString("preferGroupToWork", "defaultGroup");
    }
    
    /**
     * Screen size is stored in the static fields for use elsewhere.
     */
    void getScreenSize() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
    	Log.d(TAG, "Detected screen width: " + mScreenWidth);
    	Log.d(TAG, "Detected screen height: " + mScreenHeight);
    }
    
    /**
     * Fills every form field from preferences, then wires the buttons to onClick.
     * setSaveLOPDisplay relies on mTripName and mGroupName, which MainActivityInit sets first.
     */
    void MainActivityDisplay() {
    	getScreenSize();

        InitAssumedPosition();
        setObservedBodyDisplay();
        setGmtDisplay();
        setObservedAltitudeDisplay();
        setIndexCorrectionDisplay();
        setObservedLimbDisplay();
        setEyeLevelDisplay();
        setSaveLOPDisplay();

        Button prefsButton = (Button) findViewById(R.id.prefsButton);
        prefsButton.setOnClickListener(this);

        Button recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);
        
        Button locationButton = (Button) findViewById(R.id.locationButton);
        locationButton.setOnClickListener(this);

        Button starmapButton = (Button) findViewById(R.id.starmapButton);
        starmapButton.setOnClickListener(this);

        Button gmtNowButton = (Button) findViewById(R.id.GmtNowButton);
        gmtNowButton.setOnClickListener(this);

    }
    
    /**
     * Both coordinates are stored as decimal strings; 45.5 is stored as "45.5".
     */
    public static void StoreMostLikelyLocation(double latitude, double longitude) {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);

        settings.edit().putString("MostLikelyLatitude", latitude+"").commit();
        settings.edit().putString("MostLikelyLongitude", longitude+"").commit();
    }

    /**
     * The default string 91.0 means no latitude was stored, and it maps to RIDICULOUS_LOCATION. A
     * stored latitude of exactly 91.0 would give the same result.
     */
    public static double GetPrefMostLikelyLatitude() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        String mostLikelyLatitudeStr = settings.getString("MostLikelyLatitude", "91.0");
        double mostLikelyLatitude;
        if (mostLikelyLatitudeStr.equals("91.0"))
        	mostLikelyLatitude = RIDICULOUS_LOCATION;
        else
        	mostLikelyLatitude = Double.parseDouble(mostLikelyLatitudeStr);
        return mostLikelyLatitude;
    }

    /**
     * Same scheme as the latitude getter, with 361.0 as the unset marker.
     */
    public static double GetPrefMostLikelyLongitude() {
        SharedPreferences settings = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        String mostLikelyLongitudeStr = settings.getString("MostLikelyLongitude", "361.0");
        double mostLikelyLongitude;
        if (mostLikelyLongitudeStr.equals("361.0"))
        	mostLikelyLongitude = RIDICULOUS_LOCATION;
        else
        	mostLikelyLongitude = Double.parseDouble(mostLikelyLongitudeStr);
        return mostLikelyLongitude;
    }
    
	/**
	 * Copies each fix into the static GPS fields; provider changes are only logged.
	 */
	private class MyLocationListener implements LocationListener {
	 
	    @Override
	    public void onLocationChanged(Location loc) {
            MainActivity.mGpsLatitude = loc.getLatitude();
            MainActivity.mGpsLongitude = loc.getLongitude();
            MainActivity.mGpsAltitude = loc.getAltitude();
	    }
	 
	    @Override
	    public void onProviderDisabled(String provider) {
	        Log.d(TAG, "Disabled provider " + provider);
	    }
	 
	    @Override
	    public void onProviderEnabled(String provider) {
	    	Log.d(TAG, "Enabled new provider " + provider);
	    }
	 
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
	}
	
	/**
	 * In one request, asks for whichever of fine location and external-storage write is missing,
	 * after a toast listing what each is for. When both are already granted, nothing is asked.
	 */
	private void checkPermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		String msgToUser = "OSMDroid permissions:";
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (result1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        	msgToUser += "\nLocation to show user location.";
        }
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	msgToUser += "\nStorage access to store map tiles.";
        }

        if (!listPermissionsNeeded.isEmpty()) {
        	LocationResultActivity.MyToast(this, msgToUser, Toast.LENGTH_LONG);
            String[] permissions = new String[listPermissionsNeeded.size()];
            permissions = listPermissionsNeeded.toArray(permissions);
            requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[],
	                                       int[] grantResults) {
	    switch (requestCode) {
	    case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
	        // Each permission starts out as granted, so one that was not part of this request
	        // counts as granted. For example, if only storage was asked for and denied,
	        // fineLocation is true and writeStorage false, which gives the storage toast.
	        Map<String, Integer> perms = new HashMap<String, Integer>();
	        // Initial
	        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
	        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
	        // Fill with results
	        for (int i = 0; i < permissions.length; i++)
	            perms.put(permissions[i], grantResults[i]);
	        // Check for ACCESS_FINE_LOCATION
	        Boolean fineLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	        Boolean writeStorage = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	        if (fineLocation && writeStorage) {
	            // All Permissions Granted
	        	LocationResultActivity.MyToast(MainActivity.this,  "All permissions granted",  Toast.LENGTH_SHORT);
	        } 
	        else if (fineLocation) {
	        	LocationResultActivity.MyToast(this, "Storage permission is required to store map tiles to reduce data usage and for offline usage.", Toast.LENGTH_LONG);
	        } 
	        else if (writeStorage) {
	        	LocationResultActivity.MyToast(this, "Location permission is required to show the user's local time zone.", Toast.LENGTH_LONG);
	        } else {
	            // Permission Denied
	        	LocationResultActivity.MyToast(this, "Storage permission is required to store map tiles to reduce data usage and for offline usage.\nLocation permission is required to show the user's local time zone.", Toast.LENGTH_SHORT);
	        }
	    }
	    break;
	    default:
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
}
