package com.galdalix.swipeytabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of tab titles above a ViewPager. The current tab is selected and underlined,
 * and scrolled into view when the pager changes page.
 */
public class SwipeyTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener
{
	private final LinearLayout m_strip;
	private final Paint m_barPaint = new Paint();
	private final int m_barHeight;
	private int m_current = 0;

	public SwipeyTabs(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the width evenly when they fit, and scroll when they do not.
		setFillViewport(true);
		setWillNotDraw(false);
		m_strip = new LinearLayout(context);
		m_strip.setOrientation(LinearLayout.HORIZONTAL);
		addView(m_strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		m_barPaint.setColor(0xff33b5e5);
		m_barHeight = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setAdapter(SwipeyTabsAdapter adapter)
	{
		m_strip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			m_strip.addView(adapter.getTab(i, this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		m_current = -1;
		selectTab(0);
	}

	private void selectTab(int position)
	{
		if (position < 0 || position >= m_strip.getChildCount())
			return;
		if (m_current >= 0 && m_current < m_strip.getChildCount())
			m_strip.getChildAt(m_current).setSelected(false);
		m_current = position;
		m_strip.getChildAt(position).setSelected(true);
		// Posted so the strip has its size when the pager selects a page before the first layout.
		post(new Runnable()
		{
			public void run()
			{
				View tab = m_strip.getChildAt(m_current);
				if (tab != null)
					smoothScrollTo(m_strip.getLeft() + tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
			}
		});
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		View tab = m_strip.getChildAt(m_current);
		if (tab != null)
			canvas.drawRect(m_strip.getLeft() + tab.getLeft(), getHeight() - m_barHeight, m_strip.getLeft() + tab.getRight(), getHeight(), m_barPaint);
	}

	public void onPageSelected(int position)
	{
		selectTab(position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageScrollStateChanged(int state)
	{
	}
}
