/*
 * Converts calendar dates and Dates to Julian Days, with the time of day carried as a fraction of
 * the day.
 */
package tig;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public abstract class Dates {

/**
* Julian Day of a wall-clock Date: its calendar fields, read in the default time zone, are UT.
* The fraction of the day is included (noon gives .0, midnight .5).
*/
/*---------------*/
public static double dateToJd(Date date)
/*---------------*/
{
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	return toJd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)
		+ (cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) + (cal.get(Calendar.SECOND) + cal.get(Calendar.MILLISECOND) / 1000.0) / 60.0) / 60.0) / 24.0);
}

/**
* Julian Day of a calendar date; the day may carry its fraction (day 1.5 is noon of the 1st).
*/
/*---------------*/
public static double toJd(int y, int m, double d)
/*---------------*/
{
	// January and February count as months 13 and 14 of the previous year, so the leap day falls
	// at the end of the counted year.
	if (m <= 2)
	{
		y -= 1;
		m += 12;
	}
	// Gregorian calendar from 15 October 1582 on.
	int b = 0;
	if (y > 1582 || (y == 1582 && (m > 10 || (m == 10 && d >= 15))))
	{
		int a = y / 100;
		b = 2 - a + a / 4;
	}
	// Example: noon on 1 January 2000 is day 1.5, with y 1999, m 13 and b -13, giving 2452653 +
	// 428 + 1.5 - 13 - 1524.5 = 2451545.0.
	return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
}

} //end of class
