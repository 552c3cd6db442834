/*
 * Main's list pane: the vehicle list as a swipeable tab, and the action bar items add vehicle,
 * upgrade (free version) or sync (paid versions), and settings. A sync runs on a worker thread
 * with a spinner on the sync item; it then rebuilds the vehicle list and the handler refreshes
 * the tab.
 */
package com.galdalix.vehiclebuddy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.lists.VehicleListFragment;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;

public class VehiclesTabsFragment extends com.galdalix.base.BaseTabFragment implements BaseDynamicFragment {
	
	private static final int SYNC_DONE = 0;
	
	private MenuItem m_refreshItem = null;
	/**
	 * True while a sync runs; further Sync taps are ignored.
	 */
	private boolean m_isSyncing = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created from a <fragment> tag, so the view is returned rather than attached.
		m_view = inflater.inflate(R.layout.tab_vehicle_lists, container, false);
		m_viewPager = (SwipeyViewPager)m_view.findViewById(R.id.vehiclesViewPager);
		m_tabs = (SwipeyTabs)m_view.findViewById(R.id.vehiclesSwipeytabs);
		
		m_adapter = new SwipeyTabsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), m_viewPager);
		m_adapter.addTab("Vehicles", VehicleListFragment.class, null);
		m_tabs.setAdapter(m_adapter);
		m_viewPager.setAdapter(m_adapter);
		m_viewPager.setOnPageChangeListener(m_tabs);
		
		return m_view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, R.id.menu_add, Menu.NONE, "Add").setIcon(R.drawable.ic_add)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// The free version gets Upgrade in place of Sync.
		if(Main.getProductVersion() == 0) {
			menu.add(Menu.NONE, R.id.menu_upgrade, Menu.NONE, "Upgrade").setIcon(R.drawable.ic_upgrade)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			m_refreshItem = menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, "Sync")
				.setIcon(m_prefs.getInt(LoginManager.USER_ID_PREF, 0) == 0 ? 
						R.drawable.ic_sync_out : R.drawable.ic_sync);
			m_refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// A menu rebuilt during a sync keeps the spinner.
			setSync(m_isSyncing);
		}
		
		menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, "Settings").setIcon(R.drawable.ic_settings)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action runs only when Dialogs.showEULA returns false.
		switch(item.getItemId())
		{
		case R.id.menu_refresh:
			if(!Dialogs.showEULA(getActivity())) {
				int userID = m_prefs.getInt(LoginManager.USER_ID_PREF, 0);
				String userHash = m_prefs.getString(LoginManager.USER_HASH_PREF, "");
				
				if(!userHash.equals("") && userID > 0 && Main.getProductVersion() > 0 && !m_isSyncing) {
					m_isSyncing = true;
					m_refreshItem = item;
					setSync(true);
					
					Thread syncThread = new Thread() {
						public void run() {
							SyncManager.syncWithServer(getActivity(), null);
							// The pulled data reaches the list only through a rebuild.
							VehicleManager.getInstance().createVehicleList(false, false);
							handler.sendEmptyMessage(SYNC_DONE);
						}
					};
					syncThread.start();
				} else if(userID <= 0 || userHash.equals("")) {
					// Missing login details: open the login (Backup) tab of the settings
					Toast.makeText(getActivity(), R.string.error_user_hash, Toast.LENGTH_SHORT).show();
					Intent loginIntent = new Intent(getActivity(), Settings.class);
					loginIntent.putExtra("tab", 2);
					startActivity(loginIntent);
				}
			}
			break;
		case R.id.menu_settings:
			if(!Dialogs.showEULA(getActivity())) startActivity(new Intent(getActivity(), Settings.class));
			break;
		case R.id.menu_add:
			if(!Dialogs.showEULA(getActivity())) {
				AddVehicle.EDIT_VEHICLE_RECORD = null;
				startActivity(new Intent(getActivity(), AddVehicle.class));
			}
			break;
		case R.id.menu_upgrade:
			if(!Dialogs.showEULA(getActivity())) startActivity(new Intent(getActivity(), Upgrade.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows or hides the spinner on the sync item; does nothing before the menu exists or in the
	 * free version.
	 */
	public void setSync(boolean sync) {
		if(m_refreshItem != null) {
			if(sync) m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			else if(m_refreshItem.getActionView() != null) m_refreshItem.setActionView(null);
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SYNC_DONE) {
				m_isSyncing = false;
				setSync(false);
				update();
			}
		};
	};
	
	@Override
	public void update() {
		// The pages are gone once the fragment is destroyed.
		if(m_adapter == null) return;
		for(int i = 0; i < m_adapter.getCount(); i++) {
			((BaseDynamicFragment)m_adapter.getItem(i)).update();
		}
	}
	
	@Override
	public void reset() {
		if(m_adapter == null) return;
		for(int i = 0; i < m_adapter.getCount(); i++) {
			((BaseDynamicFragment)m_adapter.getItem(i)).reset();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, int page) {
		return false;
	}
	
}
