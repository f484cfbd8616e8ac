/*
 * Computes the magnetic declination at either the current likely position or a manually entered
 * one, then shows both the position and the result. onCreate closes the screen unless
 * MainActivity's database helper is open. It then lets setupDisplay restore the location mode and
 * manual coordinates from shared preferences and run one calculation. Each press of the calculate
 * button repeats the calculation: it saves the chosen mode, reads the position and passes it to
 * Android's GeomagneticField. Manual coordinates are written back only after they pass the parse
 * and range checks, so values this screen stores always parse on the next restore.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import user.util.GeomUtil;

public class GyroErrorActivity extends Activity implements android.view.View.OnClickListener
{
    private static final String TAG = "StarStruck";

            DecimalFormat df      = new DecimalFormat("##0.000");
    /**
     * Taken from MainActivity and checked on create and on resume; the screen needs an open helper
     * to stay up.
     */
    private static DBHelper mDbHelper;

    static TableLayout mTableLayout;
    /**
     * Set in onCreate and used by the manual readers to reach preferences; onDestroy clears it
     * only if it still points at this instance, so a newer instance keeps its own value.
     */
    public static Context mContext          ;

    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "GyroErrorActivity, onCreate ENTER");

        // Must be set before setupDisplay, whose manual readers save through mContext.
        GyroErrorActivity.mContext = GyroErrorActivity.this;
        mDbHelper = MainActivity.mDbHelper;
        // Finishing and returning here skips setContentView, so no view lookups run without the
        // database.
        if (mDbHelper == null || !mDbHelper.isOpen())
        {
            Log.d(TAG, "warning database is not open, return");
            this.finish();
            return;
        }

        // The layout must be in place before any findViewById below, or the lookups return null.
        setContentView(R.layout.gyro_error);
        Button updateButton = null;

        // Button initialization
        updateButton = (Button) this.findViewById(R.id.gyro_errorCalculateButton);
        updateButton.setOnClickListener(this);

        // Fills the fields from preferences and then calculates once, so a result shows without a
        // button press.
        setupDisplay();

        Log.d(TAG, "GyroErrorActivity, onCreate RETURN");
    }

    void setGyroErrorLocationDialogDisplay ()
    {
        SharedPreferences sharedPref = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        // The default true selects current location on first use.
        boolean enableCurrentLocation = sharedPref.getBoolean("enableGyroErrorCurrentLocation", true);

        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.RadioLocationGroup);
        if (enableCurrentLocation)
            radioGroup.check(R.id.radioCurrentLocation);
        else
            radioGroup.check(R.id.radioManualLocation);

        boolean enableLatitudeNorth = sharedPref.getBoolean("GyroErrorLatNorthEnable", true);
        String  latitudeDegreeString= sharedPref.getString ("GyroErrorLatDegree", "50");
        // The stored degree and minute strings are parsed without a catch; with the defaults "50"
        // and "00.00" the latitude is 50.0.
        int    latitudeDegree      = Integer.parseInt(latitudeDegreeString);
        String latitudeMinuteString= sharedPref.getString ("GyroErrorLatMinute", "00.00");
        double latitudeMinute      = Double.parseDouble(latitudeMinuteString);
        double latitude            = GeomUtil.sexToDec(latitudeDegree + "", latitudeMinute + "");
        // Defaults differ by axis: north defaults to true and east to false, so the default
        // position is +50 latitude and -50 longitude.
        if ( !enableLatitudeNorth) latitude *= -1.0d;

        boolean enableLongitudeEast = sharedPref.getBoolean("GyroErrorLongEastEnable", false);
        String longitudeDegreeString= sharedPref.getString ("GyroErrorLongDegree", "50");
        int    longitudeDegree      = Integer.parseInt(longitudeDegreeString);
        String longitudeMinuteString= sharedPref.getString ("GyroErrorLongMinute", "00.00");
        double longitudeMinute      = Double.parseDouble(longitudeMinuteString);
        double longitude            = GeomUtil.sexToDec(longitudeDegree + "", longitudeMinute + "");
        if ( !enableLongitudeEast) longitude *= -1.0d;

        double decDeg = 0, decMin = 0;
        // Splits the signed decimal back into degrees and minutes: -50.5 truncates to -50, the
        // minutes are (-50.5 + 50) * 60 = -30, and abs gives 50 and 30.
        decDeg = (int) latitude;
        decMin = (latitude - decDeg) * 60.0d;
        decDeg = Math.abs(decDeg);
        decMin = Math.abs(decMin);

        EditText latDegree = (EditText) this.findViewById(R.id.editTextLatDegree);
        latDegree.setText((int) decDeg + "");

        EditText latMinute = (EditText) this.findViewById(R.id.editTextLatMinute);
        latMinute.setText(decMin + "");

        Spinner latSign = (Spinner) this.findViewById(R.id.SpinnerNorthSouth);
        String[] latSignValue = getResources().getStringArray(R.array.north_south_entries);
        ArrayAdapter<String> latSignAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, latSignValue);
        latSignAdapter.setDropDownViewResource(R.layout.spinner_item);
        latSign.setAdapter(latSignAdapter);
        // Index 0 for a positive value, index 1 for zero or negative; the readers later treat the
        // selected text "N" as north.
        latSign.setSelection(latitude > 0.0 ? 0 : 1);

        // Same split as for latitude; the sign is shown only through the spinner.
        decDeg = (int) longitude;
        decMin = (longitude - decDeg) * 60.0d;
        decDeg = Math.abs(decDeg);
        decMin = Math.abs(decMin);

        EditText longDegree = (EditText) this.findViewById(R.id.editTextLongDegree);
        longDegree.setText((int) decDeg + "");

        EditText longMinute = (EditText) this.findViewById(R.id.editTextLongMinute);
        longMinute.setText(decMin + "");

        Spinner longSign = (Spinner) this.findViewById(R.id.SpinnerEastWest);
        String[] longSignValue = getResources().getStringArray(R.array.east_west_entries);
        ArrayAdapter<String> longSignAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, longSignValue);
        longSignAdapter.setDropDownViewResource(R.layout.spinner_item);
        longSign.setAdapter(longSignAdapter);
        // Zero or negative longitude selects index 1; the reader treats only "E" as east.
        longSign.setSelection(longitude > 0.0 ? 0 : 1);
    }

    void setupDisplay()
    {
        setGyroErrorLocationDialogDisplay();
        ProcessGyroErrorCalculateButton();
        return;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "GyroErrorActivity, onResume ENTER");

        // Checked again on resume because the helper is shared through MainActivity and may be
        // closed while this screen is in the background.
        mDbHelper = MainActivity.mDbHelper;
        if (mDbHelper == null || !mDbHelper.isOpen())
        {
            Log.d(TAG, "warning database is not open, return");
            this.finish();
            return;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(TAG, "GyroErrorActivity, onStop ENTER");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "GyroErrorActivity, onDestroy ENTER");
        // Compared with this so that destroying an old instance does not wipe the context of a
        // newer one.
        if (mContext == this) mContext = null;
    }

    @Override
    public void onClick ( View v )
    {
        switch (v.getId())
        {
            // The calculate button is the only view registered with this listener.
            case R.id.gyro_errorCalculateButton:
                ProcessGyroErrorCalculateButton();
                break;

            default:
                break;
        }
    }

    // Reads the manually entered latitude; returns 919191.0 when it is out of range
    double GetManualGyroErrorPositionLatitude ()
    {
        try
        {
            EditText cvDeg = (EditText) this.findViewById(R.id.editTextLatDegree);
            String   deg   = cvDeg.getText().toString();

            EditText cvMin = (EditText) this.findViewById(R.id.editTextLatMinute);
            String   min   = cvMin.getText().toString();

            Spinner spin = (Spinner) this.findViewById(R.id.SpinnerNorthSouth);
            String nStr  = spin.getSelectedItem().toString();
            // Any selection other than exactly "N" counts as south.
            boolean north= nStr.equals("N") ? true : false;

            // Computed before the range check so the check can also reject a combined value beyond
            // 90 degrees.
            double result = GeomUtil.sexToDec(deg, min);
            if ( !north ) result *= -1.0d;

            // Empty or non-numeric text throws here and ends in the catch, which shows the same
            // toast.
            int    ResDeg = Integer.parseInt(deg);
            double ResMin = Double.parseDouble(min);
            // A minute value of exactly 60 passes, but a latitude beyond 90 degrees does not.
            if ( ResDeg < 0 || ResDeg > 90 || ResMin < 0.0 || ResMin > 60.0 || Math.abs(result) > 90.0 )
            {
                LocationResultActivity.MyToast(this.getBaseContext(), "Please check for  latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
                return MainActivity.INPUT_ERROR;
            }

            // Saved only after validation; each setting is a separate edit committed
            // synchronously.
            SharedPreferences sharedPref = PrefsActivity.getAccountPreferences(mContext);
            sharedPref.edit().putBoolean("GyroErrorLatNorthEnable", north).commit();
            sharedPref.edit().putString ("GyroErrorLatDegree",      deg  ).commit();
            sharedPref.edit().putString ("GyroErrorLatMinute",      min  ).commit();

            return result;
        }
        catch (Exception err)
        {
            LocationResultActivity.MyToast(this.getBaseContext(), "Please check for  latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
            return MainActivity.INPUT_ERROR;
        }
    }

    float getGyroError(double latitude, double longitude, float  altitude)
    {
        long timeNow    = System.currentTimeMillis();
        // GeomagneticField takes float degrees, altitude in meters and time in epoch milliseconds;
        // getDeclination returns degrees, positive when magnetic north lies east of true north.
        GeomagneticField gmf = new GeomagneticField((float)latitude, (float)longitude, altitude, timeNow);
        return gmf.getDeclination();
    }

    // Reads the manually entered longitude; returns 919191.0 when it is out of range
    double GetManualGyroErrorPositionLongitude ()
    {
        try
        {
            EditText cvDeg = (EditText) this.findViewById(R.id.editTextLongDegree);
            String   deg   = cvDeg.getText().toString();

            EditText cvMin = (EditText) this.findViewById(R.id.editTextLongMinute);
            String   min   = cvMin.getText().toString();

            Spinner spin = (Spinner) this.findViewById(R.id.SpinnerEastWest);
            String eStr  = spin.getSelectedItem().toString();
            // Any selection other than exactly "E" counts as west.
            boolean east = eStr.equals("E") ? true : false;

            double result = GeomUtil.sexToDec(deg, min);
            if ( !east ) result *= -1.0d;

            int    ResDeg = Integer.parseInt(deg);
            double ResMin = Double.parseDouble(min);
            // Degree and minute are each checked on their own range, degrees 0 to 180 and minutes
            // 0 to 60.
            if ( ResDeg < 0 || ResDeg > 180 || ResMin < 0.0 || ResMin > 60.0 )
            {
                LocationResultActivity.MyToast(this.getBaseContext(), "Please check for  longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
                return MainActivity.INPUT_ERROR;
            }

            // Stored only after the checks pass, so the next restore can parse these strings.
            SharedPreferences sharedPref = PrefsActivity.getAccountPreferences(mContext);
            sharedPref.edit().putBoolean("GyroErrorLongEastEnable", east).commit();
            sharedPref.edit().putString ("GyroErrorLongDegree",     deg ).commit();
            sharedPref.edit().putString ("GyroErrorLongMinute",     min ).commit();

            return result;
        }
        catch (Exception err)
        {
            LocationResultActivity.MyToast(this.getBaseContext(), "Please check for  longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
            return MainActivity.INPUT_ERROR;
        }
    }

    void ProcessGyroErrorCalculateButton ()
    {
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.RadioLocationGroup);
        // The radio choice decides where the position comes from and is saved for the next
        // restore.
        boolean currentLocationActive = radioGroup.getCheckedRadioButtonId() == R.id.radioCurrentLocation ? true : false;

        SharedPreferences pref = PrefsActivity.getAccountPreferences(MainActivity.mContext);
        // Saved before the position is read, so the choice persists even when manual input is then
        // rejected.
        pref.edit().putBoolean("enableGyroErrorCurrentLocation", currentLocationActive).commit();

        double latitude = 0d, longitude = 0d;
        if (currentLocationActive)
        {
            latitude  = StarMapActivity.GetLikelyLatitude ();
            longitude = StarMapActivity.GetLikelyLongitude();
        }
        else
        {
            // On bad input each reader shows its own toast and returns 919191.0; nothing is computed.
            latitude  = GetManualGyroErrorPositionLatitude();
            // Returning right after a bad latitude means the longitude is not read and only one
            // toast appears.
            if (latitude == MainActivity.INPUT_ERROR) return;
            longitude = GetManualGyroErrorPositionLongitude();
            if (longitude == MainActivity.INPUT_ERROR) return;
        }
        // Altitude 0 meters; the declination is computed for the current system time.
        float variation = getGyroError(latitude, longitude, 0f);
        Log.d(TAG, "Magnetic Declination (Variation) = " + variation);
        // The position is shown in sexagesimal form, while the declination is shown as the raw
        // float.
        String latLongText = GeomUtil.decToSex(latitude) + "/" + GeomUtil.decToSex(longitude) + "\n";
        String VariationText = variation + "";

        TextView latLong = (TextView) this.findViewById(R.id.textViewLatitudeLongitude);
        latLong.setText(latLongText);

        TextView GyroError = (TextView) this.findViewById(R.id.textViewGyroError);
        GyroError.setText(VariationText);
    }
}// public class GyroErrorActivity  extends Activity
