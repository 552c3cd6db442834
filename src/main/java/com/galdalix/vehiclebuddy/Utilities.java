package com.galdalix.vehiclebuddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galdalix.utilities.SyncDB;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.Notifier;
import com.galdalix.vehiclebuddy.utilities.VehicleDB;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

/**
 * Database opening, the alert check run at start, and the contact e-mail.
 */
public class Utilities
{
	/**
	 * Creates the vehicle database on first use and (re)opens it: others close it (Main.onStop,
	 * backups), and later code only calls this.
	 */
	public static synchronized void openDB(Context context)
	{
		if (Variables.VEHICLE_DB == null) { Variables.VEHICLE_DB = new VehicleDB(context.getApplicationContext()); }
		Variables.VEHICLE_DB.open();
	}
	
	public static synchronized void openSyncDB(Context context)
	{
		if (Variables.SYNC_DB == null) { Variables.SYNC_DB = new SyncDB(context.getApplicationContext()); }
		Variables.SYNC_DB.open();
	}
	
	/**
	 * Marks every enabled alert that is due (by mileage or by date, snooze extra included) as
	 * expired, saves it and posts its notification. Runs on Main's loader thread, after the
	 * vehicle list is built, so it does not sync.
	 */
	public static void checkAlerts(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean notify = prefs.getBoolean(Notifier.NOTIFY_PREF, true);
		long now = System.currentTimeMillis();
		
		Vector<VehicleData> vehicleList = VehicleManager.getInstance().getVehicleList();
		
		for (int i = 0; i < vehicleList.size(); i++)
		{
			VehicleData vehicle = vehicleList.elementAt(i);
			
			for (int j = 0; j < vehicle.getAlertCount(); j++)
			{
				AlertData alert = vehicle.getAlert(j);
				
				if (!alert.isEnabled() || alert.isExpired()) { continue; }
				
				boolean dueMileage = alert.getEndMileage() > 0 
						&& vehicle.getLastMileage() >= alert.getEndMileage() + alert.getExtraMiles();
				boolean dueDate = alert.getEndDate() > 0 && now >= alert.getEndDate() + alert.getExtraTime();
				
				if (dueMileage || dueDate)
				{
					alert.setExpired(true);
					Variables.VEHICLE_DB.updateAlert(alert);
					
					if (notify)
					{
						String title = vehicle.getYear() + " " + vehicle.getMake() + " " + vehicle.getModel();
						Notifier.sendNotification(context, title, alert.getDescription(), alert.getID(), alert);
					}
				}
			}
		}
	}
	
	public static void sendEmail(Activity activity, String[] recipients, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		
		activity.startActivity(Intent.createChooser(intent, "Send e-mail"));
	}
}
