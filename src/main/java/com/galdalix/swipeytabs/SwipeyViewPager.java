/*
 * ViewPager whose paging by touch can be switched off with setPagingEnabled. While paging is
 * disabled, both touch handling and touch interception return false, so the pager neither swipes
 * nor takes touch events away from its children.
 */
package com.galdalix.swipeytabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeyViewPager extends ViewPager
{
  private boolean m_enabled = true;

  public SwipeyViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.m_enabled)
      return super.onTouchEvent(event);
    return false;
  }

  /**
   * Returning false here also stops the pager from claiming a drag that started on a child view.
   */
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (this.m_enabled)
      return super.onInterceptTouchEvent(event);
    return false;
  }

  public void setPagingEnabled(boolean enabled)
  {
    this.m_enabled = enabled;
  }
}
