package mivavo.lib.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.base.BasePlusTranslateActivity;

/**
 * Static helpers of the library. The helpers that open another app only start an intent: they
 * do nothing when no app handles it, and show no Toast or dialog, since some run on a timer
 * thread.
 */
public class UtilFunction {

	/**
	 * The package name is appended as is, so it must not need URL encoding.
	 */
	private static final String URL_STORE = "https://play.google.com/store/apps/details?id=";
	private static final String URL_TRANSLATE = "https://translate.google.com/";
	private static final String URL_FANPAGE = "https://www.facebook.com/";

	/**
	 * This means connected, not reachable: a network without internet access still counts as
	 * online. It needs the network-state permission.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			// Flags 0 asks only for basic info; the exception is the only signal that the package
			// is missing.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the store page of the package: the market app, else the web page.
	 */
	public static void gotoAppMarket(Context context, String packageName) {
		if (!startIntent(context, new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName)))) {
			startIntent(context, new Intent(Intent.ACTION_VIEW,
					Uri.parse(URL_STORE + packageName)));
		}
	}

	public static void gotoAwabeFanpageFB(Context context) {
		startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FANPAGE)));
	}

	public static void openApp(Context context, String packageName) {
		// The intent is null when the package is not installed or has no launcher activity, and
		// then nothing happens.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			startIntent(context, intent);
	}

	/**
	 * Shares this app: the title and description with its store link.
	 */
	public static void share(Context context, String title, String des) {
		share(context, title, des, context.getPackageName());
	}

	/**
	 * Shares an app by name, description and package (its store link).
	 */
	public static void share(Context context, String name, String des, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, name);
		// The body has three lines: name, description, and the store link built from packageName.
		intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + des + "\n" + URL_STORE + packageName);
		// A chooser, so the user picks the target app each time.
		startIntent(context, Intent.createChooser(intent, name));
	}

	public static void sendFeedback(Context context, String subject, String email) {
		// ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startIntent(context, intent);
	}

	/**
	 * Screen width in pixels times the ratio.
	 */
	public static int getSreenWidth(Activity activity, double ratio) {
		// E.g. a 1080-pixel-wide screen with a ratio of 0.8 gives 864; the cast truncates.
		return (int) (activity.getResources().getDisplayMetrics().widthPixels * ratio);
	}

	public static void fadein(Activity activity, int viewId, int duration) {
		// viewId must exist in the current layout, because findViewById returns null otherwise.
		fadeInView(activity.findViewById(viewId), duration);
	}

	public static void fadeInView(View view, int duration) {
		// Animates alpha only and leaves visibility as it is, so the view must already be visible.
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static boolean isLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * A large or extra-large screen.
	 */
	public static boolean isTablet(Context context) {
		// Size classes rise from small to xlarge, so >= LARGE covers both large and xlarge.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Tints the status bar with a colour resource, as the app's Util.changeSystemStatusBar does.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void changeSystemStatusBarColorId(int colorId, Activity activity) {
		// The translucent flag exists only from KitKat, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(colorId);
	}

	public static void sleep(int ms) {
		try {
			// An interrupt ends the sleep early and is swallowed, leaving the thread's interrupt
			// flag cleared.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Opens the web translator with the text, from the given language into the interface language.
	 */
	public static void translate(Activity activity, String text, String fromLangCode) {
		// appendQueryParameter encodes each value, so spaces and Korean text go into the URL
		// encoded.
		startIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TRANSLATE).buildUpon()
				.appendQueryParameter("sl", fromLangCode)
				.appendQueryParameter("tl", UtilLanguage.getLanguageCode(activity))
				.appendQueryParameter("text", text).build()));
	}

	/**
	 * Opens the web translator empty, detecting the source language.
	 */
	public static void startComboTranslate(Activity activity) {
		translate(activity, "", "auto");
	}

	/**
	 * Opens the word-by-word translate dialog for a phrase.
	 */
	public static void startPlusTranslate(Activity activity, String phrase) {
		// Started directly, without the ActivityNotFoundException guard, so the activity must be
		// declared in the manifest.
		Intent intent = new Intent(activity, BasePlusTranslateActivity.class);
		intent.putExtra(BasePlusTranslateActivity.EXTRA_PHRASE, phrase);
		activity.startActivity(intent);
	}

	/**
	 * Opens the English dictionary app on the word ("" for an empty search).
	 */
	public static void transEnglishWithDict(Activity activity, String word) {
		// An implicit action for the dictionary app; when no app handles it, startIntent returns
		// false and nothing is shown.
		Intent intent = new Intent("com.mivavo.toeic.DictionaryActivity");
		intent.putExtra("EXTRA_WORD_TRANSLATE", word);
		intent.putExtra("EXTRA_TO_TRANSLATE", UtilLanguage.getLanguageCode(activity));
		startIntent(activity, intent);
	}

	/**
	 * Returns false when no app handles the intent.
	 */
	private static boolean startIntent(Context context, Intent intent) {
		// A non-Activity context can start an activity only in a new task.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
