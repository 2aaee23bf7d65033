package mivavo.lib.common;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public class AdsUtil {

	/**
	 * Adds a banner view to the container; does nothing without a container.
	 */
	public static void addAdMod(Activity activity, ViewGroup container) {
		// A null activity also returns quietly, so callers need not check.
		if (activity == null || container == null)
			return;
		container.addView(new AdView(activity));
	}
}
