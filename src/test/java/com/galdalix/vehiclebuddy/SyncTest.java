/*
 * Drives cloud sync end to end against the server that startServer brings up. Each test logs in
 * with the Pro entitlement, then makes changes through the activities or straight in the database.
 * It checks that the changes reach the server, come back on an emptied install, or wait in the
 * sync command queue while the server or network is down. logIntoServer must run first, because it
 * fills prefs and hash, which logIn, serverData and every test read. serverUp moves the HTTP proxy
 * between the live server port and a closed one, and queued counts the commands still waiting in
 * the sync database.
 */
package com.galdalix.vehiclebuddy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdalix.billing.IabManager;
import com.galdalix.billing.play.PlayIabManager;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.lists.AlertListFragment;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.NetworkManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;


/** Cloud sync (paid, logged in) against the server replacement. */
public class SyncTest extends AppTest {

	/**
	 * Default shared preferences, where the login keys and the synced distance setting are read
	 * and written.
	 */
	private SharedPreferences prefs;
	/**
	 * The user hash from the last logIn, needed by serverData to fetch this user's data.
	 */
	private String hash;

	@Before
	public void logIntoServer() throws Exception {
		startServer();
		returningUser();
		// Sync is a paid feature, so the billing service that IabManager uses gets the Pro
		// entitlement before any sync is attempted.
		PlayIabManager billing = PlayIabManager.getInstance(context, "");
		billing.addEntitlement("galdalix.vb.pro");
		IabManager.getInstance().setIabService(billing);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Registers the account that logIn then signs into; the response is not checked.
		NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "register.php", "name=Ann&email=ann@example.com&pass=pw");
		logIn();
		// Both databases are opened here because the tests and the helpers queued and cloudID use
		// Variables.VEHICLE_DB and Variables.SYNC_DB directly.
		Utilities.openDB(context);
		Utilities.openSyncDB(context);
	}

	@Test
	public void syncMenuPushesEverythingAndASecondInstallPullsIt() throws Exception {
		int car = VehiclesTest.vehicle(2010, "Honda", "Civic");
		MaintenanceData oil = new MaintenanceData();
		oil.setVehicleID(car);
		oil.setDescription("Oil change");
		oil.setMileage(1200);
		oil.setCost(30);
		Variables.VEHICLE_DB.insertMaintenance(oil);
		addAlert(car, "Rotate tires", false);
		// A non-default distance setting, so the second install can prove that preferences come
		// back from the server too.
		prefs.edit().putString(Conversions.DISTANCE_PREF, "1").commit();

		ActivityController<Main> first = startMain();
		syncFromMenu(first.get());
		// Each pushed row gets a positive cloud_id; cloudID gives -1 when the cursor is empty,
		// which also fails these checks.
		assertTrue(cloudID(Variables.VEHICLE_DB.getAllVehicles(null, null)) > 0);
		assertTrue(cloudID(Variables.VEHICLE_DB.getAllMaintenance(car, null, null)) > 0);
		assertTrue(cloudID(Variables.VEHICLE_DB.getAllAlerts(car, null, null)) > 0);

		// a second, empty install of the same user
		first.pause().stop().destroy();
		// The sync database is closed before both database files are deleted, to imitate a new
		// install.
		Variables.SYNC_DB.close();
		context.deleteDatabase("vehiclebuddy_db");
		context.deleteDatabase("sync_db");
		Variables.VEHICLE_DB = null;
		Variables.SYNC_DB = null;
		// Clearing the VehicleManager singleton keeps the old vehicle list from surviving into the
		// second Main.
		setStatic(VehicleManager.class, "m_instance", null);
		// Clearing the preferences also drops the login and the distance setting, so the user is
		// logged in again and the setting can only return through sync.
		prefs.edit().clear().commit();
		returningUser();
		logIn();

		Main second = startMain().get();
		assertEquals(0, VehicleManager.getInstance().getVehicleList().size());
		syncFromMenu(second);
		VehicleData pulled = VehicleManager.getInstance().getVehicleList().get(0);
		assertEquals("Civic", pulled.getModel());
		Cursor maint = Variables.VEHICLE_DB.getAllMaintenance(pulled.getID(), null, null);
		assertTrue(maint.moveToFirst());
		assertEquals("Oil change", new MaintenanceData(maint).getDescription());
		Cursor alerts = Variables.VEHICLE_DB.getAllAlerts(pulled.getID(), null, null);
		assertTrue(alerts.moveToFirst());
		assertEquals("Rotate tires", new AlertData(alerts).getDescription());
		// "1" can only come from the server, since the preferences were cleared and the fallback
		// here is "0".
		assertEquals("1", prefs.getString(Conversions.DISTANCE_PREF, "0"));
	}

	@Test
	public void editsAndSettingsAreSentAndEditsMadeWhileTheServerIsDownWaitForTheNextSync() throws Exception {
		// Saving a vehicle starts a send in the background, so the check below polls until the row
		// has a cloud id.
		ActivityController<AddVehicle> add = Robolectric.buildActivity(AddVehicle.class).setup();
		((Spinner) add.get().findViewById(R.id.spinYear)).setSelection(1);
		((EditText) add.get().findViewById(R.id.etModel)).setText("Miata");
		add.get().getWindow().getDecorView().findViewById(R.id.menu_save).performClick();
		assertTrue(pollUntil(() -> cloudID(Variables.VEHICLE_DB.getAllVehicles(null, null)) > 0));
		assertTrue(serverData().contains("Miata"));

		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		prefs.edit().putString(Conversions.DISTANCE_PREF, "1").commit();
		settings.pause();
		// The preference reaches the server once Settings pauses after the change; the raw server
		// data is searched for its JSON key.
		assertTrue(pollUntil(() -> serverData().contains("\"preference\":\"" + Conversions.DISTANCE_PREF + "\"")));

		// From here on, requests go to a closed port and fail.
		serverUp(false);
		Cursor c = Variables.VEHICLE_DB.getAllVehicles(null, null);
		c.moveToFirst();
		// The static record makes the next AddVehicle work on this stored vehicle, so the save
		// below is an edit that has to be queued.
		AddVehicle.EDIT_VEHICLE_RECORD = new VehicleData(c);
		add = Robolectric.buildActivity(AddVehicle.class).setup();
		((EditText) add.get().findViewById(R.id.etModel)).setText("MX-5");
		add.get().getWindow().getDecorView().findViewById(R.id.menu_save).performClick();
		assertTrue(pollUntil(() -> queued() == 1));
		// A failed send leaves the user logged in.
		assertTrue(prefs.getBoolean(LoginManager.LOGGEDIN_PREF, false));

		serverUp(true);
		// With the server back, a direct sync sends the queued edit and empties the queue.
		SyncManager.syncWithServer(context, null);
		assertEquals(0, queued());
		assertTrue(serverData().contains("MX-5"));
	}

	@Test
	public void snoozeAndListResetSendTheAlertWithItsVehicle() throws Exception {
		int car = VehiclesTest.vehicle(2010, "Honda", "Civic");
		// The alert is stored as expired, so the snooze below has something to act on.
		AlertData alert = addAlert(car, "Oil due", true);
		VehicleManager.getInstance().createVehicleList(true, true);
		// Index 0 and its record select the only vehicle as the current one for AddAlert and
		// MaintInformation.
		VehicleManager.VEHICLE_INDEX = 0;
		VehicleManager.VEHICLE_RECORD = VehicleManager.getInstance().getVehicleList().get(0);

		AddAlert.EDIT_ALERT_RECORD = alert;
		AddAlert snooze = Robolectric.buildActivity(AddAlert.class).setup().get();
		((CheckBox) snooze.findViewById(R.id.cbSnooze)).performClick();
		snooze.getWindow().getDecorView().findViewById(R.id.menu_save).performClick();
		assertTrue(pollUntil(() -> cloudID(Variables.VEHICLE_DB.getAllAlerts(car, null, null)) > 0));
		// The snooze is sent with the alert as 100 extra miles.
		assertTrue(serverData().contains("\"extra_miles\":100"));

		serverUp(false);
		MaintInformation info = Robolectric.buildActivity(MaintInformation.class).setup().get();
		AlertListFragment alerts = (AlertListFragment) ((SwipeyTabsPagerAdapter)
				((ViewPager) info.findViewById(R.id.viewpager)).getAdapter()).getItem(3);
		ListView list = (ListView) alerts.getView().findViewById(R.id.list);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// Runs the work the long press posted to the main looper, so the contextual bar item below
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		// With the server down, the action on this contextual item (id 3) must end as exactly one
		// queued command.
		info.getWindow().getDecorView().findViewById(3).performClick();
		assertTrue(pollUntil(() -> queued() == 1));
	}

	/**
	 * Points the JVM-wide HTTP proxy either at the server or at a port that is bound and then
	 * freed at once. For example, if port 0 is given 51234, the socket is closed on leaving the
	 * try block and connections to 51234 are then refused.
	 */
	private void serverUp(boolean up) throws Exception {
		int port = server.getPort();
		if (!up) {
			try (ServerSocket closed = new ServerSocket(0)) { port = closed.getLocalPort(); }
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	private void logIn() {
		// The login answer is "userId:hash". A reply without a colon, or with a non-numeric id,
		// throws here and fails the setup.
		String[] login = NetworkManager.getResponse("POST", "http://app.vehicle-sync.example/vehiclebuddy/", "login.php", "email=ann@example.com&pass=pw").split(":");
		hash = login[1];
		// The same three preferences the app reads mark the user as logged in.
		prefs.edit().putBoolean(LoginManager.LOGGEDIN_PREF, true).putInt(LoginManager.USER_ID_PREF, Integer.parseInt(login[0]))
				.putString(LoginManager.USER_HASH_PREF, hash).commit();
	}

	private String serverData() {
		// Everything the server holds for this user since timestamp 0, as raw text that the tests
		// search with contains.
		return SyncManager.getNewDataFromCloud(hash, 0);
	}

	private AlertData addAlert(int car, String description, boolean expired) {
		AlertData alert = new AlertData();
		alert.setVehicleID(car);
		alert.setDescription(description);
		alert.setMileage(5000);
		alert.setEndMileage(6000);
		alert.setEnabled(true);
		alert.setExpired(expired);
		// The row id from the insert is set on the object, so a test can hand it to AddAlert as
		// the record being edited.
		alert.setID((int) Variables.VEHICLE_DB.insertAlert(alert));
		return alert;
	}

	private static int queued() {
		// Each row is one command still waiting to be sent; the cursor is closed before returning.
		Cursor c = Variables.SYNC_DB.getAllCommands();
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int cloudID(Cursor c) {
		// Reads only the first row's cloud_id, and gives -1 when there are no rows.
		int id = c.moveToFirst() ? c.getInt(c.getColumnIndex("cloud_id")) : -1;
		c.close();
		return id;
	}

	private void syncFromMenu(Main main) throws InterruptedException {
		main.getWindow().getDecorView().findViewById(R.id.menu_refresh).performClick();
		// A non-zero last-sync timestamp marks the menu sync as finished; waitForLoader then lets
		// the list reload.
		assertTrue(pollUntil(() -> prefs.getLong(SyncManager.LAST_SYNC_TIMESTAMP, 0) > 0));
		waitForLoader();
	}


	@Test
	public void aSettingChangedOfflineWaitsForTheNextSyncAndAFailedDownloadIsNotApplied() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// A null active network makes the app treat the device as offline.
		network.setActiveNetworkInfo(null);
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		prefs.edit().putString(Conversions.DISTANCE_PREF, "1").commit();
		settings.pause();
		// The offline change goes into the queue instead of to the server.
		assertTrue(pollUntil(() -> queued() == 1));

		network.setActiveNetworkInfo(connected);
		SyncManager.syncWithServer(context, null);
		assertEquals(0, queued());
		assertTrue(serverData().contains("\"preference\":\"" + Conversions.DISTANCE_PREF + "\""));

		// no answer from the download is no data to apply
		assertFalse(SyncManager.processResponse(context, null));
	}
}
