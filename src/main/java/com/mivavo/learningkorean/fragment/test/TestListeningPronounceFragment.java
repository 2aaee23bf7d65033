/*
 * Runs one pronunciation listening question: a Korean clip plays and the learner picks its
 * getPinyin text from four cards, one holding the target entry's value and three holding
 * distractor entries' values. The entries come in through newInstance arguments, are kept across
 * recreation in the saved-state bundle, and fill the cards in initQuestion once the view exists. A
 * tap flows from onClick into next, which scores the pick through the host activity, which the
 * casts require to be a TestActivity. The first correct pick runs initNewQuestion, which shows the
 * Korean text and translation, marks the right card and, two seconds later, has the activity move
 * on. One MediaPlayer field serves both the clip and the feedback sounds.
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
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

public class TestListeningPronounceFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shared player. A feedback sound resets it and stops the clip, and it is nulled after a
	 * failed playback and rebuilt on the next call.
	 */
	private MediaPlayer mp;
	private TextView tvAnswer1;
	private TextView tvAnswer2;
	private TextView tvAnswer3;
	private TextView tvAnswer4;
	private TextView tvLanguage;
	private TextView tvTranslate;
	private CircleButton cbPlaySound;
	private GeneralEntry currenPhraseEntry;
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;

	/**
	 * Becomes true with the first correct pick. Later correct taps only refresh coins, so scoring
	 * and advancing happen once.
	 */
	boolean isCorrect = false;

	/**
	 * Stores the target entry and the three distractor entries as fragment arguments, which
	 * onCreate reads back under the same keys.
	 */
	public static TestListeningPronounceFragment newInstance(
			GeneralEntry phraseEntry, GeneralEntry ran2Entry,
			GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
		TestListeningPronounceFragment fragment = new TestListeningPronounceFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			currenPhraseEntry = (GeneralEntry) args
					.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) args
					.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) args
					.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) args
					.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
		// Restored values overwrite the argument values. onSaveInstanceState writes the same four
		// keys.
		if (savedInstanceState != null) {
			currenPhraseEntry = (GeneralEntry) savedInstanceState
					.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) savedInstanceState
					.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) savedInstanceState
					.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) savedInstanceState
					.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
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

	private View fragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_listening_pronounce,
				container, false);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		tvLanguage = (TextView) fragment.findViewById(R.id.tv_language);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		// Replay button. It uses playSound, so a failed clip falls back to
		// HomeActivity.speakLanguageLocale with the Korean text.
		cbPlaySound.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playSound(currenPhraseEntry.getMp3() + ".mp3");
					}
				});
		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);
		// Must follow the findViewById calls, since initQuestion writes into those views.
		initQuestion();
		return fragment;
	}

	/**
	 * Clears the Korean text and translation, which stay hidden until initNewQuestion reveals
	 * them, and resets all four card backgrounds before dealing. Nothing runs if the fragment is
	 * not added.
	 */
	public void initQuestion() {
		if (isAdded()) {
			tvLanguage.setText("");
			tvTranslate.setText("");
			tvAnswer1
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer2
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer3
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer4
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			// Runs 500 ms after setup. The isAdded check skips playback if the fragment was
			// removed in the meantime.
			new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isAdded()) playSound(currenPhraseEntry.getMp3() + ".mp3");
						}
					}, 500);
			// put the correct answer at a random position
			switch (UtilRandom.random(0, 3)) {
				// The target value takes the drawn slot and ran2, ran3 and ran4 fill the rest in
				// order. For example, a draw of 1 gives ran2, target, ran3, ran4.
				case 0:
					tvAnswer1.setText(currenPhraseEntry.getPinyin());
					tvAnswer2.setText(ran2Entry.getPinyin());
					tvAnswer3.setText(ran3Entry.getPinyin());
					tvAnswer4.setText(ran4Entry.getPinyin());
					break;
				case 1:
					tvAnswer1.setText(ran2Entry.getPinyin());
					tvAnswer2.setText(currenPhraseEntry.getPinyin());
					tvAnswer3.setText(ran3Entry.getPinyin());
					tvAnswer4.setText(ran4Entry.getPinyin());
					break;
				case 2:
					tvAnswer1.setText(ran2Entry.getPinyin());
					tvAnswer2.setText(ran3Entry.getPinyin());
					tvAnswer3.setText(currenPhraseEntry.getPinyin());
					tvAnswer4.setText(ran4Entry.getPinyin());
					break;
				case 3:
					tvAnswer1.setText(ran2Entry.getPinyin());
					tvAnswer2.setText(ran3Entry.getPinyin());
					tvAnswer3.setText(ran4Entry.getPinyin());
					tvAnswer4.setText(currenPhraseEntry.getPinyin());
					break;
			}
		}
	}

	/**
	 * Plays a packaged asset through its descriptor's offset and length and returns true once it
	 * starts. On failure the player is released and nulled, with no spoken fallback.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		boolean result = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			result = true;
		} catch (Exception e) {
			mp.release();
			mp = null;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		if (isAdded()) {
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
			}
		}
	}

	/**
	 * Returns true only when the tapped text equals the target's getPinyin value, so two entries
	 * with equal values both count as correct. Each wrong tap plays the incorrect sound and
	 * applies the incorrect score while the question stays open.
	 */
	private boolean next(String answer) {
		boolean result = false;
		if (!isAdded()) {
			result = false;
		} else {
			if (answer == null) {
				playincorrect();
				((TestActivity) getActivity()).updateTextCoin();
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
				initNewQuestion();
				result = false;
			} else if (!answer.equals(currenPhraseEntry.getPinyin())) {
				playincorrect();
				((TestActivity) getActivity()).updateTextCoin();
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
				result = false;
			} else {
				((TestActivity) getActivity()).updateTextCoin();
				if (!isCorrect) {
					((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
					playCorrect();
					initNewQuestion();
				}
				isCorrect = true;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Shows the Korean text and translation, then highlights the first of slots 1 to 3 whose text
	 * matches the target's getPinyin value, or slot 4 if none match. The activity's nextQuestion
	 * follows after 2000 ms if the fragment is still added.
	 */
	private void initNewQuestion() {
		tvLanguage.setText(currenPhraseEntry.getKorean());
		tvTranslate.setText(currenPhraseEntry.getTranslate());
		if (tvAnswer1.getText().equals(currenPhraseEntry.getPinyin())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getPinyin())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getPinyin())) {
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}
		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							((TestActivity) getActivity()).nextQuestion();
						}
					}
				}, 2000);
	}

	protected void playincorrect() {
		playSoundFromAsset("incorrect.mp3");
	}

	protected void playCorrect() {
		playSoundFromAsset("correct.mp3");
	}

	/**
	 * Loads the target clip from the entry's audio cache folder and returns true once it starts.
	 * If getCacheFile returns null, prepare fails for lack of a data source. That failure, like
	 * any other here, releases and clears the player and hands the Korean text to
	 * HomeActivity.speakLanguageLocale.
	 */
	protected boolean playSound(String fileName) {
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
			File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages"
					+ File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()),
					fileName);
			if (mp3File != null) {
				// Closed as soon as setDataSource returns, which MediaPlayer allows. The finally
				// block covers a throwing setDataSource.
				FileInputStream fis = new FileInputStream(mp3File);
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
			mp.release();
			mp = null;
			HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
		}
		return result;
	}

	@Override
	public void onDestroy() {
		// The player is freed with the question.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}
}
