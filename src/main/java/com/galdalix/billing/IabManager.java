/*
 * Defines the store-neutral in-app billing interface, with result and status code constants, a
 * swappable shared instance and in-memory lists of owned entitlements and known SKUs. Every
 * billing method here does nothing, so getInstance yields a manager that never buys anything until
 * setIabService installs a store-specific subclass. Callers reach the shared instance through
 * getInstance, while subclasses fill in init, update, purchase and handleResult. The three string
 * lists are created empty in the constructor, and their add methods skip duplicates.
 */
package com.galdalix.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Vector;

/**
 * Manages the inapp purchase models (google play, amazon appstore etc...)
 * 
 */
public class IabManager {

	/****************************************************************
	 *                        Staging Results
	 ***************************************************************/
	final public static int IAB_NONE = -1;
	/**
	 * getType reports one of these values: the base class returns IAB_NONE and AmazonIabManager
	 * returns IAB_AMAZON_APPSTORE.
	 */
	final public static int IAB_GOOGLE_PLAY = 0;
	final public static int IAB_AMAZON_APPSTORE = 1;

	/****************************************************************
	 *                    Inapp Billing Results
	 ***************************************************************/
	final public static int IAB_RESULT_OK = 0;
	final public static int IAB_RESULT_USER_CANCELED = 1;
	final public static int IAB_RESULT_BILLING_UNAVAILABLE = 3;
	final public static int IAB_RESULT_ITEM_UNAVAILABLE = 4;
	final public static int IAB_RESULT_DEVELOPER_ERROR = 5;
	final public static int IAB_RESULT_ERROR = 6;
	final public static int IAB_RESULT_ITEM_ALREADY_OWNED = 7;
	final public static int IAB_RESULT_ITEM_NOT_OWNED = 8;

	/****************************************************************
	 *             Inapp Additional Error Results
	 ***************************************************************/
	final public static int IAB_ERROR_BASE = -1000;
	final public static int IAB_REMOTE_EXCEPTION = -1001;
	final public static int IAB_BAD_RESPONSE = -1002;
	final public static int IAB_VERIFICATION_FAILED = -1003;
	final public static int IAB_SEND_INTENT_FAILED = -1004;
	final public static int IAB_USER_CANCELLED = -1005;
	final public static int IAB_UNKNOWN_PURCHASE_RESPONSE = -1006;
	final public static int IAB_MISSING_TOKEN = -1007;
	final public static int IAB_UNKNOWN_ERROR = -1008;

	/****************************************************************
	 *                          Constants
	 ***************************************************************/
	final public static int RC_REQUEST = 10001; // arbitrary request code for the purchase flow

	/****************************************************************
	 *                          Staging
	 ***************************************************************/
	final public static int IAB_ADD_SKU = 0;
	final public static int IAB_LOAD_SKU = 1;
	final public static int IAB_REMOVE_SKU = 2;
	final public static int IAB_CONSUME_SKU = 3;
	final public static int IAB_SUBSCRIBE_SKU = 4;
	final public static int IAB_FAILED_SKU = 5;
	final public static int IAB_INVALID_SKU = 6;

	/**
	 * Log tag used by alert when it writes the dialog message to the debug log.
	 */
	private final String TAG = "IabManager";

	// Singleton Support
	protected static IabManager m_instance;

	/**
	 * Creates a plain IabManager on first use unless setIabService has already stored one, so the
	 * result depends on whether a subclass was installed before the first call.
	 */
	public static IabManager getInstance() {
		if (m_instance == null) {
			m_instance = new IabManager();
		}
		return m_instance;
	}

	public int getType() {
		return IAB_NONE;
	}

	public void init(Context context, String key) {
	}

	public void update(Context context, String key) {
	}

	/**
	 * Replaces the shared static instance, after which getInstance returns the given manager, for
	 * example an AmazonIabManager, to every caller.
	 */
	public void setIabService(IabManager manager) {
		m_instance = manager;
	}

	public void destroy() {
	}

	/**
	 * Returning false tells the caller the activity result was not consumed by billing.
	 */
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void purchase(Activity context, String sku) {
	}

	public void purchase(Activity context, String sku, String payload) {
	}

	/**
	 * Builds a dialog with only a neutral OK button whose null listener just dismisses it; the
	 * context must be able to host a dialog, normally an Activity.
	 */
	public void alert(Context context, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		AlertDialog dialog = bld.create();
		dialog.show();

	}

	// User has this content item
	protected Vector<String> m_entitlements;
	/**
	 * The constructor creates all three lists empty; contains checks on add keep each one free of
	 * duplicates, and lookups are linear scans.
	 */
	protected Vector<String> m_entitlementSKUs;
	protected Vector<String> m_consumableSKUs;

	// Accessors
	public boolean hasEntitlement(String entitlement) {
		// Matches by String.equals, so the lookup is case-sensitive and exact.
		return m_entitlements.contains(entitlement);
	}

	public void addEntitlement(String entitlement) {
		// Adding an entitlement already present leaves the list unchanged, so a repeated grant
		// cannot duplicate it.
		if (!m_entitlements.contains(entitlement)) {
			m_entitlements.add(entitlement);
		}
	}

	public void removeEntitlement(String entitlement) {
		// Vector.remove(Object) drops the first equal element and does nothing when the
		// entitlement is absent.
		m_entitlements.remove(entitlement);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this manager's state.
	 */
	public Vector<String> getEntitlementSKUs() {
		return m_entitlementSKUs;
	}

	public Vector<String> getConsumableSKUs() {
		return m_consumableSKUs;
	}

	public void addEntitlementSKU(String sku) {
		if (!m_entitlementSKUs.contains(sku)) {
			m_entitlementSKUs.add(sku);
		}
	}

	public void addConsumableSKU(String sku) {
		if (!m_consumableSKUs.contains(sku)) {
			m_consumableSKUs.add(sku);
		}
	}

	/** END INAPP PURCHASE **/

	// Constructor
	protected IabManager() {
		m_entitlements = new Vector<String>();
		m_entitlementSKUs = new Vector<String>();
		m_consumableSKUs = new Vector<String>();
	}

}
