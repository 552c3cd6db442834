package com.galdalix.vehiclebuddy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdalix.vehiclebuddy.structures.OnPreferenceAttachedListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support fragment showing the preferences of the XML resource xmlId (set by the subclass
 * constructor) in a ListView. The framework's PreferenceManager only serves the native
 * PreferenceFragment, so its hidden members are reached by reflection.
 */
public class PreferenceListFragment extends Fragment {
	
	/**
	 * First request code handed to preferences that start activities (the ringtone picker); Settings
	 * reads the result under this code.
	 */
	public static final int FIRST_REQUEST_CODE = 100;
	
	protected int xmlId;
	
	private PreferenceManager m_prefManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The hierarchy is built here, so subclasses can call findPreference right after
		// super.onCreate.
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			m_prefManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		PreferenceScreen screen = (PreferenceScreen) invoke("inflateFromResource", 
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class }, getActivity(), xmlId, null);
		invoke("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen);
		
		if (getActivity() instanceof OnPreferenceAttachedListener)
			((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(getPreferenceScreen(), xmlId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		getPreferenceScreen().bind(listView);
		
		return listView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		invoke("dispatchActivityStop", new Class<?>[0]);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		invoke("dispatchActivityDestroy", new Class<?>[0]);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		invoke("dispatchActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
	}
	
	public PreferenceScreen getPreferenceScreen() {
		return (PreferenceScreen) invoke("getPreferenceScreen", new Class<?>[0]);
	}
	
	public Preference findPreference(CharSequence key) {
		return m_prefManager.findPreference(key);
	}
	
	/**
	 * Calls a hidden PreferenceManager method.
	 */
	private Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(m_prefManager, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
