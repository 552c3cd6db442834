/*
 * Lists the alerts that VehicleManager returns and opens AddAlert for them, passing the chosen
 * alert through static fields rather than intent extras. A tap or the Edit action puts expired
 * alerts in AddAlert.EDIT_ALERT_RECORD and others in VehicleManager.ALERT_RECORD, then starts
 * AddAlert. A long press opens an action mode for edit, reset and delete; reset and delete write
 * to Variables.VEHICLE_DB, queue a SyncManager command, and delete also rebuilds the list. The
 * options menu starts a background server sync or opens the settings, add alert, upgrade and edit
 * vehicle screens. update rebuilds the adapter from scratch each time it runs, so it can be called
 * after any data change.
 */
package com.galdalix.vehiclebuddy.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.base.BaseListFragment;
import com.galdalix.vehiclebuddy.Main;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Settings;
import com.galdalix.vehiclebuddy.Upgrade;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.structures.AlertAdapter;
import com.galdalix.vehiclebuddy.utilities.AlertData;
import com.galdalix.vehiclebuddy.utilities.Dialogs;

import java.util.Calendar;
import java.util.Vector;

public class AlertListFragment extends BaseListFragment implements BaseDynamicFragment {
	/**
	 * Clears the static edit record before AddAlert starts, so an alert picked earlier is not
	 * handed to the new screen.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			AddAlert.EDIT_ALERT_RECORD = null;
			
			//Start the AddAlert activity
			Intent intent = new Intent(getActivity(), AddAlert.class);
	    	startActivity(intent);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Set the custom view for this fragment
		m_view = inflater.inflate(R.layout.list_alerts, container, false);
		
		m_listView = (ListView)m_view.findViewById(R.id.list);
		
		m_tvMsg = (TextView)m_view.findViewById(R.id.tvMsg);
		// The empty-list message also acts as an add button.
		m_tvMsg.setOnClickListener(addListener);
		
		m_listView.setOnItemClickListener(listViewListener);
		m_listView.setOnItemLongClickListener(longListViewListener);
		
		update();
		
		return m_view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch(item.getItemId()) {
    	case R.id.menu_refresh:
    		// Every menu action except edit stops here when Dialogs.showEULA returns true.
    		if(Dialogs.showEULA(getActivity()))
    			break;
    		
    		int id = m_prefs.getInt(LoginManager.USER_ID_PREF, 0);
    		String hash = m_prefs.getString(LoginManager.USER_HASH_PREF, "");
    		
    		//If no username/password has been set, do not proceed
    		if(hash.equals("") || id <= 0 || Main.getProductVersion() <= 0 || m_isSyncing) {
    			if(id <= 0 || hash.equals("")) {
    				Toast.makeText(getActivity(), R.string.error_user_hash, Toast.LENGTH_SHORT).show();
    				intent = new Intent(getActivity(), Settings.class);
    	    		intent.putExtra("tab", 2);
    	    		startActivity(intent);
    			}
    			
        		break;
    		}
    		
    		// The item is kept so its progress spinner can be replaced later.
    		m_refreshItem = item;
    		m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		
    		// The sync runs off the UI thread and posts REFRESH_ID to handler once syncWithServer
    		// returns; m_isSyncing is set before start, so a second tap cannot start another sync.
    		Thread syncThread = new Thread() {
        		public void run() {
        			SyncManager.syncWithServer(getActivity(), null);
        			handler.sendEmptyMessage(REFRESH_ID);
        		}
        	};
        	
        	m_isSyncing = true;
        	syncThread.start();
    		break;
    	//Goto Settings
    	case R.id.menu_settings:
    		if(Dialogs.showEULA(getActivity()))
    			break;
    		
    		intent = new Intent(getActivity(), Settings.class);
    		startActivity(intent);
    		break;
		//Goto AddAlert
    	case R.id.menu_add:
    		if(Dialogs.showEULA(getActivity()))
    			break;
    		
    		AddAlert.EDIT_ALERT_RECORD = null;
    		VehicleManager.ALERT_RECORD = null;
    		intent = new Intent(getActivity(), AddAlert.class);
    		startActivity(intent);
    		break;
    	//Goto Upgrade
    	case R.id.menu_upgrade:
    		if(Dialogs.showEULA(getActivity()))
    			break;
    		
    		intent = new Intent(getActivity(), Upgrade.class);
    		startActivity(intent);
    		break;
    	//Go to AddVehicle, with this vehicle filled
    	case R.id.menu_edit:
            AddVehicle.EDIT_VEHICLE_RECORD = VehicleManager.VEHICLE_RECORD;
            intent = new Intent(getActivity(), AddVehicle.class);
            startActivity(intent);
    		break;
    	}
		
		// Every item, handled or not, is still passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void itemSelected(int position) {
		super.itemSelected(position);
		
		//Set the current alert, and start the view
		if(((AlertData)m_data[position]).isExpired())
			AddAlert.EDIT_ALERT_RECORD = (AlertData)m_data[position];
		else
			VehicleManager.ALERT_RECORD = (AlertData)m_data[position];
		
		Intent intent = new Intent(getActivity(), AddAlert.class);
		startActivity(intent);

	}
	
	@Override
	protected void itemLongSelected(int position) {
		// The action mode is kept in m_mode, and the superclass handler runs after it starts.
		m_mode = getSherlockActivity().startActionMode(new AppActionMode());
		
		super.itemLongSelected(position);
	}
	
	private final class AppActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			boolean isLight = BaseActivity.isThemeLight(getSherlockActivity());
			
			// These ids (1 Edit, 3 Reset, 2 Delete) are the cases onActionItemClicked switches on.
			menu.add(Menu.NONE, 1, 1, "Edit")
				.setIcon((isLight) ? R.drawable.ic_edit_light : R.drawable.ic_edit_dark)
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menu.add(Menu.NONE, 3, 1, "Reset")
				.setIcon((isLight) ? R.drawable.ic_reset_light : R.drawable.ic_reset_dark)
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			menu.add(Menu.NONE, 2, 1, "Delete")
				.setIcon((isLight) ? R.drawable.ic_delete_light : R.drawable.ic_delete_dark)
        		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The mode is closed first, and the alert comes from m_longSelection, the row that was
			// long-pressed.
			mode.finish();
			
			final AlertData alertData = (AlertData)m_data[m_longSelection];
			Intent intent;
			AlertDialog.Builder deleteAlert;
			
			switch(item.getItemId()) {
			//Edit
			case 1:
				//Launch the reminder
				if(alertData.isExpired())
					AddAlert.EDIT_ALERT_RECORD = alertData;
				else
					VehicleManager.ALERT_RECORD = alertData;
    			
				intent =  new Intent(getActivity(), AddAlert.class);
            	startActivity(intent);
				
				break;
			//Delete
			case 2:
				// Deletion waits for the user to confirm; on Yes the record is removed by ID, a
				// sync command is queued, the shown vehicle's records are reloaded and the screen's
				// update redraws its tabs, with any exception ignored.
				deleteAlert = Dialogs.createAlert(getActivity(), R.string.title_delete_alert, R.string.msg_delete_alert);
				
		    	deleteAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int whichButton) {
		    	    	try {
		    	    		//Delete the alert record, send it off to sync service, and restart current dialog
					    	Utilities.openDB(getActivity());
					    	Variables.VEHICLE_DB.deleteAlert(alertData.getID());
		    				SyncManager.syncCommand(getActivity(), SyncManager.CMD_DELETE, SyncManager.SYNC_ALERT, VehicleManager.VEHICLE_RECORD, null, alertData);
					    	VehicleManager.getInstance().createMaintenanceList(VehicleManager.VEHICLE_RECORD);
						    ((BaseActivity)getActivity()).update();
		    	    	}
		    	    	catch(Exception e) {
		    	    		//Errors while deleting are ignored
		    	    	}
				    }
		    	});

		    	deleteAlert.setNegativeButton("No", null);
		    	deleteAlert.show();

		    	break;
			//Reset
			case 3:
				// Reset counts forward from now: with a last mileage of 10000 and an interval of
				// 5000 the end mileage becomes 15000, and a date interval in milliseconds is added
				// to the current time.
				Calendar c = Calendar.getInstance();
				
		    	//If mileage is used, add this to the last mileage
				if(alertData.getMileage() > 0)
					alertData.setEndMileage(VehicleManager.VEHICLE_RECORD.getLastMileage() + alertData.getMileage());
		    	
		    	//If date is used, add this to the current time in milliseconds
		    	if(alertData.getDate() > 0)
		    		alertData.setEndDate(c.getTimeInMillis() + alertData.getDate());
		    	
				//Reset the extras
		    	alertData.setExtraMiles(0);
		    	alertData.setExtraTime(0);
		    	
				// The reset alert stays expired only when it has neither a mileage nor a date interval.
				alertData.setExpired(alertData.getMileage() <= 0 && alertData.getDate() <= 0);
				
				Utilities.openDB(getActivity());
				
			    try {
			    	// The changed alert is saved and an update sync command is queued;
			    	// errors are ignored.
			    	Variables.VEHICLE_DB.updateAlert(alertData);
			    	SyncManager.syncCommand(getActivity(), SyncManager.CMD_UPDATE, SyncManager.SYNC_ALERT, VehicleManager.VEHICLE_RECORD, null, alertData);
			    } catch (Exception e) {
			    	//An error occurred while updating the record
			    }
			    break;
			}
			
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The highlight returns to m_selection in dual-pane layouts, and to -1 (no highlight)
			// otherwise.
			m_adapter.setSelectItem((((BaseActivity) getActivity()).isDualPane() ? m_selection : -1));
			m_adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void update() {
		// Skipped while the fragment is not attached to an activity or has no view yet.
		if(getActivity() == null || m_listView == null)
			return;
		
		// By default the message shows and the list is hidden; the two swap only when alerts
		// exist.
		if(m_tvMsg != null)
			m_tvMsg.setVisibility(TextView.VISIBLE);
		if(m_listView != null)
			m_listView.setVisibility(ListView.GONE);
		
		// Cleared so that with no alerts the list gets a null adapter and shows no old rows.
		m_adapter = null;
		
		//Set the array of alerts
		Vector<AlertData> alertData = VehicleManager.getInstance().getAlertList(-1);
		
		//If there was data present, create the AlertAdapter and return
		if(alertData != null && alertData.size() > 0) {
			m_listView.setVisibility(ListView.VISIBLE);
			m_tvMsg.setVisibility(TextView.GONE);
			
			// Copied into a typed array that serves as both the adapter data and the m_data
			// lookups used by item clicks.
			m_data = new AlertData[alertData.size()];
			m_data = alertData.toArray(m_data);
			
			m_adapter = new AlertAdapter(getActivity(), R.layout.listview_alerts, m_data);
			m_adapter.setSelectItem((((BaseActivity) getActivity()).isDualPane() ? m_selection : -1));
		}
		
		m_listView.setAdapter(m_adapter);
		// The previous selection is restored after the adapter is replaced.
		m_listView.setSelection(m_selection);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, int currentScreen) {
		return false;
	}

	@Override
	public void reset() {
	}
}
