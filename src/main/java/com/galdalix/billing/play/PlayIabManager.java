/*
 * Google Play billing manager kept as one shared instance that owns a single PlayIabHelper. update
 * stores the context and creates the helper. When the helper's asynchronous setup succeeds, it
 * queries the inventory. The inventory callback matches the entitlement SKU list against what the
 * user owns, and consumes an owned consumable. Purchases start through launchPurchaseFlow and end
 * in mPurchaseFinishedListener, which grants an entitlement or starts consumption. handleResult
 * forwards activity results to the helper, and destroy disposes of the helper so a later update
 * can build a new one.
 */
package com.galdalix.billing.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdalix.billing.IabManager;

public class PlayIabManager extends IabManager
{
	private final String TAG = "PlayIabManager";
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	protected static PlayIabManager m_instance = null;
	
	protected Context m_context;
	protected PlayIabHelper m_helper;
    
	
	protected PlayIabManager(){}
	
	/**
	 * The context and key are not used here. Billing setup only starts when update is called with
	 * them.
	 */
	public static PlayIabManager getInstance(Context context,
											 String key)
	{
		if (m_instance == null)
		{
			m_instance = new PlayIabManager();
		}
		
		return m_instance;
	}
	
	public int getType()
	{
		return IAB_GOOGLE_PLAY;
	}
	
	public void init(Context context, String key)
	{
		//Initialize anything specific necessary
	}
	
	/**
	 * The helper is created only once, so repeated calls just replace m_context. Setup finishes
	 * asynchronously, and the inventory query runs from its callback only when setup succeeded. On
	 * failure nothing more happens and entitlements stay as they were.
	 */
	public void update(Context context, String key)
	{
		Log.d(TAG, "Starting IAB setup.");
		
		m_context = context;
		if (m_helper == null)
		{
			m_helper = new PlayIabHelper(context, key);
			m_helper.startSetup(new PlayIabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(PlayIabResult result)
				{
					Log.d(TAG, "Setup finished.");
					
					if (!result.isSuccess())
					{
						Log.d(TAG, "Problem setting up in-app billing: " + result);
						return;
					}
					
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					m_helper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
	}
	
	/**
	 * Clearing m_helper makes purchase and handleResult do nothing, and lets the next update
	 * create and set up a fresh helper.
	 */
	public void destroy()
	{
        Log.d(TAG, "Destroying helper.");
        if (m_helper != null) 
        {
        	m_helper.dispose();
        }
        
        m_helper = null;
	}
	
	/**
	 * Returns false when there is no helper, so the caller handles the result itself.
	 */
	public boolean handleResult(int requestCode, 
            					int resultCode, 
            					Intent intent)
	{
		// Pass on the activity result to the helper for handling
        return (m_helper != null) ? m_helper.handleActivityResult(requestCode, resultCode, intent) : false;
	}
	
	/**
	 * Does nothing before update or after destroy. Both overloads use request code 10001, which
	 * identifies the purchase flow's activity result.
	 */
	public void purchase(Activity activity, String SKU)
	{
		if (m_helper != null)
		{
			m_helper.launchPurchaseFlow(activity, SKU, 10001, mPurchaseFinishedListener);            
		}
	}
	
	public void purchase(Activity activity, String SKU, String payload)
	{
		if(m_helper != null)
		{
			m_helper.launchPurchaseFlow(activity, SKU, 10001, mPurchaseFinishedListener, payload); 
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    private PlayIabHelper.QueryInventoryFinishedListener mGotInventoryListener = new PlayIabHelper.QueryInventoryFinishedListener() 
    {
        // Runs once per inventory query. A failed result leaves all entitlement state untouched.
        public void onQueryInventoryFinished(PlayIabResult result, PlayInventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) 
            {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
    		
            // Each entitlement SKU is set to match the inventory: added if owned, removed if not.
            // This keeps local state in step even for purchases made on another device or refunded
            // ones.
            for (int i = 0; i < m_entitlementSKUs.size(); i++)
            {
            	if (inventory.hasPurchase(m_entitlementSKUs.elementAt(i)))
            	{
            		Log.d(TAG, "we has "+m_entitlementSKUs.elementAt(i));
            		addEntitlement(m_entitlementSKUs.elementAt(i));
            	}
            	else
            	{
            		removeEntitlement(m_entitlementSKUs.elementAt(i));
            	}
            }

            for (int i = 0; i < m_consumableSKUs.size(); i++)
            {
    			if (inventory.hasPurchase(m_consumableSKUs.elementAt(i)))
        		{
            		// If we have a consumable, then we consume it
            		Log.d(TAG, "We have consumable. Consuming it.");
            		
            		m_helper.consumeAsync(inventory.getPurchase(m_consumableSKUs.elementAt(i)), mConsumeFinishedListener);
        			// Only the first owned consumable found is consumed per query, and the
        			// returning path skips the final log line. For example, owning consumables at
        			// indexes 0 and 2 consumes only index 0 on this pass.
        			return;
        		}
            }
            
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    // Callback for when a purchase is finished
    private PlayIabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PlayIabHelper.OnIabPurchaseFinishedListener() 
    {
        // A failure shows an alert with the result message. On success, a SKU found in neither the
        // entitlement nor the consumable list gets no further handling.
        public void onIabPurchaseFinished(PlayIabResult result, PlayPurchase purchase)
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) 
            {
                Log.d(TAG, "Error purchasing: " + result);
                
                alert(m_context, "Error purchasing. " + result.getMessage());
                return;
            } 
            else 
            {
                Log.d(TAG, "Purchase successful.");
                
                if (m_entitlementSKUs.contains(purchase.getSku()))
                {
                    addEntitlement(purchase.getSku());
                    
                    alert(m_context, "Purchase Successful. Thank you");
                }
                else if (m_consumableSKUs.contains(purchase.getSku()))
                {
                	// bought a consumable, so we need to immediately consume it
                    Log.d(TAG, "Purchase is consuamble. Starting consumption of " + purchase.getSku() + ".");
                    
                    // Consumption is asynchronous. Its outcome arrives in
                    // mConsumeFinishedListener, after the alert below is already shown.
                    m_helper.consumeAsync(purchase, mConsumeFinishedListener);
                    
                    alert(m_context, "Consumable Purchase Successful. Thank you");
                }
            }
        }
    };



	// Called when consumption is complete
    private PlayIabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new PlayIabHelper.OnConsumeFinishedListener() 
    {
        // Called both after a consumable purchase and after the inventory query consumes an owned
        // item. A failure is only logged.
        public void onConsumeFinished(PlayPurchase purchase, PlayIabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) 
            {
                Log.d(TAG, "Consumption successful. Provisioning.");
                
                alert(m_context, "Consumable Purchase Successful. Thank you");
            }
            else
            {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
}
