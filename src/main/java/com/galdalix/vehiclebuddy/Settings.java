/*
 * Settings screen shown either as a two-pane tablet layout hosting SettingsDetailFragment or as
 * single-pane swipeable tabs (Information, App, Backup). The starting tab comes from the "tab"
 * intent extra. onResume snapshots six preference values, and onPause compares them with the
 * stored values: only the ones that changed are pushed through SyncManager.syncSetting, and a
 * theme change also flags Main to redraw. It also stores the URI returned by the ringtone picker.
 */
package com.galdalix.vehiclebuddy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.galdalix.base.BaseActivity;
import com.galdalix.base.BaseDynamicFragment;
import com.galdalix.swipeytabs.SwipeyTabs;
import com.galdalix.swipeytabs.SwipeyTabsPagerAdapter;
import com.galdalix.swipeytabs.SwipeyViewPager;
import com.galdalix.utilities.Conversions;
import com.galdalix.vehiclebuddy.managers.BackupManager;
import com.galdalix.vehiclebuddy.managers.SyncManager;
import com.galdalix.vehiclebuddy.settings.PreferenceAppListFragment;
import com.galdalix.vehiclebuddy.settings.PreferenceInfoListFragment;
import com.galdalix.vehiclebuddy.settings.PreferenceListFragment;
import com.galdalix.vehiclebuddy.settings.PreferenceSaveListFragment;
import com.galdalix.vehiclebuddy.structures.OnPreferenceAttachedListener;
import com.galdalix.vehiclebuddy.utilities.Notifier;

public class Settings extends BaseActivity implements OnPreferenceAttachedListener, 
													  Preference.OnPreferenceChangeListener, 
													  Preference.OnPreferenceClickListener {		
	public static int prevBackupInterval = -1;
	public static int newBackupInterval = -1;	
	public static int prevSyncInterval = -1;
	public static int newSyncInterval = -1;
	public static int prevUpdateInterval = -1;
	public static int newUpdateInterval = -1;
	
	private SharedPreferences m_prefs;	 			
	private SwipeyTabs m_tabs;
	private SwipeyViewPager m_viewPager;	
	/**
	 * Starting page index, taken from the "tab" extra, default 0 (Information).
	 */
	private int m_index = 0;	
	private SwipeyTabsPagerAdapter m_adapter = null;
	
	/**
	 * Snapshot values taken in onResume and compared in onPause to detect which preferences the
	 * user changed.
	 */
	private String m_themePref = "0";
	private String m_backupIntervalPref = "0";
	private String m_backupFilePref = "0";
	private String m_syncIntervalPref = "0";
	private String m_distancePref = "0";
	private String m_gasPref = "0";	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Settings");
		
		m_index = getIntent().getIntExtra("tab", 0);
		m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		buildUI();
	}
	
	@Override
	public void onResume() {
		// Taken on every resume, so each pause only reports changes made since the screen last
		// became visible.
		m_themePref = m_prefs.getString(Variables.THEME_PREF, "0");
		m_backupIntervalPref = m_prefs.getString(BackupManager.BACKUP_TIME_PREF, "0");
		m_backupFilePref = m_prefs.getString(BackupManager.BACKUP_SAVE_PREF, "0");
		m_syncIntervalPref = m_prefs.getString(SyncManager.SYNC_INTERVAL_PREF, "0");
		m_distancePref = m_prefs.getString(Conversions.DISTANCE_PREF, "0");
		m_gasPref = m_prefs.getString(Conversions.GASOLINE_PREF, "0");
		
		super.onResume();		
	}
	
	@Override
	public void onPause() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The redraw flag is only set here, when the theme preference differs from its snapshot;
		// a later pause without a change leaves it for Main, whose redraw clears it.
		if(!m_themePref.equals(prefs.getString(Variables.THEME_PREF, "0"))) Main.setRedrawUI(true);
		
		// Each preference is sent only if it differs from its snapshot. All calls pass true as the
		// last argument except the gasoline one below, which passes false.
		if(!m_themePref.equals(prefs.getString(Variables.THEME_PREF, "0"))) SyncManager.syncSetting(this, Variables.THEME_PREF, prefs.getString(Variables.THEME_PREF, "0"), true);
		if(!m_backupIntervalPref.equals(prefs.getString(BackupManager.BACKUP_TIME_PREF, "0"))) SyncManager.syncSetting(this, BackupManager.BACKUP_TIME_PREF, prefs.getString(BackupManager.BACKUP_TIME_PREF, "0"), true);
		if(!m_backupFilePref.equals(prefs.getString(BackupManager.BACKUP_SAVE_PREF, "0"))) SyncManager.syncSetting(this, BackupManager.BACKUP_SAVE_PREF, prefs.getString(BackupManager.BACKUP_SAVE_PREF, "0"), true);
		if(!m_syncIntervalPref.equals(prefs.getString(SyncManager.SYNC_INTERVAL_PREF, "0"))) SyncManager.syncSetting(this, SyncManager.SYNC_INTERVAL_PREF, prefs.getString(SyncManager.SYNC_INTERVAL_PREF, "0"), true);
		if(!m_distancePref.equals(prefs.getString(Conversions.DISTANCE_PREF, "0"))) SyncManager.syncSetting(this, Conversions.DISTANCE_PREF, prefs.getString(Conversions.DISTANCE_PREF, "0"), true);
		if(!m_gasPref.equals(prefs.getString(Conversions.GASOLINE_PREF, "0"))) SyncManager.syncSetting(this, Conversions.GASOLINE_PREF, prefs.getString(Conversions.GASOLINE_PREF, "0"), false);
				
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// References are dropped after super.onDestroy(). m_adapter is null anyway in the two-pane
		// layout, because only buildSinglePane creates it.
		m_adapter = null;
		m_viewPager = null;
		m_tabs = null;
		m_adView = null;
		m_adDisplay = null;				
	}
	
	@Override
	public void update() {
		// In the single-pane layout each settings page is reset. In the two-pane layout the
		// adapter is null and the detail fragment is updated instead.
		if(m_adapter != null) {
			for(int i = 0; i < m_adapter.getCount(); i++) {
				((BaseDynamicFragment)m_adapter.getItem(i)).reset();
			}
			
		}
		
		if(isTablet()) {
			SettingsDetailFragment detailFragment = (SettingsDetailFragment)getSupportFragmentManager().findFragmentById(R.id.view_fragment);
			if(detailFragment != null)
				detailFragment.update();
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void buildUI() {
		// On tablets the two-pane layout is tried first. Any exception while setting it up falls
		// back to the single-pane tabs.
		if(isTablet()) {
			try {
				setContentView(R.layout.settings_fragment);
				SettingsDetailFragment detailFragment = (SettingsDetailFragment)getSupportFragmentManager().findFragmentById(R.id.view_fragment);
				// The detail fragment is given the requested tab index so that it opens on the
				// same page.
				if(detailFragment != null) detailFragment.setCurrentTab(m_index);
			} catch(Exception e) {
				buildSinglePane();
			}
		} else {
			buildSinglePane();
		}
		
		// The ad views are looked up after either layout has been set, so both layouts are
		// expected to contain these ids.
		m_adDisplay = (WebView)findViewById(R.id.adsDisplay);
		m_adView = (AdView)findViewById(R.id.adView);
		
		buildAds(false);
	}
	
	private void buildSinglePane() {
		setContentView(R.layout.tab_settings);
		
	    m_viewPager = (SwipeyViewPager)findViewById(R.id.settingsViewPager);
        m_tabs = (SwipeyTabs)findViewById(R.id.swipeytabs);
        m_adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager(), m_viewPager);
        
        m_adapter.addTab("Information", PreferenceInfoListFragment.class, null);
        m_adapter.addTab("App", PreferenceAppListFragment.class, null);
        m_adapter.addTab("Backup", PreferenceSaveListFragment.class, null);
        m_tabs.setAdapter(m_adapter);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(m_tabs);
        // Opens on the page from the intent. For example, "tab" 2 opens Backup, since pages are
        // indexed in the order added.
        m_viewPager.setCurrentItem(m_index);
	}

	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
	}

	/**
	 * Accepts every change, so the new value is stored.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {			
		return true;
	}

	/**
	 * Reports every click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference pref) {		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results with the preference manager's request code and a non-null intent are
		// read. A null picked URI leaves the stored sound unchanged.
		if(requestCode == PreferenceListFragment.FIRST_REQUEST_CODE && intent != null) {
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if(uri != null)
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Notifier.NOTIFY_SOUND_PREF, uri.toString()).commit();
		}
			
		super.onActivityResult(requestCode, resultCode, intent);
	}					
}
