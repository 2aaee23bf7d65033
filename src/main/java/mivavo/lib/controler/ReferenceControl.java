package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reference control SharedPreferences for the library (interface language, promo and rating
 * counters, reminder settings). The app's own settings are in
 * com.mivavo.learningkorean.controller.ReferenceControl.
 */
public class ReferenceControl {
	private static final String LIB_REF = "LIB_REF";
	private static final String LANGUAGE_CODE = "LANGUAGE_CODE";
	private static final String LANGUAGE = "LANGUAGE";
	private static final String NUM_ADS_APP = "NUM_ADS_APP";
	private static final String IS_RATED_APP = "IS_RATED_APP";
	private static final String SOUND_REMIND = "SOUND_REMIND";
	/**
	 * The key strings are stored data; renaming one loses the value users already saved.
	 */
	private static final String INTERVAL_HAFT_HOUR_REMINDER = "INTERVAL_HAFT_HOUR_REMINDER";

	/**
	 * All library keys share the one LIB_REF file, separate from the app's own preferences.
	 */
	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(LIB_REF, Context.MODE_PRIVATE);
	}

	/**
	 * Reads an int stored under any key (a package name); 0 when never written.
	 */
	public static int getIntValue(Context context, String key) {
		// Shares the file with the fixed keys of this class, so a key passed in must not equal one
		// of them.
		return getPref(context).getInt(key, 0);
	}

	public static void putIntValue(Context context, String key, int value) {
		// commit writes synchronously and blocks the caller on disk; every setter here does the
		// same.
		getPref(context).edit().putInt(key, value).commit();
	}

	/**
	 * Interface language code; "" until one is chosen or detected.
	 */
	public static String getLanguageCode(Context context) {
		return getPref(context).getString(LANGUAGE_CODE, "");
	}

	public static void setLanguageCode(Context context, String value) {
		getPref(context).edit().putString(LANGUAGE_CODE, value).commit();
	}

	/**
	 * Display name of the interface language; "" until set.
	 */
	public static String getLanguage(Context context) {
		return getPref(context).getString(LANGUAGE, "");
	}

	public static void setLanguage(Context context, String value) {
		getPref(context).edit().putString(LANGUAGE, value).commit();
	}

	/**
	 * How many promo-app screens have been shown; 0 until set.
	 */
	public static int getNumAdsApp(Context context) {
		return getPref(context).getInt(NUM_ADS_APP, 0);
	}

	public static void setNumAdsApp(Context context, int value) {
		getPref(context).edit().putInt(NUM_ADS_APP, value).commit();
	}

	/**
	 * False until the rating prompt is answered.
	 */
	public static boolean isRatedApp(Context context) {
		return getPref(context).getBoolean(IS_RATED_APP, false);
	}

	public static void setRatedApp(Context context, boolean value) {
		getPref(context).edit().putBoolean(IS_RATED_APP, value).commit();
	}

	/**
	 * Index into the sound_remind array: 0 vibrate, 1 sound, 2 sound and vibrate, 3 none.
	 * Defaults to 1.
	 */
	public static int getSoundRemind(Context context) {
		return getPref(context).getInt(SOUND_REMIND, 1);
	}

	public static void setSoundRemind(Context context, int value) {
		getPref(context).edit().putInt(SOUND_REMIND, value).commit();
	}

	/**
	 * Word-reminder interval in half hours, 1-based (1 = 30 minutes). Defaults to 2, one hour.
	 */
	public static int getIntervalHaftHourReminder(Context context) {
		// E.g. a stored 3 means 90 minutes.
		return getPref(context).getInt(INTERVAL_HAFT_HOUR_REMINDER, 2);
	}

	public static void setIntervalHaftHourReminder(Context context, int value) {
		getPref(context).edit().putInt(INTERVAL_HAFT_HOUR_REMINDER, value).commit();
	}
}
