/*
 * Stand-in for the ad service's AdView (legacy AdMob SDK): a plain banner-sized view, usable from
 * layout XML, that fetches nothing and draws an "Ad" box once an ad is requested.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean m_loaded;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		m_loaded = true;
		invalidate();
	}

	public void destroy() {
		m_loaded = false;
	}

	// a banner is 50dp high unless the layout fixes the height
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int banner = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(banner, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!m_loaded) return;
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, m_paint);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, m_paint);
	}
}
