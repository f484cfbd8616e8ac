/*
 * Shows local times of sun and moon meridian passage, rise and set for a date and position entered
 * on screen, plus the moon's age and illumination. onCreate fills the date fields with today's
 * local date and the position fields with StarMapActivity's likely position, computes both bodies
 * once and displays them. After that, every button press goes through
 * ProcessMeridianCalculateButton. It re-reads the on-screen fields into year, month and day,
 * parses the position, builds a RiseSetObject for "Sun" and "Moon", computes them and hands each
 * to its display method. The screen fields are the only input state; the previous, next and now
 * buttons just rewrite them before recalculating.
 */
package com.cyletro.starstruck;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import astro.data.Data;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import user.util.GeomUtil;
import user.util.TimeUtil;

/* 
 * Compute and display sun and moon meridian and rise/set time
 */
public class MeridianActivity extends Activity implements OnClickListener
{
	private static final String TAG = "StarStruck";
	
	static TableLayout	mTableLayout;
	private DecimalFormat df = new DecimalFormat ("##0.000");
	/**
	 * Static, so it refers to the most recently created instance of this activity.
	 */
	public static Context mContext;
	
    /**
     * Belongs to MainActivity and is never opened or closed here; onCreate and onResume only check
     * that it is open.
     */
    private static DBHelper mDbHelper;
    
    /**
     * Filled by getDate from the screen fields and read by ProcessMeridianCalculateButton;
     * onCreate declares its own locals with the same names and does not touch these.
     */
    int year, month, day;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.d (TAG, "MeridianActivity, onCreate ENTER");

		mContext = this; 
		
        //
        // copy DB Helper from main activity. Should be open!
        //
        mDbHelper = MainActivity.mDbHelper;
        // Without an open database the activity finishes before setContentView, so none of the
        // view code below runs.
        if ((mDbHelper == null) ||
            (!mDbHelper.isOpen ()))
        {
        	Log.d (TAG, "warning database is not open, return");
            finish ();
            return;
        }
		
		setContentView (R.layout.meridian);
		
		Button calculate_btn = (Button) findViewById (R.id.meridianCalculateButton);
		calculate_btn.setOnClickListener (this);    		
		
		Button prevday_btn = (Button) findViewById (R.id.prevDayButton);
		prevday_btn.setOnClickListener (this);    		
		
		Button now_btn = (Button) findViewById (R.id.nowButton);
		now_btn.setOnClickListener (this);    		
		
		Button nextday_btn = (Button) findViewById (R.id.nextDayButton);
		nextday_btn.setOnClickListener (this);    		
		
		// default to use present time & position
		Date date = TimeUtil.getLocalTime ();
		String Year = new SimpleDateFormat ("yyyy").format(date);
		String Month = new SimpleDateFormat ("MM").format(date);
		String Day = new SimpleDateFormat ("d").format(date);
		
		// Month comes from the "MM" pattern with a leading zero, so "03" parses to 3; day uses
		// "d", which has no leading zero.
		int year = Integer.parseInt (Year);
		int month = Integer.parseInt (Month);
		int day = Integer.parseInt (Day);
		
		// get assumed position
		double lat = StarMapActivity.GetLikelyLatitude ();
		double lon = StarMapActivity.GetLikelyLongitude ();
		
		RiseSetObject sun_rs = new RiseSetObject ("Sun", year, month, day, lat, lon, 2.0); 
		sun_rs.ComputeRiseSetData ();
		
		RiseSetObject moon_rs = new RiseSetObject ("Moon", year, month, day, lat, lon, 2.0); 
		moon_rs.ComputeRiseSetData ();
		
		// display date and position
		this.setDateDisplay (Year, Month, Day);
	    this.SetAssumedPositionDisplay (lat, lon);
		
		
		// Update display
		setSunDisplay (sun_rs);
		setMoonDisplay (moon_rs);
		
		Log.d (TAG, "MeridianActivity, onCreate RETURN");
    }
	@Override
	protected void onResume ()
	{
		super.onResume ();
		
		Log.d (TAG, "MeridianActivity, onResume ENTER");

        //
        // copy DB Helper from main activity. Should be open!
        //
        mDbHelper = MainActivity.mDbHelper;
        // Checked again on every resume, because the helper is held by MainActivity; a null or
        // closed helper finishes this activity.
        if ((mDbHelper == null) ||
            (!mDbHelper.isOpen ()))
        {
        	Log.d (TAG, "warning database is not open, return");
            finish ();
            return;
        }
	}
	@Override
	protected void onStop ()
	{
		super.onStop ();

		Log.d (TAG, "MeridianActivity, onStop ENTER");
	}
	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();
		
		Log.d (TAG, "MeridianActivity, onDestroy ENTER");
	}
	@Override
	public void onClick (View view) 
	{
	    
	   // Ids not listed here fall through and do nothing.
	   switch (view.getId ()) 
	   {
			case R.id.meridianCalculateButton:
				ProcessMeridianCalculateButton ();
				break;
			case R.id.prevDayButton:
				ProcessPrevDayButton ();
				break;
			case R.id.nowButton:
				ProcessNowButton ();
				break;
			case R.id.nextDayButton:
				ProcessNextDayButton ();
				break;
	    }
	
	}
	void ProcessMeridianCalculateButton ()
	{
		// getDate stores the parsed date in the year, month and day fields that the RiseSetObject
		// constructors below read; on failure it has already shown a toast.
		if (! this.getDate ())
		{
			Log.d (TAG, "input error\n");
			return;
		}
		
		// get assumed position
		double lat = this.GetAssumedPositionLatitude ();
		// INPUT_ERROR is the value the parsers return after showing their own toast, and it is
		// compared here by exact equality.
		if (lat == MainActivity.INPUT_ERROR)
		{
			Log.d (TAG, "input error\n");
			return;
		}
		
		double lon = this.GetAssumedPositionLongitude ();
		if (lon == MainActivity.INPUT_ERROR)
		{
			Log.d (TAG, "input error\n");
			return;
		}
		
		RiseSetObject sun_rs = new RiseSetObject ("Sun", year, month, day, lat, lon, 2.0); 
		sun_rs.ComputeRiseSetData ();
		
		RiseSetObject moon_rs = new RiseSetObject ("Moon", year, month, day, lat, lon, 2.0); 
		moon_rs.ComputeRiseSetData ();
		
		// Update display
		setSunDisplay (sun_rs);
		setMoonDisplay (moon_rs);

		
	}
	void ProcessPrevDayButton ()
	{
		// The displayed date is shifted first so that the recalculation reads the new date from
		// the fields.
		setDateDisplayToDayOffset (-1);
		this.ProcessMeridianCalculateButton ();
	}
	void ProcessNowButton ()
	{
		setDateDisplayToNow ();
		this.ProcessMeridianCalculateButton ();
	}
	void ProcessNextDayButton ()
	{
		setDateDisplayToDayOffset (1);
		this.ProcessMeridianCalculateButton ();
	}
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
	    super.onConfigurationChanged (newConfig);
	}

	void setDateDisplay (String Year, String Month, String Day )
	{
		EditText et_date = (EditText) findViewById (R.id.editTextMeridianYear);
		et_date.setText (Year);
		
        Spinner spw = (Spinner) findViewById (R.id.SpinnerMonth);
        String items[] = this.getResources ().getStringArray (R.array.month_entries);
        ArrayAdapter<String> aa;
        aa = new ArrayAdapter <String> (this,R.layout.spinner_layout, items); 
        aa.setDropDownViewResource(R.layout.spinner_item);
        spw.setAdapter (aa);
        // The spinner is 0-based while Month is 1-based, so "03" selects position 2, which getDate
        // turns back into 3.
        spw.setSelection (Integer.parseInt (Month) - 1);

        
        et_date = (EditText) findViewById (R.id.editTextMeridianDay);
		et_date.setText (Day);
	}
	
	void SetAssumedPositionDisplay (double lat, double lon)
	{
        //
        // assumed position
        //
		
		//  spinner        = R.id.SpinnerMeridianNorthSouth
        //  lat degree     = R.id.editTextMeridianLatDegree
        //  lat minute     = R.id.editTextMeridianLatMinute

        int lat_degree = (int) lat; 
        // The cast truncates toward zero, so degree and minute keep the same sign; for example
        // -33.5 gives -33 and -30.0. Both are made positive below and the sign is carried by the
        // spinner instead.
        double lat_minute = (lat - lat_degree) * 60.0;

        lat_degree = Math.abs (lat_degree);
        lat_minute = Math.abs (lat_minute);
        
        EditText et_date = (EditText) findViewById (R.id.editTextMeridianLatDegree);
        et_date.setText ("" + lat_degree);
        
  	    EditText et_date2 = (EditText) findViewById (R.id.editTextMeridianLatMinute);
        et_date2.setText ("" + lat_minute);
        
        Spinner sp = (Spinner) findViewById (R.id.SpinnerMeridianNorthSouth);

        String items_ns[] = this.getResources ().getStringArray (R.array.north_south_entries);
        ArrayAdapter<String> aa;
        aa = new ArrayAdapter <String> (this,R.layout.spinner_layout, items_ns); 
        aa.setDropDownViewResource(R.layout.spinner_item);
        sp.setAdapter (aa);
        int i = 0;      // default = north if lat > 0
        // A latitude of exactly zero selects the second entry, the same as a negative one.
        if (!(lat > 0))
        {
        	i = 1;
        }
        sp.setSelection (i); 
        
        //------------------------------------------------------------------------------
        //  spinner        = R.id.SpinnerMeridianEastWest
        //  lon degree     = R.id.editTextMeridianLongDegree
        //  lon minute     = R.id.editTextMeridianLongMinute

        
                
        int lon_degree = (int) lon; 
        double lon_minute = (lon - lon_degree) * 60.0;

        lon_degree = Math.abs (lon_degree);
        lon_minute = Math.abs (lon_minute);
        
        
        EditText et_long1 = (EditText) findViewById (R.id.editTextMeridianLongDegree);
        et_long1.setText ("" + lon_degree);
        
  	    EditText et_long2 = (EditText) findViewById (R.id.editTextMeridianLongMinute);
        et_long2.setText ("" + lon_minute);
        
        Spinner sp2 = (Spinner) findViewById (R.id.SpinnerMeridianEastWest);
        
        String items_ew[] = this.getResources ().getStringArray(R.array.east_west_entries);
        ArrayAdapter<String> sns;
        sns = new ArrayAdapter <String> (this,R.layout.spinner_layout, items_ew); 
        sns.setDropDownViewResource(R.layout.spinner_item);
        sp2.setAdapter (sns);
        int j=0;
        // As with latitude, zero longitude selects the second entry.
        if (!(lon > 0))
        {
        	j = 1;
        }
        
        sp2.setSelection (j);
        
	}
		
	void setSunDisplay (RiseSetObject s)
	{
		// check flags, and set display

		//
		// sun meridian
		//
		double mer_hour = s.gmtOffset + s.lPass;
		
		String time = Data.formatTimeHHMMSS (mer_hour);
		TextView tw = (TextView) findViewById (R.id.textViewSunMeridianTime);
		tw.setText (time);
		
		//
		// sunrise
		//
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		
		if (s.riseSet.getRiseDate () != null)
		{
			// gmtOffset is in hours; multiplying by 3600000 ms per hour gives the shift in
			// milliseconds, so an offset of -5 moves the time back by 18000000 ms.
			long time2 = s.riseSet.getRiseDate ().getTime () + (long) (s.gmtOffset * 3600000.0);        // local time
			tw = (TextView) findViewById (R.id.textViewSunRiseTime);
			String S = formatter.format (new Date (time2));
			tw.setText (S);
			
		}
		else
		{
			String S = "Always Below Horizon";
			if (! s.riseSet.getBelowHorizonFlag ())         // if no rise, must either be above all day or below all day. This is below flag
			{
				S = "Always Above Horizon";
			}
			tw = (TextView) findViewById (R.id.textViewSunRiseTime);
			tw.setText (S);
		}
		
		//
		// sunset
		//
		if (s.riseSet.getSetDate () != null)
		{
			long time2 = s.riseSet.getSetDate ().getTime () + (long) (s.gmtOffset * 3600000.0);      // local time
			tw = (TextView) findViewById (R.id.textViewSunSetTime);
			tw.setText (formatter.format (new Date (time2)));
		}
		else
		{
			String S = "Always Below Horizon";
			if (! s.riseSet.getBelowHorizonFlag ())         // if no set, must either be above all day or below all day. This is below flag
			{
				S = "Always Above Horizon";
			}
			tw = (TextView) findViewById (R.id.textViewSunSetTime);
			tw.setText (S);
		}
	}

	
	void setMoonDisplay (RiseSetObject s)
	{
		// check flags, and set display

		//
		// moon meridian
		//
		double mer_hour = (s.gmtOffset + s.lPass + 24.0) % 24.0;
		
		String time = Data.formatTimeHHMMSS (mer_hour);
		TextView tw = (TextView) findViewById (R.id.textViewMoonMeridianTime);
		tw.setText (time);
		
		//
		// moon rise
		//
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		
		if (s.riseSet.getRiseDate () != null)
		{
			long time2 = s.riseSet.getRiseDate ().getTime () + (long) (s.gmtOffset * 3600000.0);
			tw = (TextView) findViewById (R.id.textViewMoonRiseTime);
			String S = formatter.format (new Date (time2));
			tw.setText (S);
		}
		else
		{
			String S = "Always Below Horizon";
			if (! s.riseSet.getBelowHorizonFlag ())         // if no rise, must either be above all day or below all day. This is below flag
			{
				S = "Always Above Horizon";
			}
			tw = (TextView) findViewById (R.id.textViewMoonRiseTime);
			tw.setText (S);
		}
		
		//
		// moon set
		//
		if (s.riseSet.getSetDate () != null)
		{
			long time2 = s.riseSet.getSetDate ().getTime () + (long) (s.gmtOffset * 3600000.0);
			tw = (TextView) findViewById (R.id.textViewMoonSetTime);
			tw.setText (formatter.format (new Date (time2)));
		}
		else
		{
			String S = "Always Below Horizon";
			if (! s.riseSet.getBelowHorizonFlag ())         // if no set, must either be above all day or below all day. This is below flag
			{
				S = "Always Above Horizon";
			}
			tw = (TextView) findViewById (R.id.textViewMoonSetTime);
			tw.setText (S);
		}
		
		//
		// moon age
		//
		DecimalFormat df = new DecimalFormat("#.#");
		// This local df gives one decimal place and hides the field of the same name.
		String age_pcnt = df.format (s.moonAge);
		// moonAge is a percent of the synodic month, 29.530589 days, e.g. 50 gives 14.765, shown as "14.8".
		String age_days = df.format (s.moonAge / 100.0 * 29.530589);
		
		tw = (TextView)findViewById (R.id.textViewMoonAgeValue);
		tw.setText (age_pcnt + "% (" + age_days + " days)");
		
		//
		// illumination
		//
		String illum_pcnt = df.format (s.moonIllum);
		tw = (TextView)findViewById (R.id.textViewMoonIllumValue);
		tw.setText (illum_pcnt + "%");
		
		
	}
	double GetAssumedPositionLatitude ()
	{	
		try
		{
	        // parseInt and parseDouble below throw on empty or non-numeric text. The catch turns
	        // any exception into the same toast and INPUT_ERROR.
	        EditText et = (EditText) findViewById (R.id.editTextMeridianLatDegree);
	        String s1 = et.getText ().toString ();
	        
	        et = (EditText) findViewById (R.id.editTextMeridianLatMinute);
	        String s2 = et.getText ().toString ();
	        
	        boolean north = true;
	        Spinner sp = (Spinner) findViewById (R.id.SpinnerMeridianNorthSouth);
	        String s3 = sp.getSelectedItem ().toString ();
	        // Any selected text other than exactly "N" counts as south, so the value is negated.
	        if (!s3.equals ("N"))
	        {
	        	north = false;
	        }
	    
	        // Degree and minute strings are combined by GeomUtil.sexToDec; the range check below
	        // is done on the raw entries, degree 0 to 90 and minute 0 to 60 inclusive.
	        double lat = GeomUtil.sexToDec (s1, s2);
	        if (!north)
	        {
	        	lat *= -1;
	        }
	        
	        int i = Integer.parseInt (s1);
	        double d = Double.parseDouble (s2);
	        if ((i < 0) || (i > 90) || (d < 0) || (d > 60.0))
	        {
	        	LocationResultActivity.MyToast (getBaseContext (), "Please check for latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
	        	return MainActivity.INPUT_ERROR;
	        }
	     
	        
	        return lat;
		}
		catch (Exception e)
		{
        	LocationResultActivity.MyToast (getBaseContext (), "Please check for latitude error, degree(0..90) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		}
	
	}
	double GetAssumedPositionLongitude ()
	{
		try
		{
	        EditText et = (EditText) findViewById (R.id.editTextMeridianLongDegree);
	        String s1 = et.getText ().toString ();
	        
	        et = (EditText) findViewById (R.id.editTextMeridianLongMinute);
	        String s2 = et.getText ().toString ();
	        
	        boolean east = true;
	        Spinner sp = (Spinner) findViewById (R.id.SpinnerMeridianEastWest);
	        String s3 = sp.getSelectedItem ().toString ();
	        // Any selected text other than exactly "E" counts as west, so the value is negated.
	        if (!s3.equals ("E"))
	        {
	        	east = false;
	        }
	    
	        double longitude = GeomUtil.sexToDec (s1, s2);
	        if (!east)
	        {
	        	longitude *= -1;
	        }
	        
	        int i = Integer.parseInt (s1);
	        double d = Double.parseDouble (s2);
	        // Longitude degrees run 0 to 180 inclusive, minutes 0 to 60 inclusive.
	        if ((i < 0) || (i > 180) || (d < 0) || (d > 60.0))
	        {
	        	LocationResultActivity.MyToast (getBaseContext (), "Please check for longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
	        	return MainActivity.INPUT_ERROR;
	        }
	    
	        return longitude;
		}
		catch (Exception e)
		{
        	LocationResultActivity.MyToast (getBaseContext (), "Please check for longitude error, degree(0..180) minute(0..60)", Toast.LENGTH_SHORT);
			return MainActivity.INPUT_ERROR;
		}
	}
	boolean getDate ()
	{
		Log.d (TAG, "getDate");
		try
		{
	        EditText et = (EditText) findViewById (R.id.editTextMeridianYear);
	        String value = et.getText ().toString ();
	        // Fields are assigned one at a time, so a bad day entry leaves year and month already
	        // updated; callers stop when this returns false.
	        this.year = Integer.parseInt (value);
	        
	        Spinner sp = (Spinner) findViewById (R.id.SpinnerMonth);
	        // Spinner position 0 is month 1.
	        this.month = 1 + sp.getSelectedItemPosition ();
	        
	        et = (EditText) findViewById (R.id.editTextMeridianDay);
	        value = et.getText ().toString ();
	        this.day = Integer.parseInt (value);
		
	        return  true;
		}
		catch (Exception e)
		{
			android.util.Log.e (TAG, "user input error, exception: " + e.toString ());
			
			LocationResultActivity.MyToast (getBaseContext (), "Please check input date for error", Toast.LENGTH_SHORT);
		
			return false;
		}
    }	
	void setDateDisplayToNow ()
	{
		Date date = TimeUtil.getLocalTime ();
		String Year = new SimpleDateFormat ("yyyy").format(date);
		String Month = new SimpleDateFormat ("MM").format(date);
		String Day = new SimpleDateFormat ("d").format(date);
		
		this.setDateDisplay (Year, Month, Day );
	}
	/**
	 * Reads the displayed date, moves it by offset days through a Calendar and writes the result
	 * back. On a parse failure it shows a toast and leaves the fields unchanged, and the caller's
	 * recalculation then fails the same way in getDate.
	 */
	void setDateDisplayToDayOffset (int offset)      // offset ie -1, +1 
	{
		int Month, Day, Year;
		try
		{
	        EditText et = (EditText) findViewById (R.id.editTextMeridianYear);
	        String value = et.getText ().toString ();
	        Year = Integer.parseInt (value);
	        
	        Spinner sp = (Spinner) findViewById (R.id.SpinnerMonth);
	        Month = 1 + sp.getSelectedItemPosition ();
	        
	        et = (EditText) findViewById (R.id.editTextMeridianDay);
	        value = et.getText ().toString ();
	        Day = Integer.parseInt (value);
		}
		catch (Exception e)
		{
			android.util.Log.e (TAG, "user input error, exception: " + e.toString ());
			
			LocationResultActivity.MyToast (getBaseContext (), "Please check input date for error", Toast.LENGTH_SHORT);
		
			return;
		}
		
		
		Calendar cal = Calendar.getInstance ();
		// Noon is used so that adding whole 24-hour days still lands on the intended calendar day
		// when a day is 23 or 25 hours long. Calendar is lenient by default, so day 31 in a 30-day
		// month rolls into the next month.
		cal.set (Year, Month-1, Day, 12, 0, 0);

		long time = cal.getTimeInMillis ();
		// An offset of -1 subtracts 86400000 ms, one day.
		time = time + (long) (offset * 24 * 3600 * 1000);
		if (time < 0)
		{
			time = 0;			// limit to the epoch start
		}
		cal.setTime (new Date (time));
		
		Day = cal.get (Calendar.DAY_OF_MONTH);
      	Month = cal.get (Calendar.MONTH) + 1;          // jan is 0!
      	Year = cal.get (Calendar.YEAR);	
		
		this.setDateDisplay (Integer.toString (Year), Integer.toString (Month), Integer.toString (Day));
	}
	

}
