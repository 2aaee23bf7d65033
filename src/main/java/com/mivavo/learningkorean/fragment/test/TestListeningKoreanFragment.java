/*
 * Runs one listening question: the learner hears a phrase and picks its Korean text from four
 * choices. The correct entry and three distractor entries travel through the argument bundle, are
 * read in onCreate and saved again in onSaveInstanceState. onCreateView wires the views and calls
 * initQuestion, which puts the correct text in a random slot and plays the phrase after 500 ms. A
 * tap goes through onClick to next, which scores through the hosting TestActivity; on a right
 * answer, initNewQuestion reveals it and advances after 2000 ms. The phrase audio and the correct
 * and incorrect sounds share one MediaPlayer in mp, so each new sound cuts off the one before.
 */
package com.mivavo.learningkorean.fragment.test;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

/**
 * Fragment listening Korean
 */
public class TestListeningKoreanFragment extends Fragment implements View.OnClickListener {
	private View fragment;
	private GeneralEntry currenPhraseEntry;
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;
	private TextView tvAnswer1;
	private TextView tvAnswer2;
	private TextView tvAnswer3;
	private TextView tvAnswer4;
	private TextView tvTranslate;
	private CircleButton cbPlaySound;
	/**
	 * Set by the first correct pick and never cleared in this instance, so later taps on the
	 * correct answer neither score again nor schedule a second advance.
	 */
	boolean isCorrect = false;
	private MediaPlayer mp;
	private ImageView imgWord;
	/**
	 * Same placeholder and caching setup as a plain image, but drawn through
	 * RoundedBitmapDisplayer.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image)
			.displayer(new RoundedBitmapDisplayer(20, 10)).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Create new instance of fragment
	 */
	public static TestListeningKoreanFragment newInstance(final GeneralEntry phraseEntry, final GeneralEntry ran2Entry, final GeneralEntry ran3Entry,
			final GeneralEntry ran4Entry) {
		TestListeningKoreanFragment fragment = new TestListeningKoreanFragment();
		Bundle b = new Bundle();
		// Each entry has its own key, and onCreate and onSaveInstanceState use the same four keys.
		b.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		b.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		b.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		b.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			currenPhraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
		// Saved state is read after the arguments, so on recreation it overrides them.
		if (savedInstanceState != null) {
			// Restore last state.
			currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
		outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_listening_korean, container, false);

		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);

		// The speaker button replays the phrase on demand, as often as tapped.
		cbPlaySound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(currenPhraseEntry.getMp3() + ".mp3");
			}
		});
		// All four answers share this fragment's onClick, which tells them apart by view id.
		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);

		initQuestion();
		return fragment;
	}

	public void initQuestion() {

		// Resets the translation text and the answer backgrounds so the question starts with
		// nothing revealed or highlighted.
		if (isAdded()) {

			tvTranslate.setText("");

			if (HomeActivity.imageloader != null) {
				HomeActivity.imageloader.displayImage(currenPhraseEntry.getImage(), imgWord, optionsImage);
			}

			if (currenPhraseEntry.getType() == Def.TYPE_VOCABULARY) {
				imgWord.setVisibility(View.VISIBLE);
			}

			tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

			// The phrase is played 500 ms after setup, and only if the fragment is still added by
			// then.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded()) playSound(currenPhraseEntry.getMp3() + ".mp3");
				}
			}, 500);

			// Put the correct answer at a random position
			int i = UtilRandom.random(0, 3);
			// The switch covers the values 0 to 3, one per slot: for example, 2 puts the correct
			// phrase third, ran2 and ran3 first and second, and ran4 fourth.
			switch (i) {
			case 0:
				tvAnswer1.setText(currenPhraseEntry.getKorean());
				tvAnswer2.setText(ran2Entry.getKorean());
				tvAnswer3.setText(ran3Entry.getKorean());
				tvAnswer4.setText(ran4Entry.getKorean());
				break;
			case 1:
				tvAnswer1.setText(ran2Entry.getKorean());
				tvAnswer2.setText(currenPhraseEntry.getKorean());
				tvAnswer3.setText(ran3Entry.getKorean());
				tvAnswer4.setText(ran4Entry.getKorean());
				break;
			case 2:
				tvAnswer1.setText(ran2Entry.getKorean());
				tvAnswer2.setText(ran3Entry.getKorean());
				tvAnswer3.setText(currenPhraseEntry.getKorean());
				tvAnswer4.setText(ran4Entry.getKorean());
				break;
			case 3:
				tvAnswer1.setText(ran2Entry.getKorean());
				tvAnswer2.setText(ran3Entry.getKorean());
				tvAnswer3.setText(ran4Entry.getKorean());
				tvAnswer4.setText(currenPhraseEntry.getKorean());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (isAdded()) {
			// The tapped slot's text is passed on, so correctness is judged by matching strings
			// against the correct entry's Korean, not by slot; a distractor with identical Korean
			// would also count as correct.
			switch (v.getId()) {
			case R.id.tv_answer1:
				next(tvAnswer1.getText().toString());
				break;
			case R.id.tv_answer2:
				next(tvAnswer2.getText().toString());
				break;
			case R.id.tv_answer3:
				next(tvAnswer3.getText().toString());
				break;
			case R.id.tv_answer4:
				next(tvAnswer4.getText().toString());
				break;
			default:
				break;
			}
		}
	}

	private boolean next(final String answer) {
		boolean result = true;
		if (!isAdded()) {
			result = false;
		} else {
			// A null answer counts as wrong and also reveals the answer and advances, whereas a
			// wrong non-null choice leaves the question open for another try.
			if (answer == null) {
				result = false;

				playincorrect();
				((TestActivity) getActivity()).updateTextCoin();
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);

				initNewQuestion();
			} else if (!answer.equals(currenPhraseEntry.getKorean())) {
				result = false;
				playincorrect();
				((TestActivity) getActivity()).updateTextCoin();
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			} else {
				((TestActivity) getActivity()).updateTextCoin();
				// Only the first correct pick scores, plays the sound and schedules the advance;
				// later correct taps only refresh the coin text.
				if (!isCorrect) {
					((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
					playCorrect();

					initNewQuestion();
				}

				isCorrect = true;
			}
		}

		return result;
	}

	private void initNewQuestion() {

		tvTranslate.setText(currenPhraseEntry.getTranslate());

		// Highlights the first slot whose text equals the correct Korean. If none of the first
		// three match, the fourth slot is highlighted without being checked.
		if (tvAnswer1.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}

		// The 2000 ms pause leaves the revealed answer and translation on screen before the next
		// question; it is skipped if the fragment was removed meanwhile.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAdded()) {
					((TestActivity) getActivity()).nextQuestion();
				}
			}
		}, 2000);
	}

	/**
	 * Plays the cached phrase audio. reset returns an existing player to the idle state so it can
	 * take a new source. If getCacheFile returns null, no source is set, prepare throws, and the
	 * catch speaks the text instead.
	 */
	protected boolean playSound(final String fileName) {
		boolean result = false;
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}

		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages" + File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()), fileName);
			FileInputStream fis;
			if (mp3File != null) {
				fis = new FileInputStream(mp3File);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			}
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			result = true;

		} catch (Exception e) {
			// Fall back to text-to-speech when the audio file can't be played
			mp.release();
			mp = null;
			HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
		}

		return result;
	}

	protected void playincorrect() {
		playSoundFromAsset("incorrect.mp3");
	}

	protected void playCorrect() {
		playSoundFromAsset("correct.mp3");
	}

	/**
	 * Plays a sound bundled in the app's assets. The asset is opened as a descriptor with a start
	 * offset and a length, because it sits inside the packaged file rather than in a file of its
	 * own. On any failure the player is released and cleared, and false is returned, with no
	 * spoken fallback.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {
		boolean result;
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor is closed once setDataSource has taken it, before prepare.
			descriptor.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			result = true;
		} catch (Exception e) {
			mp.release();
			mp = null;
			result = false;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		// The player is freed with the question.
		if (mp != null) {
			// mp is null after a failed playback, and then there is nothing to release.
			mp.release();
		}
		super.onDestroy();
	}
}
