/*
 * Shows three settings categories. A click on any of them finds the SettingsDetailFragment in
 * R.id.view_fragment and switches it to tab 0, 1 or 2, in the order info, app, save.
 */
package com.galdalix.vehiclebuddy.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.SettingsDetailFragment;

public class SettingsListFragment extends PreferenceListFragment {

	private Preference infoPrefP, appPrefP, savePrefP;
	
	public SettingsListFragment() {
		xmlId = R.xml.settings_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // The keys must match settings_list; if one is missing, findPreference returns null and
	    // attaching its listener below throws.
	    infoPrefP = findPreference("infoSettingsPref");
	    appPrefP = findPreference("appSettingsPref");
	    savePrefP = findPreference("saveSettingsPref");

	    infoPrefP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		SettingsDetailFragment detailFrag = (SettingsDetailFragment)getFragmentManager().findFragmentById(R.id.view_fragment);
		        // If the layout holds no detail fragment, the click still reports itself handled
		        // but changes nothing.
		        if (detailFrag != null) {
		        	detailFrag.setCurrentTab(0);
		        }
	    		return true;
	    	}
	    });
	    
	    appPrefP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		SettingsDetailFragment detailFrag = (SettingsDetailFragment)getFragmentManager().findFragmentById(R.id.view_fragment);
		        if (detailFrag != null) {
		        	detailFrag.setCurrentTab(1);
		        }
	    		return true;
	    	}
	    });
	    
	    savePrefP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	    	public boolean onPreferenceClick(Preference preference) {
	    		SettingsDetailFragment detailFrag = (SettingsDetailFragment)getFragmentManager().findFragmentById(R.id.view_fragment);
		        if (detailFrag != null) {
		        	detailFrag.setCurrentTab(2);
		        }
	    		return true;
	    	}
	    });
	}
	
}
