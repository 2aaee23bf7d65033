/*
 * Runs one listening quiz question: a Korean clip plays and the learner picks its translation from
 * four cards, one showing the target entry's translation and three showing distractor entries'
 * translations. The four GeneralEntry objects arrive through newInstance arguments, survive
 * recreation through the saved-state bundle, and fill the cards in initQuestion once the view
 * exists. A tap goes from onClick to next, which compares the card text with the target
 * translation and reports coin and score changes to the host activity, which the casts require to
 * be a TestActivity. The first correct pick calls initNewQuestion, which reveals the answer and
 * has the activity move on two seconds later. One MediaPlayer field serves both the clip and the
 * feedback sounds.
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

public class TestListeningNativeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shared by playSound and playSoundFromAsset, so starting a feedback sound resets it and cuts
	 * off the clip. It is set to null after any playback failure and rebuilt on the next call.
	 */
	private MediaPlayer mp;
	private TextView tvAnswer1;
	private TextView tvAnswer2;
	private TextView tvAnswer3;
	private TextView tvAnswer4;
	private TextView tvLanguage;
	private CircleButton cbPlaySound;
	private GeneralEntry currenPhraseEntry;
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;
	private ImageView imgWord;
	/**
	 * Set by the first correct pick. After that a correct tap only refreshes coins, so the correct
	 * score, sound and advance happen once per fragment.
	 */
	boolean isCorrect = false;
	/**
	 * Shows the same placeholder drawable while loading and on failure, rounds corners with a 20
	 * px radius and a 10 px margin, and caches in memory and on disk.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_image)
			.showImageOnLoading(R.drawable.ic_image)
			.displayer(new RoundedBitmapDisplayer(20, 10)).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Packs the target entry and the three distractor entries into the arguments bundle, and
	 * onCreate reads them back under the same keys.
	 */
	public static TestListeningNativeFragment newInstance(
			GeneralEntry phraseEntry, GeneralEntry ran2Entry,
			GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
		TestListeningNativeFragment fragment = new TestListeningNativeFragment();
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
		// When the fragment is restored, saved values replace the argument values. Both bundles
		// hold the same four keys, which onSaveInstanceState writes.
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
		fragment = inflater.inflate(R.layout.fragment_test_listening_native,
				container, false);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);

		// Replays the target clip on demand through the same playSound path, so a failed clip also
		// falls back to HomeActivity.speakLanguageLocale.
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
		// Must come after the findViewById calls, because initQuestion writes into those views.
		initQuestion();
		return fragment;
	}

	/**
	 * Clears the Korean text, which stays hidden until initNewQuestion reveals it, resets all four
	 * card backgrounds, queues the clip and deals the texts. Nothing runs if the fragment is not
	 * added.
	 */
	public void initQuestion() {
		if (isAdded()) {
			tvLanguage.setText("");
			if (HomeActivity.imageloader != null) {
				HomeActivity.imageloader.displayImage(
						currenPhraseEntry.getImage(), imgWord, optionsImage);
			}

			// Only vocabulary entries make the picture visible. Other types keep the visibility
			// the layout gives the view.
			if (currenPhraseEntry.getType() == Def.TYPE_VOCABULARY)
				imgWord.setVisibility(View.VISIBLE);
			tvAnswer1
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer2
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer3
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer4
					.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			// The clip starts 500 ms after setup. The isAdded check skips it if the fragment was
			// removed in that time, since playSound needs the activity.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) playSound(currenPhraseEntry.getMp3() + ".mp3");
				}
			}, 500);
			// put the correct answer at a random position
			switch (UtilRandom.random(0, 3)) {
				// The target goes into the drawn slot and ran2, ran3 and ran4 fill the rest in
				// that order. For example, a draw of 2 gives ran2, ran3, target, ran4.
				case 0:
					tvAnswer1.setText(currenPhraseEntry.getTranslate());
					tvAnswer2.setText(ran2Entry.getTranslate());
					tvAnswer3.setText(ran3Entry.getTranslate());
					tvAnswer4.setText(ran4Entry.getTranslate());
					break;
				case 1:
					tvAnswer1.setText(ran2Entry.getTranslate());
					tvAnswer2.setText(currenPhraseEntry.getTranslate());
					tvAnswer3.setText(ran3Entry.getTranslate());
					tvAnswer4.setText(ran4Entry.getTranslate());
					break;
				case 2:
					tvAnswer1.setText(ran2Entry.getTranslate());
					tvAnswer2.setText(ran3Entry.getTranslate());
					tvAnswer3.setText(currenPhraseEntry.getTranslate());
					tvAnswer4.setText(ran4Entry.getTranslate());
					break;
				case 3:
					tvAnswer1.setText(ran2Entry.getTranslate());
					tvAnswer2.setText(ran3Entry.getTranslate());
					tvAnswer3.setText(ran4Entry.getTranslate());
					tvAnswer4.setText(currenPhraseEntry.getTranslate());
					break;
			}
		}
	}

	/**
	 * Each card passes its own current text to next, so a pick is judged by the text shown, not by
	 * which card or entry was tapped.
	 */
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
	 * Returns true only when the text equals the target translation, so a distractor with the same
	 * translation also counts as correct. Each wrong tap plays the incorrect sound and applies the
	 * incorrect score, and the question stays open.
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
			} else if (!answer.equals(currenPhraseEntry.getTranslate())) {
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
	 * Reveals the Korean text and marks the card whose text matches the target translation. It
	 * checks slots 1 to 3 in order and falls back to slot 4 when none match. After 2000 ms it
	 * calls TestActivity.nextQuestion, unless the fragment was removed meanwhile.
	 */
	private void initNewQuestion() {
		tvLanguage.setText(currenPhraseEntry.getKorean());
		if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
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

	/**
	 * Plays the target clip from the entry's audio cache folder and returns true once it starts.
	 * If getCacheFile returns null, no data source is set and prepare throws. That failure, like
	 * any other here, releases the player, clears the field, hands the Korean text to
	 * HomeActivity.speakLanguageLocale and returns false.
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
				// MediaPlayer does not need the descriptor after setDataSource returns, so the
				// stream is closed right away. The finally block also closes it if setDataSource
				// throws.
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

	protected void playincorrect() {
		playSoundFromAsset("incorrect.mp3");
	}

	protected void playCorrect() {
		playSoundFromAsset("correct.mp3");
	}

	/**
	 * Plays a packaged asset such as correct.mp3 through the shared player and returns true once
	 * it starts. The descriptor's offset and length select the asset's bytes. On any failure the
	 * player is released and the field cleared, with no spoken fallback.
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
	public void onDestroy() {
		// The player is freed with the question.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}
}
