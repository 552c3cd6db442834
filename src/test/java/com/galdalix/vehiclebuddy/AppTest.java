package com.galdalix.vehiclebuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galdalix.base.BaseActivity;
import com.galdalix.billing.IabManager;
import com.galdalix.billing.play.PlayIabManager;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.managers.VehicleManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CloudServer;

/**
 * Base of the app's tests: the app's statics outlive a test in Robolectric's sandbox, so each
 * test starts from a clean slate; Main is started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Context context;
	protected CloudServer server;

	@Before
	public void resetApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		if (Variables.VEHICLE_DB != null) { Variables.VEHICLE_DB.close(); }
		if (Variables.SYNC_DB != null) { Variables.SYNC_DB.close(); }
		Variables.VEHICLE_DB = null;
		Variables.SYNC_DB = null;
		Variables.CUR_VERSION = 0;
		VehicleManager.VEHICLE_RECORD = null;
		VehicleManager.MAINT_RECORD = null;
		VehicleManager.GAS_RECORD = null;
		VehicleManager.ALERT_RECORD = null;
		VehicleManager.VEHICLE_INDEX = -1;
		AddVehicle.EDIT_VEHICLE_RECORD = null;
		AddAlert.EDIT_ALERT_RECORD = null;
		BaseActivity.m_redrawUI = false;
		setStatic(BaseActivity.class, "m_isTablet", false);
		setStatic(BaseActivity.class, "m_isDualPane", false);
		setStatic(IabManager.class, "m_instance", null);
		setStatic(PlayIabManager.class, "m_instance", null);
		setStatic(VehicleManager.class, "m_instance", null);
	}

	/** Starts the server replacement and points the app's fixed hosts at it (proxy settings). */
	protected void startServer() throws IOException {
		server = CloudServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
	}

	@After
	public void stopServer() {
		if (server != null) { server.stop(); server = null; }
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A first start: Main shows the licence, which is accepted in its dialog. */
	protected Main acceptLicence() throws Exception {
		Main main = startMain().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoader();
		return main;
	}

	/** A returning user: the licence accepted at a first start, the change log seen. */
	protected void returningUser() throws Exception {
		acceptLicence();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Variables.VERSION_PREF, 1).commit();
	}

	/** Starts Main through the manifest's launcher intent and waits for its loader thread. */
	protected ActivityController<Main> startMain() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
		waitForLoader();
		return controller;
	}

	/** Lets background threads finish, then runs what they posted to the main looper. */
	protected static void waitForLoader() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Polls (idling the main looper) until the condition holds, for at most 10 s. */
	protected static boolean pollUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}
}
