/*
 * Callback receiving a root PreferenceScreen together with an XML resource ID.
 */
package com.galdalix.vehiclebuddy.structures;

import android.preference.PreferenceScreen;

public interface OnPreferenceAttachedListener {
	void onPreferenceAttached(PreferenceScreen root, int xmlId);
}
