/*
 * Runs a phrase quiz for one category, taking the phrase list from the intent or, when the
 * category id is not -1, from a server reply delivered to handler. Each round picks a current
 * entry plus three other indexes, initCurrentFragment builds a test fragment for a chosen type,
 * and changeFragment swaps it into main_fragment. Until the category is marked passed, every round
 * is a learn-phrase screen that advances positionPassed; after that the type is random, and the
 * speaking type scores speech through either the in-app recognizer or the system speech activity.
 * Scores, stars and progress are written back through BookMarkDB.
 */
package com.mivavo.learningkorean;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.turkishvocabulary.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.test.TestKoreanNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestKoreanPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestLearnPhraseFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestNativeKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestSpeakingFragment;
import com.mivavo.learningkorean.voice.BaseVoiceRecognizer;
import com.mivavo.learningkorean.voice.NoPopupVoiceRecognizer;
import com.mivavo.learningkorean.voice.Speaker;
import com.mivavo.learningkorean.voice.VoiceRecognitionListener;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity {
	
	/**
	 * Fragment most recently built by initCurrentFragment; both speech-result paths cast it to
	 * TestSpeakingFragment, so they rely on the speaking type being the one on screen.
	 */
	Fragment curentFragment;
	NumberProgressBar numberBar;
	TextView tvScore;
	Speaker speaker;
	NoPopupVoiceRecognizer voice;

	/**
	 * Lets onActivityResult recognise the reply from the system speech activity started in
	 * startSpeakerGoogle.
	 */
	private final int SPEECH_RECOGNITION_CODE = 1111;
	
	/**
	 * Phrases the questions draw from; replaced by the intent extra in onCreate and again by the
	 * server reply in handler.
	 */
	ArrayList<GeneralEntry> data = new ArrayList<>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();
	/**
	 * indexCurrent is the asked entry; ran2 to ran4 index the three other entries handed to the
	 * multiple-choice fragments, drawn by UtilRandom with the earlier picks passed in alongside
	 * the range.
	 */
	int indexCurrent = 0;
	int ran2 = 1, ran3 = 2, ran4 = 3;
	/**
	 * Last level drawn on the speaker meter; reset to -2.5 when speech starts and nudged by each
	 * onSpeeching callback.
	 */
	double levelsoundBefore = -2.5;
	/**
	 * Listen attempts in the current speaking session; handlerStartVoice resets it to 0 and
	 * onErrorOfSpeech retries only while it is 3 or less, so four error retries follow the first
	 * listen.
	 */
	int countSpeech = 0;
	/**
	 * Set true on the first volume callback and never set back in this class, so once any session
	 * has produced sound the five-second timeout in onStartOfSpeech no longer arms.
	 */
	boolean isSuccessVoice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(com.mivavo.library.R.color.background_grey_500_color, this);
		setContentView(R.layout.activity_test);

		// The extras are read without null checks; categoryEntry in particular must be present,
		// since its percent and score are used a few lines below.
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(
				"EXTRA_PHRASE_LIST_DATA");
		indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY",
				0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(
				"EXTRA_CATEFORY_ENTRY");

		numberBar = (NumberProgressBar) findViewById(R.id.numberbar);
		tvScore = (TextView) findViewById(R.id.tv_score);
		numberBar.setProgress(categoryEntry.getPercent());
		tvScore.setText(categoryEntry.getScore() + "");

		speaker = new Speaker(this, findViewById(R.id.fr_speaker));
		speaker.setColorDefault(0xfff44336);
		findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A speaker tap takes one of three paths: the system recognizer, a re-listen while already
		// listening, or a fresh in-app session.
		findViewById(R.id.fr_speaker).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UtilFunction.isOnline(TestActivity.this)) {
					UtilToast.showMessage(R.string.no_internet_connect, TestActivity.this);
					return;
				}
				// The error flag is set when an in-app session times out, after which taps go to
				// the system recognizer instead.
				if (ReferenceControl.isSpeakerError(TestActivity.this)) {
					startSpeakerGoogle();
				} else if (speaker.isVoicing()) {
					if (voice != null) {
						voice.listen(getNameSpeech());
						countSpeech++;
					}
				} else {
					speaker.moveUp(500);
					Toast toast = Toast.makeText(
							TestActivity.this,
							getString(com.mivavo.library.R.string.start_speaking)
									+ ": "
									+ phraseCurrentEntry
											.getKorean(),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// The timer fires off the main thread, so voice start is posted through
					// handlerStartVoice; then the timer ends its thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							handlerStartVoice.sendEmptyMessage(0);
							timer.cancel();
						}
					}, 500);
				}
			}
		});
		initAds(true, true, false, false);
		// Id -1 means the list came in the intent, so the quiz starts at once; otherwise it starts
		// only when handler receives the server reply.
		if (categoryEntry.getId() != -1){
			getData();			
		}else{
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
		downloadAudio();
	}
	
	/**
	 * A null cache file is taken to mean the category audio is not stored yet; then
	 * DownloadAudioActivity is opened when online, and offline the user only gets a warning.
	 */
	private void downloadAudio() {
		File fileTarget = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator
				+ categoryEntry.getSdcardAudioFolder(this),
				categoryEntry.getMp3() + ".mp3");
		if (fileTarget == null) {
			if (!UtilFunction.isOnline(this)) {
				UtilToast.showMessage(getString(com.mivavo.library.R.string.no_internet_connect_download_audio), this);
			}else{
				Intent intent = new Intent(this, DownloadAudioActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
				startActivity(intent);
			}
		}
	}

	/**
	 * Empty or missing data leaves main_fragment as it is; otherwise new indexes are drawn and the
	 * first question fades in.
	 */
	public void initSpeakPhrase() {
		if (data == null || data.size() == 0)
			return;
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3,
				 0, data.size() - 1);

		phraseCurrentEntry = data.get(indexCurrent);
		initCurrentFragment();
		changeFragment(curentFragment);
	}

	/**
	 * Before the category is passed, this keeps the same entry and advances positionPassed by one,
	 * saving it; initCurrentFragment then shows entry positionPassed+1, so positionPassed 2
	 * becomes 3 and data[4] is shown. After passing, fresh random indexes are drawn.
	 */
	public void nextQuestion() {
		if (data == null || data.size() == 0)
			return;
		if(!categoryEntry.isPassed()){
			categoryEntry.setPositionPassed(categoryEntry.getPositionPassed() + 1);
			BookMarkDB db = new BookMarkDB(TestActivity.this);
			db.addCategoryBookmark(categoryEntry);
		}else{
			indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
			ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
			ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
			ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3,
					 0, data.size() - 1);
			phraseCurrentEntry = data.get(indexCurrent);
		}
		initCurrentFragment();
		changeFragment(curentFragment, true);
	}

	/**
	 * Marks the category passed, saves it, then replaces this activity with a new TestActivity, or
	 * ListPharseActivity when isStartLesson is true. No position extra is passed, so the new
	 * TestActivity starts its index from the default 0.
	 */
	public void updatePassedCategoryEntry(boolean isStartLesson) {
		categoryEntry.setPassed(true);
		BookMarkDB db = new BookMarkDB(TestActivity.this);
		db.addCategoryBookmark(categoryEntry);
		
		Intent intent =new Intent(this, TestActivity.class);
		if(isStartLesson)
			intent =new Intent(this, ListPharseActivity.class);
		intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
		// A category with id -1 has no list to fetch, so the restart takes this one along.
		intent.putExtra("EXTRA_PHRASE_LIST_DATA", data);
		startActivity(intent);
		finish();
	}

	public void updateTextCoin() {

	}

	private void initCurrentFragment() {
		// Until passed the type is forced to learn-phrase; entries with a non-empty pinyin draw
		// from the MAX_TYPE_FOR_PINYIN range instead. Any value that matches no case below falls
		// through to the speaking test.
		int typeTest = UtilRandom.random(0, Def.MAX_TYPE);
		if(!categoryEntry.isPassed()){
			typeTest = Def.TYPE_TEST_LEARN_PHRASE;
		}else if(phraseCurrentEntry.getPinyin() !=null && !phraseCurrentEntry.getPinyin().equals("")){
			typeTest = UtilRandom.random(0, Def.MAX_TYPE_FOR_PINYIN);
		}
		switch (typeTest) {
		case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
			curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry,
					data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE:
			curentFragment = TestListeningNativeFragment.newInstance(phraseCurrentEntry,
					data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE:
			curentFragment = TestKoreanNativeFragment.newInstance(phraseCurrentEntry,
					data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
			curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry,
					data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_LISTENING_CHOOSE_PINYIN:
			curentFragment = TestListeningPronounceFragment.newInstance(
					phraseCurrentEntry, data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_KOREAN_CHOOSE_PINYIN:
			curentFragment = TestKoreanPronounceFragment.newInstance(
					phraseCurrentEntry, data.get(ran2), data.get(ran3),
					data.get(ran4));
			break;
		case Def.TYPE_TEST_LEARN_PHRASE:
			// Shows the entry after positionPassed, replacing phraseCurrentEntry; past the end it
			// passes null, e.g. with 5 phrases and positionPassed 4, 5 >= 5 gives null.
			if(categoryEntry.getPositionPassed()+1 >= data.size())
				phraseCurrentEntry = null;
			else
				phraseCurrentEntry = data.get(categoryEntry.getPositionPassed()+1);
			curentFragment = TestLearnPhraseFragment.newInstance(
					phraseCurrentEntry);
			break;
		// Only the speaking test shows the speaker button.
		default:
			curentFragment = TestSpeakingFragment
					.newInstance(phraseCurrentEntry);
			speaker.show();
			break;
		}
	}

	/**
	 * Receives the ServerDataController result on the main thread; a null message object is
	 * ignored, otherwise the list replaces data, is stored through setBookmark, and the quiz
	 * starts with a 500 ms fade.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				data = (ArrayList<GeneralEntry>) ws.getData();
				BookMarkDB db = new BookMarkDB(TestActivity.this);
				db.setBookmark(data);
				UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
				initSpeakPhrase();
			}
			return false;
		}
	});

	/**
	 * The category type is sent as the message id and its id as the payload; the thread-pool
	 * executor lets this task run alongside other AsyncTasks rather than queue behind them.
	 */
	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(categoryEntry.getType());
		reqMessage.setData(categoryEntry.getId());
		ServerDataController controller = new ServerDataController(this,
				handler, reqMessage);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void changeFragment(Fragment targetFragment) {
		try {
			// The first question may come from the server after the state was saved; it is still
			// shown, with the fade set before the replace so that it applies.
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(com.mivavo.library.R.animator.fade_in,
							com.mivavo.library.R.animator.fade_out)
					.replace(R.id.main_fragment, targetFragment, "fragment")
					.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/**
	 * isNext picks the slide direction. The plain commit throws IllegalStateException if it runs
	 * after the activity state has been saved.
	 */
	private void changeFragment(Fragment targetFragment, boolean isNext) {
		FragmentTransaction mFragmentTransaction = getFragmentManager()
				.beginTransaction();
		if (isNext) {
			mFragmentTransaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_right_in,
					R.animator.slide_fragment_horizontal_left_out);
		} else {
			mFragmentTransaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_left_in,
					R.animator.slide_fragment_horizontal_right_out);
		}
		mFragmentTransaction.replace(R.id.main_fragment, targetFragment,
				"fragment");
		mFragmentTransaction.commit();
	}

	/**
	 * Hides the speaker immediately and moves to the next question one second later.
	 */
	@Override
	protected void onAdShowed() {
		super.onAdShowed();
		speaker.hideAnimation(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				nextQuestion();
			}
		}, 1000);
	}

	/**
	 * Shows "+15 score" for 15, while zero or negative amounts appear without a plus. The category
	 * is saved on a new thread so the database write stays off the main thread.
	 */
	public void updateScore(int scorePlus) {
		String mess = scorePlus + " " + getString(R.string.score);
		if (scorePlus > 0)
			mess = "+" + scorePlus + " " + getString(R.string.score);
		Toast toast = Toast.makeText(this, mess, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 10);
		toast.show();
		categoryEntry.setScore(categoryEntry.getScore() + scorePlus);
		tvScore.setText(categoryEntry.getScore() + "");
		
		numberBar.setProgress(categoryEntry.getPercent());

		Animation animation = AnimationUtils.loadAnimation(this,
				com.mivavo.library.R.animator.scale_textview);
		tvScore.startAnimation(animation);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BookMarkDB db = new BookMarkDB(TestActivity.this);
				db.addCategoryBookmark(categoryEntry);
			}
		}).start();
	}
	
	/**
	 * The recognizer is built once and reused; its listener reads the activity fields at callback
	 * time, so each session uses the current phrase and fragment.
	 */
	public void startVoice() {
		if (voice == null){
			voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
				
				@Override
				public void onStartOfSpeech() {
					speaker.setVoicing(true);
					levelsoundBefore = -2.5;
					speaker.update(levelsoundBefore);
					// Arms a five-second timeout: if no volume callback arrives, the session stops
					// and the speaker error flag sends later taps to the system recognizer.
					if(!isSuccessVoice){
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(!isSuccessVoice){
									Toast.makeText(TestActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
									speaker.stop();
									speaker.moveDown(600);
									voice.stop();
									ReferenceControl.setSpeakerError(TestActivity.this, true);
								}
							}
						}, 5000);
					}
				}
				
				@Override
				public void onSpeeching(double rmsdB) {
					isSuccessVoice = true;
					double d;
					// Moves the meter by fixed steps instead of jumping to rmsdB: from -2.5, a
					// louder reading gives -1.6 and a quieter one -2.9.
					if (rmsdB > levelsoundBefore)
						d = levelsoundBefore + 0.9;
					else
						d = levelsoundBefore - 0.4;
					speaker.update(d);
					levelsoundBefore = d;
				}
				
				@Override
				public void onResultOfSpeech(double result, String strResult) {
					// Thresholds are strict, so exactly 0.92 earns 4 stars; a 0.85 match gives 4
					// stars and updateScore(12).
					int star = 1;
					if (result > 0.92) {
						star = 5;
					} else if (result > 0.80) {
						star = 4;
					} else if (result > 0.60) {
						star = 3;
					} else if (result > 0.40) {
						star = 2;
					} else {
						star = 1;
					}
					phraseCurrentEntry.setStar(star);
					BookMarkDB db = new BookMarkDB(TestActivity.this);
					db.addBookmarkEntry(phraseCurrentEntry);

					speaker.stop();
					speaker.hideAnimation(900);

					voice.stop();
					countSpeech = 0;
					((TestSpeakingFragment) curentFragment).updateStar(star);
					updateScore(star * 3);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							nextQuestion();
						}
					}, 1000);
				}
				
				@Override
				public void onErrorOfSpeech(String error) {
					// Once countSpeech passes 3 the session stops, but only if the speaker still
					// shows listening; otherwise it listens again.
					if (countSpeech > 3) {
						if (speaker.isVoicing()) {
							Toast.makeText(TestActivity.this, error +". TRY AGAIN", Toast.LENGTH_SHORT).show();
							speaker.stop();
							speaker.moveDown(600);
							voice.stop();
						}
					} else {
						voice.listen(getNameSpeech());
						countSpeech++;
					}
				}
				
			});	
		}
		
		voice.listen(getNameSpeech());
	}
	
	/**
	 * Builds the target text for matching by dropping ?, ', ., , and ! and trimming, so " Hello,
	 * world! " becomes "Hello world".
	 */
	private String getNameSpeech(){
		String k = phraseCurrentEntry.getKorean().trim().replace("?", "");
		k = k.replace("'", "");
		k = k.trim().replace(".", "");
		k = k.trim().replace(",", "");
		k = k.trim().replace("!", "");
		k = k.trim();
		return k;
	}
	
	/**
	 * While listening this only cancels the session and stays on the question; otherwise it shows
	 * an interstitial when online, or moves on after 200 ms offline.
	 */
	public void skipQuestion(){
		if (speaker.isVoicing()) {
			Toast.makeText(this, "SKIP, TRY AGAIN", Toast.LENGTH_SHORT).show();
			speaker.stop();
			speaker.moveDown(600);
			voice.stop();
		}else{
			if(UtilFunction.isOnline(this)){
				displayInterstitial();
			}else{
				speaker.hideAnimation(0);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						nextQuestion();
					}
				}, 200);
			}			
		}
	}
	
	/**
	 * Runs on the main thread so the recognizer starts there; resets the retry count before each
	 * new session.
	 */
	final Handler handlerStartVoice = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			countSpeech = 0;
			startVoice();
			return false;
		}
	});
	
	/**
	 * Asks the system speech activity for up to three free-form results in the learning language,
	 * with the phrase in the prompt and a 20-second silence allowance.
	 */
	private void startSpeakerGoogle() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n"
				+ phraseCurrentEntry.getKorean().trim());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				Def.getLanguageCodeLearning(this));
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				Def.getLanguageCodeLearning(this));

		// Specify how many results you want to receive. The results will be
		// sorted where the first result is the one with higher confidence.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
		intent.putExtra(
				RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
				20000);
		// Devices with no speech activity get a toast, and the question stays as it is.
		try {
			startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getApplicationContext(),
					"Sorry! Speech recognition is not supported in this device.",
					Toast.LENGTH_SHORT);
			t.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SPEECH_RECOGNITION_CODE: {
			if (resultCode == Activity.RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Keeps the best similarity among the returned results; starting at -1 means any
				// real score replaces it, while an empty list leaves -1 and yields one star.
				double maxSimilarityRatio = -1;
				for (String currentSimilarityString : result) {
					double currentSimilarityRatio = BaseVoiceRecognizer.similarity(getNameSpeech(),
							currentSimilarityString);
					if (currentSimilarityRatio > maxSimilarityRatio) {
						maxSimilarityRatio = currentSimilarityRatio;
					}
				}
				
				int star = 1;
				if (maxSimilarityRatio > 0.92) {
					star = 5;
				} else if (maxSimilarityRatio > 0.80) {
					star = 4;
				} else if (maxSimilarityRatio > 0.60) {
					star = 3;
				} else if (maxSimilarityRatio > 0.40) {
					star = 2;
				} else {
					star = 1;
				}
				phraseCurrentEntry.setStar(star);
				BookMarkDB db = new BookMarkDB(this);
				db.addBookmarkEntry(phraseCurrentEntry);

				// Uses the system-recognizer variant of the hide animation, since no in-app
				// session was running.
				speaker.hideAnimationForGgSpeak(600);
				((TestSpeakingFragment) curentFragment).updateStar(star);
				updateScore(star * 3);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						nextQuestion();
					}
				}, 1000);
			}
			break;
		}

		}
	}
	
}
