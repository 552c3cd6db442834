/*
 * Base activity for the app's screens. Before the view is built it applies the theme stored in
 * preferences, then shows the Up button and, on tablets, a slide-in transition. Subclasses assign
 * two ad surfaces, m_adDisplay (a WebView for in-house ads) and m_adView (an AdView banner),
 * before calling buildAds, which picks which one to show from the purchased tier. onPause and
 * onResume then stop and restart the web view's timers and JavaScript. Activity results go to the
 * billing manager first, and redrawUI restarts the activity so a new theme takes effect.
 */
package com.galdalix.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.galdalix.billing.IabManager;
import com.galdalix.vehiclebuddy.R;
import com.galdalix.vehiclebuddy.Variables;
import com.galdalix.vehiclebuddy.managers.NetworkManager;
import com.galdalix.vehiclebuddy.structures.InsideWebViewClient;

import java.util.Random;

public class BaseActivity extends SherlockFragmentActivity 
{
	/**
	 * Page loaded into m_adDisplay whenever createAd makes the in-house ad visible.
	 */
	public static final String AD_URL = "http://ads.vendor.example?app=vb";
	public static final int AD_RESUME = 0;
	public static final int AD_PAUSE = 1;
	public static final int VER_BASIC = 0;
	public static final int VER_PRO = 1;
	public static final int VER_PRO_TABLET = 2;	
	/**
	 * Public static flag shared by every activity; setRedrawUI sets it and redrawUI clears it.
	 */
	public static boolean m_redrawUI = false;
	
	/**
	 * Static, so one value applies to every activity instance at once.
	 */
	protected static boolean m_isTablet = false;
	protected static boolean m_isDualPane = false;
	/**
	 * Defaults to true, so a subclass must set it to false before super.onCreate runs to hide the
	 * Up button.
	 */
	protected boolean m_displayBack = true;
	protected WebView m_adDisplay;
	protected AdView m_adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate, which builds the window and action bar
		// from the current theme.
		setTheme(getTheme(this));
		super.onCreate(savedInstanceState);
		
		if(m_displayBack)
		{
			// Show the Up button in the action bar.
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
         
         if(m_isTablet)
         	overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
	}
	
	public void update()
	{
		
	}
	
	public static int getTheme(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // The preference is stored as a string. Only "1" selects the light theme, and a missing
	    // value falls back to "0", which is dark.
	    boolean isLight = prefs.getString(Variables.THEME_PREF, "0").equals("1");
	    
	    return isLight ? R.style.Theme_galdalix_light : R.style.Theme_galdalix;
	}
	
	public static boolean isThemeLight(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getString(Variables.THEME_PREF, "0").equals("1");
	}
	
	public void refreshActionBar()
	{
		invalidateOptionsMenu();
	}
	
	@Override
	public void onPause()
	{
		// Pausing the ad web view before super.onPause stops its timers and scripts while the
		// screen is hidden.
		setAdState(AD_PAUSE);
		
		// Sets the tablet exit animation so it mirrors the slide-in used in onCreate.
		if(m_isTablet)
         	overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		setAdState(AD_RESUME);
		super.onResume();
	}
   
	@Override
	public void onDestroy()
	{
		super.onDestroy();	
		
		if(m_adView != null)
			m_adView.destroy();
		
		// Nulling both fields makes any later buildAds, createAd or setAdState call skip the ad
		// code.
		m_adDisplay = null;
		m_adView = null;	
	}
	
	// Ad Code
	
	public static int getProductVersion()
	{				
		// Entitlements are checked in priority order and only the first match counts. The tier is
		// then raised to at least Variables.BASE_PRODUCT_ID. For example, with BASE_PRODUCT_ID 1
		// and no entitlement the result is VER_PRO (1), so ads are never shown.
		int result = VER_BASIC;
		if(IabManager.getInstance().hasEntitlement("galdalix.vb.protablet_pro"))
		{			
			result = Math.max(VER_PRO_TABLET, Variables.BASE_PRODUCT_ID);    			
			Log.d("VehicleBuddy", "has Tablet version " + result);
		}
		else if(IabManager.getInstance().hasEntitlement("galdalix.vb.protablet_basic"))
		{			
			result = Math.max(VER_PRO_TABLET, Variables.BASE_PRODUCT_ID);    			
			Log.d("VehicleBuddy", "has Tablet version " + result);			
		}	
		else if(IabManager.getInstance().hasEntitlement("galdalix.vb.pro"))
		{	
			result = Math.max(VER_PRO, Variables.BASE_PRODUCT_ID);    			
			Log.d("VehicleBuddy", "has Pro version " + result);						
		}
		else
		{
			result = Math.max(VER_BASIC, Variables.BASE_PRODUCT_ID); 
			Log.d("VehicleBuddy", "has Basic version " + result);			
		}
		
		return result;
	}
	
	public void purchase(String productID)
	{
		IabManager.getInstance().purchase(this, productID);		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("VehicleBuddy","onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// handleResult returns true when the billing manager consumed the result; only otherwise
		// does the fragment and activity chain see it.
		if (!IabManager.getInstance().handleResult(requestCode, resultCode, data)){
		    super.onActivityResult(requestCode, resultCode, data);
		} else {
		    Log.d("VehicleBuddy","onActivityResult handled by IABUtil.");
		}
	}
	
	/* In App Billing End */		
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	public void buildAds(boolean unreg)
	{	
		if(m_adDisplay != null)
		{
			// Captures the web view's default user agent into a global before the ad page is
			// configured.
			Variables.USER_AGENT = m_adDisplay.getSettings().getUserAgentString();
			m_adDisplay.getSettings().setJavaScriptEnabled(true);
			m_adDisplay.setVerticalScrollBarEnabled(false);
			m_adDisplay.setWebViewClient(new InsideWebViewClient(this));
			
			if(unreg)
				m_adDisplay.loadUrl("http://home.example/~member/ads.html");
		}
		
		if(m_adView != null)
		{
			// setLayerType exists only from API 11, so older devices skip the software-layer
			// switch for the banner.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				m_adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Only the basic tier gets ads. Tablets show both surfaces. On phones rand is 0 to 99, and
		// only values 76 to 99 (24 of 100) pick the in-house ad, and only when online.
		if(getProductVersion() == VER_BASIC)
		{
			if(m_isTablet)
				createAd(View.VISIBLE, View.VISIBLE); 
			else
			{
				int rand = new Random().nextInt(100);
				
				if(NetworkManager.checkInternetConnection(this) && rand > 75)
					createAd(View.VISIBLE, View.GONE); // In House Ad's
				else
					createAd(View.GONE, View.VISIBLE); // Admob Ad's
			}
		}
		else
			createAd(View.GONE, View.GONE);
	}
	
	/**
	 * Each argument is a View visibility constant. A surface loads content only when VISIBLE and
	 * is merely hidden otherwise.
	 */
	public void createAd(int inHouse, int admob)
	{		
		if(m_adDisplay != null)
		{
			m_adDisplay.setVisibility(inHouse);
			if(inHouse == View.VISIBLE)		
				m_adDisplay.loadUrl(AD_URL);
		}
		
		if(m_adView != null)
		{
			m_adView.setVisibility(admob);
			
			if(admob == View.VISIBLE)
			{	
				AdRequest adRequest = new AdRequest();
				m_adView.loadAd(adRequest);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setAdState(int state)
	{
		if(m_adDisplay != null)
		{
			if(state == AD_RESUME)
			{
				// resumeTimers and pauseTimers act on the timers of every WebView in the process,
				// not just this one.
				m_adDisplay.resumeTimers();
				m_adDisplay.getSettings().setJavaScriptEnabled(true);
			}
			else if(state == AD_PAUSE)
			{
				m_adDisplay.pauseTimers();
				m_adDisplay.getSettings().setJavaScriptEnabled(false);
			}
		}
	}
	
	/* Ad Code End */
	
	public boolean isDualPane()
	{
		return m_isDualPane;
	}
	
	public boolean isTablet()
	{
		return m_isTablet;
	}
	
	public static void setRedrawUI(boolean enable)
	{
		m_redrawUI = enable;
	}
	
	public void redrawUI()
	{
		// The flag is cleared first so the restarted activity does not restart again.
		m_redrawUI = false;
		
		Intent intent = getIntent();
		// Reusing the launching intent with no animation makes finish followed by startActivity
		// look like an in-place redraw.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}
}
