package com.galdalix.billing.amazon;

import android.app.Activity;

import com.amazon.inapp.purchasing.BasePurchasingObserver;

/**
 * Observer AmazonIabManager registers with the Amazon purchasing service. That service never
 * delivers a response here (and Main always picks Play), so it grants nothing.
 */
public class AmazonPurchasingObserver extends BasePurchasingObserver {
	public AmazonPurchasingObserver(Activity activity) {
		super(activity);
	}
}
