/*
 * Backs up vehicle records and a few backup preferences to an XML file on external storage, and
 * loads such files back into the vehicle database. backupData is a timed trigger: it reads the
 * preferences, checks whether the chosen interval has passed since the stored last-backup time,
 * and then calls the four-argument save with vehicles only. The three-argument save either asks
 * the user what to include through two checkboxes or goes straight to a vehicles-only save. Both
 * routes end in the four-argument save, which streams the XML element by element. load shows a
 * similar dialog, parses the file with SaveHandler and inserts the parsed vehicles and their child
 * records through Variables.VEHICLE_DB.
 */
package com.galdalix.vehiclebuddy.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.handlers.SaveHandler;
import com.galdalix.vehiclebuddy.parsers.ParsedSaveData;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static; nothing is kept between calls except what the default shared preferences
 * store.
 */
public class BackupManager {
	/**
	 * Base name for automatic backups; backupData may add a date suffix, and save appends .xml.
	 */
	private static final String BKP_FILENAME = "vehicle_list_bkp";
	/**
	 * Backup method value that lets backupData run; any other method value turns the timed backup
	 * off.
	 */
	private static final int METHOD_BACKGROUND = 0;
	/**
	 * Save-file value that makes backupData add a month_day_year suffix, so each day's backup gets
	 * its own file instead of replacing a single one.
	 */
	private static final int FILE_DATE = 1;

	public static String AUTO_BACKUP_PREF = "prefAutoBackup";
	/**
	 * Holds the time of the last automatic backup in seconds, not milliseconds, matching
	 * currentTime in backupData.
	 */
	public static String LAST_BACKUP_PREF = "prefLastBackup";

	public static String BACKUP_METHOD_PREF = "prefBackupMethod";
	public static String BACKUP_SAVE_PREF = "prefBackupSave";

	public static String BACKUP_TIME_PREF = "prefBackupTime";

	/**
	 * Returns without writing unless every condition in the if below holds; each call that passes
	 * records the time before saving.
	 */
	public static void backupData(final Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean autoBackupPref = prefs.getBoolean(AUTO_BACKUP_PREF, false);
		// These preferences are stored as strings and parsed here, so a non-numeric stored value
		// throws NumberFormatException.
		int backupMethodPref = Integer.parseInt(prefs.getString(BACKUP_METHOD_PREF, "0"));
		int backupSavePref = Integer.parseInt(prefs.getString(BACKUP_SAVE_PREF, "0"));
		// The default of -1 means no interval has been chosen, and the check below refuses to back
		// up for it.
		int backupTimePref = Integer.parseInt(prefs.getString(BACKUP_TIME_PREF, "-1"));

		long lastBackupPref = prefs.getLong(LAST_BACKUP_PREF, 0);
		long waitTime = 0;

		// Maps the interval choice to seconds: 0 to 5 give 1, 2, 3, 5, 7 and 30 days. Any other
		// non-negative value leaves waitTime at 0, so a backup runs whenever at least one second
		// has passed.
		switch (backupTimePref) {
		case 0:
			waitTime = 86400;
			break;
		case 1:
			waitTime = 172800;
			break;
		case 2:
			waitTime = 259200;
			break;
		case 3:
			waitTime = 432000;
			break;
		case 4:
			waitTime = 604800;
			break;
		case 5:
			waitTime = 2592000;
			break;
		}

		// Seconds, to match the unit of waitTime and LAST_BACKUP_PREF.
		long currentTime = System.currentTimeMillis() / 1000;

		// Example: with choice 0, a last backup at 1000 and now at 90000, the gap is 89000, which
		// is more than 86400, so a backup runs. At now = 87000 the gap is 86000 and nothing
		// happens. A stored last-backup value of 0 makes the first enabled call run at once.
		if (backupTimePref > -1 && autoBackupPref && backupMethodPref == METHOD_BACKGROUND
				&& currentTime - lastBackupPref > waitTime) {

			// The timestamp is committed before save runs, so even when save returns early, for
			// example with storage unmounted, the next attempt waits a full interval.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong(BackupManager.LAST_BACKUP_PREF, currentTime).commit();

			Calendar rightNow = Calendar.getInstance();

			// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two
			// digits, so month index 2 gives "03" and day 7 gives "07".
			String month = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
			String day = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
			String year = Integer.toString(rightNow.get(Calendar.YEAR));

			if (rightNow.get(Calendar.MONTH) + 1 < 10)
				month = "0" + month;
			if (rightNow.get(Calendar.DAY_OF_MONTH) < 10)
				day = "0" + day;
			String fileName = BKP_FILENAME;
			// With the date option the name becomes vehicle_list_bkp_MM_DD_YYYY; otherwise each
			// backup replaces the same file.
			if (backupSavePref == FILE_DATE) {
				fileName += "_" + month + "_" + day + "_" + year;
			}
			// Automatic backups never include settings.
			save(context, fileName, false, true);
		}
	}

	/**
	 * Shows the dialog and returns at once; reading, parsing and inserting all happen later in the
	 * Load button's click handler.
	 */
	public static void load(final String filename, final Context context) {
		final CheckBox cbSettings = new CheckBox(context);
		final CheckBox cbVehicles = new CheckBox(context);

		cbSettings.setText(R.string.cb_load_settings);
		cbVehicles.setText(R.string.cb_load_vehicles);

		// Vehicles start checked and settings unchecked. Both may be cleared, in which case the
		// file is still read and parsed but nothing is inserted here.
		cbVehicles.setChecked(true);

		LinearLayout ly = new LinearLayout(context);
		ly.setOrientation(LinearLayout.VERTICAL);
		ly.addView(cbSettings);
		ly.addView(cbVehicles);

		AlertDialog.Builder loadAlert = Dialogs.createAlert(context, R.string.title_load, R.string.msg_load_loc);
		loadAlert.setView(ly);
		loadAlert.setPositiveButton("Load", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// An IOException here skips everything below and is only logged; the user gets
					// no message.
					String xml = FileIOManager.readFileAsString(filename);

					// The settings checkbox state is handed to the handler, so whether settings
					// are applied is decided inside SaveHandler, not in this method.
					SaveHandler saveHandler = new SaveHandler(context, cbSettings.isChecked());

					try {
						SAXParserFactory factory = SAXParserFactory.newInstance();
						factory.setNamespaceAware(true);
						factory.newSAXParser().parse(new InputSource(new StringReader(xml)), saveHandler);
					} catch (SAXException | ParserConfigurationException e) {
						// Parse errors are ignored; whatever was parsed is used.
					}

					// Nothing here deletes existing vehicles, so loaded vehicles are added next to
					// those already stored.
					if (cbVehicles.isChecked()) {

						Utilities.openDB(context);

						ParsedSaveData parsedDataSet = saveHandler.getParsedData();

						for (int i = 0; i < parsedDataSet.getVehicleCount(); i++) {
							VehicleData vehicleData = parsedDataSet.getVehicle(i);
							// The id returned for the new vehicle row links each child record to
							// it and is narrowed to int for the setters.
							long id = Variables.VEHICLE_DB.insertVehicle(vehicleData);
							for (int j = 0; j < vehicleData.getMaintenanceCount(); j++) {
								MaintenanceData maintenanceData = vehicleData.getMaintenance(j);
								maintenanceData.setVehicleID((int) id);
								Variables.VEHICLE_DB.insertMaintenance(maintenanceData);
							}

							// Fill-ups are stored through insertMaintenance like maintenance
							// entries; they are only taken from the vehicle's fill-up list
							// instead.
							for (int j = 0; j < vehicleData.getFillupCount(); j++) {
								MaintenanceData maintenanceData = vehicleData.getFillup(j);
								maintenanceData.setVehicleID((int) id);
								Variables.VEHICLE_DB.insertMaintenance(maintenanceData);
							}

							for (int j = 0; j < vehicleData.getAlertCount(); j++) {
								AlertData alertData = vehicleData.getAlert(j);
								alertData.setVehicleID((int) id);
								Variables.VEHICLE_DB.insertAlert(alertData);
							}
						}

						// The database is opened and closed only when vehicles are loaded.
						Variables.VEHICLE_DB.close();
					}
				} catch (IOException e) {
					Log.e("BackupManager", "Can't import save file.", e);
				}
			}
		});

		loadAlert.setNegativeButton("Cancel", null);
		loadAlert.show();
	}

	/**
	 * The argument order differs from the four-argument overload, with the name before the
	 * context. With skipDiag the dialog is skipped and only vehicles are saved, as in backupData.
	 */
	public static void save(final String fileName, final Context context, final boolean skipDiag) {

		if (!skipDiag) {
			final CheckBox cbSettings = new CheckBox(context);
			final CheckBox cbVehicles = new CheckBox(context);

			cbSettings.setText(R.string.cb_save_settings);
			cbVehicles.setText(R.string.cb_save_vehicles);

			cbVehicles.setChecked(true);

			LinearLayout ly = new LinearLayout(context);
			ly.setOrientation(LinearLayout.VERTICAL);
			ly.addView(cbSettings);
			ly.addView(cbVehicles);

			AlertDialog.Builder saveAlert = Dialogs.createAlert(context, R.string.title_save, R.string.msg_save_loc);
			saveAlert.setView(ly);
			saveAlert.setPositiveButton("Save", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// With both boxes cleared, pressing Save writes nothing and shows no message.
					if (cbSettings.isChecked() || cbVehicles.isChecked()) {
						save(context, fileName, cbSettings.isChecked(), cbVehicles.isChecked());
					}
				}
			});
			saveAlert.setNegativeButton("Cancel", null);
			saveAlert.show();
		} else {
			save(context, fileName, false, true);
		}
	}

	/**
	 * Writes the whole file in one pass. Each part is written only when its flag is set, and with
	 * both flags false the file still gets an empty VehicleBuddy root.
	 */
	public static void save(Context context, String fileName, boolean saveSettings, boolean saveVehicles) {
		
		// The extension is added only when ".xml" appears nowhere in the name: "vehicle_list_bkp"
		// becomes "vehicle_list_bkp.xml", while "x.xml.old" is left as it is.
		if (!fileName.contains(".xml")) {
			fileName += ".xml";
		}
		XmlSerializer serializer;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		File vbDir;

		// The unmounted case shows a toast and writes nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			vbDir = new File(Environment.getExternalStorageDirectory() + "/VehicleBuddy/");
		} else {
			Toast.makeText(context, "External SD card not mounted", Toast.LENGTH_LONG).show();
			return;
		}

		// mkdirs also creates missing parent folders; its result is not checked, so a failure
		// shows up later when the stream is opened.
		if (!vbDir.exists()) {
			vbDir.mkdirs();
		}

		File newxmlfile = new File(vbDir, fileName);
		try {
			// A failure here is only logged. The FileOutputStream below creates or truncates the
			// file on its own, so an earlier backup with the same name is overwritten.
			newxmlfile.createNewFile();
		} catch (IOException e) {
			Log.e("BackupManager", "Exception in createNewFile() method", e);
		}

		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Log.e("BackupManager", "Can't create FileOutputStream", e);
		}

		try {
			serializer = Xml.newSerializer();
			try {
				serializer.setOutput(fileos, "UTF-8");
				serializer.startDocument(null, Boolean.valueOf(true));
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				// The element names written below make up the layout that load passes to
				// SaveHandler; renaming one changes the format of new backups.
				serializer.startTag(null, "VehicleBuddy");
				// Settings are copied as their raw stored strings, except AutoBackup, which is
				// written as true or false.
				if (saveSettings) {
					serializer.startTag(null, "Settings");
					serializer.startTag(null, "AutoBackup");
					serializer.text(Boolean.toString(prefs.getBoolean(AUTO_BACKUP_PREF, false)));
					serializer.endTag(null, "AutoBackup");
					serializer.startTag(null, "BackupSaveFile");
					serializer.text(prefs.getString(BACKUP_SAVE_PREF, "0"));
					serializer.endTag(null, "BackupSaveFile");
					serializer.startTag(null, "BackupInteval");
					serializer.text(prefs.getString(BACKUP_TIME_PREF, "0"));
					serializer.endTag(null, "BackupInteval");

					serializer.endTag(null, "Settings");
				}

				if (saveVehicles) {
					// Vehicles come from VehicleManager's in-memory list, not from the database,
					// so only what that list holds at this moment is saved.
					Vector<VehicleData> vehicleList = VehicleManager.getInstance().getVehicleList();
					serializer.startTag(null, "VehicleList");
					// Each Vehicle element holds its single-value fields followed by
					// MaintenanceList, GasList and AlertList. The three list elements are written
					// even when empty, so a vehicle with no fill-ups still gets an empty GasList.
					for (int i = 0; i < vehicleList.size(); i++) {
						serializer.startTag(null, "Vehicle");
						serializer.startTag(null, "VIN");
						serializer.text(vehicleList.elementAt(i).getVIN());
						serializer.endTag(null, "VIN");
						serializer.startTag(null, "Type");
						serializer.text(Integer.toString(vehicleList.elementAt(i).getType()));
						serializer.endTag(null, "Type");
						serializer.startTag(null, "PlateNum");
						serializer.text(vehicleList.elementAt(i).getPlateNumber());
						serializer.endTag(null, "PlateNum");
						serializer.startTag(null, "Insurance");
						serializer.text(vehicleList.elementAt(i).getInsurance());
						serializer.endTag(null, "Insurance");
						serializer.startTag(null, "Year");
						serializer.text(Integer.toString(vehicleList.elementAt(i).getYear()));
						serializer.endTag(null, "Year");
						serializer.startTag(null, "Make");
						serializer.text(vehicleList.elementAt(i).getMake());
						serializer.endTag(null, "Make");
						serializer.startTag(null, "Model");
						serializer.text(vehicleList.elementAt(i).getModel());
						serializer.endTag(null, "Model");
						serializer.startTag(null, "TireSize");
						serializer.text(vehicleList.elementAt(i).getTireSize());
						serializer.endTag(null, "TireSize");
						serializer.startTag(null, "TirePressure");
						// Numbers are written with Float, Double and Long toString, so decimals
						// always use a dot whatever the locale, for example 32.5.
						serializer.text(Float.toString(vehicleList.elementAt(i).getTirePressure()));
						serializer.endTag(null, "TirePressure");
						serializer.startTag(null, "Mileage");
						serializer.text(Double.toString(vehicleList.elementAt(i).getMileage()));
						serializer.endTag(null, "Mileage");
						serializer.startTag(null, "VehicleNotes");
						serializer.text(vehicleList.elementAt(i).getNotes());
						serializer.endTag(null, "VehicleNotes");
						serializer.startTag(null, "DistanceUnit");
						serializer.text(Integer.toString(vehicleList.elementAt(i).getDistanceUnit()));
						serializer.endTag(null, "DistanceUnit");
						serializer.startTag(null, "VolumeUnit");
						serializer.text(Integer.toString(vehicleList.elementAt(i).getVolumeUnit()));
						serializer.endTag(null, "VolumeUnit");

						int numMaint = vehicleList.elementAt(i).getMaintenanceCount();
						MaintenanceData maintData;

						serializer.startTag(null, "MaintenanceList");
						for (int j = 0; j < numMaint; j++) {
							maintData = vehicleList.elementAt(i).getMaintenance(j);
							serializer.startTag(null, "Maintenance");
							serializer.startTag(null, "MaintType");
							serializer.text(Integer.toString(maintData.getType()));
							serializer.endTag(null, "MaintType");
							serializer.startTag(null, "MaintDescription");
							serializer.text(maintData.getDescription());
							serializer.endTag(null, "MaintDescription");
							serializer.startTag(null, "MaintMileage");
							serializer.text(Double.toString(maintData.getMileage()));
							serializer.endTag(null, "MaintMileage");
							serializer.startTag(null, "MaintDate");
							serializer.text(Long.toString(maintData.getDate()));
							serializer.endTag(null, "MaintDate");
							serializer.startTag(null, "Cost");
							serializer.text(Float.toString(maintData.getCost()));
							serializer.endTag(null, "Cost");
							serializer.startTag(null, "Location");
							serializer.text(maintData.getLocation());
							serializer.endTag(null, "Location");
							serializer.startTag(null, "Notes");
							serializer.text(maintData.getNotes());
							serializer.endTag(null, "Notes");
							serializer.endTag(null, "Maintenance");
						}
						serializer.endTag(null, "MaintenanceList");

						// Fill-ups carry the same fields as maintenance entries plus Gallons and
						// FullTank, and are written as Fillup elements under GasList.
						serializer.startTag(null, "GasList");
						numMaint = vehicleList.elementAt(i).getFillupCount();
						for (int j = 0; j < numMaint; j++) {
							maintData = vehicleList.elementAt(i).getFillup(j);
							serializer.startTag(null, "Fillup");
							serializer.startTag(null, "MaintType");
							serializer.text(Integer.toString(maintData.getType()));
							serializer.endTag(null, "MaintType");
							serializer.startTag(null, "MaintDescription");
							serializer.text(maintData.getDescription());
							serializer.endTag(null, "MaintDescription");
							serializer.startTag(null, "MaintMileage");
							serializer.text(Double.toString(maintData.getMileage()));
							serializer.endTag(null, "MaintMileage");
							serializer.startTag(null, "MaintDate");
							serializer.text(Long.toString(maintData.getDate()));
							serializer.endTag(null, "MaintDate");
							serializer.startTag(null, "Cost");
							serializer.text(Float.toString(maintData.getCost()));
							serializer.endTag(null, "Cost");
							serializer.startTag(null, "Location");
							serializer.text(maintData.getLocation());
							serializer.endTag(null, "Location");
							serializer.startTag(null, "Gallons");
							serializer.text(Float.toString(maintData.getGallons()));
							serializer.endTag(null, "Gallons");
							serializer.startTag(null, "FullTank");
							serializer.text(Boolean.toString(maintData.isFull()));
							serializer.endTag(null, "FullTank");
							serializer.startTag(null, "Notes");
							serializer.text(maintData.getNotes());
							serializer.endTag(null, "Notes");
							serializer.endTag(null, "Fillup");
						}
						serializer.endTag(null, "GasList");

						int numAlerts;
						AlertData alertData;
						numAlerts = vehicleList.elementAt(i).getAlertCount();

						// Alerts write flags as true or false and dates and times as raw long
						// values.
						serializer.startTag(null, "AlertList");
						for (int j = 0; j < numAlerts; j++) {
							alertData = vehicleList.elementAt(i).getAlert(j);
							serializer.startTag(null, "Alert");
							serializer.startTag(null, "AlertType");
							serializer.text(Integer.toString(alertData.getType()));
							serializer.endTag(null, "AlertType");
							serializer.startTag(null, "AlertDescription");
							serializer.text(alertData.getDescription());
							serializer.endTag(null, "AlertDescription");
							serializer.startTag(null, "AlertMileage");
							serializer.text(Long.toString(alertData.getMileage()));
							serializer.endTag(null, "AlertMileage");
							serializer.startTag(null, "StartMileage");
							serializer.text(Double.toString(alertData.getEndMileage()));
							serializer.endTag(null, "StartMileage");
							serializer.startTag(null, "ExtraMileage");
							serializer.text(Long.toString(alertData.getExtraMiles()));
							serializer.endTag(null, "ExtraMileage");
							serializer.startTag(null, "AlertDate");
							serializer.text(Long.toString(alertData.getDate()));
							serializer.endTag(null, "AlertDate");
							serializer.startTag(null, "StartDate");
							serializer.text(Long.toString(alertData.getEndDate()));
							serializer.endTag(null, "StartDate");
							serializer.startTag(null, "ExtraTime");
							serializer.text(Long.toString(alertData.getExtraTime()));
							serializer.endTag(null, "ExtraTime");
							serializer.startTag(null, "Enabled");
							serializer.text(Boolean.toString(alertData.isEnabled()));
							serializer.endTag(null, "Enabled");
							serializer.startTag(null, "Expired");
							serializer.text(Boolean.toString(alertData.isExpired()));
							serializer.endTag(null, "Expired");
							serializer.endTag(null, "Alert");
						}
						serializer.endTag(null, "AlertList");
						serializer.endTag(null, "Vehicle");
					}

					serializer.endTag(null, "VehicleList");
				}
				// Closing tags must mirror the opening order. endDocument then closes any elements
				// still open and flushes the output.
				serializer.endTag(null, "VehicleBuddy");
				serializer.endDocument();
				serializer.flush();
				// The stream is closed after everything has been written, or after the error toast
				// when an exception occurs.
				fileos.close();
				// The success message shows the final name, including the appended .xml.
				Toast.makeText(context, "Vehicle data has been backed-up to SD card to " + fileName + ".",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				// Any failure while writing shows this message, and the file may be left partly
				// written.
				Toast.makeText(context, "Error writing list to " + fileName + ".", Toast.LENGTH_SHORT).show();
				Log.e("BackupManager", "reading database error", e);
				if (fileos != null) fileos.close();
			}
		} catch (Exception e) {
			// Reached when creating the serializer fails or when closing the stream in the catch
			// above throws; only a log entry results.
			Log.e("BackupManager", "Error occurred while creating xml file for backup.", e);
		}
	}
}
