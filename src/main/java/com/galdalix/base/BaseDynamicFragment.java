/*
 * Contract for fragments a host refreshes, clears and forwards touches to.
 */
package com.galdalix.base;

import android.view.MotionEvent;

public interface BaseDynamicFragment
{
	public void update();
	public void reset();
	public boolean dispatchTouchEvent(MotionEvent event, int dispatch);
}
