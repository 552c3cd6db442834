/*
 * Tests backup files in the VehicleBuddy folder of mounted external storage, driven through the
 * Backup tab: saving under a name, clearing, loading a picked file with the settings and vehicles
 * checkboxes, restoring settings, and the automatic backup at start. backupTab builds Settings on
 * its third page. click finds a preference row by identity and returns the latest alert dialog,
 * confirm sets the two checkboxes and presses OK, and loadDialog picks a file by its index in the
 * folder. records turns every vehicle with its maintenance, fill-ups and alerts into JSON with ids
 * and timestamps removed, so a reload that assigns new ids still compares equal.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.managers.BackupManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.settings.PreferenceListFragment;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Backups saved to and loaded from VehicleBuddy/ through the Backup tab, clearing, automatic backup. */
public class BackupTest extends AppTest {

	/**
	 * Folder under the shadowed external storage directory where backup files are asserted.
	 */
	private File dir;

	@Before
	public void mountStorage() {
		// Storage is marked mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "VehicleBuddy");
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Settings opened on its Backup tab; returns that page. */
	private PreferenceListFragment backupTab() {
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent(context, Settings.class).putExtra("tab", 2)).setup().get();
		SwipeyViewPager pager = (SwipeyViewPager) settings.findViewById(R.id.settingsViewPager);
		// Page 2 of the pager's adapter is the Backup tab.
		return (PreferenceListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
	}

	/** Clicks the row of the preference with that key and returns the dialog it shows. */
	private static AlertDialog click(PreferenceListFragment page, String key) throws Exception {
		// If no row matches the key, nothing is clicked and the method returns whatever alert
		// dialog was latest before.
		ListView list = (ListView) ((ViewGroup) page.getView()).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == page.findPreference(key)) list.performItemClick(null, i, i);
		}
		waitForLoader();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Sets the two checkboxes of BackupManager's save/load dialog (settings, vehicles) and confirms. */
	private static void confirm(AlertDialog dialog, boolean settings, boolean vehicles) throws Exception {
		// The dialog's custom view holds the settings checkbox at child 0 and the vehicles
		// checkbox at child 1.
		ViewGroup boxes = (ViewGroup) shadowOf(dialog).getView();
		((CheckBox) boxes.getChildAt(0)).setChecked(settings);
		((CheckBox) boxes.getChildAt(1)).setChecked(vehicles);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
	}

	/** Load item → pick the file → load dialog. */
	private AlertDialog loadDialog(String file) throws Exception {
		AlertDialog files = click(backupTab(), Variables.LOAD_PREF);
		// The row index comes from dir.list(), so the dialog must list files in that order. A
		// missing file gives index -1.
		shadowOf(files).clickOnItem(Arrays.asList(dir.list()).indexOf(file));
		waitForLoader();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Every record in the database, ids left out. */
	private String records() {
		Utilities.openDB(context);
		// Rebuilds the vehicle list from the database, so the result reflects what is stored now.
		VehicleManager.getInstance().createVehicleList(false, false);
		StringBuilder all = new StringBuilder();
		for (VehicleData v : VehicleManager.getInstance().getVehicleList()) {
			// The vehicle's mileage is appended apart from its JSON, then its maintenance,
			// fill-ups and alerts in that order. An empty database gives "".
			all.append(strip(v.toJSONObject())).append(v.getMileage());
			for (MaintenanceData m : v.getAllMaintenance()) all.append(strip(m.toJSONObject()));
			for (MaintenanceData m : v.getAllFillups()) all.append(strip(m.toJSONObject()));
			for (AlertData a : v.getAllAlerts()) all.append(strip(a.toJSONObject()));
		}
		return all.toString();
	}

	private static String strip(JSONObject o) {
		// These values differ after a reload even when the content matches.
		for (String id : new String[] { "local_id", "cloud_id", "timestamp", "vehicle_id" }) o.remove(id);
		return o.toString();
	}

	private void addCar() {
		Utilities.openDB(context);
		VehicleData car = new VehicleData();
		car.setYear(2008);
		car.setMake("Ford");
		car.setModel("Focus");
		car.setMileage(52000);
		int id = (int) Variables.VEHICLE_DB.insertVehicle(car);
		MaintenanceData oil = new MaintenanceData();
		oil.setVehicleID(id);
		// The ampersand checks that the description survives the XML round trip, since & needs
		// escaping in XML.
		oil.setDescription("Oil & filter");
		oil.setMileage(51000);
		oil.setDate(1300000000000L);
		oil.setCost(39.5f);
		Variables.VEHICLE_DB.insertMaintenance(oil);
		MaintenanceData gas = new MaintenanceData();
		gas.setVehicleID(id);
		// A second record with type 7 and gallons and full set; records reads it back among the
		// fill-ups.
		gas.setType(7);
		gas.setMileage(51500);
		gas.setGallons(11.2f);
		gas.setFull(true);
		Variables.VEHICLE_DB.insertMaintenance(gas);
		AlertData tires = new AlertData();
		tires.setVehicleID(id);
		tires.setDescription("Rotate tires");
		tires.setMileage(5000);
		tires.setEndMileage(57000);
		tires.setEnabled(true);
		Variables.VEHICLE_DB.insertAlert(tires);
	}

	@Test
	public void saveClearAndLoadGiveBackTheSameRecords() throws Exception {
		returningUser();
		addCar();
		startMain();
		String before = records();
		assertTrue(before.contains("Focus") && before.contains("Oil & filter") && before.contains("Rotate tires"));

		// Save first asks for a name in an EditText dialog, then shows the checkbox dialog.
		// Vehicles only are saved, to cars.xml.
		AlertDialog name = click(backupTab(), Variables.SAVE_PREF);
		((EditText) shadowOf(name).getView()).setText("cars");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), false, true);
		assertTrue(new File(dir, "cars.xml").isFile());

		// Clearing is confirmed with Yes and leaves no records at all.
		click(backupTab(), Variables.CLEAR_PREF).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		assertEquals("", records());

		confirm(loadDialog("cars.xml"), false, true);
		// Loading the vehicles back must reproduce the stripped JSON exactly.
		assertEquals(before, records());
	}

	@Test
	public void loadingSettingsRestoresThemUnderTheKeysTheAppReads() throws Exception {
		prefs().edit().putBoolean(BackupManager.AUTO_BACKUP_PREF, true).putString(BackupManager.BACKUP_SAVE_PREF, "1")
				.putString(BackupManager.BACKUP_TIME_PREF, "3").commit();
		// Saved directly with settings only, then the three values are changed so a restore can be
		// seen.
		BackupManager.save(context, "prefs", true, false);
		prefs().edit().putBoolean(BackupManager.AUTO_BACKUP_PREF, false).putString(BackupManager.BACKUP_SAVE_PREF, "0")
				.putString(BackupManager.BACKUP_TIME_PREF, "-1").commit();

		// settings unchecked: nothing changes
		confirm(loadDialog("prefs.xml"), false, false);
		assertEquals("-1", prefs().getString(BackupManager.BACKUP_TIME_PREF, null));

		confirm(loadDialog("prefs.xml"), true, false);
		assertTrue(prefs().getBoolean(BackupManager.AUTO_BACKUP_PREF, false));
		assertEquals("1", prefs().getString(BackupManager.BACKUP_SAVE_PREF, null));
		assertEquals("3", prefs().getString(BackupManager.BACKUP_TIME_PREF, null));
		// Vehicles were unchecked and the file holds only settings, so the database stays empty.
		assertEquals("", records());
	}

	@Test
	public void automaticBackupRunsAtStartWhenItIsDue() throws Exception {
		returningUser();
		addCar();
		// Automatic backup on, with time "0" and save "1". Starting Main then writes a file named
		// with today's date.
		prefs().edit().putBoolean(BackupManager.AUTO_BACKUP_PREF, true).putString(BackupManager.BACKUP_TIME_PREF, "0")
				.putString(BackupManager.BACKUP_SAVE_PREF, "1").commit();
		startMain();
		Calendar now = Calendar.getInstance();
		// Month and day are zero-padded to two digits and the year is written in full, the same
		// pattern the file must carry.
		File dated = new File(dir, String.format("vehicle_list_bkp_%02d_%02d_%d.xml",
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.YEAR)));
		assertTrue(new String(Files.readAllBytes(dated.toPath())).contains("Focus"));

		// within the day it is not due again
		assertTrue(dated.delete());
		startMain();
		assertFalse(dated.exists());
	}
}
