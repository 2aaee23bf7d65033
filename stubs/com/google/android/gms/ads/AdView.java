/*
 * Stand-in for com.google.android.gms.ads.AdView, the banner of Google Play services ads (not
 * available to this build): an empty view that takes no space.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always 0 by 0, unlike the real AdView, which takes the size of its ad.
		setMeasuredDimension(0, 0);
	}
}
