/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Play services ads (not available to
 * this build). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
