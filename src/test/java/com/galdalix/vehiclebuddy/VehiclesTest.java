/*
 * Tests the vehicle list in Main and the AddVehicle screen: adding from the empty-list message,
 * rejecting a save without a year, and editing or deleting through a long press and the contextual
 * bar. The static helpers store vehicles and records straight in the database, read back what is
 * saved, and tap menu items or read dialogs; other tests call them as well. savedVehicles rebuilds
 * the VehicleManager list from the database, so each check sees the stored state rather than what
 * a screen holds.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The vehicle list, adding, editing and deleting vehicles. */
public class VehiclesTest extends AppTest {

	/** Stores a vehicle straight in the database and returns its id. */
	static int vehicle(int year, String make, String model) {
		// The database is opened first, because this can run before any activity has opened it.
		Utilities.openDB(RuntimeEnvironment.getApplication());
		VehicleData car = new VehicleData();
		car.setYear(year);
		car.setMake(make);
		car.setModel(model);
		// The row id from the insert, narrowed to int, is the vehicle id the other helpers take.
		return (int) Variables.VEHICLE_DB.insertVehicle(car);
	}

	/** Stores a record straight in the database (type 7 = fill-up, full when it has fuel), dated by its mileage. */
	static void record(int vehicleId, int type, String desc, double mileage, float cost, float gallons) {
		MaintenanceData m = new MaintenanceData();
		m.setVehicleID(vehicleId);
		m.setType(type);
		m.setDescription(desc);
		m.setMileage(mileage);
		m.setCost(cost);
		m.setGallons(gallons);
		// A fill-up counts as full only when it has fuel.
		m.setFull(gallons > 0);
		// Higher mileage gives a later date: 1000 miles dates the record 99000 minutes ago, and
		// 5000 miles dates it 95000 minutes ago. Mileage above 100000 gives a future date.
		m.setDate(System.currentTimeMillis() - (long) (100000 - mileage) * 60000);
		Variables.VEHICLE_DB.insertMaintenance(m);
	}

	/** The vehicles (with their records) as the database holds them now. */
	static Vector<VehicleData> savedVehicles() {
		Utilities.openDB(RuntimeEnvironment.getApplication());
		// The list is rebuilt from the database each time, so a change saved by an activity shows
		// up here.
		VehicleManager.getInstance().createVehicleList(false, false);
		return VehicleManager.getInstance().getVehicleList();
	}

	/** Taps an action bar item (or a contextual bar item: 1 = Edit, 2 = Delete). */
	static void clickMenu(Activity activity, int id) {
		// The decor view also contains the action bar and any contextual bar, so their items are
		// found by id.
		activity.getWindow().getDecorView().findViewById(id).performClick();
	}

	static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String rowText(ListView list, int position, int id) {
		// A new row view from the adapter, so the text can be read whether or not the row has been
		// laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static void longPress(ListView list, int position) {
		// The visible child at the position is passed, with the position also used as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	@Test
	public void emptyListMessageOpensAddVehicleWhichSavesIt() throws Exception {
		returningUser();
		ActivityController<Main> controller = startMain();
		Main main = controller.get();
		TextView msg = (TextView) main.findViewById(R.id.tvMsg);
		assertEquals(View.VISIBLE, msg.getVisibility());
		msg.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddVehicle.class.getName(), next.getComponent().getClassName());

		AddVehicle add = Robolectric.buildActivity(AddVehicle.class, next).setup().get();
		((Spinner) add.findViewById(R.id.spinYear)).setSelection(2);
		((EditText) add.findViewById(R.id.etMake)).setText("Toyota");
		((EditText) add.findViewById(R.id.etModel)).setText("Corolla");
		((Spinner) add.findViewById(R.id.spinType)).setSelection(1);
		clickMenu(add, R.id.menu_save);
		assertTrue(add.isFinishing());

		Vector<VehicleData> saved = savedVehicles();
		assertEquals(1, saved.size());
		assertEquals(Variables.MAX_YEAR - 1, saved.get(0).getYear());
		assertEquals("Corolla", saved.get(0).getModel());
		assertEquals(1, saved.get(0).getType());

		// Pausing and resuming Main reloads the list with the new vehicle.
		controller.pause().resume();
		waitForLoader();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(View.GONE, msg.getVisibility());
		// The row shows make, model and year in that order.
		assertEquals("Toyota Corolla " + (Variables.MAX_YEAR - 1), rowText(list, 0, R.id.txtVehicle));
	}

	@Test
	public void saveWithoutYearShowsErrorAndStoresNothing() throws Exception {
		AddVehicle add = Robolectric.buildActivity(AddVehicle.class).setup().get();
		((EditText) add.findViewById(R.id.etMake)).setText("Ford");
		clickMenu(add, R.id.menu_save);
		// Only a make is set and no year is picked, so the save stops at this message, the screen
		// stays open and nothing is stored.
		assertEquals(add.getString(R.string.msg_select_year), dialogMessage());
		assertFalse(add.isFinishing());
		assertEquals(0, savedVehicles().size());
	}

	@Test
	public void longPressEditOpensTheVehicleAndSavesChanges() throws Exception {
		returningUser();
		vehicle(2010, "Honda", "Civic");
		Main main = startMain().get();
		longPress((ListView) main.findViewById(R.id.list), 0);
		clickMenu(main, 1);

		AddVehicle edit = Robolectric.buildActivity(AddVehicle.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The editor opens on the stored year and model.
		assertEquals("2010", ((Spinner) edit.findViewById(R.id.spinYear)).getSelectedItem());
		EditText model = (EditText) edit.findViewById(R.id.etModel);
		assertEquals("Civic", model.getText().toString());
		model.setText("Accord");
		clickMenu(edit, R.id.menu_save);

		Vector<VehicleData> saved = savedVehicles();
		assertEquals(1, saved.size());
		assertEquals("Accord", saved.get(0).getModel());
		assertEquals(2010, saved.get(0).getYear());
	}

	@Test
	public void longPressDeleteAsksThenRemovesVehicleAndItsRecords() throws Exception {
		returningUser();
		int id = vehicle(2010, "Honda", "Civic");
		record(id, 0, "Oil", 1000, 30, 0);
		Main main = startMain().get();
		longPress((ListView) main.findViewById(R.id.list), 0);
		clickMenu(main, 2);

		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.msg_delete_vehicle), dialogMessage());
		// Nothing is removed until the confirmation is accepted.
		assertEquals(1, savedVehicles().size());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();

		assertEquals(0, savedVehicles().size());
		// The vehicle's maintenance records go with it.
		assertEquals(0, Variables.VEHICLE_DB.getAllMaintenance(id, null, null).getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tvMsg).getVisibility());
	}

	@Test
	public void rowShowsTheNewestMaintenanceAsLast() throws Exception {
		returningUser();
		int id = vehicle(2010, "Honda", "Civic");
		record(id, 0, "Oil change", 1000, 30, 0);
		record(id, 2, "Brake pads", 5000, 200, 0);
		record(id, 3, "Air filter", 3000, 20, 0);
		Main main = startMain().get();
		// Brake pads has the highest mileage and so the latest date from record, even though Air
		// filter was stored after it.
		assertEquals("Last Maintenance: Brake pads", rowText((ListView) main.findViewById(R.id.list), 0, R.id.txtMaint));
	}
}
