/*
 * Stand-in for the Amazon in-app purchasing service's observer type (Amazon IAP v1).
 * This stand-in never delivers a response, so the type has no callbacks.
 */
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
}
