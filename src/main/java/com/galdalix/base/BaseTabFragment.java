/*
 * Base fragment for swipeable tab pages. It holds the pager, its adapter and the tab strip, and
 * registers an options menu when m_showOptions is set. onStop resets m_index to 1, and onDestroy
 * drops the view references so they are not held beyond the fragment.
 */
package com.galdalix.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;

public class BaseTabFragment extends SherlockFragment
{
	protected SwipeyViewPager m_viewPager = null;
	protected SwipeyTabsPagerAdapter m_adapter = null;
	protected View m_view = null;
	protected SwipeyTabs m_tabs = null;
	protected SharedPreferences m_prefs = null;
	
	protected int m_index = 1;
	protected boolean m_showOptions = true;	
	protected boolean m_isLocked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Preferences are fetched from the attached activity before super.onCreate.
		m_prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		
		super.onCreate(savedInstanceState);
		// A subclass must set m_showOptions before this runs to change whether the menu appears.
		setHasOptionsMenu(m_showOptions);
	}
	
	@Override
	public void onStop()
	{
		m_index = 1;
		
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		m_adapter = null;
		m_viewPager = null;
		m_tabs= null;
        m_view = null;
		
		super.onDestroy();
	}
	
	public void setCurrentTab(int tabIndex)
	{
		if(m_viewPager != null)
			m_viewPager.setCurrentItem(tabIndex);
	}
	
	public int getCurrentTab()
	{		
		// Returns tab 0 when no pager exists yet.
		return m_viewPager != null ? m_viewPager.getCurrentItem() : 0;
	}
	
	public void setPagingEnable(boolean enable)
	{
		// Call only after m_viewPager has been assigned, since this method does not check for
		// null.
		m_viewPager.setPagingEnabled(enable);
	}
	
}
