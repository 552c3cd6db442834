/*
 * Lists the records that share the type of VehicleManager.MAINT_RECORD: all records from
 * getGasList(-1) when that type is 7, otherwise getMaintList(-1) filtered to the matching type.
 * Selecting a row makes it the new MAINT_RECORD and refreshes the host. In single pane the host is
 * cast to MaintDetails and switched to tab 1.
 */
package com.galdalix.vehiclebuddy.lists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.base.BaseListFragment;
import com.galdalix.vehiclebuddy.MaintDetails;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.structures.MaintenanceAdapter;
import com.galdalix.vehiclebuddy.utilities.MaintenanceData;

import java.util.Vector;

public class MaintTypeListFragment extends BaseListFragment implements BaseDynamicFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.list_vehicles, container, false);
		
		m_listView = (ListView)m_view.findViewById(R.id.list);
		m_listView.setOnItemClickListener(listViewListener);

		update();
		return m_view;
	}

	protected void itemSelected(final int position) {
		super.itemSelected(position);
    	VehicleManager.MAINT_RECORD = (MaintenanceData)m_data[position];
		// In single pane this requires the hosting activity to be MaintDetails, or the cast fails.
		if (!((BaseActivity)getActivity()).isDualPane()) {
			((MaintDetails)getActivity()).update();
			((MaintDetails)getActivity()).setCurrentTab(1);
		} else {
			((BaseActivity)getActivity()).update();
		}
	}
	
	public void update() {
		// Any exception, such as MAINT_RECORD being null, is swallowed. m_data is cleared first,
		// so an empty result or an exception leaves the list empty rather than showing old records.
		m_data = null;
		try {
			// type 7 is a refuel record
			if (VehicleManager.MAINT_RECORD.getType() == 7) {

				Vector<MaintenanceData> maintData = VehicleManager.getInstance().getGasList(-1);
				if (maintData != null && maintData.size() > 0) {
					m_data = new MaintenanceData[maintData.size()];
					m_data = maintData.toArray(m_data);
				}
			} else {
				Vector<MaintenanceData> maintData = VehicleManager.getInstance().getMaintList(-1);
				if (maintData != null && maintData.size() > 0) {
					// Uses two passes: one counts matches to size the array, one fills it. For
					// example, types [3, 7, 3] with a selected type of 3 give count 2, and m_data
					// holds the first and third records.
					int count = 0;
					int i = 0;
					for (i = 0; i < maintData.size(); i++) {
						if (maintData.elementAt(i).getType() == VehicleManager.MAINT_RECORD.getType())
							count++;
					}
					m_data = new MaintenanceData[count];
					count = 0;
					for (i = 0; i < maintData.size(); i++) {
						if (maintData.elementAt(i).getType() == VehicleManager.MAINT_RECORD.getType())
							m_data[count++] = maintData.elementAt(i);
					}
					// filter out anything not the correct type
				}
			}
		} catch (Exception e) {}
		m_adapter = null;
		// An adapter is built whenever m_data exists, even when the filtered array is empty; it
		// stays null when no record list was loaded.
		if (m_data != null) {
			m_adapter = new MaintenanceAdapter(getActivity(), R.layout.listview_maint, m_data);
		}
		m_listView.setAdapter(m_adapter);
		m_listView.setSelection(m_selection);
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event, int offset) {
		return false;
	}
}
