/*
 * Posts a status-bar notification for an alert; tapping it opens Main with that alert and its
 * vehicle selected. Light and sound are chosen from a style preference read from the default
 * SharedPreferences.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;

public class Notifier {
	public static String NOTIFY_PREF = "prefNotify";

	public static String NOTIFY_STYLE_PREF = "prefNotifyStyle";
	public static String NOTIFY_SOUND_PREF = "prefNotifySound";

	public static void sendNotification(Context context, String title,
			String msg, int id, AlertData alert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The style is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException. Style 0 gives lights and sound, 1 lights only, 2 sound only, and
		// any other number neither.
		int notifyStylePref = Integer.parseInt(prefs.getString(
				Notifier.NOTIFY_STYLE_PREF, "0"));

		// An empty message posts nothing.
		if (!msg.equals("")) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(ns);

			String notifyBarText = "Vehcile Buddy: Maintenance Alert";
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_home;
			notification.tickerText = notifyBarText;
			notification.when = System.currentTimeMillis();
			Intent notifyIntent = new Intent(context, Main.class);
			notifyIntent.putExtra(Variables.PKG_NAME + ".showAlert", true);
			notifyIntent.putExtra(Variables.PKG_NAME + ".selectedVehicleID",
					alert.getVehicleID());
			notifyIntent.putExtra(Variables.PKG_NAME + ".selectedAlertID", alert.getID());
			notifyIntent.setAction(Variables.PKG_NAME + ".show");
			// The id is both the request code and the notification ID, so a later call with the
			// same id replaces this notification; FLAG_ONE_SHOT lets the intent be sent only once.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					id, notifyIntent, PendingIntent.FLAG_ONE_SHOT);

			notification.setLatestEventInfo(context, title, msg, contentIntent);
			notification.ledOnMS = 200;
			notification.ledOffMS = 1000;
			notification.ledARGB = 255;
			// Auto-cancel removes the notification once tapped; the style bits below are ORed onto
			// this.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			if (notifyStylePref == 0 || notifyStylePref == 1)
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			if (notifyStylePref == 0 || notifyStylePref == 2)
				notification.sound = Uri.parse(prefs.getString(
						NOTIFY_SOUND_PREF,
						"content://settings/system/notification_sound"));

			notificationManager.notify(id, notification);
		}
	}

}
