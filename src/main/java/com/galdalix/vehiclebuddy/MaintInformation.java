/*
 * Lists a vehicle's maintenance records, with the title built from VehicleManager.VEHICLE_RECORD,
 * which must be non-null when the activity is created. Each resume reloads that record from the
 * vehicle list at VEHICLE_INDEX. It then selects a maintenance record in dual pane or clears the
 * selection otherwise, and refreshes the list fragment.
 */
package com.galdalix.vehiclebuddy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

public class MaintInformation extends BaseActivity 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maint_lists);
        
        // set the title
        
        getSupportActionBar().setTitle(String.valueOf(VehicleManager.VEHICLE_RECORD.getYear()) + " " + VehicleManager.VEHICLE_RECORD.getMake() + " " + VehicleManager.VEHICLE_RECORD.getModel());
        
 		// initialize the ad display
		
		m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
	    m_adView = (AdView) findViewById(R.id.adView);
	        
	    buildAds(false);
	}
	
	@Override
    public void onResume() 
    {   
		// update the vehicle list
		
		try {
			Vector<VehicleData> vehicleList = VehicleManager.getInstance().getVehicleList();
			
			if (vehicleList != null) { VehicleManager.VEHICLE_RECORD = vehicleList.elementAt(VehicleManager.VEHICLE_INDEX); }
		
			// set the currently selected maintenance record in dual pane mode, otherwise update the ads
		
			if (m_isDualPane) { if (VehicleManager.VEHICLE_RECORD.getMaintenanceCount() > 0) VehicleManager.MAINT_RECORD = VehicleManager.VEHICLE_RECORD.getMaintenance(0); }
			else
			{
				setAdState(AD_RESUME);
			
				// clear the static maintenance and alert items
		
				VehicleManager.MAINT_RECORD = null;
				VehicleManager.ALERT_RECORD = null;
			}
		} catch (Exception e) { e.printStackTrace(); }
    	
		// refresh the list fragment
		
		MaintListTabsFragment listTabs = (MaintListTabsFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
		// Any exception above, such as an out-of-range VEHICLE_INDEX, is printed and skipped, so
		// the list fragment is still refreshed.
		if (listTabs != null) { listTabs.update(); }
		
		super.onResume();
    }
	
	public void update()
	{
		// refresh the list view and update the vehicle record
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		MaintListTabsFragment listTabs = (MaintListTabsFragment) fragmentManager.findFragmentById(R.id.list_fragment);
		if (listTabs != null) { listTabs.update(); }
		
		// if the maintenance fragment exists update it
		
		MaintInformationFragment viewFragment = (MaintInformationFragment) fragmentManager.findFragmentById(R.id.view_fragment);
		// view_fragment may be absent from the layout; when present, it is updated and switched to
		// tab 1.
		if (viewFragment != null) { viewFragment.update(); viewFragment.setCurrentTab(1); }
	}
}
