/*
 * Builds a two-page swipeable tab view, a maintenance history list and a details page, and opens
 * it on the details page. The pager adapter owns both pages, and update() forwards a refresh to
 * each of them, so every page class must implement BaseDynamicFragment.
 */
package com.galdalix.vehiclebuddy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.base.BaseTabFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.information.MaintDetailsFragment;
import com.galdalix.vehiclebuddy.lists.MaintTypeListFragment;

public class MaintInformationFragment extends com.galdalix.base.BaseTabFragment implements BaseDynamicFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false the inflated layout is returned unattached, and the framework
		// adds it to the container itself.
		m_view = inflater.inflate(R.layout.tab_maint_details, container, false);
		m_viewPager = (SwipeyViewPager)m_view.findViewById(R.id.maintDetailsViewPager);
		m_tabs = (SwipeyTabs)m_view.findViewById(R.id.maintSwipeytabs);
		
		m_adapter = new SwipeyTabsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), m_viewPager);
		m_adapter.addTab("History", MaintTypeListFragment.class, null);
		m_adapter.addTab("Details", MaintDetailsFragment.class, null);
		m_tabs.setAdapter(m_adapter);
		m_viewPager.setAdapter(m_adapter);
		m_viewPager.setOnPageChangeListener(m_tabs);
		// Tabs are indexed in the order they were added (0 is History, 1 is Details), so index 1
		// opens on Details.
		m_viewPager.setCurrentItem(1);
		
		return m_view;				
	}
	
	@Override
	public void update() {
		// Each page is asked to update and then reset. The cast throws a ClassCastException if a
		// page does not implement BaseDynamicFragment.
		for(int i = 0; i < m_adapter.getCount(); i++) {
			((BaseDynamicFragment)m_adapter.getItem(i)).update();
			((BaseDynamicFragment)m_adapter.getItem(i)).reset();
		}
	}
	
	@Override
	public void reset() {
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev, int page) {
		
		// Returns false, so touch events are never consumed here.
		return false;		
	}
	
}
