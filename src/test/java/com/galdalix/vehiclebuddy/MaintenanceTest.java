/*
 * Shared helpers and tests for recording work on a vehicle. The static helpers open a vehicle
 * screen through Main, reach a tab's fragment and list, read the stored records, and build
 * AddMaintenance from the intent last started. The tests drive the form through the options and
 * context menus, then check the database through savedVehicles() and the lists after a pause and
 * resume. Spinner positions run one ahead of stored types: position 0 is refused, position 1 is
 * type 0, and position 8 is fill-up type 7.
 */
package com.galdalix.vehiclebuddy;

import static com.galdalix.vehiclebuddy.VehiclesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdalix.vehiclebuddy.adder.AddMaintenance;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Maintenance records and fill-ups: add, edit, delete, and the form's checks. */
public class MaintenanceTest extends AppTest {

	/** Starts Main and taps its first vehicle row, opening that vehicle's screen. */
	static ActivityController<MaintInformation> openVehicle(AppTest test) throws Exception {
		test.returningUser();
		Main main = test.startMain().get();
		ListView list = (ListView) main.findViewById(R.id.list);
		// The tap makes Main start the vehicle screen, and that intent builds and sets up
		// MaintInformation.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<MaintInformation> c = Robolectric.buildActivity(MaintInformation.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Waiting for the loader before returning means callers find the tab lists already filled.
		waitForLoader();
		return c;
	}

	/** The fragment shown at a page of the screen's tab pager. */
	static Fragment page(Activity activity, int pagerId, int position) {
		// The pager's adapter must be a FragmentPagerAdapter, or the cast fails.
		return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(pagerId)).getAdapter()).getItem(position);
	}

	static ListView list(Fragment f) {
		// The fragment's view must already exist; otherwise getView() is null.
		return (ListView) f.getView().findViewById(R.id.list);
	}

	static Vector<MaintenanceData> savedRecords() {
		// Only the first saved vehicle is read, and each test in this file makes just one.
		return savedVehicles().get(0).getAllMaintenance();
	}

	private static AddMaintenance startAdder(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// built only once.
		return Robolectric.buildActivity(AddMaintenance.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void addMenuSavesAFillUpShownInFillUpsTab() throws Exception {
		vehicle(2010, "Honda", "Civic");
		ActivityController<MaintInformation> screen = openVehicle(this);
		clickMenu(screen.get(), R.id.menu_add);

		AddMaintenance add = startAdder(screen.get());
		// Adding from the vehicle screen opens on the fill-up entry, position 8, with the fuel
		// fields shown.
		assertEquals(8, ((Spinner) add.findViewById(R.id.spinType)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, add.findViewById(R.id.rlFillup).getVisibility());
		((EditText) add.findViewById(R.id.etMilage)).setText("1200");
		((EditText) add.findViewById(R.id.etCost)).setText("40");
		((EditText) add.findViewById(R.id.etGallons)).setText("10");
		((CheckBox) add.findViewById(R.id.cbFull)).setChecked(true);
		clickMenu(add, R.id.menu_save);
		// A valid save closes the form.
		assertTrue(add.isFinishing());

		// Resuming refills the Fill Ups list.
		screen.pause().resume();
		ListView fillUps = list(page(screen.get(), R.id.viewpager, 1));
		assertEquals(1, fillUps.getAdapter().getCount());

		Vector<MaintenanceData> fuel = savedVehicles().get(0).getAllFillups();
		assertEquals(1, fuel.size());
		assertEquals(7, fuel.get(0).getType());
		assertEquals(1200, fuel.get(0).getMileage(), 0);
		assertEquals(40, fuel.get(0).getCost(), 0);
		assertEquals(10, fuel.get(0).getGallons(), 0);
		assertTrue(fuel.get(0).isFull());
		// A fill-up is stored apart from the maintenance records.
		assertEquals(0, savedRecords().size());
	}

	@Test
	public void longPressEditsThenDeletesARecord() throws Exception {
		int id = vehicle(2010, "Honda", "Civic");
		record(id, 0, "Oil", 1000, 30, 0);
		ActivityController<MaintInformation> screen = openVehicle(this);
		ListView maint = list(page(screen.get(), R.id.viewpager, 2));
		longPress(maint, 0);
		// Context menu item 1 edits the long-pressed record.
		clickMenu(screen.get(), 1);

		AddMaintenance edit = startAdder(screen.get());
		// Stored type 0 shows at position 1; below, position 3 is saved as type 2.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinType)).getSelectedItemPosition());
		assertEquals("1000.0", ((EditText) edit.findViewById(R.id.etMilage)).getText().toString());
		((Spinner) edit.findViewById(R.id.spinType)).setSelection(3);
		((EditText) edit.findViewById(R.id.etCost)).setText("45");
		clickMenu(edit, R.id.menu_save);
		// The edit replaces the record instead of adding a second one.
		assertEquals(1, savedRecords().size());
		assertEquals(2, savedRecords().get(0).getType());
		assertEquals(45, savedRecords().get(0).getCost(), 0);
		// Add, while the finished edit screen is not yet destroyed, opens a blank form
		clickMenu(screen.get(), R.id.menu_add);
		assertEquals("", ((EditText) startAdder(screen.get()).findViewById(R.id.etMilage)).getText().toString());

		screen.pause().resume();
		longPress(maint, 0);
		// Item 2 deletes, but only after a confirmation whose text is checked first.
		clickMenu(screen.get(), 2);
		assertEquals(screen.get().getString(R.string.msg_delete_maint), dialogMessage());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		assertEquals(0, savedRecords().size());
		// With its last record gone, the Maintenance list is hidden.
		assertEquals(View.GONE, maint.getVisibility());
	}

	@Test
	public void saveChecksTypeAndOdometerWithErrorDialogs() throws Exception {
		vehicle(2010, "Honda", "Civic");
		ActivityController<MaintInformation> screen = openVehicle(this);
		clickMenu(screen.get(), R.id.menu_add);
		AddMaintenance add = startAdder(screen.get());
		Spinner type = (Spinner) add.findViewById(R.id.spinType);
		EditText odometer = (EditText) add.findViewById(R.id.etMilage);

		// Position 0 names no type, so the save is refused with the maintenance error.
		type.setSelection(0);
		odometer.setText("1200");
		clickMenu(add, R.id.menu_save);
		assertEquals(add.getString(R.string.msg_maint_error), dialogMessage());

		type.setSelection(1);
		// An empty odometer is refused.
		odometer.setText("");
		clickMenu(add, R.id.menu_save);
		assertEquals(add.getString(R.string.msg_odometer_error), dialogMessage());

		// the layout caps typing at 15 characters; the check behind it refuses longer readings
		odometer.setFilters(new InputFilter[0]);
		// Sixteen digits is one past the layout's cap.
		odometer.setText("1234567890123456");
		clickMenu(add, R.id.menu_save);
		assertEquals(add.getString(R.string.msg_crazy_odometer_error), dialogMessage());

		// Each refusal leaves the form open and stores nothing, neither a fill-up nor a record.
		assertFalse(add.isFinishing());
		assertEquals(0, savedRecords().size());
		assertEquals(0, savedVehicles().get(0).getFillupCount());
	}

	@Test
	public void rotatedEditUpdatesItsRecordAndALonePointIsRefused() throws Exception {
		int id = vehicle(2010, "Honda", "Civic");
		record(id, 0, "Oil", 1000, 30, 0);
		ActivityController<MaintInformation> screen = openVehicle(this);
		longPress(list(page(screen.get(), R.id.viewpager, 2)), 0);
		clickMenu(screen.get(), 1);
		ActivityController<AddMaintenance> rotated = Robolectric.buildActivity(AddMaintenance.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().recreate();
		// recreate() rebuilds the form as a rotation would, and the record's values must survive
		// it.
		AddMaintenance edit = rotated.get();
		assertEquals("1000.0", ((EditText) edit.findViewById(R.id.etMilage)).getText().toString());

		// a lone point in the odometer is refused; in cost it counts as blank
		((EditText) edit.findViewById(R.id.etMilage)).setText(".");
		clickMenu(edit, R.id.menu_save);
		assertEquals(edit.getString(R.string.msg_odometer_error), dialogMessage());
		((EditText) edit.findViewById(R.id.etMilage)).setText("1100");
		((EditText) edit.findViewById(R.id.etCost)).setText(".");
		clickMenu(edit, R.id.menu_save);
		// With the odometer fixed the save goes through, and the blank cost is stored as 0.
		assertTrue(edit.isFinishing());
		rotated.pause().stop().destroy();
		// Destroying the form clears the static record it was editing.
		assertNull(AddMaintenance.EDIT_MAINT_RECORD);
		assertEquals(1, savedRecords().size());
		// There is still one record, now at 1100, because the edit updated it in place.
		assertEquals(1100, savedRecords().get(0).getMileage(), 0);
		assertEquals(0, savedRecords().get(0).getCost(), 0);
	}
}
