/*
 * Builds the settings screen on a named SharedPreferences file and gives the rest of the app
 * static accessors to that same file, all of which reach it through MainActivity.mContext.
 * onCreate binds the screen to PREF_NAME, registers for change events and fills the trip and group
 * lists from the database helper borrowed from MainActivity; without an open database the screen
 * closes at once. Choosing a different trip rebuilds the group list and resets the working group
 * to that trip's first group. The static getters turn stored strings into numbers: a GMT offset,
 * with -999 meaning auto-detect, and latitudes and longitudes from degree, minute and hemisphere
 * keys.
 */
package com.cyletro.starstruck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import user.util.GeomUtil;

public class PrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String TAG = "StarStruck";

	/**
	 * Set in onCreate and used as the parent of the confirm dialog; onDestroy clears it only while
	 * it still points at the instance being destroyed, so a newer instance keeps its value.
	 */
	static Context mContext;
	/**
	 * Not owned here: copied from MainActivity in onCreate and onResume and never closed by this
	 * class.
	 */
	private static DBHelper mDbHelper = null;

	/**
	 * Cached so onSharedPreferenceChanged can tell a real trip change from re-picking the same
	 * trip.
	 */
	String mTripName;
	String mGroupName;

	/**
	 * upgradePreferences compares this against the stored "version" int.
	 */
	static final int VERSION = 2;
	static final String PREF_NAME = "myStarStruckPrefs";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Log.d(TAG, "PrefsActivity, onCreate ENTER");
		mContext = this;
		// init mDbHelper
		mDbHelper = MainActivity.mDbHelper;

		// close the screen if database is not open
		if ((mDbHelper == null) || (mDbHelper.isOpen() == false)) {
			Log.d(TAG, "warning database is not open, return");
			// Returning before the lists are built keeps the code below from calling a null or
			// closed helper.
			finish();
			return;
		}
		// Must come before addPreferencesFromResource so the widgets read and write PREF_NAME, the
		// file the static getters use, instead of the default preferences file.
		getPreferenceManager().setSharedPreferencesName(PREF_NAME);
		addPreferencesFromResource(R.layout.prefs);

		// watch preference change events
		SharedPreferences settings = getPreferenceScreen().getSharedPreferences();
		settings.registerOnSharedPreferenceChangeListener(this);

		// Read through MainActivity.mContext, but the file is the same PREF_NAME one this screen
		// edits.
		mTripName = getPrefWorkingTripName();
		mGroupName = getPrefWorkingGroupName();

		// setup preference list: trip and group
		setupWorkingTripList();
		setupWorkingGroupList();	
		setupClearAllObservedRecordListener();
		
		Log.d(TAG, "PrefsActivity, onCreate RETURN");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "PrefsActivity, onResume ENTER");
		
		// init mDbHelper
		mDbHelper = MainActivity.mDbHelper;
	
		// close the screen if database is not open
		if ((mDbHelper == null) || (mDbHelper.isOpen() == false)) {
			// Checked again on every resume, so the screen also closes if the database is no
			// longer open when it returns.
			Log.d(TAG, "warning database is not open, return");
			finish();
			return;
		}
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "PrefsActivity, onStop ENTER");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "PrefsActivity, onDestroy ENTER");
		// Goes through the same named file that onCreate registered on.
		getAccountPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (mContext == this)
			mContext = null;
	}
 
	public static SharedPreferences getAccountPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Upgrades preferences when switching between versions of the app.
	 */
	static void upgradePreferences(SharedPreferences pref) {
		int version;
		if (pref == null) {
			return;
		}
		// A missing key counts as version 1, so stored 1 or nothing becomes 2; a stored value at
		// or above VERSION is left as is.
		version = pref.getInt("version", 1);
		if (version < VERSION) {
			Log.d(TAG, "Settings version " + version + " Expected version "+VERSION);
			// Version doesn't exist, or is old. Set the version to the latest.
			pref.edit().putInt("version", VERSION).commit();
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d(TAG, "PrefsActivity, onSharedPreferenceChanged ENTER");
		// Other keys, including the group key, are ignored.
		if (key.equals("preferTripToWork")) {
			// read the user selected trip name
			String tripName = getPrefWorkingTripName();
			if (tripName.equals(mTripName)) {
				return;
			}
			mTripName = tripName; // update trip name
			// The new trip is already committed, so the rebuild reads it and lists that trip's
			// groups.
			setupWorkingGroupList(); // rebuild the group list

			// pick the first group of the newly selected trip
			mGroupName = mDbHelper.getFirstGroupName(tripName);// update group name
			// The write fires this listener again with key preferGroupToWork, which the check
			// above ignores.
			setPrefWorkingGroupName(mGroupName);
		}
	}

	/*
	 * build Trip drop pull down list
	 */
	void setupWorkingTripList() {
		ListPreference tripPref = (ListPreference) findPreference("preferTripToWork");
		if (tripPref == null) {
			return;
		}

		Cursor cursor = mDbHelper.GetTripWithGroupCursor();
		// On null the list keeps whatever entries the layout gave it.
		if (cursor == null) {
			Log.e(TAG, "Error: there is no default trip");
			return;
		}
		
		// add tripName to the drop list
		int count = cursor.getCount();
		String[] entries = new String[count];
		String[] values = new String[count];
		// Display text and stored value are both the trip name, so the preference stores the name
		// itself.
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			TripObject trip = mDbHelper.GetTripObjectAtCursor(cursor);
			entries[i] = trip.Name;
			values[i] = trip.Name;
		}

		// reset to drop down list
		String tripName = getPrefWorkingTripName();
		tripPref.setEntries(entries);
		tripPref.setEntryValues(values);
		// The currently stored name is passed as the list's default value.
		tripPref.setDefaultValue(tripName);
		
		cursor.close();
	}

	/*
	 * build Group drop pull down list
	 */
	void setupWorkingGroupList() {
		ListPreference groupPref = (ListPreference) findPreference("preferGroupToWork");
		if (groupPref == null) {
			return;
		}

		String tripName = getPrefWorkingTripName();
		// Groups are listed only for the stored working trip.
		Cursor c = mDbHelper.GetGroupObservedRecordCursor(tripName);
		if (c == null) {
			Log.e(TAG, "Error: there is no default group");
			return;
		}

		// add GroupName to the drop list
		int count = c.getCount();
		String[] entries = new String[count];
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			c.moveToPosition(i);
			GroupObservedRecordObject groupObservedRecordObject = mDbHelper.GetGroupObservedRecordObjectAtCursor(c);
			entries[i] = groupObservedRecordObject.GroupName;
			values[i] = groupObservedRecordObject.GroupName;
		}

		// reset to drop down list
		String groupName = getPrefWorkingGroupName();
		groupPref.setEntries(entries);
		groupPref.setEntryValues(values);
		groupPref.setDefaultValue(groupName);
		
		c.close();
	}

	void setupClearAllObservedRecordListener() {
		Preference clearPref = findPreference("enableClearSavedLop");
		
		clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
			    // mContext is this activity, set in onCreate; the dialog needs an activity context
			    // to show.
			    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    builder.setTitle("--- Confirm ---");
			    builder.setMessage("Are you sure you want to clear all saved star sightings?");
			    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
						// Deletes every saved record as soon as YES is tapped; nothing asks again.
						mDbHelper.DeleteAllObservedRecord();
						LocationResultActivity.MyToast(getBaseContext(), "Clear all saved star sightings", Toast.LENGTH_SHORT);
			        }
			    });
			    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {			  	    	
			        }
			    });
			    builder.show();  
				// True tells the framework the click has been handled.
				return true;
			}
		});
	}
	public static String getPrefWorkingTripName() {
		// All static getters and setters need MainActivity.mContext set; with nothing stored this
		// returns "defaultTrip".
		return getAccountPreferences(MainActivity.mContext).getString("preferTripToWork", "defaultTrip");
	}
	public static void setPrefWorkingTripName(String tripName) {
		// commit writes synchronously, so a following getter sees the new value.
		getAccountPreferences(MainActivity.mContext).edit()
				.putString("preferTripToWork", tripName).commit();
	}

	public static String getPrefWorkingGroupName() {
		return getAccountPreferences(MainActivity.mContext).getString("preferGroupToWork", "defaultGroup");
	}
	public static void setPrefWorkingGroupName(String groupName) {
		getAccountPreferences(MainActivity.mContext).edit()
				.putString("preferGroupToWork", groupName).commit();
	}

	/**
	 * Resets both working names to the same defaults the getters fall back to.
	 */
	public static void setPrefDefaultTripAndGroup() {
		// set to default trip and group
		PrefsActivity.setPrefWorkingTripName("defaultTrip");
		PrefsActivity.setPrefWorkingGroupName("defaultGroup");	
	}
	
	public static boolean GetStarmapCcwAzimuthPreference () {
		return getAccountPreferences(MainActivity.mContext).getBoolean("enableStarmapCcwAzimuth", true);
	}

    /**
     * Returns the offset in hours, or -999 for auto-detect. Example: "+5.5" is cleaned to "5.5",
     * saved back and returned as 5.5; "30" is out of range and "abc" fails to parse, so both reset
     * the setting to AutoDetect and return -999.
     */
    public static double GetLocalGmtOffsetPreference () {
    	SharedPreferences settings = getAccountPreferences(MainActivity.mContext);
        String str = settings.getString("localGmtOffset", "AutoDetect");
        if(str.equals("AutoDetect")) {
        	return -999;
        }
        str = CleanOffsetStr (str);
        // The cleaned text is saved back, so the stored value shows the normalized form.
        settings.edit().putString("localGmtOffset", str).commit();
        
        double offsetVal = 0;
        try {
        	offsetVal = Double.parseDouble(str);
        } catch(Exception e) {
        	offsetVal = -999;
        	Log.e(TAG, "Error: parseDouble, offset:"+str+", exception: "+e.toString());
        	settings.edit().putString("localGmtOffset", "AutoDetect").commit();
        	return offsetVal;
        } 	
        
        // error checking
		if ((offsetVal<-24)||(offsetVal>24)) {
			Log.e(TAG, "Error: gmt offset out of bound, revert to AutoDetect");
        	settings.edit().putString("localGmtOffset", "AutoDetect").commit();
        	offsetVal = -999;
		}
        return offsetVal;        
    }

    /*
	 * clean up the UI string    
     * Remove the plus sign and cut the string at the first newline or return character
     */
	public static String CleanOffsetStr(String offset) {
		// remove the plus (+) sign
		if (offset.startsWith("+")) {
			// Only a plus sign at the very start is removed, before trimming, so " +5" keeps its
			// plus; parseDouble still accepts "+5".
			offset = offset.substring(1,offset.length());
        } 
		
		offset = offset.trim();
		
		offset.replaceAll("\n", "");
		offset.replaceAll("\r", "");
        
        // add a character at a time, breaks at newline or return character
        StringBuffer buf = new StringBuffer();
        char ch;
        // Keeps characters up to the first line break; for example "5\r\n3" becomes "5".
        for (int i=0; i<offset.length(); i++) {
            ch = offset.charAt(i);
            if (ch == '\n' || ch == '\r') {
            	break;
            }
            buf.append(ch);
        }
	    return buf.toString();
	}
    
	public static double GetPrefStarmapLatitude() {
		SharedPreferences settings = getAccountPreferences(MainActivity.mContext);
		boolean isNorth = settings.getBoolean("StarmapLatNorthEnable", true);
		// The degree must be integer text such as "50"; parseInt throws on text like "50.5".
		int dd = Integer.parseInt(settings.getString("StarmapLatDegree", "50"));
		double mm = Double.parseDouble(settings.getString("StarmapLatMinute", "00.00"));
		// Degrees and minutes are converted to text again for GeomUtil.sexToDec; the hemisphere
		// sign is applied after that conversion, and the south case is negative.
		double lat = GeomUtil.sexToDec(String.valueOf(dd), String.valueOf(mm));
		if (!isNorth) {
			lat *= -1.0;
		}
		return lat;
	}
	
	public static double GetPrefStarmapLongitude() {
		SharedPreferences settings = getAccountPreferences(MainActivity.mContext);
		// With nothing stored the longitude counts as west, so the result is negative.
		boolean isEast = settings.getBoolean("StarmapLongEastEnable", false);
		int dd = Integer.parseInt(settings.getString("StarmapLongDegree", "50"));
		double mm = Double.parseDouble(settings.getString("StarmapLongMinute", "00.00"));
		double lon = GeomUtil.sexToDec(String.valueOf(dd), String.valueOf(mm));
		if (!isEast) {
			lon *= -1.0;
		}
		return lon;
	}
	
	public static double GetPrefAssumedLatitude() {
		SharedPreferences settings = getAccountPreferences(MainActivity.mContext);
		boolean isNorth = settings.getBoolean("APLatNorthEnable", true);
		// Same degree, minute and hemisphere scheme as the star map position, read from the AP
		// keys.
		int dd = Integer.parseInt(settings.getString("APLatDegree", "50"));
		double mm = Double.parseDouble(settings.getString("APLatMinute", "00.00"));
		double lat = GeomUtil.sexToDec(String.valueOf(dd), String.valueOf(mm));
		if (!isNorth) {
			lat *= -1.0;
		}
		return lat;
	}
	
	public static double GetPrefAssumedLongitude() {
		SharedPreferences settings = getAccountPreferences(MainActivity.mContext);
		boolean isEast = settings.getBoolean("APLongEastEnable", false);
		int dd = Integer.parseInt(settings.getString("APLongDegree", "50"));
		double mm = Double.parseDouble(settings.getString("APLongMinute", "00.00"));
		double lon = GeomUtil.sexToDec(String.valueOf(dd), String.valueOf(mm));
		if (!isEast) {
			lon *= -1.0;
		}
		return lon;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}
}
