/*
 * Provides a settings screen for saving, loading and clearing vehicle data, and for the login,
 * sync interval and backup interval entries. onCreate looks up the entries from save_preferences,
 * attaches listeners and copies the current backup interval into Settings. onResume builds a
 * LoginManager and calls reset, which shows the stored login state on the login and sync entries.
 * Save and load pass a file name to BackupManager. Clearing deletes rows on a worker thread, which
 * reports back through the Handler that closes the progress dialog.
 */
package com.galdalix.vehiclebuddy.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Settings;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.BackupManager;
import com.galdalix.vehiclebuddy.managers.FileIOManager;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;

import java.io.File;

public class PreferenceSaveListFragment extends PreferenceListFragment implements BaseDynamicFragment {

	private Preference loginPrefP, savePrefP, loadPrefP, clearPrefP;
	private ListPreference syncIntervalPrefL, backupTimePrefL, backupSavePrefL;
	private EditText input;
	private AlertDialog.Builder saveAlert;
	/**
	 * The cursors are fields so the worker thread in the clear listener can reach them; that
	 * thread closes them when it finishes.
	 */
	private Cursor curVehicles = null;
	private Cursor curMaint = null;
	private Cursor curAlerts = null;
	/**
	 * The progress dialog is shared by the clear confirmation, the worker thread that advances it
	 * and the handler that dismisses it.
	 */
	private ProgressDialog pd = null;
	private LoginManager m_loginMgr = null;

	private boolean m_isLoggedIn = false;
    /**
     * The field is static and set again on every onCreate; reset does nothing while it is still
     * null.
     */
    private static SharedPreferences m_prefs;
	
	public PreferenceSaveListFragment() {
		xmlId = R.xml.save_preferences;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
	    loginPrefP = findPreference(Variables.LOGIN_PREF);
	    syncIntervalPrefL = (ListPreference) findPreference(SyncManager.SYNC_INTERVAL_PREF);
	    clearPrefP = findPreference(Variables.CLEAR_PREF);
	    savePrefP = findPreference(Variables.SAVE_PREF);
	    loadPrefP = findPreference(Variables.LOAD_PREF);
	    backupTimePrefL = (ListPreference) findPreference(BackupManager.BACKUP_TIME_PREF);
	    backupSavePrefL = (ListPreference) findPreference(BackupManager.BACKUP_SAVE_PREF);
	    
	    backupTimePrefL.setOnPreferenceChangeListener(backupChangeListener);
	    
	    // reset, called from onResume, later sets the sync entry's enabled state from the login
	    // flag alone.
	    loginPrefP.setEnabled(Main.getProductVersion() > 0);
	    syncIntervalPrefL.setEnabled(Main.getProductVersion() > 0);

	    savePrefP.setOnPreferenceClickListener(savePrefListener);

	    loadPrefP.setOnPreferenceClickListener(loadPrefListener);

	    clearPrefP.setOnPreferenceClickListener(clearPrefListener);
		
	    // The list stores numbers as strings; a value of -1 or below disables the save-location
	    // entry, so a stored "-1" leaves it off. prevBackupInterval and newBackupInterval start
	    // equal and differ only after the change listener runs.
	    Settings.prevBackupInterval = Integer.parseInt(backupTimePrefL.getValue());
	    Settings.newBackupInterval = Settings.prevBackupInterval;
	    
	    backupSavePrefL.setEnabled(Settings.prevBackupInterval > -1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new LoginManager is built on each resume and its listener replaces the previous one on
		// the login entry; onDestroy cleans only the one held last.
		m_loginMgr = new LoginManager(getActivity());
		
		if (loginPrefP != null) {
			loginPrefP.setOnPreferenceClickListener(m_loginMgr.loginListener);
		}
		
		reset();
	}
	
	@Override
	public void onDestroy() {
		if (m_loginMgr != null) {
			m_loginMgr.clean();
		}
		m_loginMgr = null;
		super.onDestroy();
	}

    private Preference.OnPreferenceChangeListener backupChangeListener = new Preference.OnPreferenceChangeListener() {
    	
        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
        	// The new value arrives as a String from the ListPreference and is parsed the same way
        	// as in onCreate; returning true lets the list store it.
        	Settings.newBackupInterval = Integer.parseInt((String) newValue);
        	backupSavePrefL.setEnabled(Settings.newBackupInterval > -1);
        	return true;
        }
    };

    private Preference.OnPreferenceClickListener savePrefListener = new Preference.OnPreferenceClickListener() {
    	
        @Override
        public boolean onPreferenceClick(Preference preference) {
        	
			input = new EditText(getActivity());
			// ".xml" is appended on save, so the default name becomes "vehicle_list.xml".
			input.setText("vehicle_list");
			
			saveAlert = Dialogs.createAlert(getActivity(), R.string.title_filename, R.string.msg_filename_enter);
			
			saveAlert.setView(input);
			
			saveAlert.setNegativeButton(R.string.alert_cancel, null);
			
			saveAlert.setPositiveButton(R.string.alert_save, new DialogInterface.OnClickListener() {
				 
				@Override
		  		public void onClick(DialogInterface dialog, int whichButton) {
					BackupManager.save(input.getText().toString() + ".xml", getActivity(), false);
		  		}
			});
			
			saveAlert.show();
        	
        	return true;
        }
    };
    
    private Preference.OnPreferenceClickListener loadPrefListener = new Preference.OnPreferenceClickListener() {
    	
        @Override
        public boolean onPreferenceClick(Preference preference) {
        	
    		// File.listFiles returns null when the VehicleBuddy folder does not exist; if getFiles
    		// returns null, the dialog shows only an error title and a cancel button.
    		final CharSequence[] files = FileIOManager.getFiles(getActivity(), new File(Environment.getExternalStorageDirectory() + "/VehicleBuddy/").listFiles());
	
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		builder.setNegativeButton(R.string.alert_cancel, null);
    		
    		if (files != null) {
	    		builder.setTitle(R.string.msg_filename_select);
	    		builder.setSingleChoiceItems(files, -1, new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int item) {
	    		    	// The chosen entry is a bare name, so the full path is rebuilt from the
	    		    	// same folder that was listed.
	    		    	String file = Environment.getExternalStorageDirectory() + "/VehicleBuddy/" + 
	    		    				String.valueOf(files[item]);
	    		    	
	    		    	BackupManager.load(file, getActivity());
	    		        dialog.cancel();
	    		    }
	    		});
    		} else {
    			builder.setTitle(R.string.error_no_files);
    		}
    		
    		AlertDialog alert = builder.create();
    		alert.show();
        	
        	return true;
        }
    };
    
    private Preference.OnPreferenceClickListener clearPrefListener = new Preference.OnPreferenceClickListener() {
    	
        @Override
        public boolean onPreferenceClick(Preference preference) {
        	
        	AlertDialog.Builder clearAlert = Dialogs.createAlert(getActivity(), R.string.title_clear_vehicles, R.string.msg_clear_vehicles);
			
			clearAlert.setNegativeButton(R.string.alert_no, null);
			
			clearAlert.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
				 
				@Override
		  		public void onClick(DialogInterface dialog, int whichButton) {
					try {
						
						Utilities.openDB(getActivity());
						// The bar's maximum is set to the vehicle count below and each deleted
						// vehicle adds one, so with 3 vehicles it ends at 3 of 3.
						pd = Dialogs.createProgressDialog(getActivity(), pd, R.string.title_removing_vehicles, R.string.msg_removing_vehicles, 0, ProgressDialog.STYLE_HORIZONTAL, false);
						pd.show();
						
						Utilities.openDB(getActivity());
						curVehicles = Variables.VEHICLE_DB.getAllVehicles(null, null);
						int numVehicles = curVehicles.getCount();
						
						pd.setMax(numVehicles);
							
						// Deletes every vehicle together with its maintenance records and alerts
						Thread thread = new Thread() {
							
							public void run() {
								
								while (curVehicles.moveToNext()) {
									// Column 0 of each cursor is used as the row's id, both for
									// looking up child rows and for deleting.
									curMaint = Variables.VEHICLE_DB.getAllMaintenance(curVehicles.getInt(0), null, null);

									while (curMaint.moveToNext()) {
										Variables.VEHICLE_DB.deleteMaintenance(curMaint.getInt(0));
									}
									curMaint.close();

									curAlerts = Variables.VEHICLE_DB.getAllAlerts(curVehicles.getInt(0), null, null);

									while (curAlerts.moveToNext()) {
										Variables.VEHICLE_DB.deleteAlert(curAlerts.getInt(0));
									}
									curAlerts.close();
									
									Variables.VEHICLE_DB.deleteVehicle(curVehicles.getInt(0));
									
									pd.incrementProgressBy(1);
								}
								
								// The database is closed before message 0 is sent, so the
								// handler's reset of the last-sync timestamp follows a completed
								// clear.
								Variables.VEHICLE_DB.close();
								handler.sendEmptyMessage(0);
								
								if (curVehicles != null) {
									curVehicles.close();
								}
								if (curMaint != null) {
									curMaint.close();
								}
								if (curAlerts != null) {
									curAlerts.close();
								}
							}
						};
					
						// With no vehicles the thread never starts, so the cursor and database are
						// closed here and the handler is signalled directly to close the dialog.
						if (numVehicles > 0) {
							thread.start();
						} else {
							curVehicles.close();
							Variables.VEHICLE_DB.close();
							handler.sendEmptyMessage(0);
						}
						
					} catch (Exception e) {
						Log.e("packagebuddy", "deleting from database error", e);
						// On failure, message 1 closes the progress dialog without resetting the
						// last-sync timestamp, which only a finished clear (message 0) does.
						handler.sendEmptyMessage(1);
					}
		  		}
			});
			
			clearAlert.show();
        	
        	return true;
        }
    };
    
	/**
	 * Created with no Looper, the Handler runs handleMessage on the thread that built the
	 * fragment, which lets the worker thread hand dialog and preference work back to it.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // pd is null if the exception was thrown before the progress dialog was created.
            if ((pd != null) && pd.isShowing()) {
            	pd.dismiss();
            }
            
            if (msg.what == 0) {
            	// Setting the timestamp to 0 after the vehicles are cleared; commit writes it
            	// before returning.
            	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().
						putLong(SyncManager.LAST_SYNC_TIMESTAMP, 0).commit();
            }
        }
    };
    
	@Override
	public void update() {}
	
	@Override
	public void reset() {
		if (m_prefs != null) {
			m_isLoggedIn = m_prefs.getBoolean(LoginManager.LOGGEDIN_PREF, false);
			// Logging out forces the sync interval to "-1" below, so sync stays off until the next
			// login.
			syncIntervalPrefL.setEnabled(m_isLoggedIn);
			
			if (m_isLoggedIn) {
				loginPrefP.setTitle(R.string.title_logout);
				// Shows the stored account email, or an empty summary if none was saved.
				loginPrefP.setSummary(m_prefs.getString(LoginManager.USER_EMAIL_PREF, ""));
			} else {
				syncIntervalPrefL.setValue("-1");
				loginPrefP.setTitle(R.string.title_login);
				loginPrefP.setSummary(R.string.msg_login);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event, int mode) {
		// Touch events are never consumed by this fragment.
		return false;
	}
}
