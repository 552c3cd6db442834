package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start: licence on first run, change log once per version, vehicle list loaded. */
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsLicenceAndAcceptStoresIt() throws Exception {
		Main main = startMain().get();
		AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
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
		assertTrue(main.isFinishing());
	}

	@Test
	public void returningUserSeesChangeLogOncePerVersionAndTheVehicleList() throws Exception {
		acceptLicence();
		ShadowDialog.reset();
		Utilities.openDB(context);
		VehicleData car = new VehicleData();
		car.setYear(2010);
		car.setMake("Honda");
		car.setModel("Civic");
		Variables.VEHICLE_DB.insertVehicle(car);

		Main main = startMain().get();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt(Variables.VERSION_PREF, 0));

		assertEquals(1, VehicleManager.getInstance().getVehicleList().size());
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtVehicle)).getText().toString().contains("Civic"));

		ShadowDialog.reset();
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
