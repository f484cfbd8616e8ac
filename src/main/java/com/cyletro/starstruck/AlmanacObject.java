/*
 * Holds one almanac row: preformatted text for UT, EOT, Aries, Sun and Moon columns that
 * DisplaySunMoonAlmanacData prints, plus fixed 100-slot numeric per-body arrays.
 */
package com.cyletro.starstruck;

public class AlmanacObject 
{
	public double bodyGHA[] = new double[100];
	public double bodyDec[] = new double[100];
	public double bodyHP[] = new double[100];
	public double bodySD[] = new double[100];

	public double AriesGha;
	public String UT = "";
	public String EOT = "";
	public String AriesGHA = "";
	public String SunGHA = "";
	public String SunDec = "";
	public String SunSD = "";
	public String SunHP = "";
	public String MoonGHA = "";
	public String MoonDec = "";
	public String MoonSD = "";
	public String MoonHP = "";
}
