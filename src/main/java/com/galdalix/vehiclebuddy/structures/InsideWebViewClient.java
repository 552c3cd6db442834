package com.galdalix.vehiclebuddy.structures;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdalix.base.BaseActivity;
import com.galdalix.vehiclebuddy.Upgrade;

public class InsideWebViewClient extends WebViewClient {
	
	private Context m_context;
	
	public InsideWebViewClient(Context currContext){
        m_context = currContext;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
    	// contains, not startsWith, so the scheme matches anywhere in the URL.
    	if(url.contains("market://")){
    		Uri marketUri = Uri.parse(url);
    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
    		m_context.startActivity(marketIntent);
    		view.loadUrl(BaseActivity.AD_URL);
    	}
    	else if (url.contains("inapp://")){
    		Intent upgradeIntent = new Intent(m_context, Upgrade.class);
    		m_context.startActivity(upgradeIntent);
    		view.loadUrl(BaseActivity.AD_URL);
    	}
    	else{
    		view.loadUrl(url);
    	}
        // Returning true stops the WebView from loading the URL as well as the load started here.
        return true;
    }
}
