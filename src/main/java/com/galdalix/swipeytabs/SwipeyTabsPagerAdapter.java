/*
 * Pager adapter that also acts as the tab-strip adapter. Each addTab call appends a title and a
 * fragment class with its arguments, at the same index in both lists. getItem builds the fragment
 * for a position lazily and caches it. getTab inflates a title view whose click moves the
 * ViewPager to that position.
 */
package com.galdalix.swipeytabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdalix.vehiclebuddy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter
{
  private final Context m_context;
  private final ViewPager m_viewPager;
  /**
   * Index-aligned with m_titles. Both lists only grow, together, through addTab.
   */
  public final ArrayList<TabInfo> m_tabs = new ArrayList();  
  private Vector<String> m_titles = new Vector<String>();
  /**
   * Cache of fragments keyed by position, so a position's fragment is instantiated at most once.
   */
  private Map<Integer, Fragment> m_fragments = new HashMap<Integer, Fragment>();
  
  static final class TabInfo
  {
    private final Class<?> clss;
    private final Bundle args;

    /**
     * The tag is not kept here. The adapter stores it in m_titles as the tab title.
     */
    TabInfo(String _tag, Class<?> _class, Bundle _args)
    {
      this.clss = _class;
      this.args = _args;
    }
  }

  public SwipeyTabsPagerAdapter(Context context, 
								FragmentManager fm, 
								ViewPager pager)
  {
    super(fm);
    this.m_viewPager = pager;
    this.m_context = context;
  }

  /**
   * A position not yet cached is created from the TabInfo's class name and arguments. The same
   * instance is then returned on later calls.
   */
  public Fragment getItem(int position)
  {
    TabInfo info = this.m_tabs.get(position);
    if (m_fragments.get(position) == null)
    {
    	m_fragments.put(position, Fragment.instantiate(m_context, info.clss.getName(), info.args));
    }
    return m_fragments.get(position);
  }

  public int getCount()
  {
    // The count comes from the titles list, which addTab keeps the same length as m_tabs.
    return m_titles.size();
  }

  public void addTab(String tag, Class<?> clss, Bundle args)
  {
    TabInfo info = new TabInfo(tag, clss, args);
    m_titles.add(tag);
    m_tabs.add(info);
    notifyDataSetChanged();
  }

  public TextView getTab(int position, SwipeyTabs root)
  {
	// Copied into a final local so the anonymous click listener below can capture it.
	final int pos = position;
    TextView tab = (TextView) LayoutInflater.from(m_context).inflate(R.layout.swipey_tab_indicator, root, false);
    tab.setText(m_titles.elementAt(position));
    tab.setOnClickListener(new View.OnClickListener() 
    {
      public void onClick(View v) 
      {
    	  m_viewPager.setCurrentItem(pos);
      }
    });
    return tab;
  }
}
