/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd of Google Play services ads (not available
 * to this build). An ad never loads: isLoaded() is always false, show() does nothing and the
 * listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Always false here; the real InterstitialAd gives true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
