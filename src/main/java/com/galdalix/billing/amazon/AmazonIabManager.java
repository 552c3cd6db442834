/*
 * Implements billing through the Amazon Appstore purchasing API. init must run first, with an
 * Activity, to register the observer that receives PurchasingManager responses. update then asks
 * for the user id, and purchase starts a purchase request and keeps a map from each returned
 * request id to its SKU.
 */
package com.galdalix.billing.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.galdalix.billing.IabManager;

import java.util.HashMap;
import java.util.Map;

public class AmazonIabManager extends IabManager {
	/**
	 * Hides the base class field, so getInstance here does not change IabManager.getInstance;
	 * setIabService must be called for that.
	 */
	protected static AmazonIabManager m_instance;
	private final String TAG = "AmazonIabManager";

	// Singleton Support
	public static AmazonIabManager getInstance(Context context, String key) {
		if (m_instance == null) {
			m_instance = new AmazonIabManager();
		}
		return m_instance;
	}

	private AmazonPurchasingObserver m_amazonPurchaseObserver;

	@Override
	public int getType() {
		return IabManager.IAB_AMAZON_APPSTORE;
	}

	@Override
	public void init(Context context, String base64EncodedPublicKey) {
		// Throws ClassCastException unless the context is an Activity; the key is not used.
		m_amazonPurchaseObserver = new AmazonPurchasingObserver((Activity)context);
		PurchasingManager.registerObserver(m_amazonPurchaseObserver);
	}

	@Override
	public void update(Context context, String base64EncodedPublicKey) {
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		// Activity results are not handled here
		return false;
	}

	@Override
	public void purchase(final Activity context, String sku) {
		final String requestId = PurchasingManager.initiatePurchaseRequest(sku);
		// Later requests with the same id overwrite the stored SKU in the map.
		storeRequestId(requestId, sku);
	}

	@Override
	public void purchase(final Activity context, String sku, String payload) {
		// Purchases with a payload are not supported
	}

	/** AMAZON INAPP PURCHASE **/
	protected Map<String, String> m_requestIds;

	// Constructor
	protected AmazonIabManager() {
		m_requestIds = new HashMap<String, String>();
	}

	private void storeRequestId(String requestId, String sku) {
		m_requestIds.put(requestId, sku);
	}
}
