/*
 * Tests what Main does on start. On a first run a licence dialog appears whose buttons store
 * acceptance or close Main. For a user who has accepted, a change log shows on a version's first
 * start and the vehicle list loads from the database. A version 2 database is upgraded in place.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: licence on first run, change log once per version, vehicle list loaded. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsLicenceAndAcceptStoresIt() throws Exception {
		Main main = startMain().get();
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		// Accepting stores SHOW_EULA_PREF as false and leaves Main open.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Dialogs.SHOW_EULA_PREF, true));
		assertFalse(main.isFinishing());
	}

	@Test
	public void rejectingTheLicenceClosesMain() throws Exception {
		Main main = startMain().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLoader();
		// Declining finishes Main.
		assertTrue(main.isFinishing());
	}

	@Test
	public void returningUserSeesChangeLogOncePerVersionAndTheVehicleList() throws Exception {
		acceptLicence();
		// Only dialogs opened by the start below are counted.
		ShadowDialog.reset();
		Utilities.openDB(context);
		VehicleData car = new VehicleData();
		car.setYear(2010);
		car.setMake("Honda");
		car.setModel("Civic");
		// The vehicle is written straight to the database, so Main has to load it itself.
		Variables.VEHICLE_DB.insertVehicle(car);

		Main main = startMain().get();
		// The change log dialog opens and VERSION_PREF is set to 1.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(Variables.VERSION_PREF, 0));

		assertEquals(1, VehicleManager.getInstance().getVehicleList().size());
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The row's vehicle text names the model.
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtVehicle)).getText().toString().contains("Civic"));

		ShadowDialog.reset();
		// A second start of the same version shows no change log.
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startUpgradesAnOlderDatabaseKeepingEachVehicleWithItsRecords() throws Exception {
		// a version 2 database whose first vehicle was deleted, so the one left has id 2
		SQLiteDatabase old = context.openOrCreateDatabase("vehiclebuddy_db", 0, null);
		old.execSQL("CREATE TABLE vehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, timestamp LONG, type INTEGER, vin STRING, plate_num STRING, insurance STRING, year INTEGER, make STRING, model STRING, tire_size STRING, tire_pressure FLOAT, mileage LONG)");
		old.execSQL("CREATE TABLE maintenance (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, timestamp LONG, vehicleid INTEGER, type INTEGER, description STRING, mileage REAL, date LONG, cost FLOAT, location STRING, gallons FLOAT, full BOOLEAN, notes STRING)");
		old.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, timestamp LONG, vehicleid INTEGER, type INTEGER, description STRING, mileage LONG, start_mileage REAL, extra_miles LONG, date LONG, start_date LONG, extra_time LONG, enabled BOOLEAN, expired BOOLEAN)");
		// The vehicle has id 2, and its maintenance row points at it through vehicleid 2.
		old.execSQL("INSERT INTO vehicles VALUES (2, -1, -1, 0, '', '', '', 2010, 'Honda', 'Civic', '', 0, 1000)");
		old.execSQL("INSERT INTO maintenance VALUES (1, -1, -1, 2, 1, 'Oil change', 1200, 1262304000000, 30, '', 0, 0, '')");
		// Version 2 makes the app's database open run its upgrade.
		old.setVersion(2);
		old.close();

		returningUser();
		startMain();
		VehicleData car = VehicleManager.getInstance().getVehicleList().get(0);
		assertEquals(2, car.getID());
		// The id survived the upgrade and the record still belongs to the vehicle, since its last
		// maintenance is the oil change.
		assertEquals("Oil change", car.getLastMaint());
	}
}
