/*
 * Tests alerts for one seeded car: adding and editing through AddAlert, toggling them from the
 * list row, resetting and deleting from the contextual bar, snoozing, picking a date across time
 * zones, and the check at start that marks due alerts expired and posts notifications which open
 * them. openAlerts seeds a 2010 Civic whose only record is at 50000, grants the pro entitlement
 * and opens MaintInformation on its Alerts page, keeping m_car, m_infoCtl and m_info for the other
 * helpers. tap and clickMenu start AddAlert from the intent the screen fired. save clicks save,
 * waits and asserts the form finished, and dbAlerts reads the rows back in cursor order.
 */
package com.galdalix.vehiclebuddy;

import static com.galdalix.vehiclebuddy.MaintenanceTest.*;
import static com.galdalix.vehiclebuddy.VehiclesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdalix.billing.IabManager;
import com.galdalix.billing.play.PlayIabManager;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.lists.AlertListFragment;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.Notifier;
import com.galdalix.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Alerts (add, edit, enable, reset, snooze, delete), and the alert check at start with its notification. */
public class AlertsTest extends AppTest {

	/**
	 * Thirty days in milliseconds (30 × 86400000). The wheel's "6 months" is stored as 6 × MONTH.
	 */
	private static final long MONTH = 2592000000L;

	/**
	 * Database id of the seeded car. seedCar sets it, and dbAlerts and direct inserts use it.
	 */
	private int m_car;
	/**
	 * Kept so a test can pause and resume the vehicle screen, whose resume refreshes the alert
	 * list.
	 */
	private ActivityController<MaintInformation> m_infoCtl;
	private MaintInformation m_info;

	@Test
	public void addAlertByDistanceAndWheelTimeThenEditIt() throws Exception {
		AlertListFragment alerts = openAlerts();
		clickMenu(m_info, R.id.menu_add);
		ActivityController<AddAlert> add = Robolectric.buildActivity(AddAlert.class, shadowOf(m_info).getNextStartedActivity()).setup();
		AddAlert form = add.get();
		((EditText) form.findViewById(R.id.etDesc)).setText("Oil change");
		form.findViewById(R.id.cbMileage).performClick();
		((EditText) form.findViewById(R.id.etMileage)).setText("5000");
		form.findViewById(R.id.cbDate).performClick();
		form.findViewById(R.id.tvDateDisplay).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.wMonth)).setCurrentItem(6);
		wheels.findViewById(R.id.btnSave).performClick();
		assertEquals("6 months", ((TextView) form.findViewById(R.id.tvDateDisplay)).getText().toString());
		// Taken before saving, so the end date can be bounded: at least this time minus a minute
		// plus six months, at most the time after saving plus six months.
		long before = System.currentTimeMillis();
		save(form);

		List<AlertData> saved = dbAlerts();
		assertEquals(1, saved.size());
		AlertData oil = saved.get(0);
		assertEquals("Oil change", oil.getDescription());
		assertEquals(5000, oil.getMileage());
		// The interval is counted from the car's last mileage: 50000 + 5000 = 55000.
		assertEquals(55000.0, oil.getEndMileage(), 0);
		assertEquals(6 * MONTH, oil.getDate());
		assertTrue(oil.getEndDate() >= before - 60000 + 6 * MONTH && oil.getEndDate() <= System.currentTimeMillis() + 6 * MONTH);
		// The form's lifecycle is finished before the list is shown again.
		add.pause().stop().destroy();

		// back on the list (its resume refreshes it): tapping the row opens the filled form; saving updates that row
		m_infoCtl.pause().resume();
		// Row 0 of the refreshed list opens the form filled from that alert.
		AddAlert edit = tap(alerts, 0).get();
		EditText desc = (EditText) edit.findViewById(R.id.etDesc);
		assertEquals("Oil change", desc.getText().toString());
		assertEquals("5000", ((EditText) edit.findViewById(R.id.etMileage)).getText().toString());
		desc.setText("Oil and filter");
		save(edit);
		saved = dbAlerts();
		assertEquals(1, saved.size());
		assertEquals("Oil and filter", saved.get(0).getDescription());
		// Changing only the description leaves the end mileage at 55000 and keeps a single row.
		assertEquals(55000.0, saved.get(0).getEndMileage(), 0);
	}

	@Test
	public void rowCheckboxEnablesResetRestartsAndDeleteRemoves() throws Exception {
		// Disabled and not expired, with 250 extra miles so the reset can be seen to clear them.
		AlertData tires = alert("Tires", 5000, 45000, false, true);
		tires.setExtraMiles(250);
		AlertListFragment alerts = openAlerts(tires);
		ListView list = (ListView) alerts.getView().findViewById(R.id.list);

		// The checkbox of a freshly built row view writes enabled to the database on each click.
		CheckBox enable = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbEnable);
		enable.performClick();
		assertTrue(dbAlerts().get(0).isEnabled());
		enable.performClick();
		assertFalse(dbAlerts().get(0).isEnabled());

		// Reset (long press → action 3) starts the interval again from the last mileage and clears expired
		actionOnRow(list, 3);
		AlertData reset = dbAlerts().get(0);
		assertFalse(reset.isExpired());
		// Reset counts from the last mileage: 50000 + 5000 = 55000, and the extra miles drop to 0.
		assertEquals(55000.0, reset.getEndMileage(), 0);
		assertEquals(0, reset.getExtraMiles());

		// Delete (action 2) asks first; Yes removes it and the list shows its message
		actionOnRow(list, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete runs in the background, so the test waits before checking the table and the
		// empty-list message.
		waitForLoader();
		assertTrue(dbAlerts().isEmpty());
		assertEquals(View.VISIBLE, alerts.getView().findViewById(R.id.tvMsg).getVisibility());
	}

	@Test
	public void expiredAlertOpensSnoozeScreenAndSnoozeAddsExtraDistanceAndTime() throws Exception {
		// Tapping an expired alert opens the snooze screen, which shows the description in
		// tvDescData.
		AlertListFragment alerts = openAlerts(alert("Brakes", 5000, 48000, true, true));
		AddAlert snooze = tap(alerts, 0).get();
		assertEquals("Brakes", ((TextView) snooze.findViewById(R.id.tvDescData)).getText().toString());
		snooze.findViewById(R.id.cbSnooze).performClick();
		((Spinner) snooze.findViewById(R.id.spinMiles)).setSelection(2);
		((Spinner) snooze.findViewById(R.id.spinTime)).setSelection(1);
		// Lower bound for the end date; the minute of slack matches the first test.
		long before = System.currentTimeMillis();
		save(snooze);

		AlertData brakes = dbAlerts().get(0);
		assertFalse(brakes.isExpired());
		// Snoozing moves the end mileage to the last 50000 (not 48000 + 500) and the end date to
		// the save time. The snooze amounts are stored apart: 500 miles and 604800000 ms, seven
		// days.
		assertEquals(50000.0, brakes.getEndMileage(), 0);
		assertEquals(500, brakes.getExtraMiles());
		assertEquals(604800000L, brakes.getExtraTime());
		assertTrue(brakes.getEndDate() >= before - 60000 && brakes.getEndDate() <= System.currentTimeMillis());
	}

	@Test
	public void editingAbsoluteAlertKeepsEndMileageAndPickedDateIsLocalMidnight() throws Exception {
		// The default zone is JVM-wide, so it is restored in finally to keep later tests
		// unaffected.
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone where it is now mid-afternoon, where the 12-hour field would give noon
			int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
			// Worked example: at 10 UTC the offset is 5, giving GMT+5 and 15 local time. At 20 UTC
			// it is 19, above 14, so it is written as GMT-5: 20 − 5 = 15.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset > 14 ? "-" + (24 - offset) : "+" + offset)));
			// Mileage 0 with end 60000 is the absolute-distance form, which shows as distance
			// spinner position 1.
			AlertListFragment alerts = openAlerts(alert("Inspection", 0, 60000, true, false));
			AddAlert edit = tap(alerts, 0).get();
			assertEquals(1, ((Spinner) edit.findViewById(R.id.spinDistDesc)).getSelectedItemPosition());
			edit.findViewById(R.id.cbDate).performClick();
			((Spinner) edit.findViewById(R.id.spinTimeDesc)).setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			edit.findViewById(R.id.tvDateDisplay).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Next year, so the picked date lies in the future.
			int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
			picker.updateDate(year, Calendar.MARCH, 15);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			save(edit);

			AlertData saved = dbAlerts().get(0);
			assertEquals(60000.0, saved.getEndMileage(), 0);
			assertEquals(0, saved.getMileage());
			// The expected value is local midnight of that day in the default zone set above, and
			// the end mileage keeps its absolute 60000.
			assertEquals(new GregorianCalendar(year, Calendar.MARCH, 15).getTimeInMillis(), saved.getEndDate());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void addAfterViewingAnAlertOpensBlankFormAndInsertsNewAlert() throws Exception {
		AlertListFragment alerts = openAlerts(alert("Oil change", 5000, 55000, true, false));
		ActivityController<AddAlert> view = tap(alerts, 0);
		assertEquals("Oil change", ((EditText) view.get().findViewById(R.id.etDesc)).getText().toString());
		// Found through the decor view, where the menu item's view sits, not in the content view.
		view.get().getWindow().getDecorView().findViewById(R.id.menu_cancel).performClick();
		view.pause().stop().destroy();

		// straight to Add, as in dual pane where MaintInformation's resume keeps ALERT_RECORD
		clickMenu(m_info, R.id.menu_add);
		AddAlert add = Robolectric.buildActivity(AddAlert.class, shadowOf(m_info).getNextStartedActivity()).setup().get();
		EditText desc = (EditText) add.findViewById(R.id.etDesc);
		// The form is blank even though an alert was viewed just before. Saving inserts a second
		// row instead of overwriting the first, as the size 2 below shows.
		assertEquals("", desc.getText().toString());
		desc.setText("Wipers");
		save(add);
		List<AlertData> saved = dbAlerts();
		assertEquals(2, saved.size());
		assertEquals("Oil change", saved.get(0).getDescription());
		assertEquals("Wipers", saved.get(1).getDescription());
	}

	@Test
	public void alertAddedThroughTheFormFiresAndItsNotificationOpensItInAFreshProcess() throws Exception {
		openAlerts();
		clickMenu(m_info, R.id.menu_add);
		AddAlert form = Robolectric.buildActivity(AddAlert.class, shadowOf(m_info).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.etDesc)).setText("Oil change");
		form.findViewById(R.id.cbMileage).performClick();
		((Spinner) form.findViewById(R.id.spinDistDesc)).setSelection(1);
		((EditText) form.findViewById(R.id.etMileage)).setText("49000");
		save(form);
		startMain();
		assertTrue(dbAlerts().get(0).isExpired());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// Notifications are looked up by the alert's database id.
		Notification n = shadowOf(nm).getNotification(dbAlerts().get(0).getID());

		// the app's process is gone: nothing is held in memory when the notification is tapped
		setStatic(VehicleManager.class, "m_instance", null);
		VehicleManager.VEHICLE_RECORD = null;
		assertEquals("2010 Honda Civic", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Oil change", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// expired: Main opens AddAlert's snooze screen on it, and snoozing there saves the alert
		ActivityController<AddAlert> shown = openNotification(n);
		assertEquals("Oil change", ((TextView) shown.get().findViewById(R.id.tvDescData)).getText().toString());
		shown.get().findViewById(R.id.cbSnooze).performClick();
		save(shown.get());
		assertFalse(dbAlerts().get(0).isExpired());
		shown.pause().stop().destroy();

		// no longer expired: Main opens the alert's edit form
		shown = openNotification(n);
		// A form without tvDescData is the edit form, not the snooze screen.
		assertNull(shown.get().findViewById(R.id.tvDescData));
		assertEquals("Oil change", ((EditText) shown.get().findViewById(R.id.etDesc)).getText().toString());
	}

	@Test
	public void checkSkipsAlertsNotDueOrDisabledAndPostsNothingWhenNotificationsAreOff() throws Exception {
		// Only this one is expected to notify: its end date is a day past.
		AlertData byDate = alert("Registration", 0, 0, true, false);
		byDate.setEndDate(System.currentTimeMillis() - 86400000L);
		// End 49800 is passed by the car's 50000, but with 500 extra miles the alert is asserted
		// not due.
		AlertData snoozedMiles = alert("Tires", 5000, 49800, true, false);
		snoozedMiles.setExtraMiles(500);
		// A day past its end date, but the extra week of time keeps it from being due.
		AlertData snoozedDate = alert("Wipers", 0, 0, true, false);
		snoozedDate.setEndDate(System.currentTimeMillis() - 86400000L);
		snoozedDate.setExtraTime(604800000L);
		// End 40000 is passed, but the alert is disabled, so it is skipped.
		AlertData disabled = alert("Coolant", 5000, 40000, false, false);
		seedCar(byDate, snoozedMiles, snoozedDate, disabled);
		returningUser();
		startMain();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertNotNull(shadowOf(nm).getNotification(byDate.getID()));
		List<AlertData> checked = dbAlerts();
		assertTrue(checked.get(0).isExpired());
		assertFalse(checked.get(1).isExpired());
		assertFalse(checked.get(2).isExpired());
		assertFalse(checked.get(3).isExpired());

		// notifications off: a due alert is still marked expired, but nothing is posted
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Notifier.NOTIFY_PREF, false).commit();
		// An end mileage equal to the last 50000 counts as due and is marked expired, yet the
		// count stays at 1 notification.
		AlertData due = alert("Battery", 5000, 50000, true, false);
		due.setVehicleID(m_car);
		Variables.VEHICLE_DB.insertAlert(due);
		startMain();
		assertTrue(dbAlerts().get(4).isExpired());
		assertEquals(1, shadowOf(nm).size());
	}

	// ---- helpers ----

	/** A paid user's 2010 Civic, last serviced at 50000, with the given alerts: Main → the car → its Alerts tab. */
	private AlertListFragment openAlerts(AlertData... stored) throws Exception {
		seedCar(stored);
		// The Play service is set on IabManager before the entitlement is added.
		IabManager.getInstance().setIabService(PlayIabManager.getInstance(context, Variables.BASE64_PUBLIC_KEY));
		IabManager.getInstance().addEntitlement("galdalix.vb.pro");
		m_infoCtl = openVehicle(this);
		m_info = m_infoCtl.get();
		((ViewPager) m_info.findViewById(R.id.viewpager)).setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertListFragment) page(m_info, R.id.viewpager, 3);
	}

	/**
	 * The Oil record at 50000 gives the car its last mileage. Each alert gets the car's id, and
	 * its new row id is written back so getID matches notification ids later.
	 */
	private void seedCar(AlertData... stored) {
		m_car = vehicle(2010, "Honda", "Civic");
		record(m_car, 0, "Oil", 50000, 0, 0);
		for (AlertData a : stored) {
			a.setVehicleID(m_car);
			a.setID((int) Variables.VEHICLE_DB.insertAlert(a));
		}
	}

	/**
	 * Sets only the description, mileage, end mileage and the two flags; date fields stay at their
	 * defaults.
	 */
	private static AlertData alert(String desc, long mileage, double endMileage, boolean enabled, boolean expired) {
		AlertData a = new AlertData();
		a.setDescription(desc);
		a.setMileage(mileage);
		a.setEndMileage(endMileage);
		a.setEnabled(enabled);
		a.setExpired(expired);
		return a;
	}

	/** Taps a row of the alert list and starts the AddAlert it asks for. */
	private ActivityController<AddAlert> tap(AlertListFragment alerts, int row) {
		ListView list = (ListView) alerts.getView().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Builds the AddAlert from the intent MaintInformation started for the tapped row.
		return Robolectric.buildActivity(AddAlert.class, shadowOf(m_info).getNextStartedActivity()).setup();
	}

	/** Long-presses a row and clicks an item of the contextual bar (1 Edit, 2 Delete, 3 Reset). */
	private void actionOnRow(ListView list, int action) throws InterruptedException {
		longPress(list, 0);
		// The action number is used as the menu item id: 1, 2 or 3.
		clickMenu(m_info, action);
		waitForLoader();
	}

	/** Opens the notification's intent as the status bar does: Main comes up and starts AddAlert. */
	private ActivityController<AddAlert> openNotification(Notification n) throws InterruptedException {
		// The notification's saved intent starts Main, which then starts AddAlert once its loader
		// has run.
		Main main = Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		waitForLoader();
		return Robolectric.buildActivity(AddAlert.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static void save(Activity form) throws InterruptedException {
		clickMenu(form, R.id.menu_save);
		waitForLoader();
		// Finishing shows the save was accepted. A refused form stays open and fails here.
		assertTrue(form.isFinishing());
	}

	private List<AlertData> dbAlerts() {
		// Reopened first, since resetApp closes and clears the database handle between tests.
		Utilities.openDB(context);
		List<AlertData> list = new ArrayList<AlertData>();
		// No selection or order arguments. The tests rely on rows coming back in insertion order.
		Cursor c = Variables.VEHICLE_DB.getAllAlerts(m_car, null, null);
		while (c.moveToNext()) { list.add(new AlertData(c)); }
		c.close();
		return list;
	}

	@Test
	public void rotatingKeepsTheSnoozeScreenAndTheEditedAlert() throws Exception {
		AlertListFragment alerts = openAlerts(alert("Brakes", 5000, 48000, true, true));
		// Recreating before any interaction stands for a rotation: the snooze screen and its alert
		// must survive it.
		AddAlert snooze = tap(alerts, 0).recreate().get();
		assertEquals("Brakes", ((TextView) snooze.findViewById(R.id.tvDescData)).getText().toString());
		snooze.findViewById(R.id.cbSnooze).performClick();
		save(snooze);
		assertFalse(dbAlerts().get(0).isExpired());

		// no longer expired: its edit form, rotated, still updates the alert
		m_infoCtl.pause().resume();
		AddAlert edit = tap(alerts, 0).recreate().get();
		assertEquals("Brakes", ((EditText) edit.findViewById(R.id.etDesc)).getText().toString());
		save(edit);
		// Still one row after saving the recreated edit form, so it updated the alert rather than
		// adding one.
		assertEquals(1, dbAlerts().size());
	}

	@Test
	public void alertOpenedFromItsNotificationIsNotOpenedAgainWhenMainResumes() throws Exception {
		// End 45000 is already passed by 50000, so the first start posts this alert's
		// notification.
		AlertData due = alert("Battery", 5000, 45000, true, false);
		seedCar(due);
		returningUser();
		startMain();
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(due.getID());
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		waitForLoader();
		// Taking the started activity here consumes it, so the later null means nothing new was
		// started.
		assertEquals(AddAlert.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		// the alert screen is finished and Main comes back: it does not open the alert again
		main.pause().stop().restart().resume();
		waitForLoader();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}
}
