/*
 * Shows the app's change-log and license dialogs and builds alert and progress dialogs for
 * callers. showChangeLog and showEULA each read a value from the default SharedPreferences and
 * show their dialog only when that value calls for it. Each then stores a value so the dialog is
 * not repeated. createAlert and createProgressDialog return configured objects that the caller
 * still has to show.
 */
package com.galdalix.vehiclebuddy.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;

public class Dialogs {
	public static final String SHOW_EULA_PREF = "prefShowEula";

	/**
	 * Compares the version code saved in preferences, 0 when absent, with the installed package's
	 * version code; any difference, a first install included, shows the log.
	 */
	public static boolean showChangeLog(final Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		int version = prefs.getInt(Variables.VERSION_PREF, 0);

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;

		try {
			pi = pm.getPackageInfo(Variables.PKG_NAME, 0);
			// If the package lookup fails, CUR_VERSION keeps whatever value it already held and
			// the comparison uses that.
			Variables.CUR_VERSION = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		boolean firstRun = false;

		if (Variables.CUR_VERSION != version) {
			final Dialog dialog_change = new Dialog(context);

			dialog_change.setContentView(R.layout.dia_help);
			dialog_change.setTitle("Vehicle Buddy Change Log");
			Button closeButton = (Button) dialog_change
					.findViewById(R.id.btnAction);
			closeButton.setText("Close");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_change.dismiss();
				}
			});

			TextView txtChangeLog = (TextView) dialog_change
					.findViewById(R.id.txtInfo);
			txtChangeLog.setText(R.string.msg_change);

			dialog_change.show();
			// The version is saved right after show() returns, so the log appears once per version
			// even if Close is never pressed.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt(Variables.VERSION_PREF, Variables.CUR_VERSION)
					.commit();
		}

		return firstRun;
	}

	public static AlertDialog.Builder createAlert(Context context,
			int titleid, int messageid) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(titleid);
		alert.setMessage(messageid);

		return alert;
	}

	public static AlertDialog.Builder createAlert(Context context,
			int titleid, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(titleid);
		alert.setMessage(message);

		return alert;
	}

	/**
	 * The pd argument is replaced by a new dialog, so callers must use the returned object. The
	 * message is resolved from its resource ID here, while the title is passed on as an ID.
	 */
	public static ProgressDialog createProgressDialog(Context context,
			ProgressDialog pd, int titleid, int messageid, int maxSize,
			int style, boolean cancelable) {
		pd = new ProgressDialog(context);
		pd.setCancelable(cancelable);
		pd.setTitle(titleid);
		pd.setMessage(context.getResources().getString(messageid));
		pd.setProgressStyle(style);
		pd.setProgress(0);
		pd.setMax(maxSize);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		return pd;
	}

	public static boolean showEULA(final Context context) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so the agreement keeps appearing until the user accepts once.
		boolean showEula = prefs.getBoolean(SHOW_EULA_PREF, true);

		if (showEula) {
			AlertDialog.Builder saveAlert = createAlert(context,
					R.string.title_eula, R.string.msg_eula);
			saveAlert.setPositiveButton(R.string.alert_accept,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							prefs.edit().putBoolean(SHOW_EULA_PREF, false)
									.commit();
						}
					});

			// Rejecting casts context to Activity and finishes it, so this must be called with an
			// Activity context.
			saveAlert.setNegativeButton(R.string.alert_reject,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							((Activity) context).finish();
						}
					});

			saveAlert.show();
		}
		// Returns whether the dialog was shown on this call, not whether the user accepted.
		return showEula;
	}

}
