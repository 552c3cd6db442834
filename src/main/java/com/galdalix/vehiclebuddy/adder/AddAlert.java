/*
 * Edits an existing vehicle alert or creates a new one, or handles an expired alert, depending on
 * static records that the caller sets before launch. buildUI picks one of two layouts. The normal
 * form sets a mileage trigger and a time trigger, each either relative (an interval from now) or
 * absolute. The expired form offers snooze, reset or disable. On Save, onOptionsItemSelected
 * copies the widget state into alertData, then Add or Snooze writes it to the database, sends a
 * sync command and finishes the activity.
 */
package com.galdalix.vehiclebuddy.adder;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.VehicleData;
import com.galdalix.wheel.NumericWheelAdapter;
import com.galdalix.wheel.WheelView;

import java.util.Calendar;

public class AddAlert extends BaseActivity {
	/**
	 * Checked by buildUI: a non-null, expired record selects the snooze layout. It is static, so
	 * onDestroy clears it when the screen finishes, to keep a later launch from reusing it; a
	 * rotation keeps it.
	 */
	public static AlertData EDIT_ALERT_RECORD = null;

	private AlertData alertData = null;
	private boolean newAlert = false;
	/**
	 * Taken once at creation and never refreshed. It serves as "now" for the default date and as
	 * the start point for relative end dates.
	 */
	private Calendar cal = Calendar.getInstance();

	// [0] is the date/time for the db, [1] is the differential
	private int[] mYear = new int[2];
	/**
	 * Index 0 holds a zero-based month, as returned by Calendar.MONTH and DatePicker.
	 */
	private int[] mMonth = new int[2];
	private int[] mDay = new int[2];
	private Spinner spinTimeDesc, spinDistDesc, spinType;
	private EditText etDesc, etMileage;
	private TextView tvDateDisplay;
	private CheckBox cbDate, cbMileage;
	private Dialog diaTime;

	// 2nd UI Element
	private TextView tvDescData, tvMileage;
	private CheckBox cbSnooze, cbReset, cbDisable;
	private Spinner spinMiles, spinTime;
	/**
	 * Set only by buildExpiredInterface, so Save takes the snooze branch instead of rebuilding the
	 * record from the form.
	 */
	private boolean isExpired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// buildUI sets the content view again from whichever interface it builds, replacing this
		// layout.
		this.setContentView(R.layout.activity_add_alert);

		this.getSupportActionBar().setTitle("Add Alert");
		// Opened from a notification, the alert's vehicle may be unset (Main's vehicle list clears
		// it when it resumes): it is found from the alert.
		AlertData shown = (EDIT_ALERT_RECORD != null) ? EDIT_ALERT_RECORD : VehicleManager.ALERT_RECORD;
		if (VehicleManager.VEHICLE_RECORD == null && shown != null) {
			for (VehicleData vehicle : VehicleManager.getInstance().getVehicleList()) {
				if (vehicle.getID() == shown.getVehicleID()) VehicleManager.VEHICLE_RECORD = vehicle;
			}
		}
		this.buildUI();
	}

	@Override
	public void onDestroy() {
		if (isFinishing()) {
			EDIT_ALERT_RECORD = null;
			VehicleManager.ALERT_RECORD = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.menu_save, Menu.NONE, "Save").setIcon(R.drawable.ic_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.menu_cancel, Menu.NONE, "Cancel").setIcon(R.drawable.ic_cancel)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.menu_save:
			if (!isExpired) {
				alertData.setVehicleID(alertData.getVehicleID());
				alertData.setDescription(this.etDesc.getText().toString());
				alertData.setType(this.spinType.getSelectedItemPosition());
				if (this.cbMileage.isChecked()) {
					long mileage = 0;
					if (cbMileage.isEnabled())
						try {
							mileage = Long.parseLong(this.etMileage.getText().toString());
						} catch (Exception ex) {
						}
					// Position 0 is a relative distance: with a last odometer of 50000 and an
					// entry of 5000, the mileage is 5000 and the end is 55000. Otherwise the entry
					// is the absolute end mileage and the interval is 0. A parse failure leaves
					// the entry at 0.
					if (this.spinDistDesc.getSelectedItemPosition() == 0) {
						// Miles desc
						alertData.setMileage(mileage);
						alertData.setEndMileage(VehicleManager.VEHICLE_RECORD.getLastMileage() + mileage);
					} else {
						alertData.setMileage(0);
						alertData.setEndMileage(mileage);
					}
				} else {
					alertData.setMileage(0);
					alertData.setEndMileage(0);
				}

				if (this.cbDate.isChecked()) {
					// time desc
					if (this.spinTimeDesc.getSelectedItemPosition() == 0) {
						long timeDuration = 0;
						// Year, Month, Day
						timeDuration += mYear[1] * 31557600000L; // 60 * 60 * 24 * 365.25 * 1000
						timeDuration += mMonth[1] * 2592000000L; // 60 * 60 * 24 * 30 * 1000
						timeDuration += mDay[1] * 86400000L; // 24 * 60 * 60 * 1000

						alertData.setDate(timeDuration);
						alertData.setEndDate(cal.getTimeInMillis() + timeDuration);
					} else {
						// Date
						if (this.cbDate.isEnabled() && (this.mYear[0] != cal.get(Calendar.YEAR)
								|| this.mMonth[0] != cal.get(Calendar.MONTH) || this.mDay[0] != cal.get(Calendar.DATE))) {
							alertData.setDate(0);
							alertData.setEndDate(Conversions.convertDateToTimestamp(mYear[0], mMonth[0], mDay[0]));
						}
					}
				} else {
					alertData.setDate(0);
					alertData.setEndDate(0);
				}

				Add();
			} else {
				// Snoozing moves the base to the current odometer and to now, then adds the extra
				// distance and time. These are read from two string arrays at the spinner
				// positions, so every entry must parse as a long.
				if (cbSnooze.isChecked()) { // Snooze
					cbReset.setChecked(false);
					cbDisable.setChecked(false);
					int milesPos = this.spinMiles.getSelectedItemPosition();
					int timePos = this.spinTime.getSelectedItemPosition();
					String[] miles = getResources().getStringArray(R.array.extraMilesValues);
					String[] time = getResources().getStringArray(R.array.extraTimeValues);

					// Now we're really snoozing so update the data
					alertData.setEndMileage(VehicleManager.VEHICLE_RECORD.getLastMileage());
					alertData.setEndDate(cal.getTimeInMillis());
					alertData.setExtraMiles(Long.parseLong(miles[milesPos]));
					alertData.setExtraTime(Long.parseLong(time[timePos]));
					alertData.setExpired(false);
				} else if (cbReset.isChecked()) { // Reset
					cbSnooze.setChecked(false);
					cbDisable.setChecked(false);
					Calendar c = Calendar.getInstance();
					// Now we're really resetting so update the data
					if (alertData.getMileage() > 0)
						alertData.setEndMileage(VehicleManager.VEHICLE_RECORD.getLastMileage() + alertData.getMileage());
					if (alertData.getDate() > 0)
						alertData.setEndDate(c.getTimeInMillis() + alertData.getDate());
					alertData.setExtraMiles(0);
					alertData.setExtraTime(0);
					alertData.setExpired(alertData.getMileage() <= 0 && alertData.getDate() <= 0);
				} else if (cbDisable.isChecked()) { // Disable
					cbReset.setChecked(false);
					cbSnooze.setChecked(false);
					alertData.setExtraMiles(0);
					alertData.setExtraTime(0);
					alertData.setExpired(false);
					alertData.setEnabled(false);
				}
				// Snooze runs whichever box is checked. With none checked, the unchanged record is
				// still written and synced.
				Snooze();
			}
			break;
		case R.id.menu_cancel:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void buildUI() {
		if (EDIT_ALERT_RECORD != null && EDIT_ALERT_RECORD.isExpired()) {
			this.buildExpiredInterface();
		} else {
			this.buildNormalInterface();
		}

		// Create ad
		m_adDisplay = (WebView) this.findViewById(R.id.adsDisplay);
		m_adView = (AdView) this.findViewById(R.id.adView);
		this.buildAds(false);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear[0] = year;
			mMonth[0] = monthOfYear;
			mDay[0] = dayOfMonth;
			updateDisplay();
		}
	};

	// Not expired
	private View.OnClickListener dateListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Time mode 0 opens a wheel dialog for years (0–10), months (0–60) and days (0–365).
			// Each adapter starts at 0, so the item index equals the value.
			if (spinTimeDesc.getSelectedItemPosition() == 0) {
				diaTime = new Dialog(AddAlert.this);
				diaTime.setContentView(R.layout.dia_time);
				diaTime.setTitle("Set Time Until Alert");

				final WheelView wYear = (WheelView) diaTime.findViewById(R.id.wYear);
				wYear.setViewAdapter(new NumericWheelAdapter(AddAlert.this, 0, 10));
				wYear.setCurrentItem(mYear[1]);

				final WheelView wMonth = (WheelView) diaTime.findViewById(R.id.wMonth);
				wMonth.setViewAdapter(new NumericWheelAdapter(AddAlert.this, 0, 60));
				wMonth.setCurrentItem(mMonth[1]);

				final WheelView wDay = (WheelView) diaTime.findViewById(R.id.wDay);
				wDay.setViewAdapter(new NumericWheelAdapter(AddAlert.this, 0, 365));
				wDay.setCurrentItem(mDay[1]);

				final Button btnSave = (Button) diaTime.findViewById(R.id.btnSave);
				Button btnCancel = (Button) diaTime.findViewById(R.id.btnCancel);

				btnCancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (diaTime != null)
							diaTime.dismiss();
					}
				});

				btnSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Only Save copies the wheels into the relative slots. Cancel discards
							// the changes.
							mYear[1] = wYear.getCurrentItem();
							mMonth[1] = wMonth.getCurrentItem();
							mDay[1] = wDay.getCurrentItem();
							updateDisplay();
						} catch (Exception ex) {
						}
						diaTime.dismiss();
					}
				});
				diaTime.show();
			} else {
				// Absolute mode seeds the system date picker from the stored date. Its month is
				// zero-based, matching mMonth[0].
				DatePickerDialog diaDate = new DatePickerDialog(AddAlert.this, mDateSetListener, mYear[0], mMonth[0],
						mDay[0]);
				diaDate.show();
			}
		}
	};

	public View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) {
			buildUI();
		}
	};

	private View.OnClickListener snoozeListener = new View.OnClickListener() {

		public void onClick(View v) {
			updateCheckBoxes(v);
		}
	};

	/**
	 * Rebinds every widget after resetting the layout. The dependent inputs start disabled until
	 * their checkbox is ticked, and the absolute date defaults to today.
	 */
	public void buildNormalInterface() {
		this.setContentView(R.layout.activity_add_alert);
		spinType = (Spinner) this.findViewById(R.id.spinType);
		etDesc = (EditText) this.findViewById(R.id.etDesc);
		cbMileage = (CheckBox) this.findViewById(R.id.cbMileage);
		etMileage = (EditText) this.findViewById(R.id.etMileage);
		cbDate = (CheckBox) this.findViewById(R.id.cbDate);
		tvDateDisplay = (TextView) this.findViewById(R.id.tvDateDisplay);
		spinDistDesc = (Spinner) this.findViewById(R.id.spinDistDesc);
		spinTimeDesc = (Spinner) this.findViewById(R.id.spinTimeDesc);

		spinTimeDesc.setOnItemSelectedListener(timeSpinListener);
		tvDateDisplay.setOnClickListener(dateListener);
		cbMileage.setOnClickListener(this.cbDistListener);
		cbDate.setOnClickListener(cbDateListener);

		spinDistDesc.setEnabled(false);
		spinTimeDesc.setEnabled(false);
		etMileage.setEnabled(false);
		tvDateDisplay.setEnabled(false);

		mYear[0] = cal.get(Calendar.YEAR);
		mMonth[0] = cal.get(Calendar.MONTH);
		mDay[0] = cal.get(Calendar.DATE);

		// A null ALERT_RECORD means a new record. newAlert is never reset to false afterwards.
		if (VehicleManager.ALERT_RECORD == null)
			newAlert = true;

		if (!newAlert) {
			alertData = VehicleManager.ALERT_RECORD;
			this.spinType.setSelection(alertData.getType());
			this.etDesc.setText(alertData.getDescription());
			this.etMileage.setText(Long.toString(alertData.getMileage()));

			if (alertData.getMileage() > 0 || alertData.getEndMileage() > 0) {
				this.cbMileage.setChecked(true);
				// Position 0 shows the interval when one is stored; position 1 shows the end
				// mileage.
				this.spinDistDesc.setSelection(alertData.getMileage() > 0 ? 0 : 1);
				this.etMileage.setText(alertData.getMileage() > 0 ? Long.toString(alertData.getMileage())
						: Long.toString((long) alertData.getEndMileage()));
			} else {
				this.cbMileage.setChecked(false);
			}

			this.etMileage.setEnabled(this.cbMileage.isChecked());
			this.spinDistDesc.setEnabled(this.cbMileage.isChecked());

			if (alertData.getDate() > 0 || alertData.getEndDate() > 0) {
				this.cbDate.setChecked(true);
				this.spinTimeDesc.setSelection((alertData.getDate() > 0 ? 0 : 1));
			} else {
				this.cbDate.setChecked(false);
			}

			this.tvDateDisplay.setEnabled(this.cbDate.isChecked());
			this.spinTimeDesc.setEnabled(this.cbDate.isChecked());

			if (alertData.getDate() > 0) {
				// Inverts the save arithmetic: 36741600000 ms gives 1 year, with a remainder of
				// 5184000000 that makes 2 months, and 0 days.
				this.mYear[1] = (int) (alertData.getDate() / (31557600000L));
				this.mMonth[1] = (int) ((alertData.getDate() - (mYear[1] * 31557600000L)) / (2592000000L));
				this.mDay[1] = (int) ((alertData.getDate() - (mYear[1] * 31557600000L) - (mMonth[1] * 2592000000L)) / (86400000L));
			} else {
				// With no interval, the end date is shown as an absolute date. The array is read
				// as year, zero-based month, day.
				int[] dateArray = Conversions.convertTimestampToDate(alertData.getEndDate());
				this.mYear[0] = dateArray[0];
				this.mMonth[0] = dateArray[1];
				this.mDay[0] = dateArray[2];
			}
		} else {
			// A new record is tied to the current vehicle's local ID, which is used when it is
			// inserted.
			alertData = new AlertData();
			alertData.setVehicleID(VehicleManager.VEHICLE_RECORD.getID());
			alertData.setEnabled(true);
		}

		this.updateDisplay();
	}

	public void buildExpiredInterface() {
		// With a null view, updateCheckBoxes clears no boxes and only syncs the snooze spinners'
		// visibility with the layout's initial state.
		isExpired = true;
		setContentView(R.layout.snooze_alert);

		tvDescData = (TextView) findViewById(R.id.tvDescData);
		tvMileage = (TextView) findViewById(R.id.tvMileage);
		cbSnooze = (CheckBox) findViewById(R.id.cbSnooze);
		cbReset = (CheckBox) findViewById(R.id.cbReset);
		cbDisable = (CheckBox) findViewById(R.id.cbDisable);
		spinMiles = (Spinner) findViewById(R.id.spinMiles);
		spinTime = (Spinner) findViewById(R.id.spinTime);

		this.cbReset.setOnClickListener(this.snoozeListener);
		this.cbDisable.setOnClickListener(this.snoozeListener);
		this.cbSnooze.setOnClickListener(this.snoozeListener);

		this.updateCheckBoxes(null);
		alertData = EDIT_ALERT_RECORD;

		// Shows the mileage at which the alert next fires: the end mileage plus any snoozed extra
		// miles.
		this.tvMileage.setText(Double.toString(alertData.getEndMileage() + alertData.getExtraMiles()) + " "
				+ Conversions.getDistanceUnit(this));
		this.tvDescData.setText(alertData.getDescription());
	}

	/**
	 * Switching between relative and absolute mode redraws the date text in the matching format.
	 */
	private AdapterView.OnItemSelectedListener timeSpinListener = new AdapterView.OnItemSelectedListener() {

		public void onNothingSelected(AdapterView<?> parentView) {
			return;
		}

		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			updateDisplay();
		}
	};

	/**
	 * Enables the mileage entry and distance mode only while the mileage trigger is ticked.
	 */
	private View.OnClickListener cbDistListener = new View.OnClickListener() {

		public void onClick(View v) {
			etMileage.setEnabled(cbMileage.isChecked());
			spinDistDesc.setEnabled(cbMileage.isChecked());
		}
	};

	/**
	 * Enables the date display and time mode only while the date trigger is ticked.
	 */
	private View.OnClickListener cbDateListener = new View.OnClickListener() {
		public void onClick(View v) {
			tvDateDisplay.setEnabled(cbDate.isChecked());
			spinTimeDesc.setEnabled(cbDate.isChecked());
		}
	};

	/**
	 * Writes the changes to the database first, then syncs them with the vehicle, whose cloud ID
	 * the sync sends. The activity finishes even when an exception is swallowed.
	 */
	private void Snooze() {
		try {
			Utilities.openDB(this);
			Variables.VEHICLE_DB.updateAlert(alertData);
			// update, alert
			SyncManager.syncCommand(this, SyncManager.CMD_UPDATE, SyncManager.SYNC_ALERT, VehicleManager.VEHICLE_RECORD, null, alertData);
		} catch (Exception ex) {
		}
		this.finish();
	}

	/**
	 * An insert stores the returned row ID on the record before the sync sends it. After either
	 * path, the vehicle's maintenance list is rebuilt so it includes the change.
	 */
	private void Add() {
		try {
			Utilities.openDB(this);
			if (newAlert) {
				long id = Variables.VEHICLE_DB.insertAlert(alertData);
				alertData.setID((int) id);
				// insert, alert
				SyncManager.syncCommand(this, SyncManager.CMD_INSERT, SyncManager.SYNC_ALERT,
						VehicleManager.VEHICLE_RECORD, null, alertData);
			} else {
				Variables.VEHICLE_DB.updateAlert(alertData);
				// update, alert
				SyncManager.syncCommand(this, SyncManager.CMD_UPDATE, SyncManager.SYNC_ALERT,
						VehicleManager.VEHICLE_RECORD, null, alertData);
			}
			VehicleManager.getInstance().createMaintenanceList(VehicleManager.VEHICLE_RECORD);
		} catch (Exception ex) {
		}
		this.finish();
	}

	/**
	 * Position 1 shows the formatted absolute date. Otherwise the non-zero parts are joined with
	 * pluralised units, so 1 year, 0 months and 3 days reads "1 year, 3 days", and all zeros read
	 * "Never".
	 */
	private void updateDisplay() {
		if (this.spinTimeDesc.getSelectedItemPosition() == 1) {
			this.tvDateDisplay.setText(
					Conversions.convertTimestampToString(Conversions.convertDateToTimestamp(mYear[0], mMonth[0], mDay[0]), false));
		} else {
			String strTime = "";
			if (mYear[1] >= 1) {
				strTime += mYear[1] + " year";
				if (mYear[1] > 1)
					strTime += "s";
			}
			if (mMonth[1] >= 1) {
				if (!strTime.equals(""))
					strTime += ", ";
				strTime += mMonth[1] + " month";
				if (mMonth[1] > 1)
					strTime += "s";
			}
			if (mDay[1] >= 1) {
				if (!strTime.equals(""))
					strTime += ", ";
				strTime += mDay[1] + " day";
				if (mDay[1] > 1)
					strTime += "s";
			}
			if (strTime.equals(""))
				strTime = "Never";
			this.tvDateDisplay.setText(strTime);
		}
	}

	/**
	 * Ticking one box clears the other two. Unticking leaves the rest alone, so all three can end
	 * up unticked. The snooze spinners are shown only while Snooze is ticked.
	 */
	private void updateCheckBoxes(View v) {
		// Update other checkboxes so that only one is enabled at a time
		if (v == this.cbSnooze) {
			if (this.cbSnooze.isChecked()) {
				this.cbReset.setChecked(false);
				this.cbDisable.setChecked(false);
			}
		} else if (v == this.cbReset) {
			if (this.cbReset.isChecked()) {
				this.cbSnooze.setChecked(false);
				this.cbDisable.setChecked(false);
			}
		} else if (v == this.cbDisable) {
			if (this.cbDisable.isChecked()) {
				this.cbReset.setChecked(false);
				this.cbSnooze.setChecked(false);
			}
		}

		if (this.cbSnooze.isChecked()) {
			this.spinTime.setVisibility(View.VISIBLE);
			this.spinMiles.setVisibility(View.VISIBLE);
		} else {
			this.spinTime.setVisibility(View.GONE);
			this.spinMiles.setVisibility(View.GONE);
		}
	}
}
