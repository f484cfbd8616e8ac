package com.cyletro.starstruck;

import android.util.Log;

import astro.calc.DeadReckoning;
import astro.data.Data;
import astro.data.ephemerides.CelestialComputer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import user.util.GeomUtil;
import user.util.TimeUtil;

// computes meridian passage, rise and set data of a celestial body
public class RiseSetObject {
	private static final String TAG = "StarStruck";

	// input data	
	String body;
	int year, month, day;
	double Lat, Long, eye;

	// output data
	double gmtOffset;
	String zoneName;
	double dec; // declination
	double mPass; // GMT meridian passage in day hours 
	double lPass; // Local meridian passage in day hours 
	double moonAge, moonIllum;  	
    CelestialComputer.RiseSet riseSet = null;
		
	/**
	 * month is 1-based, since it is shifted to Calendar's zero-based month when the Moon data is
	 * computed.
	 */
	RiseSetObject(String body, int year, int month, int day, double Lat, double Long, double eye) {
		this.body = body;
		this.year = year;
		this.month = month;
		this.day = day;
		this.Lat = Lat;
		this.Long = Long;
		this.eye = eye;	
	}
	
	/**
	 * Fills the output fields. GetRiseSetDescription reads them and must run after this.
	 */
	public void ComputeRiseSetData() {	
	    gmtOffset = TimeUtil.getGMTOffset();
	    zoneName  = TimeUtil.getTimeZoneLabel();
	    
	    SimpleDateFormat fmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm");
	    long startTime=System.currentTimeMillis();

	    // process meridian passage at GMT
	    mPass = CelestialComputer.getMeridianPassage(body, year, month, day);
	    
 		// process meridian passage at local time
  	    lPass = CelestialComputer.getLocalMeridianPassage(body, year, month, day, Long, gmtOffset);
		
		// process Moon age, and illuminous fraction
	    if (body.equals("Moon")) {
	    	Calendar cal = Calendar.getInstance();
	    	// Calendar months are zero-based, hence month-1. The hour is lPass truncated, so 13.75
	    	// becomes 13:00 and the minutes are dropped.
	    	cal.set(year, month-1, day, (int) lPass, 0, 0);
	    	CelestialComputer apc = new CelestialComputer(cal.getTime());
	    	Data data = apc.getData();
	    	moonAge = data.getMoonAge();
	    	moonIllum = data.getMoonIllum();
	    }

	    // process rise and set data
	    double dip = DeadReckoning.getHorizonDip(eye);
	    // 34 arcminutes, i.e. 0.5667 degrees.
	    double Altitude = 34.0/60.0; // star's altitude
	    riseSet = CelestialComputer.getBodyRiseSet (body, Lat, Long, Altitude, dip, year, month, day, lPass);
	    
	    long diff = System.currentTimeMillis()-startTime;
	    
	    Log.d(TAG, "Meridian Passage for "+body+": "+Data.formatTime(lPass+gmtOffset));	    	    
	    if(riseSet != null) {
	    	Log.d(TAG, "----------------------");
	    	
	    	// process rise data
	    	if(riseSet.getRiseDate() != null) {		    	
		    	// The offset in hours becomes milliseconds before the cast, so half-hour zones
		    	// keep their fraction: 5.5 h gives 19,800,000 ms.
		    	long riseTime_millis = riseSet.getRiseDate().getTime()+(long) (gmtOffset*(1000*60*60));
		    	Date dateRise = new Date(riseTime_millis); // local time
		    	Log.d(TAG, "Rise:" + fmt.format(dateRise)+" "+zoneName);
	    	} else {
	    		Log.d(TAG, "Rise time is not available\n");
	    	}
	    	
	    	// process set data
	    	if(riseSet.getSetDate() != null) {
	    		long setTime_millis = riseSet.getSetDate().getTime()+(long) (gmtOffset*(1000*60*60));
		    	Date dateSet = new Date(setTime_millis);
		    	Log.d(TAG, "Set :" + fmt.format(dateSet)+" "+zoneName);
	    	} else {
	    		Log.d(TAG, "Set time is not available\n");
	    	}
	    } else {
	    	Log.d(TAG, body+" does not rise or set, it is always ");
	    	// Same hemisphere with |Lat+dec| above 90 means always above the horizon, e.g. Lat 60
	    	// and dec 40 give 100. Opposite signs with |Lat-dec| above 90 means always below, e.g.
	    	// Lat 60 and dec -40.
	    	if((Lat*dec>0)&&((Math.abs(Lat+dec)>90))) {
	    		Log.d(TAG, "ABOVE");
	    	}
	    	if((Lat*dec<0)&&((Math.abs(Lat-dec)>90))) {
	    		Log.d(TAG, "BELOW");
	    	}
	    	Log.d(TAG, " the horizon.");
	    }
	    Log.d(TAG, "Processed in "+diff+" ms");	    
	}

	// get rise/set data for display
	String GetRiseSetDescription() {
		String buf;
		// input data		
		buf = "Location:\n"+
				"Lat/Long:"+GeomUtil.decToSex(Lat)+"/"+GeomUtil.decToSex(Long)+"\n" + "\n";
		
		    // Only weekday and time are shown, so the date itself is not in the text.
		    SimpleDateFormat fmt = new SimpleDateFormat("EEE, HH:mm");

		    // process meridian passage at GMT
		    buf = buf + "Meridian Passage for the "+ body +": \n" +
		    			"  GMT: "+  Data.formatTime(lPass)+" UT\n" +
		    			"  Local: "+ Data.formatTime(lPass+gmtOffset)+"\n";
		    
		    // process rise and set data; getBodyRiseSet never gives null, but both dates are null
		    // when the body neither rises nor sets
		    if(riseSet.getRiseDate() != null || riseSet.getSetDate() != null) {
			    	// process rise data
			    	String riseTime_gmt=null, riseTime_local=null;
			    	if(riseSet.getRiseDate() != null) {		    	
				    	riseTime_gmt = fmt.format(riseSet.getRiseDate());
				    	long riseTime_millis = riseSet.getRiseDate().getTime()+(long) (gmtOffset*(1000*60*60));
				    	Date dateRise = new Date(riseTime_millis); // local time
				    	riseTime_local = fmt.format(dateRise);
			    	}
			    	
			    	// process set data
			    	String setTime_gmt=null, setTime_local=null;
			    	if(riseSet.getSetDate() != null) {
				    	setTime_gmt = fmt.format(riseSet.getSetDate());
				    	long setTime_millis = riseSet.getSetDate().getTime()+(long) (gmtOffset*(1000*60*60));
				    	Date dateSet = new Date(setTime_millis);
				    	setTime_local = fmt.format(dateSet);
			    	}
				
				// A missing rise or set time is concatenated as the text "null".
				buf = buf + "Rise Time:\n"+
	    			"  GMT: "+ riseTime_gmt+" UT\n" +
	    			"  Local: "+riseTime_local+"\n" +
				    "Set Time:\n"+
	    			"  GMT: "+ setTime_gmt +" UT\n" +
	    			"  Local :" +setTime_local+"\n";	
		    } else {
		    	// The flag of the rise/set search tells which side of the horizon the body stays on.
		    	String riseSetStatus=null;
		    	if(!riseSet.getBelowHorizonFlag()) {
		    		riseSetStatus = body+" does not rise or set, it is always ABOVE the horizon\n";
		    	}
		    	if(riseSet.getBelowHorizonFlag()) {
		    		riseSetStatus = body+" does not rise or set, it is always BELOW the horizon\n";
		    	}		    	
		    	buf = buf + riseSetStatus;		    	
		    }
		return buf; 		    	
	}	
}
