/*
 * Shows the records returned by VehicleManager.getInstance().getGasList(-1) as a list, using the
 * view and data fields inherited from BaseListFragment. onCreateView inflates the layout, wires
 * the tap and long-press listeners and calls update(). update() rebuilds m_data and the adapter
 * from that list, or shows the message view when the list is empty. A tap stores the row in
 * VehicleManager.MAINT_RECORD and either opens MaintDetails or refreshes the dual-pane host. A
 * long press starts an action mode with edit and delete, and the options menu starts a background
 * sync or opens the settings, add, upgrade or vehicle-edit screens.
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
import com.galdalix.vehiclebuddy.MaintDetails;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Settings;
import com.galdalix.vehiclebuddy.Upgrade;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.adder.AddMaintenance;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.structures.MaintenanceAdapter;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

import java.util.Vector;

public class GasListFragment extends BaseListFragment implements BaseDynamicFragment {

	/**
	 * Clears AddMaintenance.EDIT_MAINT_RECORD before opening AddMaintenance, so the screen starts
	 * with no record; the edit action sets this same static field to a row. This listener is
	 * attached only to the empty-list message view.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			AddMaintenance.EDIT_MAINT_RECORD = null;
			Intent intent = new Intent(getActivity(), AddMaintenance.class);
			startActivity(intent);
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		m_view = inflater.inflate(R.layout.list_maintenance, container, false);
		m_listView = (ListView)m_view.findViewById(R.id.list);
		m_tvMsg = (TextView)m_view.findViewById(R.id.tvMsg);
		m_tvMsg.setOnClickListener(addListener);
		m_listView.setOnItemClickListener(listViewListener);
		m_listView.setOnItemLongClickListener(longListViewListener);
		
		// Populate the adapter.
		m_isViewCreated = true;
		// update() returns at once while m_isViewCreated is false, so the flag must be set before
		// this call, or the list would stay unpopulated until some later update.
		update();
		return m_view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.menu_refresh: {
			// When Dialogs.showEULA returns true, the menu action is skipped and only the
			// superclass handling runs. Settings, add and upgrade use the same guard, but vehicle
			// edit does not.
			if (Dialogs.showEULA(getActivity())) return super.onOptionsItemSelected(item);
			int userID = m_prefs.getInt(LoginManager.USER_ID_PREF, 0);
			String userHash = m_prefs.getString(LoginManager.USER_HASH_PREF, "");
			// Sync is skipped when no user ID or hash is stored, when Main.getProductVersion() is
			// not positive, or while m_isSyncing is set. Only a missing login shows a toast and
			// opens Settings with extra "tab" = 2. For example, ID 5 with a hash but product
			// version 0 just breaks out silently.
			if (userHash.equals("") || userID <= 0 || Main.getProductVersion() <= 0 || m_isSyncing) {
				if (userID <= 0 || userHash.equals("")) {
					Toast.makeText(getActivity(), R.string.error_user_hash, Toast.LENGTH_SHORT).show();
					Intent loginintent = new Intent(getActivity(), Settings.class);
					loginintent.putExtra("tab", 2);
					startActivity(loginintent);
					break;
				}
				break;
			}
			m_refreshItem = item;
			// While the sync runs off the UI thread, the refresh item shows an indeterminate
			// progress layout. The item is kept in m_refreshItem, and the thread sends
			// REFRESH_ID to handler once syncWithServer returns.
			m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			Thread syncThread = new Thread() {
				public void run() {
					SyncManager.syncWithServer(getActivity(), null);
					handler.sendEmptyMessage(REFRESH_ID);
				}
			};
			m_isSyncing = true;
			syncThread.start();
		}
		break;
		case R.id.menu_settings: 
			if (Dialogs.showEULA(getActivity())) return super.onOptionsItemSelected(item);
			Intent settingsIntent = new Intent(getActivity(), Settings.class);
			startActivity(settingsIntent);
		break;
		case R.id.menu_add: {
			if (Dialogs.showEULA(getActivity())) return super.onOptionsItemSelected(item);
			AddMaintenance.EDIT_MAINT_RECORD = null;
			Intent addIntent = new Intent(getActivity(), AddMaintenance.class);
			startActivity(addIntent);
		}
		break;
		case R.id.menu_upgrade: {
			if (Dialogs.showEULA(getActivity())) return super.onOptionsItemSelected(item);
			Intent upgradeIntent = new Intent(getActivity(), Upgrade.class);
			startActivity(upgradeIntent);
		}
		break;
		case R.id.menu_edit: {
			// Passes the current VehicleManager.VEHICLE_RECORD to AddVehicle through its static
			// EDIT_VEHICLE_RECORD field, so the vehicle screen opens on the current vehicle.
			AddVehicle.EDIT_VEHICLE_RECORD = VehicleManager.VEHICLE_RECORD;
			Intent intent = new Intent(getActivity(), AddVehicle.class);
			startActivity(intent);
		}
		break;
		}
		// Every case breaks out to here, except a EULA early return, so the superclass sees each
		// handled item as well.
		return super.onOptionsItemSelected(item);
	}
	
	protected void itemSelected(final int position) {
		super.itemSelected(position);
    	// position indexes m_data, the array the current adapter was built from in update(), so
    	// the row and the stored record match.
    	VehicleManager.MAINT_RECORD = (MaintenanceData)m_data[position];
		// In single pane, details open in MaintDetails. In dual pane, the hosting BaseActivity is
		// updated in place instead.
		if (!((BaseActivity)getActivity()).isDualPane()) {
			Intent intent = new Intent(getActivity(), MaintDetails.class);
			startActivity(intent);
		} else {
			((BaseActivity)getActivity()).update();
		}
	}
	
	protected void itemLongSelected(final int position) {
		// The action mode is started before the base class records the long press; the handle is
		// kept in m_mode.
		m_mode = getSherlockActivity().startActionMode(new AppActionMode());
		super.itemLongSelected(position);
	}
	
	/**
	 * Contextual bar for a long-pressed row, with item id 1 for Edit and id 2 for Delete; the icon
	 * variants follow whether the theme is light.
	 */
	private final class AppActionMode implements ActionMode.Callback {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			boolean isLight = BaseActivity.isThemeLight(getSherlockActivity());
			menu.add(Menu.NONE, 1, 1, "Edit")
			.setIcon(isLight ? R.drawable.ic_edit_light : R.drawable.ic_edit_dark)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Menu.NONE, 2, 1, "Delete")
			.setIcon(isLight ? R.drawable.ic_delete_light : R.drawable.ic_delete_dark)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed, since it is fully built in
			// onCreateActionMode.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The mode is finished before acting, which runs onDestroyActionMode to restore the
			// highlight. The row is captured as final so the dialog listener can still use it
			// after the mode is gone.
			mode.finish();
			
			final MaintenanceData maintData = (MaintenanceData)m_data[m_longSelection];
			switch (item.getItemId()) {
			case 1:
				AddMaintenance.EDIT_MAINT_RECORD = maintData;
				Intent intent = new Intent(getActivity(), AddMaintenance.class);
				startActivity(intent);
			break;
			case 2:
				AlertDialog.Builder deleteAlert = Dialogs.createAlert(getActivity(), R.string.title_delete_maint, R.string.msg_delete_maint);
            	deleteAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Do the delete
						try {
        					// The record is deleted from the local database and sent to
        					// SyncManager.syncCommand. Then the shown vehicle's records are
        					// reloaded and the screen's update() redraws its tabs from them. Any
        					// exception ends the remaining steps without a message, so a failure
        					// after the local delete leaves that delete in place.
        					Utilities.openDB(getActivity());
        					Variables.VEHICLE_DB.deleteMaintenance(maintData.getID());
    						SyncManager.syncCommand(getActivity(), SyncManager.CMD_DELETE, SyncManager.SYNC_MAINTENANCE,
    								VehicleManager.VEHICLE_RECORD, maintData, null);
        					VehicleManager.getInstance().createMaintenanceList(VehicleManager.VEHICLE_RECORD);
        					((BaseActivity)getActivity()).update();
						}
						catch (Exception e) {} // do nothing
					} 
            	});
            	deleteAlert.setNegativeButton("No", null);
            	deleteAlert.show();
			break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// In dual pane, the highlight returns to the tapped row m_selection. In single pane,
			// -1 leaves no row highlighted.
			m_adapter.setSelectItem(((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public void update() {
		if (!m_isViewCreated) return;
		// The view starts from the empty state: message shown, list hidden, adapter null. Only a
		// non-empty result switches to the list.
		if (m_tvMsg != null) m_tvMsg.setVisibility(View.VISIBLE);
		if (m_listView != null) m_listView.setVisibility(View.GONE);
		m_adapter = null;
		Vector<MaintenanceData> maintData = VehicleManager.getInstance().getGasList(-1);
		if (maintData != null && maintData.size() > 0) {
			m_listView.setVisibility(View.VISIBLE);
			m_tvMsg.setVisibility(View.GONE);
			m_data = new MaintenanceData[maintData.size()];
			// toArray fills the presized array in list order, so m_data indexes match list
			// positions.
			m_data = maintData.toArray(m_data);
			m_adapter = new MaintenanceAdapter(getActivity(), R.layout.listview_maint, m_data);
			m_adapter.setSelectItem(
					((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
		}
		// When the list is empty the adapter is null, which clears any rows shown before.
		m_listView.setAdapter(m_adapter);
		m_listView.setSelection(m_selection);
	}

	/**
	 * Nothing to reset; the state is rebuilt by update().
	 */
	@Override
	public void reset() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event, int offset) {
		// Returning false leaves touch events unconsumed.
		return false;
	}
}
