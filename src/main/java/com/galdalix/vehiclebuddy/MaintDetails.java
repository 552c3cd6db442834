/*
 * Maintenance record screen with two swipeable tabs, History and Details, backed by one adapter
 * that the tab strip and the view pager share; it opens on Details. The edit action hands the
 * current maintenance record to AddMaintenance through a static field before starting it. update()
 * refreshes every tab and needs buildUI to have run first.
 */
package com.galdalix.vehiclebuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.adder.AddMaintenance;
import com.galdalix.vehiclebuddy.information.MaintDetailsFragment;
import com.galdalix.vehiclebuddy.lists.MaintTypeListFragment;
import com.galdalix.vehiclebuddy.managers.VehicleManager;

public class MaintDetails extends BaseActivity 
{
	private SwipeyViewPager m_viewPager = null;
	private SwipeyTabsPagerAdapter m_adapter = null;
	private SwipeyTabs m_tabs = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tab_vehicle_info);
        buildUI();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
    	menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, "Edit")
		.setIcon(R.drawable.ic_edit)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		switch (item.getItemId())
		{
			// Home finishes this activity; both handled items still fall through to the superclass
			// call below.
			case android.R.id.home: finish(); break;
			case R.id.menu_edit: 
				// The record is passed through a static field rather than the intent, and it is
				// set before startActivity.
				AddMaintenance.EDIT_MAINT_RECORD = VehicleManager.MAINT_RECORD;
				Intent intent = new Intent(this, AddMaintenance.class);
				startActivity(intent);
				
				break;
		}
		
		return super.onOptionsItemSelected(item); 
	}
    
    public void setCurrentTab(int pos)
    {
    	if (m_viewPager != null) { m_viewPager.setCurrentItem(pos); }
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
	    return super.dispatchTouchEvent(ev);
	}

	public void buildUI()
	{
		// initialize the ad display
		
		m_adDisplay = (WebView) findViewById(R.id.adsDisplay);
        m_adView = (AdView) findViewById(R.id.adView);
        
        buildAds(false);
		
		// get the tabview
        
		m_viewPager = (SwipeyViewPager) findViewById(R.id.detailsViewPager);
		m_tabs = (SwipeyTabs) findViewById(R.id.swipeytabs);

		m_adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager(), m_viewPager);
		m_adapter.addTab("History", MaintTypeListFragment.class, null);
		m_adapter.addTab("Details", MaintDetailsFragment.class, null);

		m_tabs.setAdapter(m_adapter);
		m_viewPager.setAdapter(m_adapter);
		// Page changes from the pager are forwarded to the tab strip.
		m_viewPager.setOnPageChangeListener(m_tabs);
		
		// Index 1 is Details, the second tab added.
		m_viewPager.setCurrentItem(1);
	}
	
	public void update()
	{
		// Every tab is cast to BaseDynamicFragment, so any tab added in buildUI must extend it,
		// and each tab gets update before reset. m_adapter stays null until buildUI runs.
		for (int i = 0; i < m_adapter.getCount(); i++)
		{
			((BaseDynamicFragment)m_adapter.getItem(i)).update();
			((BaseDynamicFragment)m_adapter.getItem(i)).reset();
		}
	}
}
