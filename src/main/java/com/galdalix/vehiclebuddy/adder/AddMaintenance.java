/*
 * Screen for entering a new maintenance or fuel record, or editing an existing one, for the
 * vehicle held in VehicleManager.VEHICLE_RECORD. A caller picks edit mode by placing a record in
 * EDIT_MAINT_RECORD before the screen starts. buildUI then copies that record's fields into the
 * form; with no record it starts a blank one dated today. The Save menu item checks the form,
 * copies it back into maintData and calls Add, which writes to the database, queues a sync and
 * closes the screen. onDestroy clears the static record when the screen finishes, so the next
 * launch starts in add mode; a rotation keeps it.
 */
package com.galdalix.vehiclebuddy.adder;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

import java.util.Calendar;

public class AddMaintenance extends BaseActivity {
	/**
	 * Record to edit, handed over through a static field; null means add mode. buildUI reads it
	 * and onDestroy resets it to null once the screen finishes.
	 */
	public static MaintenanceData EDIT_MAINT_RECORD = null;
	/**
	 * Record being filled in: either the same object as EDIT_MAINT_RECORD or a fresh
	 * MaintenanceData. Save writes the form values into it before Add stores it.
	 */
	private MaintenanceData maintData = null;
	/**
	 * Chooses insert or update in Add; buildUI sets it to true when no record was handed in.
	 */
	private boolean newMaintenance = false;
	private Spinner spinType;
	private EditText etDescription, etMileage, etCost, etLocation, etGallons, etNotes;
	private TextView tvDateDisplay;
	private CheckBox cbFull;
	private RelativeLayout rlFillup;

	// Date
	private int mYear, mMonth, mDay;

	/**
	 * Reruns buildUI on click, which reloads the form from EDIT_MAINT_RECORD or resets it to a new
	 * record.
	 */
	public View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			buildUI();
		}// end onClick()
	};

	/**
	 * Shows the gallons and full-tank row only while the type spinner is at position 8, the fuel
	 * entry. Every other position hides it with GONE so it takes no space. Save reads those fields
	 * only at the same position.
	 */
	private AdapterView.OnItemSelectedListener spinListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// hide for all except "fuel"
			rlFillup.setVisibility(position == 8 ? View.VISIBLE : View.GONE);
		}// end onItemSelected

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}// end onNothingSelected
	};// end new OnItemSelectedListener();

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the picked values, then redraws the label so it matches what Save will store.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};// end OnDateSetListener

	private View.OnClickListener dateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the picker at the currently stored date, so the user starts from the record's
			// date or from today.
			DatePickerDialog diaDate = new DatePickerDialog(AddMaintenance.this, mDateSetListener, mYear, mMonth, mDay);
			diaDate.show();
		}// end onClick
	};// end OnClickListener

	// ***************************************
	// Activity creation functions
	// ***************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_maint); // View
		getSupportActionBar().setTitle("Add Maintenance");

		// initialize the controls
		spinType = (Spinner) findViewById(R.id.spinType);
		etDescription = (EditText) findViewById(R.id.etDescription);
		etMileage = (EditText) findViewById(R.id.etMilage);
		tvDateDisplay = (TextView) findViewById(R.id.tvDateDisplay);
		etCost = (EditText) findViewById(R.id.etCost);
		etLocation = (EditText) findViewById(R.id.etLocation);

		rlFillup = (RelativeLayout) findViewById(R.id.rlFillup);
		etGallons = (EditText) findViewById(R.id.etGallons);
		cbFull = (CheckBox) findViewById(R.id.cbFull);

		etNotes = (EditText) findViewById(R.id.etNotes);

		// register the different listeners
		tvDateDisplay.setOnClickListener(dateListener);
		spinType.setOnItemSelectedListener(spinListener);

		// Runs only after every view field is assigned and the listeners are attached, since it
		// writes into all of those views.
		buildUI();
	}// end onCreate(Bundle)

	@Override
	public void onDestroy() {
		// Clearing the static record keeps a stale record from putting the next launch into edit
		// mode. A rotation recreates the screen, which still needs it.
		if (isFinishing())
			EDIT_MAINT_RECORD = null;
		super.onDestroy();
	}// end onDestroy

	// ***************************************
	// Menu functions
	// ***************************************

	/**
	 * Creates the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Both actions always show in the action bar; their ids are the ones handled in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, R.id.menu_save, Menu.NONE, "Save").setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.menu_cancel, Menu.NONE, "Cancel").setIcon(R.drawable.ic_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}// end onCreateOptionsMenu()

	/**
	 * Handles an item in the menu has been selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set only when every check passes. A failed check shows one alert and leaves the record
		// untouched.
		boolean bAdd = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			// see if they selected a type
			if (spinType.getSelectedItemPosition() > 0) {
				// the Odometer reading is required (a lone decimal point counts as none)
				if (!etMileage.getText().toString().replace(".", "").equals("")) {
					// The odometer text must hold a digit and be at most 15 characters. Longer input
					// gets its own alert instead of being parsed.
					if (etMileage.getText().toString().length() <= 15) {
						bAdd = true;
						// A blank cost or gallons field, or a lone decimal point, becomes "0" so the
						// Float.valueOf calls below get a number; the zero also stays visible in the form.
						if (etCost.getText().toString().replace(".", "").equals("")) {
							etCost.setText("0");
						}// end if cost if empty
						if (etGallons.getText().toString().replace(".", "").equals("")) {
							etGallons.setText("0");
						}// end if Gallons is empty
					} else {
						// throw an alert
						AlertDialog.Builder Alert = Dialogs.createAlert(this, R.string.title_error, R.string.msg_crazy_odometer_error);
						Alert.setPositiveButton("Okay", null);
						Alert.show();
					}// end if/else crazy odo
				} else {
					// throw an alert
					AlertDialog.Builder Alert = Dialogs.createAlert(this, R.string.title_error, R.string.msg_odometer_error);
					Alert.setPositiveButton("Okay", null);
					Alert.show();
				}// end if odo is empty
			} else {
				// throw an alert
				AlertDialog.Builder Alert = Dialogs.createAlert(this, R.string.title_error, R.string.msg_maint_error);
				Alert.setPositiveButton("Okay", null);
				Alert.show();
			}// end if they didn't select a type

			// are we adding this record?
			if (bAdd) {
				// Nothing is saved without a current vehicle. maintData is always set by buildUI,
				// so it is non-null once onCreate has run.
				if (VehicleManager.VEHICLE_RECORD != null && maintData != null) {
					// fill out the record
					maintData.setVehicleID(VehicleManager.VEHICLE_RECORD.getID());
					// Spinner position 0 is the placeholder rejected above, so stored types start
					// at 0. Position 8 (fuel) is saved as type 7, and buildUI adds the 1 back when
					// editing.
					maintData.setType(spinType.getSelectedItemPosition() - 1);
					maintData.setDescription(etDescription.getText().toString());
					maintData.setMileage(Double.valueOf(etMileage.getText().toString()));
					maintData.setDate(Conversions.convertDateToTimestamp(mYear, mMonth, mDay));
					maintData.setCost(Float.valueOf(etCost.getText().toString()));
					maintData.setLocation(etLocation.getText().toString());
					// if they selected "fuel" then fillup parameters
					if(spinType.getSelectedItemPosition()==8){
						maintData.setGallons(Float.valueOf(etGallons.getText().toString()));
						maintData.setFull(cbFull.isChecked());
					}//end if fuel type
					maintData.setNotes(etNotes.getText().toString());
					
					// save the record
					Add();
				}// end if our vehicle isn't null
			}// end if we are adding this record
			break;
		case R.id.menu_cancel:
			finish();
			break;
		default:
			break;
		}

		// Every branch, save included, falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}// end onOptionsItemSelected()

	public void buildUI() {
		// Today's date, used only as the default in add mode.
		Calendar cal = Calendar.getInstance();


		// are we in new record mode?
		if (EDIT_MAINT_RECORD == null) {
			newMaintenance = true;
		}// end if the new record is null
			// if we are not in new record mode then we are editing an existing
			// record
		if (!newMaintenance) {
			// shortcut to the record
			maintData = EDIT_MAINT_RECORD;

			// fill out the form
			spinType.setSelection(maintData.getType() + 1);
			etDescription.setText(maintData.getDescription());
			// Mileage is shown through Double.toString, so a saved 12000 reads back as "12000.0".
			etMileage.setText(Double.toString(maintData.getMileage()));

			etCost.setText(Float.toString(maintData.getCost()));
			etLocation.setText(maintData.getLocation());
			
			// Gallons and the full flag are loaded for every type; the fillup row stays hidden
			// unless the type is fuel.
			etGallons.setText(Float.toString(maintData.getGallons()));
			cbFull.setChecked(maintData.isFull());
			
			etNotes.setText(maintData.getNotes());

			// fix the date display
			int[] dateArray = Conversions.convertTimestampToDate(maintData.getDate());
			// The stored timestamp is split back into year, month and day so the picker and the
			// label show the saved date.
			mYear = dateArray[0];
			mMonth = dateArray[1];
			mDay = dateArray[2];

		} else {
			// A new record starts empty and dated today, and the type spinner defaults to position
			// 8, the fuel entry.
			maintData = new MaintenanceData();
			
			// default values
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);

			// default the spinner to "fuel"
			spinType.setSelection(8);
			
		}// end if new maint or not

		// update the display
		updateDisplay();

		// get ready for ads
		m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
		// The inherited ad fields are filled in before buildAds runs.
		m_adView = (AdView) findViewById(R.id.adView);
		buildAds(false);
	}// end buildUI()

	// ***************************************
	// Other functions
	// ***************************************

	private void updateDisplay() {
		// Converts the three date fields to a timestamp and back to text, the same conversion Save
		// uses, so the label matches what is stored.
		tvDateDisplay.setText(Conversions.convertTimestampToString(Conversions.convertDateToTimestamp(mYear, mMonth, mDay), false));
	}// end updateDisplay()

	private void Add() {
		// Any exception from the database, the sync or the list rebuild is caught and dropped;
		// finish runs after the try either way.
		try {
			// The database is opened before Variables.VEHICLE_DB is used.
			Utilities.openDB(this);

			// are we adding a new one?
			if (newMaintenance) {
				// The new row id is narrowed to int and stored on the record before the sync call,
				// so the synced copy carries it.
				long id = Variables.VEHICLE_DB.insertMaintenance(maintData);
				// set the id on the data object
				maintData.setID((int) id);
				// synch online
				SyncManager.syncCommand(this, SyncManager.CMD_INSERT, SyncManager.SYNC_MAINTENANCE, VehicleManager.VEHICLE_RECORD, maintData, null);
			} else {
				// An update reuses the record's existing id.
				Variables.VEHICLE_DB.updateMaintenance(maintData);
				// synch online
				SyncManager.syncCommand(this, SyncManager.CMD_UPDATE, SyncManager.SYNC_MAINTENANCE, VehicleManager.VEHICLE_RECORD, maintData, null);
			}// end if new record

			// update the vehicle manager
			VehicleManager.getInstance().createMaintenanceList(VehicleManager.VEHICLE_RECORD);
		} catch (Exception ignore) {
		}// end try/catch

		// finish this activity
		finish();
	}// end Add()
}// end class()
