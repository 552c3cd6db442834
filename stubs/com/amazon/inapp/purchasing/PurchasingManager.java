/*
 * Stand-in for the Amazon in-app purchasing service's PurchasingManager (Amazon IAP v1).
 * It answers unpaid: requests get an id, but no response is ever delivered to the observer,
 * so no purchase succeeds.
 */
package com.amazon.inapp.purchasing;

import java.util.UUID;

public final class PurchasingManager {
	private static PurchasingObserver s_observer;

	private PurchasingManager() {
	}

	public static void registerObserver(PurchasingObserver observer) {
		s_observer = observer;
	}

	public static String initiateGetUserIdRequest() {
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku) {
		return UUID.randomUUID().toString();
	}
}
