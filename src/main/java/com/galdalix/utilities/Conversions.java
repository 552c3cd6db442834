/*
 * Static helpers turn stored values into display form: a millisecond span into "years, months,
 * days" text, seek-bar positions into distances or day counts and back, timestamps into date
 * arrays or month-name text, and unit codes from the default shared preferences or from a vehicle
 * into labels. Each seek mapping has a reverse that uses the same breakpoint. Both date methods
 * use Calendar's zero-based months, so their outputs can be passed to each other.
 */
package com.galdalix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class Conversions
{
	// Preferences identifiers
    public static String DISTANCE_PREF = "prefDistance";
    public static String GASOLINE_PREF = "prefGasoline";
    
	/**
	 * Converts a time span to a string
	 * of years, months and days
	 *
	 * @param     span     time span in milliseconds
	 * @return             formatted string of the time span
	 *
	 */
	
    public static String convertLongToString(long span)
    {
    	String strTime = "";
        
		// convert from milliseconds to years, months and days
        
        long converted = span / 1000;
       	// Example: 40,000,000,000 ms is 40,000,000 s, which holds 1 year of 31,536,000 s. The
       	// 8,464,000 s left hold 3 months of 2,626,560 s, and the remaining 584,320 s are 6 whole
       	// days, giving "1 year, 3 months, 6 days".
       	int years = (int) (converted / 31536000);
        
        converted -= (years * 31536000);
        int months = (int) (converted / 2626560);
        int days = (int) ((converted - (months * 2626560)) / 86400);
        
        if (years > 0)
        {
        	strTime += Integer.toString(years) + " year";
        	strTime += (((years == 1) ? "" : "s"));
        }
        
        if (months > 0)
        {
        	if (!strTime.equals("")) { strTime += ", "; }
        	
	        strTime += Integer.toString(months) + " month";
	        strTime += (((months == 1) ? "" : "s"));
        }
        
        // Days are always appended, even when zero, so a span under one day gives "0 days". Years
        // and months appear only when positive.
        if (!strTime.equals("")) { strTime += ", "; }
        	
	    strTime += Integer.toString(days) + " day";
	    strTime += (((days == 1) ? "" : "s"));

        return strTime;
    }
    
	/**
	 * Converts a seek position to a distance value
	 *
	 * From 1000 upwards, divides the seek progress by 500
	 * and multiplies it by 1000
	 *
	 * @param     progress  the current progress of the seek bar
	 * @return              the distance value
	 *
	 */
    public static int convertSeekToMiles(int progress)
    {
    	int convertedRes;
    	
    	// Below 1000 the position is the distance itself. From 1000 up, every 500 positions add
    	// 1000 to the distance, with truncation: 1250 gives 1250 / 500 = 2, so 2000.
    	if (progress < 1000) { convertedRes = progress; }
    	else                 { convertedRes = progress / 500 * 1000; }
    	
    	return convertedRes;
    }
    
	/**
	 * Converts a distance value to a seek position 
	 *
	 * From 1000 upwards, divides the distance by 1000
	 * and multiplies it by 500
	 *
	 * @param     distance  the distance value 
	 * @return              the position of the seek bar
	 *
	 */
    public static int convertMilesToSeek(int distance) 
    {
    	int convertedRes;
    	
    	// Reverse with the same breakpoint: 2000 gives 2 * 500 = 1000, and 2999 truncates to the
    	// same position.
    	if (distance < 1000) { convertedRes = distance; }
    	else                 { convertedRes = distance / 1000 * 500; }
    	
    	return convertedRes;
    }
    
	/**
	 * Converts a seek position to a date value
	 *
	 * If seek position >= 8 then calculate the 
	 * amount of months 
	 *
	 * @param     progress  the current progress of the seek bar
	 * @return              the date value
	 *
	 */
    public static int convertSeekToDays(int progress)
    {
    	// Positions up to 7 are days. From 8, each step is a 30-day month, so 12 gives (12 - 7) *
    	// 30 = 150.
    	if (progress >= 8) { return (progress - 7) * 30; }
		else               { return progress; }
	}
	
	/**
	 * Converts a date value to a seek position
	 *
	 * @param     days  the amount of days 
	 * @return          the position of the seek bar
	 *
	 */
    public static int convertDaysToSeek(int days) 
	{
		// From 8 days up, 150 gives 150 / 30 + 7 = 12, while every count from 8 to 29 gives 7.
		if (days >= 8) { return days / 30 + 7; }
		else           { return days; }
	}
	
	/**
	 * Converts a seek position to a string 
	 *
	 * @param     progress  the current progress of the seek bar
	 * @return              formatted string
	 *
	 */
    
    public static String convertSeekToString(int progress) 
    {
    	String converted;
    	
    	if (progress < 8) {
    		converted = (progress == 1) ? 
    			Integer.toString(progress) + " day" :
    			Integer.toString(progress) + " days";
    	}
    	else if (progress < 20) {
    		converted = Integer.toString(progress - 7) + " months";
   		}
    	else {
    		// From position 20, the months are shown as years rounded to two decimals. For
    		// example, 20 gives 13 / 12, shown as "1.08 years", and 31 gives "2.0 years" because
    		// Float.toString keeps one decimal. The rounding writes a decimal point in any locale,
    		// so Float.valueOf can read it back.
    		Float time = Float.valueOf((float)((progress - 7) / 12.0));
    		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    		converted = Float.toString(Float.valueOf(twoDForm.format(time))) + " years";
    	}
    	
    	return converted;
    }
    
    /**
	 * Converts a 12 hour time string to 24 hour format if specified
	 *
	 * @param     inTime   the original time string 
	 * @param     prefVal  the hour format preference, 1 for 24 hour format
	 * @return             the converted string
	 *
	 */
	public String convertTime(String inTime, int prefVal)
	{
		String modifier = "";
		String strTime = inTime;
		
		// Only prefVal 1 converts; any other value returns the input unchanged. For example, "3:05
		// PM" splits at the colon and the space into hour 3 and minutes "05", and the pm suffix
		// makes the hour 15, giving "15:05".
		if (prefVal == 1)
		{
			// check to see if first two characters are less than 10
		
			int colon = inTime.indexOf(":");
		
			if (colon > 0)
			{
				String hours = inTime.substring(0, colon);
				int tempHour = Integer.parseInt(hours);
				String minutes = inTime.substring(colon + 1);
				// Without a space, space is -1. The minutes then keep all text after the colon,
				// and the suffix checks compare the whole string, so "9:15" only becomes "09:15".
				int space = inTime.indexOf(" ");
			
				// minutes are separated by a space
			
				if (space > 0) {
					minutes = inTime.substring(colon + 1, space);
				}
			
				// if the modifier is PM add 12 to the hours
			
				if (inTime.substring(space + 1).toLowerCase().equals("pm") && tempHour != 12) {
					tempHour += 12;
				}
			
				// So "12:30 am" becomes "00:30" once padded, while "12:30 pm" keeps hour 12.
				if (inTime.substring(space + 1).toLowerCase().equals("am") && tempHour == 12) {
					tempHour = 0;
				}

				if (tempHour < 10) {
    				modifier = "0";
				}
			
				strTime = modifier + Integer.toString(tempHour) + ":" + minutes;
			}
		}
		

		return strTime; 
	}
	
	/* Converts a year, month and day to a timestamp */
    public static long convertDateToTimestamp(int year, int month, int day)
	{
		// create the date
		
		Calendar c = Calendar.getInstance();
		// The month is Calendar's zero-based value (0 is January), the same form
		// convertTimestampToDate returns, and the fields are set in the default time zone.
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// get the timestamp
		
		return c.getTimeInMillis();
	}
	
	/* Converts a timestamp to a date array */
	public static int[] convertTimestampToDate(long theDate)
	{
		// get a date from the timestamp
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(theDate);
		
		return new int[] {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)};
	}
	
	/* Converts a timestamp to a string and small option to return the month as a 3 letter abbreviation */
	public static String convertTimestampToString(long timestamp, boolean small)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		
		int intMonth = cal.get(Calendar.MONTH);
		String month = "";
		
		switch(intMonth)
		{
			case Calendar.JANUARY: month = "January";   break;
			case Calendar.FEBRUARY: month = "February";  break;
			case Calendar.MARCH: month = "March";     break;
			case Calendar.APRIL: month = "April";     break;
			case Calendar.MAY: month = "May";       break;
			case Calendar.JUNE: month = "June";      break;
			case Calendar.JULY: month = "July";      break;
			case Calendar.AUGUST: month = "August";    break;
			case Calendar.SEPTEMBER: month = "September"; break;
			case Calendar.OCTOBER: month = "October";   break;
			case Calendar.NOVEMBER: month = "November";   break;
			case Calendar.DECEMBER: month = "December";   break;
					
			default: break;
		}
		
		// get the three letter month abbreviation
		
		if (small) { month = month.substring(0, 3); }
		
		// With small set, the name was cut to its first three letters, so September reads "Sep 5,
		// " followed by the year.
		return (month + " " + Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + ", " + Integer.toString(cal.get(Calendar.YEAR)));
	}
	
	/* Returns the different units to be used based on the user preferences */
	
	public static String getDistanceUnit(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The value is stored as a string and parsed: 0 is Miles, 1 is KM, and any other number is
		// Hours. Non-numeric text makes parseInt throw.
		int unit = Integer.parseInt(prefs.getString(DISTANCE_PREF, "0"));
		
		// load the miles and km values based on what the user has selected in the preferences
		
		return (unit == 0 ? "Miles" : unit == 1 ? "KM" : "Hours");
	}
	
	public static String getGasolineUnit(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Only "0", which is also the default, means Gallons.
		return (prefs.getString(GASOLINE_PREF, "0").equals("0") ? "Gallons" :  "Liters");
	}
	
	public static String getDistanceUnit(String defUnit, VehicleData vehicleData)
	{
		// The vehicle's code wins unless the vehicle is null or the code is -1. Codes map as in
		// the preference version.
		String unit = defUnit;
		
		// check if the vehicle data actually exists
		
		if (vehicleData != null && vehicleData.getDistanceUnit() != -1)
		{
			// load the distance unit set for the vehicle
		
			unit = (vehicleData.getDistanceUnit() == 0 ? "Miles" : vehicleData.getDistanceUnit() == 1 ? "KM" : "Hours");
		}
		
		return unit;
	}
	
	public static String getGasolineUnit(String defUnit, VehicleData vehicleData)
	{
		String unit = defUnit;
		
		// check if the vehicle data actually exists
		
		if (vehicleData != null && vehicleData.getVolumeUnit() != -1)
		{
			// load the gallons and liters values set for the vehicle
		
			unit = (vehicleData.getVolumeUnit() == 0 ? "Gallons" :  "Liters");
		}
		
		return unit;
	}
	
	public static String getDistPerGasolineUnit(Context context) 
    {
    	// Builds the distance letter, then "P", then the volume letter: default preferences give
    	// "MPG", and KM with liters gives "KPL".
    	String out = "";
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int unit = Integer.parseInt(prefs.getString(DISTANCE_PREF, "0"));
	
    	if (unit == 0) { out += "M"; }
    	else if (unit == 1) { out += "K"; }
    	else           { out += "H"; }
    		
    	out += "P";
    		
    	if (prefs.getString(GASOLINE_PREF, "0").equals("0")) { out += "G"; }
    	else                { out += "L"; }
    	
    	return out;
    }

}
