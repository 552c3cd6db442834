/*
 * Stand-in for the ad service's AdRequest (legacy AdMob SDK): an empty request; the stand-in
 * AdView loads nothing.
 */
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
