/*
 * Runs one multiple-choice question: it shows an entry's translation and puts that entry's Korean
 * text, plus the Korean text of three distractor entries, on four answer views in a random order.
 * A tap compares the tapped text with the correct Korean text and reports coins and score to the
 * hosting TestActivity, which the code casts to, so the fragment must sit inside one. It plays a
 * feedback sound, and after a correct answer it highlights the right view and asks the activity
 * for the next question two seconds later. A single MediaPlayer is shared between the word audio
 * and the feedback sounds.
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

public class TestNativeKoreanFragment extends Fragment implements View.OnClickListener {

	private GeneralEntry currenPhraseEntry;
	private GeneralEntry ran2Entry;
	private GeneralEntry ran3Entry;
	private GeneralEntry ran4Entry;
	
	private CircleButton cbPlaySound;
	
	private TextView tvAnswer1;
	private TextView tvAnswer2;
	private TextView tvAnswer3;
	private TextView tvAnswer4;
	private TextView tvTranslate;

	/**
	 * Shared player: each play resets it or replaces it, a failed play releases it and sets it to
	 * null, and onDestroy releases it.
	 */
	private MediaPlayer mp;
	
	private View fragment;

	/**
	 * The bundle keys used here must match the ones read in onCreate and written in
	 * onSaveInstanceState, or the entries come back null.
	 */
	public static TestNativeKoreanFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
		TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();
		Bundle b = new Bundle();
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
		// Saved state is read after the arguments, so restored values override the arguments.
		if (savedInstanceState != null) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);
		
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		tvTranslate = (TextView) fragment.findViewById(R.id.tv_translate);
		
		cbPlaySound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The entry's mp3 name has no extension, so ".mp3" is appended before the file is
				// looked up.
				playSound(currenPhraseEntry.getMp3() + ".mp3");
			}
		});
		
		tvAnswer1.setOnClickListener(this);
		tvAnswer2.setOnClickListener(this);
		tvAnswer3.setOnClickListener(this);
		tvAnswer4.setOnClickListener(this);
		
		// This must run after the findViewById calls, because initQuestion writes into those
		// views.
		initQuestion();
		return fragment;
	}
	
	/**
	 * The backgrounds are reset here so that a view highlighted by initNewQuestion does not keep
	 * its correct marking when the question is set up again.
	 */
	public void initQuestion() 
	{
		if (isAdded()) {
			tvTranslate.setText(currenPhraseEntry.getTranslate());
			tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
			
			// The result picks the view that gets the correct text, with 0 meaning the first view,
			// and the distractors fill the remaining views in the order ran2, ran3, ran4. For
			// example, 2 puts the correct text in tvAnswer3 and ran4 in tvAnswer4.
			switch (UtilRandom.random(0, 3)) {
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
			}
		}
	}

	

	@Override
	public void onClick(View v) 
	{
		if (isAdded()){
			// Answers are passed on as display text, so the match in next is by string; a
			// distractor with the same Korean text as the correct entry also counts as correct.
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

	/**
	 * Becomes true after the first correct answer, and nothing in this class clears it. Later taps
	 * on the right answer still refresh the coin text, but they add no score, play no sound and
	 * schedule no further question.
	 */
	boolean isCorrect = false;

	private boolean next(String answer)
	{
		if (!isAdded()) return false;
		// A null answer is scored as incorrect and also moves on to the next question.
		if (answer == null) {
			playincorrect();
			((TestActivity)getActivity()).updateTextCoin();
			((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			initNewQuestion();
			return false;
		}
		// A wrong answer costs score but does not advance, so the user can try again on the same
		// question.
		if (!answer.equals(currenPhraseEntry.getKorean())) {
			playincorrect();
			((TestActivity)getActivity()).updateTextCoin();
			((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			return false;
		}

		((TestActivity)getActivity()).updateTextCoin();
		if (!isCorrect) {
			((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
			playCorrect();
			initNewQuestion();
		}

		isCorrect = true;
		return true;
	}

	private void initNewQuestion()
	{
		// Marks the first view whose text matches the correct Korean text. The fourth view is
		// marked without a check when none of the first three match.
		if (tvAnswer1.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer2.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tvAnswer3.getText().equals(currenPhraseEntry.getKorean())) {
			tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}

		// The Handler is created on the calling thread, which is the click thread here. The
		// delayed callback checks isAdded because the fragment may be detached during the 2000 ms
		// wait.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isAdded()) ((TestActivity)getActivity()).nextQuestion();
			}
		}, 2000);
	}
	
	protected boolean playSound(String fileName)
	{
		boolean res = false;

		if (mp != null) 
			mp.reset();
		else
			mp = new MediaPlayer();

		try 
		{
			// A player left over from the swap is stopped and released before a new one takes its
			// place.
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			
			// The audio is looked up under a cache folder built from a fixed prefix and the
			// entry's own audio folder.
			File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages" + File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()), fileName);
			// A null file means no data source is set, so prepare() fails and the catch block
			// falls back to speech.
			if (mp3File != null) {
				FileInputStream fis = new FileInputStream(mp3File); 
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					// MediaPlayer allows the caller to close the descriptor once setDataSource has
					// returned.
					fis.close();
				}
			}

			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();

			res = true;
		} 
		catch (Exception e)
		{
			// The failed player is dropped so the next play builds a new one. The Korean text is
			// then spoken through HomeActivity instead, and the method returns false.
			mp.release();
			mp = null;
			HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
		}

		return res;
	}
	
	
	protected void playincorrect()
	{
		// Feedback sounds use the same player as the word audio, so starting one cuts off any word
		// audio still playing.
		playSoundFromAsset("incorrect.mp3");
	}
	
	protected void playCorrect()
	{
		playSoundFromAsset("correct.mp3");
	}
	
	protected boolean playSoundFromAsset(String uriFileMp3)
	{
		boolean res = false;

		if (mp != null) 
			mp.reset();
		else
			mp = new MediaPlayer();

		try
		{
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			
			// Asset audio lives inside a packed file, so the player needs the start offset and
			// length as well as the descriptor.
			AssetFileDescriptor afd = getActivity().getAssets().openFd(uriFileMp3);

			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			res = true;
		}
		catch (Exception e) 
		{
			// Unlike playSound, a failure here has no fallback; the sound is skipped and false is
			// returned.
			mp.release();
			mp = null;
		}	
		return res;	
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
