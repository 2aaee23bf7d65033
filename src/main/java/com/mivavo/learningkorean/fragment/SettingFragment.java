/*
 * Settings screen listing the app language, the learning language, the reminder sound and the
 * reminder interval; each row opens a single-choice dialog that stores the pick in preferences.
 * The toolbar title, taken from the host activity, gets the app version appended. Language picks
 * refresh the labels and recreate the activity, while sound and interval picks update only their
 * own label. updateUI loads the two reminder arrays that those dialogs read, so it must run before
 * either dialog opens.
 */
package com.mivavo.learningkorean.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Util;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {
	LinearLayout lnChooseLanguage;
	TextView tvLanguage, tvLanguageLearning, tvSoundRemind, tvIntervalReminder;
	String[] arrSoundRemind, arrIntervalRemind;
	View fragment;
	Toolbar toolbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_setting, container, false);
		// The toolbar belongs to the host activity, not this layout; if package info cannot be
		// found, the title falls back to the plain settings label.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		try {
			String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			toolbar.setTitle(getString(com.mivavo.library.R.string.menu_setting) + " - " + getString(com.mivavo.library.R.string.version) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			toolbar.setTitle(getString(com.mivavo.library.R.string.menu_setting));
		}
		lnChooseLanguage = (LinearLayout) fragment.findViewById(R.id.ln_choose_language);
		tvLanguage = (TextView) fragment.findViewById(R.id.tv_language);
		tvLanguageLearning = (TextView) fragment.findViewById(R.id.tv_language_learning);
		tvSoundRemind = (TextView) fragment.findViewById(R.id.tv_sound_remind);
		tvIntervalReminder = (TextView) fragment.findViewById(R.id.tv_interval_remind);
		lnChooseLanguage.setOnClickListener(this);
		fragment.findViewById(R.id.ln_select_language_learning).setOnClickListener(this);
		fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
		fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);
		updateUI();
		UtilFunction.fadeInView(fragment, 400);
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void updateUI() {
		tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));
		tvLanguageLearning.setText(Util.getLanguageLearning(getActivity()));
		arrSoundRemind = getResources().getStringArray(com.mivavo.library.R.array.sound_remind);
		// The sound preference is a zero-based index straight into the sound_remind array.
		tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);
		arrIntervalRemind = getResources().getStringArray(com.mivavo.library.R.array.interval_remind);
		// The interval is stored one-based, so 1 is subtracted: a stored 1 shows the first array
		// entry.
		tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1]);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_select_language_learning:
			chooseLanguageLearning(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateUI();
					// Both language choices recreate the host activity so the whole screen is
					// rebuilt with the new setting.
					getActivity().recreate();
				}
			}, true);
			break;
		case R.id.ln_choose_language:
			UtilLanguage.chooseLanguage(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilLanguage.updateLanguage(getActivity());
					updateUI();
					getActivity().recreate();
				}
			}, true);
			break;

		case R.id.ln_sound_remind:
			chooseSoundRemind();
			break;
		case R.id.ln_interval_remind:
			chooseIntervalRemind();
			break;
		default:
			break;
		}
	}

	/**
	 * Static so other screens can open the same picker with their own callback. Each array entry
	 * is "name,code" with both parts trimmed, and an entry without a comma gets an empty code;
	 * "Korean, ko" gives the name "Korean" and the code "ko". The preselected row is the last one
	 * whose code equals the current code, or -1, meaning none, when nothing matches.
	 */
	public static void chooseLanguageLearning(final Context context, final View.OnClickListener onclick, boolean cancelable) {

		final AlertDialog.Builder optionLanguage;
		// The themed Builder constructor is used only from Honeycomb on; older versions get the
		// default theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionLanguage = new AlertDialog.Builder(context);
		} else {
			optionLanguage = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionLanguage.setTitle(R.string.select_language_learning);
		optionLanguage.setCancelable(cancelable);
		final String[] languageCodes = context.getResources().getStringArray(R.array.language_learning_array);
		final String[] language = new String[languageCodes.length];
		final String[] code = new String[languageCodes.length];
		String currentLangCd = com.mivavo.learningkorean.controller.ReferenceControl.getLanguageCodeLearning(context);
		int index = -1;
		for (int i = 0; i < languageCodes.length; i++) {
			String[] g = languageCodes[i].split(",");
			language[i] = g[0].trim();
			if (g.length == 1) {
				code[i] = "";
			} else
				code[i] = g[1].trim();
			if (currentLangCd.equals(code[i])) {
				index = i;
			}
		}
		optionLanguage.setSingleChoiceItems(language, index, new DialogInterface.OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(DialogInterface d, int pos) {
				// Tapping a row saves its code at once, then calls the optional callback with a
				// null view and closes the dialog; there is no confirm step.
				com.mivavo.learningkorean.controller.ReferenceControl.setLanguageCodeLearning(context, code[pos]);
				if (onclick != null)
					onclick.onClick(null);
				d.dismiss();
			}
		});
		AlertDialog alertDialog = optionLanguage.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}
	private void chooseSoundRemind() {
		final AlertDialog.Builder optionSoundRemind;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionSoundRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionSoundRemind = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionSoundRemind.setTitle(com.mivavo.library.R.string.sound_remind);
		optionSoundRemind.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int position) {
				// The tapped position is stored as is, keeping the zero-based scheme that updateUI
				// reads.
				ReferenceControl.setSoundRemind(getActivity(), position);
				tvSoundRemind.setText(arrSoundRemind[position]);
				arg0.cancel();
			}
		});
		AlertDialog alertDialog = optionSoundRemind.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}

	private void chooseIntervalRemind() {
		final AlertDialog.Builder optionIntervalRemind;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			optionIntervalRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionIntervalRemind = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionIntervalRemind.setTitle(com.mivavo.library.R.string.reminder_interval);
		optionIntervalRemind.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int position) {
				// Stored as position plus one to keep the one-based scheme, so the first row saves
				// 1.
				ReferenceControl.setIntervalHaftHourReminder(getActivity(), position + 1);
				tvIntervalReminder.setText(arrIntervalRemind[position]);
				arg0.cancel();
			}
		});
		AlertDialog alertDialog = optionIntervalRemind.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}
}
