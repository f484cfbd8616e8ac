package com.cyletro.starstruck;

import android.util.Log;

import astro.calc.DeadReckoning;
import astro.data.Data;
import astro.data.ephemerides.CelestialComputer;

import java.text.SimpleDateFormat;
import java.util.Date;

import calnenor.astro.AstroContext;
import calnenor.astro.Body;
import calnenor.astro.solarsystem.SolarSystem;
import calnenor.astro.spacetime.TimeConstants;

import tig.Dates;

import user.util.GeomUtil;

/**
 * Position of one body and its sight reduction. Angles are in degrees, except P in minutes; hp and
 * sd are in minutes.
 */
public class LopObject {
	private static final String TAG = "StarStruck";
	
	String ObservedBody;
	double P; // position line (intercept distance)
	double Z; // azimuth
	
    double Dec; // observed body declination
    double Gha; // observed body Gha
    double Ra; // observed body right ascension
    double Hc; // compute altitude of observed body in degrees 
    double Ho; // observed altitude after corrections (degrees)
    
	double hp; // horizontal parallax
	double sd; // semi-diamater
	
	/* current equation of time. add to "mean" to get apparent noon */
	double EOT; 
	
	/* current gha of Aries */
	double AriesGHA; 
	
	/* set to true if error occurs during LOP computation */
	boolean error;

	void Init() {
		ObservedBody = "";
		P = 0;
		Z = 0;
        Dec = 0; 
        Gha = 0; 
        Ra = 0;
        Hc = 0; 
        Ho = 0;
		hp = 0; // horizontal parallax
		sd = 0; // semi-diamater
		
		EOT = 0; 
		AriesGHA =0; 
		
		// initialize running flags
		error = false;
	}

	LopObject() {
		Init();
	}
	
	public double GetAriesGHA() {
		return AriesGHA;
	}

	/**
	 * Positions always come from the CalneNor path.
	 */
	public void  ComputeObjectPosition(Date date, String celestialObj) {
		ComputeObjectPositionByCalneNor(date, celestialObj);
	}
	
	void ComputeObjectPositionByUmland(Date date, String celestialObj) {
	
		double localGha = 0;
		double dec = 0;
	
		CelestialComputer tigCalculator = null;
		CelestialComputer.StarPosition stardata = null;
	
		/* perform computation */
		tigCalculator = new CelestialComputer(date);
		
		Data data = tigCalculator.getData();
		AriesGHA = data.getAR();
		EOT = data.getEOT();
		
		/* check what type of body was observed */
		if (celestialObj.equals("SUN") == true) {
			localGha = data.getGHAsun();
			// Java % keeps the sign of the dividend, so 360 is added first. Example: Aries 10 and
			// body GHA 350 give (10 - 350 + 360) % 360 = 20.
			Ra = (AriesGHA - localGha + 360) % 360 ; /* TIG specific */
			Dec = data.getDECsun();
			hp   = data.getHPsun() / 60.F; // seconds to minutes
			sd   = data.getSDsun()  / 60.F; // seconds to minutes
		}
		else if (celestialObj.equals("MOON") == true) {
			localGha = data.getGHAmoon();
			Ra = (AriesGHA - localGha + 360) % 360 ; /* TIG specific */
			Dec = data.getDECmoon();
			hp   = data.getHPmoon() / 60.F; // seconds to minutes
			sd   = data.getSDmoon()  / 60.F; // seconds to minutes
		}
		else if (celestialObj.equals("POLARIS") == true) {
			localGha = data.getGHApolaris();
			Ra = (AriesGHA - localGha + 360) % 360 ; /* TIG specific */
			Dec = data.getDECpolaris();
		}
		else {
			/*
			 * check for planets
			 */
			if (PlanetOrbit.getPlanetIndex(celestialObj) != -1) {
				/* observed object in in the planet list */
				PlanetOrbit.coord planetCoord = new PlanetOrbit().computeGhaDec(celestialObj, date);
				Dec = planetCoord.dec;
				Ra = planetCoord.ra;
			} else {
				/* observed object in not in the planet list */
				stardata = tigCalculator.processStar(celestialObj);
				if (stardata != null) {
					Dec = stardata.getDecl();
					Ra = stardata.getRa();
				} else {
					Log.e(TAG, "star is not supported");
					error = true;
					return;
				}
			}
		}
		
		Gha = GeomUtil.ra2ha(Ra) + AriesGHA;
		Gha = ((Gha + 360) % 360);
		Log.d(TAG, "GMT: " + date.toGMTString() + ", celestial body: " + celestialObj + " (GHA,DEC): ("
				+ localGha + "," + dec + ")");
		
	    return;
	}

	public void ComputeObjectPositionByCalneNor(Date date, String celestialObj) {

		SimpleDateFormat simpleDateFormat;
		String str;

		/* validate the date by formatting each of its fields */
		try {
			simpleDateFormat = new SimpleDateFormat("yyyy");
			str = simpleDateFormat.format(date);
			simpleDateFormat = new SimpleDateFormat("MM");
			str = simpleDateFormat.format(date);
			simpleDateFormat = new SimpleDateFormat("d");
			str = simpleDateFormat.format(date);
			simpleDateFormat = new SimpleDateFormat("HH");
			str = simpleDateFormat.format(date);
			simpleDateFormat = new SimpleDateFormat("mm");
			str = simpleDateFormat.format(date);
			simpleDateFormat = new SimpleDateFormat("ss");
			str = simpleDateFormat.format(date);
		} catch (Exception e) {
			Log.e(TAG,
					"ComputeObjectPositionByCalneNor, Invalid Gmt, exception: "
							+ e.toString());
			if (date != null) {
				Log.e(TAG, "ComputeObjectPositionByCalneNor, Invalid Gmt: "  +  date.toGMTString());
			}
			error = true;
			return;
		}

		/*
		 * perform computation
		 */
		CelestialComputer tigCalculator = new CelestialComputer(date);

		Data tigData = tigCalculator.getData();
		AriesGHA = tigData.getAR();
		EOT = tigData.getEOT();

		// SUN and MOON are tested first, so they always use the TIG tables even when the
		// SolarSystem list also knows them.
		int index = SolarSystem.getBodyIndex(celestialObj); // if not a SolarSystem body, then this a star
		Body body = null;
		double distance;

		/* following need to be zero if body is not calculated by  Aspect.Body.coord() */
		hp = 0;
		sd = 0;
		
		if (celestialObj.equals("SUN") == true) {
			double localGha = tigData.getGHAsun();
			Ra = (AriesGHA - localGha + 360) % 360; /* TIG specific */
			Dec = tigData.getDECsun();
			hp   = tigData.getHPsun() / 60.F; // seconds to minutes
			sd   = tigData.getSDsun()  / 60.F; // seconds to minutes
		} else if (celestialObj.equals("MOON") == true) {
			double localGha = tigData.getGHAmoon();
			Ra = (AriesGHA - localGha + 360) % 360; /* TIG specific */
			Dec = tigData.getDECmoon();
			hp   = tigData.getHPmoon() / 60.F; // seconds to minutes
			sd   = tigData.getSDmoon()  / 60.F; // seconds to minutes
		} else if (index != -1) {
			/*
			 * observed object is in the SolarSystem body list
			 */
			double dateToJd = Dates.dateToJd(date);
			int[] bodyCodes = { index };

			// create AstroContext with date (JD) and the body to be computed
			AstroContext ctx = new AstroContext(dateToJd, TimeConstants.UTC, bodyCodes);
			int[] earthMeanEquinox = { 0, 201, 201 };

			try {
				ctx.calcBodyCoords(3, 1, 0.1, false, earthMeanEquinox);
			} catch (Exception e) {
				Log.e(TAG,
						"ComputeObjectPositionByCalneNor, exception: "
								+ e.toString());
				error = true;
				return;

			}

			body = ctx.getBody(index);
			if (body != null) {
				// Coordinate 0 is the distance used for parallax and semi-diameter; 1 and 2 are
				// read as Ra and Dec below.
				distance = body.getCoord(0);
				/* save horizontal parallax and semi-diameter */
				hp = SolarSystem.computeHorizontalParallax(distance);
				sd = SolarSystem.computeSemiDiameter(
						SolarSystem.getBodyRadius(index), distance);
			} else {
				error = true;
				return;
			}

			Ra = body.getCoord(1);
			Dec = body.getCoord(2);
		} else {
			/* this case is a star */

			CelestialComputer.StarPosition stardata = null;
			stardata = tigCalculator.processStar(celestialObj);
			if (stardata != null) {
				Dec = stardata.getDecl();
				Ra = stardata.getRa();
			} else {
				// An unknown star sets error, since Ra, Dec and Gha stay as they were before this
				// call.
				Log.e(TAG, "star is not supported");
				error = true;
				return;
			}
		}

		// turn Ra in to Gha
		Gha = GeomUtil.ra2ha(Ra) + AriesGHA;
		// The wrap holds for sums above -360. Example: 370 becomes 10.
		Gha = ((Gha + 360) % 360);

	}

	
	
    public void ComputeLop(Date observedGmtDate, String observedBody,  double assumedLatitude, double assumedLongitude,
    		double observedAltitude, double eyeLevel, double indexCorrection, int observedLimb) {
    	
		/* get body information at GMT */
		ComputeObjectPosition(observedGmtDate, observedBody);
		
        DeadReckoning dr = new DeadReckoning(Gha, Dec, assumedLatitude, assumedLongitude);  
        dr.calculate();
        
        /* Hc is  true altitude, but not corrected */
        Hc = dr.getHe(); //  altitude in degrees of GP(Gha,Dec) at AP(latitude. longitude)

        Z = dr.getZ();   // azimuth in degrees of GP(Gha,Dec) from AP(latitude,longitude)
        
        /* apply corrections to observed altitude */
        Ho = DeadReckoning.observedAltitude(observedAltitude+indexCorrection, eyeLevel, hp, sd, assumedLatitude, 
                observedLimb);
        /* P is difference between observed and Hc (minutes) */
        P = (Ho - Hc)*60;
        
        ObservedBody = observedBody;

	}

	/**
	 * Builds "yyyy-MM-d HH:mm:ss" in the default time zone. The day is not zero-padded; the other
	 * fields are.
	 */
	static String GetDateTimeString(Date dateObj) {
		SimpleDateFormat simpleDateFormat;

		String tmp1;
		String tmp2;
		String str;
		simpleDateFormat = new SimpleDateFormat("yyyy");
		tmp1 = simpleDateFormat.format(dateObj);
		simpleDateFormat = new SimpleDateFormat("MM");
		tmp2 = simpleDateFormat.format(dateObj);
		str = tmp1 + "-" + tmp2 + "-";
		simpleDateFormat = new SimpleDateFormat("d");
		str += simpleDateFormat.format(dateObj) + " ";
		simpleDateFormat = new SimpleDateFormat("HH");
		str += simpleDateFormat.format(dateObj) + ":";
		simpleDateFormat = new SimpleDateFormat("mm");
		str += simpleDateFormat.format(dateObj) + ":";
		simpleDateFormat = new SimpleDateFormat("ss");
		str += simpleDateFormat.format(dateObj);
		return str;
	}

}
