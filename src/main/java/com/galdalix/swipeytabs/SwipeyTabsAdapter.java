package com.galdalix.swipeytabs;

import android.widget.TextView;

/**
 * Supplies the tab count and builds the TextView shown for each tab index.
 */
public abstract interface SwipeyTabsAdapter
{
  public abstract int getCount();

  public abstract TextView getTab(int tab, SwipeyTabs root);
}
