/*
 * Screen for adding a vehicle, or for editing one handed in through the static
 * EDIT_VEHICLE_RECORD. onCreate builds the year spinner first. buildUI then either copies the
 * given record into the form or starts a fresh VehicleData. On Save a chosen year is required; the
 * form is copied back into vehicleData, and Add inserts or updates it, queues a sync, rebuilds the
 * vehicle list and closes the screen. onDestroy clears the static record so later launches default
 * to add mode.
 */
package com.galdalix.vehiclebuddy.adder;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

public class AddVehicle extends BaseActivity {
	/**
	 * Vehicle to edit, passed in through a static field; null selects add mode.
	 */
	public static VehicleData EDIT_VEHICLE_RECORD = null;
	private VehicleData vehicleData = null;
	/**
	 * Set to true by buildUI when no record was handed in; Add uses it to pick insert or update.
	 */
	private boolean newVehicle = false;

	private Spinner spinYear, spinType, spinDistanceUnit, spinVolumeUnit;
	private EditText etMake, etModel, etInsurance, etPlateNumber, etVin, etNotes;
	/**
	 * Number of entries in the year spinner, placeholder included, counted as buildYearList adds
	 * them.
	 */
	private int listSize = 0;

	/**
	 * Reruns buildUI on click, reloading the form from EDIT_VEHICLE_RECORD or starting a new
	 * record.
	 */
	public View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			buildUI();
		}// end onClick()
	};

	// ***************************************
	// Activity creation functions
	// ***************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vehicle); // sets the layout for this activity
		getSupportActionBar().setTitle("Add Vehicle");

		// initialize the controls
		spinYear = (Spinner) findViewById(R.id.spinYear);
		etMake = (EditText) findViewById(R.id.etMake);
		etModel = (EditText) findViewById(R.id.etModel);
		etInsurance = (EditText) findViewById(R.id.etInsurance);
		etPlateNumber = (EditText) findViewById(R.id.etPlateNumber);
		etVin = (EditText) findViewById(R.id.etVIN);
		etNotes = (EditText) findViewById(R.id.etNotes);
		spinType = (Spinner) findViewById(R.id.spinType);

		spinDistanceUnit = (Spinner) findViewById(R.id.spinDistanceUnit);
		spinVolumeUnit = (Spinner) findViewById(R.id.spinVolumeUnit);

		
		// build the UI elements
		buildYearList();

		// buildYearList must run first, because edit mode selects the year by position and that
		// needs the list filled.
		buildUI();
	}// end onCreate(Bundle)

	@Override
	public void onDestroy() {
		// Clearing the static record stops a stale vehicle from putting the next launch into edit
		// mode.
		EDIT_VEHICLE_RECORD = null;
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
		menu.add(Menu.NONE, R.id.menu_save, Menu.NONE, "Save").setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.menu_cancel, Menu.NONE, "Cancel").setIcon(R.drawable.ic_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}// end onCreateOptionsMenu()

	/**
	 * Handles an item in the menu has been selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bAdd = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			// a year must be selected
			if (listSize > 0 && spinYear.getSelectedItemPosition() > 0) {
				// Position 0 is the "Select Year..." placeholder, so any real year sits at
				// position 1 or more. The year is then read back as the spinner's text and parsed,
				// so the saved value is the shown label, not the position.
				bAdd = true;
			} else {
				// throw an alert
				AlertDialog.Builder Alert = Dialogs.createAlert(this, R.string.title_error, R.string.msg_select_year);
				Alert.setPositiveButton("Okay", null);
				Alert.show();
			}// end if the year has no items in it or hasn't been selected

			// are we adding this vehicle?
			if (bAdd) {
				// fill out the record
				vehicleData.setYear(Integer.valueOf((String) spinYear.getItemAtPosition(spinYear.getSelectedItemPosition())));
				vehicleData.setMake(etMake.getText().toString());
				vehicleData.setModel(etModel.getText().toString());
				vehicleData.setInsurance(etInsurance.getText().toString());
				vehicleData.setPlateNumber(etPlateNumber.getText().toString());
				// Vehicle type is stored as the raw spinner position, with no offset.
				vehicleData.setType(spinType.getSelectedItemPosition());
				vehicleData.setNotes(etNotes.getText().toString());
				vehicleData.setVIN(etVin.getText().toString());
				
				// The unit spinners keep a placeholder at position 0, so the stored unit is the
				// position minus one; buildUI adds the one back.
				vehicleData.setDistanceUnit(spinDistanceUnit.getSelectedItemPosition()-1);
				vehicleData.setVolumeUnit(spinVolumeUnit.getSelectedItemPosition()-1);

				// add the vehicle
				Add();
			}// end if we are adding this vehicle

			break;
		case R.id.menu_cancel:
			finish();
			break;
		default:
			break;
		}

		// Save and cancel both fall through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}// end onOptionsItemSelected()

	// ***************************************
	// Other functions
	// ***************************************

	/**
	 * Creates the list of years
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void buildYearList() {
		// create the adapter for the year
		ArrayAdapter adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// default item
		listSize++;
		// The placeholder comes first so that position 0 never maps to a year.
		adapter.add("Select Year...");

		Log.d("AddVehicle", "maxYear=" + Variables.MAX_YEAR);
		Log.d("AddVehicle", "minYear=1900");

		// create a list of years, newest first, down to 1900
		for (int year = Variables.MAX_YEAR; year >= 1900; year--) {
			// Years run from Variables.MAX_YEAR down to 1900, newest first. With MAX_YEAR 2020 the
			// list is the placeholder, then 2020, 2019 and so on down to 1900, so listSize ends at
			// 122.
			listSize++;
			adapter.add(Integer.toString(year));
		}// end for(i)

		// associate the adapter to the spinner
		spinYear.setAdapter(adapter);

	}// end buildYearList()

	public void buildUI() {
		// are we in new vehicle mode?
		if (EDIT_VEHICLE_RECORD == null) {
			newVehicle = true;
		}// end if the new record is null
		// if we are not in new vehicle mode then we are editing an existing
		// vehicle
		if (!newVehicle) {
			// shortcut to the vehicle
			vehicleData = EDIT_VEHICLE_RECORD;

			// fill out the form
			etMake.setText(vehicleData.getMake());
			etModel.setText(vehicleData.getModel());
			// Position equals MAX_YEAR minus the year, plus one for the placeholder. With MAX_YEAR
			// 2020, a 2018 vehicle lands on position 3, the entry "2018".
			spinYear.setSelection(Variables.MAX_YEAR - vehicleData.getYear() + 1);
			etInsurance.setText(vehicleData.getInsurance());
			etPlateNumber.setText(vehicleData.getPlateNumber());
			spinType.setSelection(vehicleData.getType());
			etNotes.setText(vehicleData.getNotes());
			etVin.setText(vehicleData.getVIN());
			// Unit positions are the stored values plus one, undoing the minus one applied on
			// save.
			spinDistanceUnit.setSelection(vehicleData.getDistanceUnit()+1);
			spinVolumeUnit.setSelection(vehicleData.getVolumeUnit()+1);
			
		} else {
			// this is a fresh new vehicle
			vehicleData = new VehicleData();
		}// end if new vehicle or not

		// get ready for ads
		m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
		// The inherited ad fields are filled in before buildAds runs.
		m_adView = (AdView) findViewById(R.id.adView);
		buildAds(false);
	}// end buildUI()

	private void Add() {
		try {
			// The database is opened before Variables.VEHICLE_DB is used. On insert, the new row
			// id is narrowed to int and stored on the record before the sync call, which passes
			// action 1 for add or 2 for update, with type 0.
			Utilities.openDB(this);

			// are we adding a new one?
			if (newVehicle) {
				// add new record
				long id = Variables.VEHICLE_DB.insertVehicle(vehicleData);

				// set the id on the data object
				vehicleData.setID((int) id);

				// synch online
				SyncManager.syncCommand(this, SyncManager.CMD_INSERT, SyncManager.SYNC_VEHICLE, vehicleData, null, null);
			} else {
				// update the existing record
				Variables.VEHICLE_DB.updateVehicle(vehicleData);

				// synch online
				SyncManager.syncCommand(this, SyncManager.CMD_UPDATE, SyncManager.SYNC_VEHICLE, vehicleData, null, null);
			}// end if new vehicle

			// update the vehicle manager
			VehicleManager.getInstance().createVehicleList(false, false);
		} catch (Exception e) {
			// Errors are only printed, and the screen still closes after the try.
			e.printStackTrace();
		}// end try/catch

		// finish this activity
		finish();
	}// end Add()

}// end class()
