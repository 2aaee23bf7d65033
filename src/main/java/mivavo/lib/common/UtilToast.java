/*
 * Shows a short Toast from a text or a string resource id; it must run on a Looper thread, usually
 * the main one.
 */
package mivavo.lib.common;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {

	public static void showMessage(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
