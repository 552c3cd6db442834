/*
 * Lists the records from VehicleManager.getInstance().getMaintList(-1), with the same list, menu
 * and action-mode flow as GasListFragment but a different data source. onCreateView wires the
 * listeners and calls update(). update() fills the inherited m_data and m_adapter, or shows the
 * message view when there are no records. Selecting a row publishes it through the static
 * VehicleManager.MAINT_RECORD for MaintDetails or a dual-pane host. Edits and new records travel
 * to AddMaintenance through its static EDIT_MAINT_RECORD field.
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

public class MaintListFragment extends BaseListFragment implements BaseDynamicFragment {

	/**
	 * Opening the add screen from the empty-list message first clears EDIT_MAINT_RECORD, so no
	 * previously edited record is reused.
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
		
		// Populates the list as soon as the views exist. Unlike the gas list, update() here needs
		// no view-created flag.
		update();
		return m_view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.menu_refresh: {
			// A pending EULA cancels the action and hands the item to the superclass, as in the
			// other menu cases that check it.
			if (Dialogs.showEULA(getActivity())) return super.onOptionsItemSelected(item);
			int userID = m_prefs.getInt(LoginManager.USER_ID_PREF, 0);
			String userHash = m_prefs.getString(LoginManager.USER_HASH_PREF, "");
			// A missing login, a non-positive product version or a sync already in progress all
			// stop the refresh. Only a missing user ID or hash explains itself with a toast and
			// opens Settings on tab 2.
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
			// While the background thread syncs, a progress layout replaces the refresh icon. When
			// the sync call returns, the thread sends REFRESH_ID to the inherited handler.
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
			// Vehicle editing takes the current vehicle from VehicleManager.VEHICLE_RECORD and
			// skips the EULA check.
			AddVehicle.EDIT_VEHICLE_RECORD = VehicleManager.VEHICLE_RECORD;
			Intent intent = new Intent(getActivity(), AddVehicle.class);
			startActivity(intent);
		}
		break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void itemSelected(final int position) {
		super.itemSelected(position);
    	// The row is stored in the shared static MAINT_RECORD. In single pane MaintDetails is
    	// started to show it; in dual pane the host activity updates.
    	VehicleManager.MAINT_RECORD = (MaintenanceData)m_data[position];
		if (!((BaseActivity)getActivity()).isDualPane()) {
			Intent intent = new Intent(getActivity(), MaintDetails.class);
			startActivity(intent);
		} else {
			((BaseActivity)getActivity()).update();
		}
	}
	
	protected void itemLongSelected(final int position) {
		// m_mode keeps the started action mode; the base class then records the long-pressed
		// position.
		m_mode = getSherlockActivity().startActionMode(new AppActionMode());
		super.itemLongSelected(position);
	}
	
	/**
	 * Contextual menu for the long-pressed row: id 1 edits and id 2 asks before deleting.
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
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Finishing the mode first restores the normal highlight. The captured row stays valid
			// for the confirmation dialog.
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
        					// The database is opened before the delete; the shown vehicle's
        					// records are reloaded afterwards so that the screen's update()
        					// redraws its tabs without the deleted record. Any exception skips the rest silently.
        					Utilities.openDB(getActivity());
        					Variables.VEHICLE_DB.deleteMaintenance(maintData.getID());
        					// send the delete to the server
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
			// The highlight goes back to m_selection in dual pane, and to -1 (none) in single
			// pane.
			m_adapter.setSelectItem(((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
			m_adapter.notifyDataSetChanged();
		}
	};
	
	public void update() {
		// Returns early while the fragment has no activity or no view yet, since the adapter and
		// dual-pane check need the activity and the list needs the view.
		if (getActivity() == null || m_listView == null) return;
		// Defaults to the empty state, then switches to the list only when records exist. Calling
		// update() again always starts from a fresh adapter.
		if (m_tvMsg != null) m_tvMsg.setVisibility(View.VISIBLE);
		if (m_listView != null) m_listView.setVisibility(View.GONE);
		m_adapter = null;
		Vector<MaintenanceData> maintData = VehicleManager.getInstance().getMaintList(-1);
		if (maintData != null && maintData.size() > 0) {
			m_listView.setVisibility(View.VISIBLE);
			m_tvMsg.setVisibility(View.GONE);
			m_data = new MaintenanceData[maintData.size()];
			m_data = maintData.toArray(m_data);
			m_adapter = new MaintenanceAdapter(getActivity(), R.layout.listview_maint, m_data);
			m_adapter.setSelectItem(((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
		}
		// A null adapter empties the list when there are no records; the selection is then
		// restored to m_selection.
		m_listView.setAdapter(m_adapter);
		m_listView.setSelection(m_selection);
	}

	/**
	 * Has no state to clear.
	 */
	@Override
	public void reset() {

	}

	/**
	 * Touch events are never consumed here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event, int offset) {
		return false;
	}
}
