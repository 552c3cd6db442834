/*
 * Shows the app settings screen by pointing the inherited xmlId at the app preferences XML; update
 * and reset do nothing, and dispatchTouchEvent always returns false.
 */
package com.galdalix.vehiclebuddy.settings;

import android.view.MotionEvent;

import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.vehiclebuddy.R;

public class PreferenceAppListFragment extends PreferenceListFragment implements BaseDynamicFragment {
   public PreferenceAppListFragment() {
      xmlId = R.xml.app_preferences;
   }
   
   public void update() {
      
   }
   
   public void reset() {
      
   }
   
   public boolean dispatchTouchEvent(MotionEvent ev, int id) {
      return false;
   }
}
