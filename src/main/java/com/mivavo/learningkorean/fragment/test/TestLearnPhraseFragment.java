/*
 * Shows one phrase from a test lesson, or a start screen when no phrase was passed, and lets the
 * learner mark the phrase as remembered or not. The phrase goes from newInstance through the
 * argument bundle into mEntry in onCreate, and onSaveInstanceState writes it back so a recreated
 * fragment shows the same phrase. onCreateView fills the views, plays the phrase audio at once and
 * wires buttons that call back into the hosting TestActivity, so the fragment has to be attached
 * to that activity. playSound keeps one MediaPlayer in mp, reused across taps and released in
 * onDestroy.
 */
package com.mivavo.learningkorean.fragment.test;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

/**
 * Fragment listening phrase (korean text and speak korean)
 */
public class TestLearnPhraseFragment extends Fragment {
	private View fragment;
	private GeneralEntry mEntry;
	private ImageView imgWord;
	private TextView tvEnglish;
	private TextView tvTranslate;
	private TextView tvPinyin;
	private ImageView imgStar1;
	private ImageView imgStar2;
	private ImageView imgStar3;
	private ImageView imgStar4;
	private ImageView imgStar5;
	private MediaPlayer mp;
	/**
	 * Shows the ic_image drawable while an image loads and when it fails, and caches loaded images
	 * in memory and on disk.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Create new instance of fragment
	 * 
	 * @param phraseEntry phrase to learn, or null to show the start lesson screen
	 * 
	 * @return the new fragment
	 */
	public static TestLearnPhraseFragment newInstance(GeneralEntry phraseEntry) {
		TestLearnPhraseFragment fragment = new TestLearnPhraseFragment();
		Bundle b = new Bundle();
		// A null entry is stored as it is and read back as null in onCreate, which selects the
		// start screen in onCreateView.
		b.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(b);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		// Saved state is read after the arguments, so on recreation it overrides them.
		if (savedInstanceState != null) {
			// Restore last state.
			mEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", mEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_test_learn_phrase, container,
				false);
		
		tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		tvPinyin = (TextView) fragment.findViewById(R.id.tv_pinyin);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		
		imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

		// With no phrase, the learning layout is hidden and the start screen is shown; its two
		// buttons differ only in the flag they pass to updatePassedCategoryEntry.
		if(mEntry == null){
			fragment.findViewById(R.id.fr_learn_phrase).setVisibility(View.GONE);
			fragment.findViewById(R.id.fr_start_lesson).setVisibility(View.VISIBLE);
			
			fragment.findViewById(R.id.cb_start_test).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// getActivity() returns null once the fragment is detached, so the cast and
					// the call run only while it is added.
					if(isAdded()){
						((TestActivity)getActivity()).updatePassedCategoryEntry(false);
					}
				}
			});
			
			fragment.findViewById(R.id.ln_btn_start_lesson).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(isAdded()){
						((TestActivity)getActivity()).updatePassedCategoryEntry(true);
					}
				}
			});
		}else{
			tvEnglish.setText(mEntry.getKorean());
			// An empty translation or pinyin hides its view rather than leaving a blank line.
			if(mEntry.getTranslate().equals("")){
				tvTranslate.setVisibility(View.GONE);
			}else{
				tvTranslate.setText(mEntry.getTranslate());
			}
			
			if(mEntry.getPinyin().equals("")){
				tvPinyin.setVisibility(View.GONE);
			}else{
				tvPinyin.setText(mEntry.getPinyin());
			}
			// The loader is a static field on HomeActivity; when it is null no image is requested.
			if(HomeActivity.imageloader !=null){
				HomeActivity.imageloader.displayImage(mEntry.getImage(), imgWord, optionsImage);
			}
			
			// Only vocabulary entries reveal the image: always in portrait, and in landscape only
			// on a tablet; in every other case the layout's own visibility stands.
			if(mEntry.getType()==Def.TYPE_VOCABULARY){
				if(UtilFunction.isLandScape(getActivity())){ // If landscape, check table display image?
					if(UtilFunction.isTablet(getActivity())){ // If tablet, display image
						imgWord.setVisibility(View.VISIBLE);
					}
				}else{ // If portrait, display image
					imgWord.setVisibility(View.VISIBLE);
				}
			}
			
			// The file name is the entry's mp3 value plus ".mp3", so a value of abc plays abc.mp3.
			playSound(mEntry.getMp3()+".mp3");

			fragment.findViewById(R.id.ic_speak).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playSound(mEntry.getMp3()+".mp3");
				}
			});
			
			
			fragment.findViewById(R.id.ln_btn_remembered).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Disabling this button stops a quick second tap from scoring twice before the
					// delayed advance runs.
					fragment.findViewById(R.id.ln_btn_remembered).setClickable(false);
					
					((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
					
					// After 500 ms the test moves on, and any phrase audio still playing is
					// stopped so it does not carry into the next question; isAdded guards against
					// the fragment having been removed during the delay.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(isAdded()){
								((TestActivity)getActivity()).nextQuestion();
								if(mp != null && mp.isPlaying()){
									mp.stop();
									mp.release();
								}
							}
						}
					}, 500);
					
				}
			});
			
			fragment.findViewById(R.id.ln_btn_not_remember).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both buttons are disabled, so a second tap adds no second bookmark and no
					// second advance.
					fragment.findViewById(R.id.ln_btn_remembered).setClickable(false);
					fragment.findViewById(R.id.ln_btn_not_remember).setClickable(false);
					
					if(isAdded()){
						BookMarkDB db = new BookMarkDB(getActivity());
						// The entry is flagged as a reminder before it is stored, so the bookmark
						// record carries the flag.
						mEntry.setRemind(true);
						db.addBookmarkEntry(mEntry);

						Toast toast = Toast.makeText(getActivity(), R.string.add_remind_sucessful , Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, 10);
						toast.show();
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(isAdded()){
									((TestActivity)getActivity()).nextQuestion();
									if(mp != null && mp.isPlaying()){
										mp.stop();
										mp.release();
									}
								}
							}
						}, 500);
					}
				}
			});
			
			
			// The plus button appears only for phrases that contain a space, that is, more than
			// one word.
			if(mEntry.getKorean().contains(" ")){
				fragment.findViewById(R.id.img_plus).setVisibility(View.VISIBLE);
			}else{
				fragment.findViewById(R.id.img_plus).setVisibility(View.GONE);
			}
			
			fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.translate(getActivity(), mEntry.getKorean(), ReferenceControl.getLanguageCodeLearning(getActivity()));
				}
			});
			
			fragment.findViewById(R.id.img_plus).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilFunction.startPlusTranslate(getActivity(), mEntry.getKorean());
				}
			});
		}
		
		return fragment;
	}

	/**
	 * Plays the cached audio file for this entry. reset returns an existing player to the idle
	 * state so it can take a new source. If getCacheFile returns null, no source is set, prepare
	 * throws, and the catch speaks the text instead. Returns true only when playback started.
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
			
			
			File mp3File = UtilStorage.getCacheFile(getActivity(),".awabe.learnlanguages" + File.separator + mEntry.getSdcardAudioFolder(getActivity()), fileName);
			FileInputStream fis;
			if(mp3File!=null){
				fis = new FileInputStream(mp3File);
				try {
					// The descriptor is read during setDataSource, so the stream is closed in
					// finally whether or not that call succeeds.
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
			// Clearing mp makes the next playSound create a fresh player instead of reusing the
			// released one.
			mp = null;
			HomeActivity.speakLanguageLocale(getActivity(), mEntry.getKorean());
		}

		return result;
	}

	@Override
	public void onDestroy() {
		// mp is null after a failed playback, and then there is nothing to release.
		if(mp !=  null){
			mp.release();
		}
		super.onDestroy();
	}

}
