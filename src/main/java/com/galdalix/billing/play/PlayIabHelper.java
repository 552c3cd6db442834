package com.galdalix.billing.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galdalix.billing.IabManager;

/**
 * Looks for the Play billing service. This build has no client for it, so every operation answers
 * billing unavailable: nothing is owned and no purchase succeeds. Listeners run on the UI thread.
 */
public class PlayIabHelper
{
	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(PlayIabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(PlayIabResult result, PlayInventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(PlayIabResult result, PlayPurchase purchase);
	}
	
	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(PlayPurchase purchase, PlayIabResult result);
	}
	
	private Context m_context;
	private Handler m_handler = new Handler(Looper.getMainLooper());
	
	/**
	 * The key would verify purchase signatures; no purchase ever arrives here, so it is not kept.
	 */
	public PlayIabHelper(Context context, String key)
	{
		m_context = context.getApplicationContext();
	}
	
	// the answer to every request
	private PlayIabResult unavailable()
	{
		return new PlayIabResult(IabManager.IAB_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}
	
	/**
	 * Reports at once, on the caller's thread. A found service still cannot be bound (no client
	 * here), so setup fails either way.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean found = !m_context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
		
		listener.onIabSetupFinished(found ? new PlayIabResult(IabManager.IAB_RESULT_BILLING_UNAVAILABLE,
				"Billing service found but not supported by this build.") : unavailable());
	}
	
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(unavailable(), new PlayInventory());
			}
		});
	}
	
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		launchPurchaseFlow(activity, sku, requestCode, listener, "");
	}
	
	/**
	 * No purchase screen is started; the listener hears the failure at once, on the caller's (UI)
	 * thread, where PlayIabManager shows its error dialog.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
	{
		listener.onIabPurchaseFinished(unavailable(), null);
	}
	
	public void consumeAsync(final PlayPurchase purchase, final OnConsumeFinishedListener listener)
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				listener.onConsumeFinished(purchase, unavailable());
			}
		});
	}
	
	/**
	 * No purchase screen is ever started, so no activity result belongs to the helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	public void dispose()
	{
		// nothing was bound; drop the posts not yet run
		m_handler.removeCallbacksAndMessages(null);
	}
}
