/*
 * Main screen activity: it picks and configures the in-app billing service, builds a basic or pro
 * layout, and records whether a detail pane is shown. On each resume it opens the databases. When
 * Dialogs.showEULA returns false, it loads vehicles on a background thread, checks alerts and
 * backs up data, then posts REFRESH_LISTS so the list fragment is updated on the main thread
 * through the handler. onStop closes the databases that the next resume opens again. A launch
 * intent can ask it to open a specific alert instead of showing the changelog.
 */
package com.galdalix.vehiclebuddy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.billing.IabManager;
import com.galdalix.billing.amazon.AmazonIabManager;
import com.galdalix.billing.play.PlayIabManager;
import com.galdalix.vehiclebuddy.adder.AddAlert;
import com.galdalix.vehiclebuddy.managers.BackupManager;
import com.galdalix.vehiclebuddy.managers.VehicleManager;
import com.galdalix.vehiclebuddy.utilities.Dialogs;
import com.galdalix.vehiclebuddy.utilities.VehicleData;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class Main extends BaseActivity 
{
    // handler codes for threads
	
    private static final int REFRESH_LISTS = 0;
    private static final int SYNC_START = 1;
    private static final int SYNC_DONE = 2;
    
    // variables for vehicle list
    
    private VehiclesTabsFragment listFragment = null;
    
    // handler to process thread actions
    
    private Handler handler = new Handler()
    {
    	// The handler is created on the main thread with no looper argument. Messages sent from
    	// the loader thread therefore run here on the main thread, where the list fragment can be
    	// touched.
    	public void handleMessage(Message msg)
        {
            if (msg.what == REFRESH_LISTS)
            {
            	refreshLists(false);
            	// once loadData has built the list, show the changelog unless an alert is being shown
            	if (msg.arg1 == 1 && !showAlert()) { Dialogs.showChangeLog(Main.this); }
            }
            else if (msg.what == SYNC_START) { setSync(true); }
            else if (msg.what == SYNC_DONE) { setSync(false); }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        m_displayBack = false;
        
        // select the billing service to use
        
        int httpMode = 0;
        
        IabManager iabManager = IabManager.getInstance();
                
        // httpMode is fixed at 0, so the Play billing service is always selected; the value 1
        // would select Amazon.
        switch (httpMode)
        {
        	case 0: iabManager.setIabService(PlayIabManager.getInstance(this, Variables.BASE64_PUBLIC_KEY)); break;
        	case 1: iabManager.setIabService(AmazonIabManager.getInstance(this, "")); break;
        	default: break;
        }
        
        // set the SKUs that grant entitlement
        
        iabManager = IabManager.getInstance();
        iabManager.addEntitlementSKU("galdalix.vb.pro");
        iabManager.addEntitlementSKU("galdalix.vb.protablet_basic");
        iabManager.addEntitlementSKU("galdalix.vb.protablet_pro");
        
        // The billing service and entitlement SKUs are set before super.onCreate, so they are in
        // place before BaseActivity's own creation runs.
        super.onCreate(savedInstanceState);
        
        // build the display
        
        setupDisplay();
        
        // setup the ads
        
        m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
        m_adView = (AdView) findViewById(R.id.adView);
        buildAds(true);
        
        buildUI();
    }
    
    @Override
	public void onStart()
	{
		// run the super method
		
		super.onStart();
		
		// initiate the billing manager
		
		IabManager.getInstance().init(this, Variables.BASE64_PUBLIC_KEY);
	}
    
    @Override
    public void onResume() 
    {   
    	super.onResume();
    	
    	IabManager.getInstance().update(this, Variables.BASE64_PUBLIC_KEY);
    	
    	// redraw the UI if needed
        
        invalidateOptionsMenu();
		if (m_redrawUI) { redrawUI(); }
		
        invalidateOptionsMenu();

        // open the database
        
		Utilities.openDB(this);
		
        // show the EULA if the EULA has not been accepted before, otherwise load the data
    	
    	if (!Dialogs.showEULA(this)) { loadData(); }
    }
    
    @Override
	public void onStop()
	{
    	// close databases
		
		if (Variables.VEHICLE_DB != null) { Variables.VEHICLE_DB.close(); }
		// Each close is guarded against null; onResume calls Utilities.openDB again when the
		// activity returns.
		if (Variables.SYNC_DB != null) { Variables.SYNC_DB.close(); }
    		
        super.onStop();
	}
    
    // destroy billing handlers
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// destroy the billing service
		
		IabManager.getInstance().destroy();
	}
    
    // setup the tabs frame
    
    private void setupDisplay()
    {
    	// Product version 0 gets the basic layout; any other version gets the pro layout.
    	setContentView((getProductVersion() == 0) ? R.layout.main_basic : R.layout.main_pro);
     
    	listFragment = (VehiclesTabsFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        
        // setup the detail view tabs fragments only if the fragment space is found
        
        View detailsFrame = findViewById(R.id.view_fragment);
        // A tablet is detected from the layout: view_fragment must exist and be visible. Dual pane
        // also needs product version 2 or higher, so version 1 on a tablet keeps m_isTablet true
        // but hides the detail frame and turns dual pane off.
        m_isTablet = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        m_isDualPane = m_isTablet;
        
        // if this is a tablet but not tablet version, hide the detail view fragment
        
        if (m_isTablet && getProductVersion() < 2) { m_isDualPane = false; detailsFrame.setVisibility(View.GONE); } 
    }
    
    // load the vehicle and maintenance arrays from the database
    
    private void loadData()
    {
    	// The work runs off the main thread; only the final message reaches the UI, through the
    	// handler, which then looks for the alert to show in the rebuilt vehicle list.
    	Thread processThread = new Thread()
    	{
    		public void run()
    		{   			
	    		// load the vehicles array
	    		
				VehicleManager.getInstance().createVehicleList(false, false);
				
				// check all maintenance records and update the vehicle data fields if needed
				
				Log.d("Main", "checking for alerts");
				Utilities.checkAlerts(Main.this);
				
				BackupManager.backupData(Main.this);
				// Sent last, after vehicles, alerts and backup are done, so the refresh sees the
				// new data.
				handler.sendMessage(handler.obtainMessage(REFRESH_LISTS, 1, 0));
    		}
    	};
    	processThread.start();
    }
    
    // allow the user to view the alert
    
    private boolean showAlert()
    {
    	// get the extras passed in from the Android framework
    	
        Bundle bundle = getIntent().getExtras();
        
        // check if the extra contains the show alert key
        
        if (bundle != null)
        {
        	// Acts only when the intent's showAlert flag is set and the alert id is positive. The
        	// vehicle and the alert are matched by their ids, not by list position.
        	if (bundle.getBoolean(Variables.PKG_NAME + ".showAlert"))
        	{
        		// get the alert info
        		
        		Vector<VehicleData> vehicleList = VehicleManager.getInstance().getVehicleList();
        		VehicleData curVehicle;
        		
        		int vehicleID = bundle.getInt(Variables.PKG_NAME + ".selectedVehicleID");
        		int alertID = bundle.getInt(Variables.PKG_NAME + ".selectedAlertID");
        		
        		if (alertID > 0 && vehicleList != null)
        		{
        			for (int i = 0; i < vehicleList.size(); i++)
        			{
        				curVehicle = vehicleList.elementAt(i);
        				
        				// find the vehicle the alert belongs to
        				
        				if (curVehicle.getID() == vehicleID)
        				{
        					for (int j = 0; j < curVehicle.getAlertCount(); j++)
            				{
            					if (curVehicle.getAlert(j).getID() == alertID)
            					{
            						// set the static vehicle/alert variables for when the alert intent returns
            						
            						VehicleManager.VEHICLE_RECORD = vehicleList.elementAt(i);
                        			// AddAlert takes expired alerts from EDIT_ALERT_RECORD, others from ALERT_RECORD
                        			if (curVehicle.getAlert(j).isExpired()) { AddAlert.EDIT_ALERT_RECORD = curVehicle.getAlert(j); }
                        			else { VehicleManager.ALERT_RECORD = curVehicle.getAlert(j); }
                        
            						// launch the add alert activity to perform the alert, once: the
            						// intent is kept with its flag cleared so the next resume does not open it again
            						
                        			Intent addIntent= new Intent(this, AddAlert.class);
                        			startActivity(addIntent);
                        			setIntent(new Intent(getIntent()).putExtra(Variables.PKG_NAME + ".showAlert", false));
                        
            						// Returning true makes the handler skip the changelog while
            						// AddAlert opens. The first matching alert wins.
            						return true;
            					}
            				}
        				}
        			}
        		}
        	}
        }
        
        // Reached when the flag is absent, the list is null, or no vehicle and alert match.
        return false;
    }
    
    private void buildUI()
    {
    	m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
        m_adView = (AdView) findViewById(R.id.adView);
        
        buildAds(true);
    }
    
	public void refreshLists(boolean fromThread)
    {
    	 // Pass true when calling from a non-UI thread, so the update is posted to the handler.
    	 // False updates the fragment directly and must run on the main thread.
    	 if (fromThread)
 	     { Log.d("VehicleMain", "refreshing all lists using handler"); handler.sendEmptyMessage(REFRESH_LISTS); }
 	     else
         {
     		 // refresh the vehicle/maintenance raw array lists
     		 
     		 Log.d("VehicleMain", "refreshing all lists");
     		 if (listFragment != null) { listFragment.update(); }
         }
    }
    
    public void setSync(boolean sync)
    {
    	// Ignored when no list fragment was found in the layout.
    	if (listFragment != null) { listFragment.setSync(sync); }
    }

}
