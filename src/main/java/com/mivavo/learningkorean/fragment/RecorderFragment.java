/*
 * Shows one phrase from a GeneralEntry with its text, optional translation and pinyin lines,
 * image, star rating and remind flag, and lets the user hear it, record their own take and play
 * that take back. The entry comes in through the arguments bundle set by newInstance. On
 * re-creation the saved state replaces it, and onSaveInstanceState writes it back under the same
 * key. onCreateView builds the views and wires the buttons. Record runs a three-second countdown
 * into startRecorder, whose timer or the stop button ends in stopRecorder. The host must be a
 * RecorderActivity, since the activity is cast to it to play the phrase audio.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.object.Recorder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;

public class RecorderFragment extends Fragment {

	private TextView tvEnglish, tvPinyin, tvTranslate;
	private CircleButton cbPlaySound;
	private GeneralEntry phraseEntry;
	private ImageView imgFav, imgStar1, imgStar2, imgStar3, imgStar4, imgStar5, imgWord;
	private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;
	private TextView tvRecord, tvStop;
	/**
	 * Each take gets a fresh Recorder for the same phrase text in startRecorder; the one built in
	 * onCreateView is only asked whether a take already exists.
	 */
	private Recorder recorder;
	/**
	 * Set only by startRecorder and cancelled by stopRecorder, so it is null until the first take
	 * begins.
	 */
	private CountDownTimer countDownTimer;
	private View fragment;
	/**
	 * The placeholder image shows while loading and on failure, and loaded images are cached both
	 * in memory and on disk.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * The entry travels in the arguments bundle so the system can rebuild the fragment with it;
	 * the key must match the one read in onCreate and written in onSaveInstanceState.
	 */
	public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
		RecorderFragment fragment = new RecorderFragment();
		Bundle b = new Bundle();
		b.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			phraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		// Read after the arguments so the saved copy wins; that copy carries any remind flag
		// changed by addFav before the fragment was torn down.
		if (savedInstanceState != null) {
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
		tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
		tvPinyin = (TextView) fragment.findViewById(R.id.tv_pinyin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);
		lnBtnRecord = (LinearLayout) fragment.findViewById(R.id.ln_btn_record);
		lnBtnStop = (LinearLayout) fragment.findViewById(R.id.ln_btn_stop);
		lnBtnListen = (LinearLayout) fragment.findViewById(R.id.ln_btn_listen);
		tvRecord = (TextView) fragment.findViewById(R.id.tv_record);
		tvStop = (TextView) fragment.findViewById(R.id.tv_stop);

		// getTranslate is compared with equals directly, so the entry must carry a non-null
		// translation, while a null or empty pinyin just hides its line.
		tvEnglish.setText(phraseEntry.getKorean());
		if (phraseEntry.getTranslate().equals("")) {
			tvTranslate.setVisibility(View.GONE);
		} else {
			tvTranslate.setText(phraseEntry.getTranslate());
		}
		if (phraseEntry.getPinyin() != null && !phraseEntry.getPinyin().equals("")) {
			tvPinyin.setText(phraseEntry.getPinyin());
		} else {
			tvPinyin.setVisibility(View.GONE);
		}
		if (HomeActivity.imageloader != null) {
			HomeActivity.imageloader.displayImage(phraseEntry.getImage(), imgWord, optionsImage);
		}
		// The word image is shown only for vocabulary entries, in portrait on any device or in
		// landscape on a tablet; otherwise its visibility stays as the layout sets it.
		if (phraseEntry.getType() == Def.TYPE_VOCABULARY) {
			if (!UtilFunction.isLandScape(getActivity())) {
				imgWord.setVisibility(View.VISIBLE);
			} else {// tablet
				if (UtilFunction.isTablet(getActivity())) {
					imgWord.setVisibility(View.VISIBLE);
				}
			}
		}
		updateStar(phraseEntry.getStar());
		updateRemindUI();
		// This Recorder only answers whether a recording already exists for this phrase text,
		// which decides whether Listen is offered.
		recorder = new Recorder(getActivity(), phraseEntry.getKorean());
		if (recorder.isRecorded()) {
			lnBtnListen.setVisibility(View.VISIBLE);
		} else {
			lnBtnListen.setVisibility(View.GONE);
		}
		((RecorderActivity) getActivity()).playSound(phraseEntry.getMp3() + ".mp3");
		cbPlaySound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RecorderActivity) getActivity()).playSound(phraseEntry.getMp3() + ".mp3");
			}
		});

		imgFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav();

			}

		});

		lnBtnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 3010 ms total with 1000 ms ticks gives a visible 3, 2, 1 countdown; the
				// extra 10 ms keeps the first tick from reading 2 because of timer scheduling
				// delay. Record is made unclickable at once, so a second tap during the countdown
				// starts no second recording.
				lnBtnRecord.setClickable(false);
				new CountDownTimer(3010, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						tvRecord.setText(millisUntilFinished / 1000 + "");
					}

					@Override
					public void onFinish() {
						// The screen was left during the countdown: nothing is recorded.
						if (getActivity() == null) return;
						tvRecord.setText(R.string.btn_recording);
						lnBtnRecord.setClickable(false);
						startRecorder();
					}
				}.start();

			}
		});

		lnBtnStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRecorder();
			}
		});
		lnBtnListen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recorder.playSoundRecorded();
			}
		});
		// The plus button appears only when the phrase text contains a space, that is, when it has
		// more than one word.
		if (phraseEntry.getKorean().contains(" "))
			fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
		else
			fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);
		fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Translation uses the learning-language code from the preferences controller, not
				// the app's display language.
				UtilFunction.translate(getActivity(), phraseEntry.getKorean(), ReferenceControl.getLanguageCodeLearning(getActivity()));
			}
		});
		fragment.findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.startPlusTranslate(getActivity(),
						phraseEntry.getKorean());
			}
		});		
		return fragment;
	}

	/**
	 * Each take makes a new Recorder, starts it, and then counts down Def.NUM_TIME_RECODER ms in
	 * one-second ticks, showing the whole seconds left on the stop label. When the count runs out,
	 * stopRecorder is called just as if Stop had been tapped. The stop button is shown only after
	 * recording has begun.
	 */
	private void startRecorder() {
		recorder = new Recorder(getActivity(), phraseEntry.getKorean());
		recorder.start();
		countDownTimer = new CountDownTimer(Def.NUM_TIME_RECODER, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				tvStop.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				stopRecorder();
			}
		};
		countDownTimer.start();
		lnBtnStop.setVisibility(View.VISIBLE);
	}

	/**
	 * Reached from the stop button, when the nine-second timer ends, or when the screen goes
	 * during a take. It needs countDownTimer already set by startRecorder, so it must not run
	 * before the first recording starts.
	 */
	private void stopRecorder() {
		// Record becomes clickable again here, undoing the lock set when the countdown began, and
		// Listen is shown because a take now exists.
		recorder.stop();
		countDownTimer.cancel();
		lnBtnStop.setVisibility(View.GONE);
		lnBtnRecord.setClickable(true);
		tvRecord.setText(R.string.btn_record);
		lnBtnListen.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// A take still running when the screen goes is stopped here, with its timer.
		if (recorder != null && recorder.isRecording()) {
			stopRecorder();
		}
		super.onDestroy();
	}

	/**
	 * Lights the given number of stars from the left and turns the rest off, so 3 lights stars 1
	 * to 3 and leaves 4 and 5 off. Any value outside 1 to 5, including 0, turns all five off. The
	 * star views must already be inflated by onCreateView.
	 */
	public void updateStar(int star) {
		switch (star) {
		case 1:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 2:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 3:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 4:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		case 5:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
			break;
		default:
			imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
			break;
		}
	}
	/**
	 * Toggles the remind flag on the in-memory entry and in BookMarkDB. Turning it on adds the
	 * entry with addBookmarkEntry and turning it off removes it with removeRemindEntry; a toast
	 * confirms the change and the icon is refreshed. A new database helper is made on each tap.
	 */
	private void addFav() {
		BookMarkDB db = new BookMarkDB(getActivity());
		if (phraseEntry.isRemind()) {
			phraseEntry.setRemind(false);
			db.removeRemindEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.delete_remind,
					Toast.LENGTH_LONG).show();
		} else {
			phraseEntry.setRemind(true);
			db.addBookmarkEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful,
					Toast.LENGTH_LONG).show();
		}
		updateRemindUI();
	}
	private void updateRemindUI() {
		if (phraseEntry.isRemind()) {
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			imgFav.setImageResource(R.drawable.ic_favorate_off);
		}
	}
}
