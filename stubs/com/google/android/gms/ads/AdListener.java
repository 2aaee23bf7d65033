/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Play services ads (not available to
 * this build). The stand-in ads never call it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
