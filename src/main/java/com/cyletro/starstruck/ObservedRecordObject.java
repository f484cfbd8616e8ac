/*
 * Plain data holder for one observation record: the body with its GHA and declination, time,
 * observed altitude and limb, eye level and index correction, assumed position, computed altitude
 * and azimuth, intercept, running-fix values and grouping ids.
 */
package com.cyletro.starstruck;

public class ObservedRecordObject
{
	public int GroupID;
	public String GroupName;
	
	public int ID;

	public String Object;
	
	public double ObjectGha;
	public double ObjectDec;
	
	public String ObservedGmtTime;
	
	public double ObservedAltitude;
	public int ObservedLimb;
	
	public double EyeLevel;
	public double IndexCorrection;
	
	public double AssumedLatitude;
	public double AssumedLongitude;
	
	public double CalculatedAltitude;
	public double CalculatedAzithmus;
	
	public double InterceptDistance;
	public boolean InterceptTowardObject;
	
	public double RunningFixBearing;
	public double RunningFixDistance;
	
	/**
	 * Sets every field except GroupID and ID, which stay 0 until they are assigned directly.
	 */
	public ObservedRecordObject (		String GroupName,
										String Object,
										double ObjectGha,
										double ObjectDec,
										
										String ObservedGmtTime,
										
										double ObservedAltitude,
										int ObservedLimb,
										
										double EyeLevel,
										double IndexCorrection,
										
										double AssumedLatitude,
										double AssumedLongitude,
										
										double CalculatedAltitude,
										double CalculatedAzithmus,
										
										double InterceptDistance,
										boolean InterceptTowardObject,
										
										double RunningFixBearing,
										double RunningFixDistance)
	{
		this.GroupName = GroupName;
		this.Object = Object;
		
		this.ObjectGha = ObjectGha;
		this.ObjectDec = ObjectDec;
		
		this.ObservedGmtTime = ObservedGmtTime;
		
		this.ObservedAltitude = ObservedAltitude;
		this.ObservedLimb = ObservedLimb;
		
		this.EyeLevel = EyeLevel;
		this.IndexCorrection = IndexCorrection;
		
		this.AssumedLatitude = AssumedLatitude;
		this.AssumedLongitude = AssumedLongitude;
		
		this.CalculatedAltitude = CalculatedAltitude;
		this.CalculatedAzithmus = CalculatedAzithmus;
		
		this.InterceptDistance = InterceptDistance;
		this.InterceptTowardObject = InterceptTowardObject;
		
		this.RunningFixBearing = RunningFixBearing;
		this.RunningFixDistance = RunningFixDistance;
	}
	/**
	 * Leaves every field at its Java default: 0, false or null.
	 */
	public ObservedRecordObject ()
	{
	}

}
