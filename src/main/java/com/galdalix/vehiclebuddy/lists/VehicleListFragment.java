/*
 * Shows the vehicles held by VehicleManager as a list, sending a tap to the maintenance screen and
 * a long press to a contextual action bar with Edit and Delete. update() rebuilds m_data and the
 * adapter from the manager's vector, and switches between the list and a tappable message that
 * opens the add screen when there are no vehicles. The chosen vehicle is passed to other screens
 * through static fields on VehicleManager and AddVehicle, so those fields are set before each
 * activity starts. Deleting removes the vehicle and its maintenance rows from the database,
 * rebuilds the manager's list, refreshes this view and then sends a sync delete command.
 */
package com.galdalix.vehiclebuddy.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.base.BaseListFragment;
import com.galdalix.vehiclebuddy.MaintInformation;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Utilities;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.structures.VehicleAdapter;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

/**
 * Displays the list of vehicles and lets the user open,
 * edit or delete a vehicle.
 */
public class VehicleListFragment extends BaseListFragment implements BaseDynamicFragment
{
    @Override
    public void onCreate (Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	m_showOptions = false;
    }
    
    @Override
    public void onResume()
    {
    	// Clears the shared current vehicle each time the list returns to the foreground, so no
    	// earlier vehicle stays selected.
    	VehicleManager.VEHICLE_RECORD = null;
    	super.onResume();
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState)
    {
    	m_view = inflater.inflate(R.layout.list_vehicles, container, false);
        
        m_listView=(ListView)m_view.findViewById(R.id.list);
        m_tvMsg=(TextView)m_view.findViewById(R.id.tvMsg);
        m_tvMsg.setOnClickListener(addListener);
        m_listView.setOnItemClickListener(listViewListener);
        m_listView.setOnItemLongClickListener(longListViewListener);
        
        // The list is filled only after both views are found, because update() uses m_listView and
        // m_tvMsg once the manager has vehicles.
        update();
        
        return m_view;
    }
    
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev, int w) {
		// Always reports the touch as not handled.
		return false;
	}
	
	protected void itemSelected (int position) {
		super.itemSelected(position);
		
		// Set global variables & then load up the next view
		VehicleManager.VEHICLE_INDEX = position;
		// m_data is the array the adapter was built from, so the row position picks the same
		// vehicle the row shows.
		VehicleManager.VEHICLE_RECORD = (VehicleData)m_data[position];
		// Cleared so the next screen starts with no maintenance entry chosen.
		VehicleManager.MAINT_RECORD = null;
		
		// Display the information for the vehicle
		Intent next = new Intent(getActivity(), MaintInformation.class);
		startActivity(next);		
	}

    /**
     * Starts the contextual action mode for a long-pressed row.
     */
    protected void itemLongSelected (int position) {
    	// The mode is kept in m_mode, and its callback later reads m_longSelection to find the
    	// vehicle to act on.
    	m_mode = getSherlockActivity().startActionMode(new AppActionMode());
    	super.itemLongSelected(position);
    }

    /**
     * Reset the list being shown
     */
    public void reset ()
    {
        ;// Do nothing
    }

	public void update () {
		if (getActivity() == null)
            return;
		
		// The default is the message shown, the list hidden and no adapter; only a non-empty
		// vehicle list reverses this.
		if (m_tvMsg != null)
            m_tvMsg.setVisibility(View.VISIBLE);
        if (m_listView != null)
            m_listView.setVisibility(View.GONE);
        m_adapter = null;
		
		Vector<VehicleData> list = VehicleManager.getInstance().getVehicleList();
        
        if (list != null) {
        	Log.d("VehicleListFragment", "num vehicles=" + list.size());
            if (list.size() > 0) {
                m_listView.setVisibility(View.VISIBLE);
                m_tvMsg.setVisibility(View.GONE);
                
	        	m_data = new VehicleData[list.size()];
				// The array is sized to the vector, so toArray fills and returns that same array.
				m_data = list.toArray(m_data);
				
				m_adapter=new VehicleAdapter(getActivity(),
						R.layout.listview_vehicles,
						m_data);
	        	// Dual-pane layouts highlight the current selection, and -1 highlights no row.
	        	m_adapter.setSelectItem(((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
            }
        }
        // With no vehicles, m_adapter is null here, which clears any rows shown before.
        m_listView.setAdapter(m_adapter);
        m_listView.setSelection(m_selection);
	}
	
    private final class AppActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	boolean isLight = BaseActivity.isThemeLight(getSherlockActivity());
        	// Item ids 1 and 2 are matched in onActionItemClicked, and the icon set follows the
        	// light or dark theme.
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
            // Returning false means the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	// Finishing the mode first runs onDestroyActionMode, which restores the normal row
        	// highlight.
        	mode.finish(); // Action picked, so close the CAB
        	final VehicleData vehicleData = (VehicleData)m_data[m_longSelection];
        	
        	switch(item.getItemId()) {
            case 1: {
            	// The add screen gets the vehicle to edit through this static field, and
            	// addListener clears it when adding a new one.
            	AddVehicle.EDIT_VEHICLE_RECORD = vehicleData;
            	
				Intent next = new Intent(getActivity(), AddVehicle.class);
				startActivity(next);
            	
            	break;
            }
            case 2: {
            	AlertDialog.Builder deleteAlert = Dialogs.createAlert(getActivity(), R.string.title_delete_vehicle, R.string.msg_delete_vehicle);
	            deleteAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The shared Variables.VEHICLE_DB handle is opened before any delete
							// is run on it.
							Utilities.openDB(getActivity());
							Variables.VEHICLE_DB.deleteVehicle(vehicleData.getID());
							// Each maintenance record of the vehicle is deleted by its own id
							// after the vehicle row.
							for (int i = 0; i < vehicleData.getMaintenanceCount(); i++) {
								Variables.VEHICLE_DB.deleteMaintenance(vehicleData.getMaintenance(i).getID());
							}

							// The manager's list is rebuilt before update(), so the deleted
							// vehicle no longer appears; the final vehicleData stays usable here
							// after the mode has ended.
							VehicleManager.getInstance().createVehicleList(false, false);
							update();
							SyncManager.syncCommand(getActivity(), SyncManager.CMD_DELETE, SyncManager.SYNC_VEHICLE,
									vehicleData, null, null);

						}
						catch (Exception e) {
							// A failure is only printed, and the steps after the failing call are
							// skipped.
							e.printStackTrace();
						}
					}
				});
	            // No listener is set, so "No" only closes the dialog.
	            deleteAlert.setNegativeButton("No", null);
	            deleteAlert.show();
            	
            	break;
            }
            }
        	
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Restores the highlight for the current layout once the contextual bar closes.
        	m_adapter.setSelectItem(((BaseActivity)getActivity()).isDualPane() ? m_selection : -1);
        	m_adapter.notifyDataSetChanged();
        }
    }
    
    private View.OnClickListener addListener = new View.OnClickListener() {
		public void onClick(View v) {
            // Cleared so the add screen opens with no vehicle to edit.
            AddVehicle.EDIT_VEHICLE_RECORD = null;
			Intent next = new Intent(getActivity(), AddVehicle.class);
			startActivity(next);
		}
	};
}
