/*
 * Shows the main vehicle screen as swipeable tabs: vehicle info, fill-ups, maintenance, and alerts
 * in the paid version only. It also builds an action bar menu whose add, edit, upgrade, settings
 * and sync items open the matching screens. Sync runs on a worker thread while the menu item shows
 * a progress spinner. When the sync finishes, the thread posts REFRESH_ID to a Handler, which
 * removes the spinner, clears m_isSyncing so another sync can start and redraws the tabs.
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
import com.galdalix.base.BaseTabFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.adder.AddMaintenance;
import com.galdalix.vehiclebuddy.adder.AddVehicle;
import com.galdalix.vehiclebuddy.information.VehicleDetailsFragment;
import com.galdalix.vehiclebuddy.lists.AlertListFragment;
import com.galdalix.vehiclebuddy.lists.GasListFragment;
import com.galdalix.vehiclebuddy.lists.MaintListFragment;
import com.galdalix.vehiclebuddy.managers.LoginManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;

public class MaintListTabsFragment extends com.galdalix.base.BaseTabFragment implements BaseDynamicFragment{	
	
	/**
	 * Serves two purposes: it is the page index the pager opens on (2 is Maintenance), and it is
	 * the message code the sync thread sends to the handler.
	 */
	public static final int REFRESH_ID = 2;
	
	private MenuItem m_refreshItem = null;
	/**
	 * Set to true by the sync thread and back to false by the handler. While it is true, further
	 * Sync taps are ignored.
	 */
	private boolean m_isSyncing = false;			
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.tab_maint_lists, container, false);
		m_viewPager = (SwipeyViewPager)m_view.findViewById(R.id.viewpager);		
		m_tabs = (SwipeyTabs)m_view.findViewById(R.id.swipeytabs);
		
		m_adapter = new SwipeyTabsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), m_viewPager);		
		m_adapter.addTab("Info", VehicleDetailsFragment.class, null);
		m_adapter.addTab("Fill Ups", GasListFragment.class, null);
		m_adapter.addTab("Maintenance", MaintListFragment.class, null);
		// The tab count is 3 in the free version and 4 in paid versions, so index 3 exists only as
		// the Alerts tab.
		if(Main.getProductVersion() > 0) m_adapter.addTab("Alerts", AlertListFragment.class, null);
	    m_tabs.setAdapter(m_adapter);
	    m_viewPager.setAdapter(m_adapter);	    
	    m_viewPager.setOnPageChangeListener(m_tabs);
	    m_viewPager.setCurrentItem(REFRESH_ID);
	    
	    return m_view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, R.id.menu_add, Menu.NONE, "Add").setIcon(R.drawable.ic_add)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, "Edit").setIcon(R.drawable.ic_edit)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		// The free version (product version 0) gets an Upgrade item in place of Sync, so
		// m_refreshItem stays null there.
		if(Main.getProductVersion() == 0) {
			menu.add(Menu.NONE, R.id.menu_upgrade, Menu.NONE, "Upgrade").setIcon(R.drawable.ic_upgrade)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {			
			// The icon depends on whether a user ID is stored: with the default 0 it uses the
			// sync-out icon, otherwise the normal sync icon.
			menu.add(Menu.NONE, R.id.menu_refresh, Menu.NONE, "Sync")
				.setIcon(m_prefs.getInt(LoginManager.USER_ID_PREF, 0) == 0 ? 
						R.drawable.ic_sync_out : R.drawable.ic_sync)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Keeps a reference so the handler and setRefreshItem can later swap the spinner in
			// and out.
			m_refreshItem = menu.findItem(R.id.menu_refresh);
		}
		
		menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, "Settings").setIcon(R.drawable.ic_settings)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		super.onCreateOptionsMenu(menu, inflater);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.menu_refresh:
			
			// Each action here runs only when Dialogs.showEULA returns false.
			if(!Dialogs.showEULA(getActivity())) {				
				int userID = m_prefs.getInt(LoginManager.USER_ID_PREF, 0);
				String userHash = m_prefs.getString(LoginManager.USER_HASH_PREF, "");
				// A sync needs a non-empty hash, a positive user ID, a paid version and no sync
				// already running. If the credentials are present but one of the other conditions
				// fails, the tap does nothing.
				if(!userHash.equals("") && userID > 0 && Main.getProductVersion() > 0 && !m_isSyncing) {
					m_refreshItem = item;
					// The progress spinner replaces the icon until the handler sets the action
					// view back to null.
					m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
					// The network sync runs off the calling thread. Its completion is posted to
					// the handler rather than touching the menu item from this thread.
					Thread syncThread =  new Thread() {
						public void run() {
							SyncManager.syncWithServer(getActivity(), null);							
							// The pulled records reach the tabs only through a reload.
							VehicleManager.getInstance().createMaintenanceList(VehicleManager.VEHICLE_RECORD);
							handler.sendEmptyMessage(REFRESH_ID);
						}
					};
					
					m_isSyncing = true;
					syncThread.start();
				} else if(userID <= 0 || userHash.equals("")) {
					// Missing login details: send the user to the login tab of the settings
					Toast.makeText(getActivity(), R.string.error_user_hash, 
							Toast.LENGTH_SHORT).show();
					Intent loginintent = new Intent(getActivity(), Settings.class);
					// Settings reads "tab" as its starting page index, so 2 opens its third page.
					loginintent.putExtra("tab", 2);
					startActivity(loginintent);
				}
			}
		
			break;
		case R.id.menu_settings:
			if(!Dialogs.showEULA(getActivity())) {
				Intent settingsIntent = new Intent(getActivity(), Settings.class);
				startActivity(settingsIntent);
			}
			break;
		case R.id.menu_add:
			if(!Dialogs.showEULA(getActivity())) {
				AddMaintenance.EDIT_MAINT_RECORD = null;
				AddAlert.EDIT_ALERT_RECORD = null;
				VehicleManager.ALERT_RECORD = null;
				Intent addIntent = new Intent(getActivity(), 
						(getCurrentTab() == 3 ? AddAlert.class : AddMaintenance.class));
				startActivity(addIntent);
			}
			break;
		case R.id.menu_upgrade:
			if(!Dialogs.showEULA(getActivity())) {
				Intent upgradeIntent = new Intent(getActivity(), Upgrade.class);
				startActivity(upgradeIntent);
			}
			break;
		case R.id.menu_edit:
			// The vehicle being edited is passed to AddVehicle through a static field rather than
			// through the intent.
			AddVehicle.EDIT_VEHICLE_RECORD = VehicleManager.VEHICLE_RECORD;
			Intent intent = new Intent(getActivity(), AddVehicle.class);
			startActivity(intent);
			break;
		}
		// Every item, whether handled above or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing before the menu is created or in the free version, where m_refreshItem is null.
	 * Disabling clears the action view only when one is set.
	 */
	public void setRefreshItem(boolean enable) {
		if(m_refreshItem != null) {
			if(enable) {
				m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				if(m_refreshItem.getActionView() != null) m_refreshItem.setActionView(null);
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == REFRESH_ID) {
				// Restores the normal icon, allows the next sync and shows what it pulled.
				if(m_refreshItem != null) m_refreshItem.setActionView(null);				
				m_isSyncing = false;
				update();
			}
		};
	};		
	
	@Override
	public void update() {
		// Each page is updated and then reset. The cast requires every tab class to implement
		// BaseDynamicFragment.
		for(int i = 0; i < m_adapter.getCount(); i++) {
			((BaseDynamicFragment)m_adapter.getItem(i)).update();
			((BaseDynamicFragment)m_adapter.getItem(i)).reset();
		}
	}
	
	@Override
	public void reset() {		
		// Unlike update(), this only resets the pages.
		for(int i = 0; i < m_adapter.getCount(); i++) {
			((BaseDynamicFragment)m_adapter.getItem(i)).reset();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, int page) {
		return false;
	}
	
}
