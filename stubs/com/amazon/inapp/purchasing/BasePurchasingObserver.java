/*
 * Stand-in for the Amazon in-app purchasing service's BasePurchasingObserver (Amazon IAP v1):
 * the base class app observers extend; it only keeps the context.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver implements PurchasingObserver {
	protected final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}
}
