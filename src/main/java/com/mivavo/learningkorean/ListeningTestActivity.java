/*
 * Runs a listening quiz in which each question is a ListeningPhraseFragment built from one phrase
 * of data plus two others picked through UtilRandom. The list comes either straight from the
 * EXTRA_PHRASE_LIST_DATA extra or, when a category entry is passed, from the server through
 * getData and handler, which also merge bookmark flags from BookMarkDB. initSpeakPhrase shows the
 * first question with a fade, and nextQuestion replaces the current question with a slide.
 */
package com.mivavo.learningkorean;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.ListeningPhraseFragment;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity {
	/**
	 * The question on screen, replaced by each question change.
	 */
	ListeningPhraseFragment curentFragment;
	ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	GeneralEntry categoryEntry = new GeneralEntry();
	int indexCurrent = 0;
	/**
	 * Indexes into data of the two other phrases shown beside the current one.
	 */
	int ran2 = 1;
	int ran3 = 2;
	/**
	 * -1 means no category entry was passed, so the quiz uses the list from the intent and sends
	 * no request.
	 */
	int categoryId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Util.changeSystemStatusBar(R.color.background_light_green_a700_color, this);
		setContentView(R.layout.activity_listening_phrase);

		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
		// Start index, 0 when the extra is absent; it is passed to UtilRandom as the first
		// argument of the first pick.
		indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
		if(categoryEntry != null) categoryId = categoryEntry.getId();

		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initAds(true, true, false, false);
		// With a category, the first question waits for the server reply; without one, it is built
		// at once from the passed list.
		if (categoryId != -1) {
			getData();
		} else {
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}

		downloadAudio();
	}

	/**
	 * Applies the same cache check as the phrase list screen, and is skipped when no category
	 * entry was passed.
	 */
	private void downloadAudio() {
		if (categoryEntry != null) {
			File audioFile = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(this), categoryEntry.getMp3() + ".mp3");
			if (audioFile == null) {
				if (!UtilFunction.isOnline(ListeningTestActivity.this)) {
					UtilToast.showMessage(getString(com.mivavo.library.R.string.no_internet_connect_download_audio), ListeningTestActivity.this);
				} else {
					Intent intent = new Intent(ListeningTestActivity.this, DownloadAudioActivity.class);
					intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Returns without showing any fragment when the list is null or empty. Otherwise it picks
	 * three indexes and shows them with a fade.
	 */
	public void initSpeakPhrase() {
		if (data == null || data.size() == 0) {
			return;
		}

		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		// ran3 is picked with both the current index and ran2 passed as arguments.
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);

		curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
		changeFragment(curentFragment);
	}

	/**
	 * Makes the same picks as initSpeakPhrase, but the new question slides in from the right.
	 */
	public void nextQuestion() {
		if (data == null || data.size() == 0) {
			return;
		}

		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);

		curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
		changeFragment(curentFragment, true);
	}

	/**
	 * Handles the server reply on the main thread; a null message object leaves data as it was and
	 * shows no question.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				data = (ArrayList<GeneralEntry>) ws.getData();
				BookMarkDB db = new BookMarkDB(ListeningTestActivity.this);
				db.setBookmark(data);

				UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 500);
				initSpeakPhrase();
			}
			return false;
		}
	});

	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(categoryEntry.getType());
		reqMessage.setData(categoryId);

		ServerDataController controller = new ServerDataController(this, handler, reqMessage);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void changeFragment(Fragment targetFragment) {
		// The fade is set before the replace so that it applies; the first question may come from
		// the server after the state was saved, and is still shown.
		getFragmentManager().beginTransaction().setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out).replace(R.id.main_fragment, targetFragment, "fragment").commitAllowingStateLoss();
	}

	/**
	 * isNext chooses the slide direction, and the only caller here passes true. An exception from
	 * commit is ignored, so the old question stays on screen.
	 */
	private void changeFragment(Fragment targetFragment, boolean isNext) {
		FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
		if (isNext) {
			mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
		} else {
			mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
		}

		mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
		try {
			mFragmentTransaction.commit();
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
