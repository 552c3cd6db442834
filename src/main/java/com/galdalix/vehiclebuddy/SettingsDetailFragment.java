/*
 * Tablet detail pane that shows the three settings pages (Information, App, Backup) as swipeable
 * tabs, opening on the inherited m_index. update() resets each page and does nothing when no
 * adapter exists yet.
 */
package com.galdalix.vehiclebuddy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.base.BaseTabFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.vehiclebuddy.settings.PreferenceAppListFragment;
import com.galdalix.vehiclebuddy.settings.PreferenceInfoListFragment;
import com.galdalix.vehiclebuddy.settings.PreferenceSaveListFragment;

public class SettingsDetailFragment extends com.galdalix.base.BaseTabFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_settings, container, false);
		
		m_viewPager = (SwipeyViewPager)view.findViewById(R.id.settingsViewPager);
		m_tabs = (SwipeyTabs)view.findViewById(R.id.swipeytabs);
		m_adapter = new SwipeyTabsPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), m_viewPager);
		
        m_adapter.addTab("Information", PreferenceInfoListFragment.class, null);
        m_adapter.addTab("App", PreferenceAppListFragment.class, null);
        m_adapter.addTab("Backup", PreferenceSaveListFragment.class, null);
        m_tabs.setAdapter(m_adapter);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(m_tabs);
        // m_index is inherited from BaseTabFragment. Settings sets the current tab on this
        // fragment before this runs when it finds it in the tablet layout.
        m_viewPager.setCurrentItem(m_index);
		
		return view;
	}
	
	public void update() {
		// Before onCreateView has run there is no adapter, so nothing is reset.
		if(m_adapter != null) {
			for(int i = 0; i < m_adapter.getCount(); i++) {
				((BaseDynamicFragment)m_adapter.getItem(i)).reset();
			}
		} else {
			return;
		}
	}
}
