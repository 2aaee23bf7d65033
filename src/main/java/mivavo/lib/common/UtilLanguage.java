package mivavo.lib.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.mivavo.library.R;

import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.controler.ServerDataController;

import java.util.Locale;

public class UtilLanguage {

	/**
	 * Applies the stored app language, or the device language when none is stored, to the given
	 * context's resources and to the JVM default locale.
	 */
	public static void updateLanguage(Context context) {
		String codeLang = UtilLanguage.getLanguageCode(context);
		// A code such as "zh-CN" is passed whole as the language part, so the country is not split
		// out here.
		Locale locale = new Locale(codeLang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	public static boolean isVietnamese(Context context) {
		String lang = UtilLanguage.getLanguageCode(context);

		if (lang != null && lang.equals("vi")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEnglish(Context context) {
		String lang = UtilLanguage.getLanguageCode(context);

		if (lang != null && lang.equals("en")) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isChinese(Context context) {
		String lang = UtilLanguage.getLanguageCode(context);

		// Only the two region forms count as Chinese, since getLanguageCodeDevice adds the country
		// only for TW and CN; a bare "zh" returns false.
		if (lang != null && (lang.equals("zh-CN") || lang.equals("zh-TW"))) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Get language code of device
	 */
	public static String getLanguageCodeDevice() {
		// Stays empty if reading the locale throws, so callers always get a non-null string.
		String codeLanguage = "";
		try {
			codeLanguage = Locale.getDefault().getLanguage();
			String tmp = Locale.getDefault().getCountry();
			// Chinese
			if (tmp.equals("TW") || tmp.equals("CN")) {
				// Chinese is told apart by region, for example "zh" with "TW" gives "zh-TW"; every
				// other language is returned without a country.
				codeLanguage += "-" + tmp;
			}
		} catch (Exception e) {
		}

		// android language code to my language code difference
		if (codeLanguage.equals("in")) {
			// Android reports Indonesian as "in", while the app's language lists use "id".
			codeLanguage = "id";
		}
		Log.d("translate", "java.util.Locale.getDefault().getLanguage() = "
				+ codeLanguage);
		return codeLanguage;
	}

	/**
	 * Get language is using on App
	 */
	public static String getLanguage(Context context) {
		return ReferenceControl.getLanguage(context);
	}

	/**
	 * Get language code
	 */
	public static String getLanguageCode(Context context) {
		// get language code from setting
		String langCode = ReferenceControl.getLanguageCode(context);
		// nếu chưa setting trong app thì lấy theo setting ngôn ngữ của hệ thống
		if (langCode.equals("")) {
			// An empty stored code means the user has not chosen yet, so the device language is
			// used without being saved.
			langCode = getLanguageCodeDevice();
		}
		return langCode;
	}

	/**
	 * Get language convert with database language
	 * 
	 * @param context
	 */
	public static String getLangCodeForDb(Context context) {
		String Lang = getLanguageCode(context);
		// Database codes carry no hyphen, for example "zh-CN" becomes "zhCN".
		Lang = Lang.replace("-", "");
		return Lang;
	}

	/**
	 * Sets the app language code only when none is stored yet. When online, a
	 * request is sent through ServerDataController; otherwise the device
	 * language is used if it is defined in the app.
	 * 
	 * @param context
	 */
	public static void setLanguageCode(Context context) {
		// Runs only when no code is stored, so a choice the user already made is never
		// overwritten.
		if (ReferenceControl.getLanguageCode(context).equals("")) {
			if (UtilFunction.isOnline(context)) {
				WebserviceMess reqMessage = new WebserviceMess();
				// Message id 0 is sent with no listener; any result is handled inside
				// ServerDataController.
				reqMessage.setMessId(ServerDataController.MESS_ID_GET_IP_COUNTRY);
				ServerDataController guideController = new ServerDataController(
						context, null, reqMessage);
				guideController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// get current language
				String languageCode = UtilLanguage.getLanguageCodeDevice();
				boolean isLanguageExist = isExistLanguageInDef(context, languageCode);
				// The stored code is checked again so a value saved in the meantime is kept.
				if (isLanguageExist
						&& ReferenceControl.getLanguageCode(context).equals("")) {
					// luu tru language cua he thong
					ReferenceControl.setLanguageCode(context, languageCode);
					// get language
					setLanguage(context);
				}
			}
		}
	}

	/**
	 * get language from languageCode
	 * 
	 * @param context
	 */
	public static void setLanguage(Context context) {
		// Entries are "name,code"; an entry without a comma gets an empty code.
		String[] recourseList = context.getResources().getStringArray(
				R.array.LanguageCodes_original);
		String[] language = new String[recourseList.length];
		String[] code = new String[recourseList.length];

		int checkItem = -1;
		for (int i = 0; i < recourseList.length; i++) {
			String[] item = recourseList[i].split(",");
			language[i] = item[0].trim();
			if (item.length <= 1) {
				code[i] = "";
			} else {
				code[i] = item[1].trim();
			}
			// A match counts only if the code is also in LanguageCodes, and the last match wins.
			// With no match the stored name is left as it was.
			if (code[i].equals(ReferenceControl.getLanguageCode(context))
					&& isExistLanguageInDef(context, code[i])) {
				checkItem = i;
			}
		}

		if (checkItem != -1) {
			ReferenceControl.setLanguage(context, language[checkItem]);
		}
	}

	/**
	 * Check whether a language code is defined in the app
	 * 
	 * @param context
	 * @param languageCode
	 */
	public static boolean isExistLanguageInDef(Context context, String languageCode) {
		// get item in resource
		String[] items = context.getResources().getStringArray(
				R.array.LanguageCodes);
		String[] code = new String[items.length];

		boolean isExist = false;
		for (int i = 0; i < items.length; i++) {
			String[] item = items[i].split(",");
			if (item.length <= 1) {
				code[i] = "";
			} else {
				code[i] = item[1].trim();
			}
			// The comparison is exact, so "zh" does not match "zh-CN".
			if (languageCode.equals(code[i])) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Show language list for user choose
	 * 
	 * @param context
	 * @param onclick
	 * @param cancelable
	 */
	public static void chooseLanguage(final Context context, final View.OnClickListener onclick,
			final boolean cancelable) {
		AlertDialog.Builder optionLanguage;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionLanguage = new AlertDialog.Builder(context);
		} else {
			optionLanguage = new AlertDialog.Builder(context,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionLanguage.setTitle(R.string.choose_language);
		optionLanguage.setCancelable(cancelable);
		String[] languageCodes = context.getResources().getStringArray(
				R.array.LanguageCodes);
		final String[] language = new String[languageCodes.length];
		final String[] code = new String[languageCodes.length];

		String currentLang = ReferenceControl.getLanguageCode(context);
		// Stays -1 when the stored code is empty or not listed, and the dialog then opens with
		// nothing checked.
		int index = -1;
		for (int i = 0; i < languageCodes.length; i++) {
			String[] item = languageCodes[i].split(",");
			language[i] = item[0].trim();
			if (item.length == 1) {
				code[i] = "";
			} else {
				code[i] = item[1].trim();
			}
			if (currentLang.equals(code[i])) {
				index = i;
			}
		}

		optionLanguage.setSingleChoiceItems(language, index,
				new DialogInterface.OnClickListener() {
					@SuppressLint("DefaultLocale")
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// The code and the name are stored together so they stay paired; the
						// caller's listener receives a null View.
						ReferenceControl.setLanguageCode(context, code[pos]);
						ReferenceControl.setLanguage(context, language[pos]);
						if (onclick != null) {
							onclick.onClick(null);
						}
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = optionLanguage.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

}
