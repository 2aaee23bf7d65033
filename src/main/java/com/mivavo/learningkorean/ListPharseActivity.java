/*
 * Shows the phrases of one category in a list and plays their audio. onCreate reads the category
 * from the intent, wires the toolbar and practice buttons, starts a server request through
 * getData, and opens DownloadAudioActivity when the category's audio file is not cached. The
 * server reply arrives in handler, which merges bookmark flags from BookMarkDB and installs the
 * PhraseAdapter. Playback shares one MediaPlayer in mp and one position in indexCurrentEntry.
 * playSound plays a single phrase, while playAllSound chains phrases through its completion
 * listener for as long as isPlayingAllSound stays true.
 */
package com.mivavo.learningkorean;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Passes itself to PhraseAdapter as the OnClickPhrase, so a row's play control reaches
 * playSoundPhrase.
 */
public class ListPharseActivity extends BaseActivity implements OnClickPhrase {
	/**
	 * Null until handler receives the server reply; it is also the list the three practice buttons
	 * send on.
	 */
	ArrayList<GeneralEntry> lstPhrase;
	PhraseAdapter adapter;
	ListView listView;
	ImageView imgPlayAllSound;
	MediaPlayer mp;
	/**
	 * Position of the phrase being played or highlighted; -1 means none yet, which the play-all
	 * button turns into 0.
	 */
	int indexCurrentEntry = -1;
	/**
	 * True while the play-all loop runs; clearing it stops the loop after the current phrase,
	 * since both the completion callback and its delayed step check it.
	 */
	boolean isPlayingAllSound = false;
	GeneralEntry categoryEntry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_list_phrase);

		// The caller must supply this extra, because the title and every audio path are built from
		// it.
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
		((TextView) findViewById(R.id.tv_title)).setText(categoryEntry.getTitle());
		imgPlayAllSound = (ImageView) findViewById(R.id.img_play_all_sound);
		listView = (ListView) findViewById(R.id.listtopic);
		// A tap on a row plays that phrase once through playSound, without moving the highlight.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				indexCurrentEntry = position;
				playSound();
			}
		});

		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageAddFav();
			}
		});

		findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
		findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilFunction.startComboTranslate(ListPharseActivity.this);
			}
		});

		// The three practice screens get only the current list under EXTRA_PHRASE_LIST_DATA, so a
		// ListeningTestActivity started here receives no category entry and quizzes on this list.
		findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, RecorderActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});

		findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, PracticePhraseActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});

		findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListPharseActivity.this, ListeningTestActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lstPhrase);
				startActivity(intent);
			}
		});

		findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the loop; for example, a first press with nothing played yet moves
				// indexCurrentEntry from -1 to 0 and starts at the top. Turning it off only swaps
				// the icon, and the clip already playing runs to its end.
				isPlayingAllSound = !isPlayingAllSound;
				if (isPlayingAllSound) {
					if (indexCurrentEntry < 0) {
						indexCurrentEntry = 0;
					}
					imgPlayAllSound.setImageResource(R.drawable.ic_pause);
					playAllSound();
				} else {
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
			}
		});

		// The list arrives later in handler, so the adapter does not exist yet when this call
		// returns.
		getData();
		downloadAudio();
		initAds(true, false, false, true);
	}

	/**
	 * Looks in the cache for the category's audio file, named from getMp3 plus .mp3 under the
	 * category's folder. When it is missing, an offline user gets a toast and an online user is
	 * sent to DownloadAudioActivity.
	 */
	private void downloadAudio() {
		File audioFile = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(this), categoryEntry.getMp3() + ".mp3");
		if (audioFile == null) {
			if (!UtilFunction.isOnline(ListPharseActivity.this)) {
				UtilToast.showMessage(getString(com.mivavo.library.R.string.no_internet_connect_download_audio), ListPharseActivity.this);
			} else {
				Intent intent = new Intent(ListPharseActivity.this, DownloadAudioActivity.class);
				intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
				startActivity(intent);
			}
		}
	}

	/**
	 * Plays the phrase at indexCurrentEntry once, reusing mp after a reset, and returns false when
	 * playback could not start.
	 */
	protected boolean playSound() {
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}

		boolean isPlaySuccess = true;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			File mp3File = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(this), lstPhrase.get(indexCurrentEntry).getMp3() + ".mp3");
			// Without a cached file no data source is set, so prepare throws and the catch branch
			// speaks the phrase's Korean text through HomeActivity.speakLanguageLocale instead.
			if (mp3File != null) {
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

		} catch (Exception e) {
			// The failed player is released and mp cleared, so the next call builds a new one.
			mp.release();
			mp = null;
			isPlaySuccess = false;

			HomeActivity.speakLanguageLocale(this, lstPhrase.get(indexCurrentEntry).getKorean());
		}
		return isPlaySuccess;
	}

	/**
	 * Plays the phrase at indexCurrentEntry, highlights its row and, on completion, schedules the
	 * next phrase. Each step calls this method again, so the loop exists only in these callbacks.
	 */
	protected boolean playAllSound() {
		if (mp != null) {
			try {
				mp.reset();
			} catch (Exception e) {
			}
		} else {
			mp = new MediaPlayer();
		}

		boolean isPlaySuccess = true;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();

				mp = new MediaPlayer();
			}

			// If adapter is still null, the exception is caught below and the loop ends at once.
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();

			File mp3File = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(this), lstPhrase.get(indexCurrentEntry).getMp3() + ".mp3");
			if (mp3File != null) {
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
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (isPlayingAllSound) {
						// Wait 1.5 s between phrases. The flag is checked again when the delay
						// ends, so a pause during the wait stops the loop.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (!isPlayingAllSound) return;
								indexCurrentEntry++;
								// Wraps to the first phrase: with 5 phrases, index 4 becomes 5,
								// which exceeds 4, so it resets to 0.
								if (indexCurrentEntry > lstPhrase.size() - 1) {
									indexCurrentEntry = 0;
								}
								// Scrolls the next row to the top over 500 ms before it plays.
								listView.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
								playAllSound();
							}
						}, 1500);
					}
				}
			});
			mp.start();

		} catch (Exception e) {
			mp.release();
			mp = null;
			isPlaySuccess = false;
			// The loop has ended, so the button shows play again.
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
		}
		return isPlaySuccess;
	}

	/**
	 * Receives the server reply from ServerDataController. It is created with the activity on the
	 * main thread, so the list and adapter are set up there. A null message object leaves the list
	 * unset, but the list view still fades in.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			UtilFunction.fadeInView(listView, 500);
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				lstPhrase = (ArrayList<GeneralEntry>) ws.getData();
				BookMarkDB db = new BookMarkDB(ListPharseActivity.this);
				db.setBookmark(lstPhrase);

				adapter = new PhraseAdapter(ListPharseActivity.this, lstPhrase, ListPharseActivity.this);
				listView.setAdapter(adapter);
			}
			return false;
		}
	});

	/**
	 * Runs on the main thread after the worker in showMessageAddFav has stored every phrase. It
	 * reloads the bookmark flags into lstPhrase and redraws the list.
	 */
	Handler handlerAddAllRemind = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
			BookMarkDB db = new BookMarkDB(getBaseContext());
			db.setBookmark(lstPhrase);

			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();
			return false;
		}
	});

	/**
	 * Requests the category's phrases, with the category's type as the message id and its id as
	 * the data. The task runs on the shared thread pool and answers through handler.
	 */
	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(categoryEntry.getType());
		reqMessage.setData(categoryEntry.getId());

		ServerDataController controller = new ServerDataController(this, handler, reqMessage);
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Releases the player before leaving, then replaces the exit animation with the app's own
	 * pair.
	 */
	@Override
	public void finish() {
		if (mp != null) {
			mp.release();
		}
		super.finish();
		overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}

	@Override
	protected void onDestroy() {
		// Also frees the player when the screen is destroyed without finish, as on rotation.
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	/**
	 * Asks whether to mark every phrase of the category as a reminder. Ok does the work, while
	 * Cancel or a touch outside only closes the dialog.
	 */
	private void showMessageAddFav() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ListPharseActivity.this);
		View view = getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
		dialogBuilder.setView(view);

		final TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		final TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		final TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);

		tvMessage.setText(com.mivavo.library.R.string.add_all_favorite);

		final AlertDialog alertDialog = dialogBuilder.create();
		// An exception from show is ignored, and the listeners below are still attached.
		try {
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}

		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Database writes for the whole list run off the UI thread; the UI is updated
				// through handlerAddAllRemind.
				// Until the server reply has come, there is no list to add.
				if (lstPhrase != null) new Thread(new Runnable() {

					@Override
					public void run() {
						BookMarkDB db = new BookMarkDB(getBaseContext());
						for (GeneralEntry entry : lstPhrase) {
							entry.setRemind(true);
							db.addBookmarkEntry(entry);
						}
						handlerAddAllRemind.sendEmptyMessage(0);
					}
				}).start();

				alertDialog.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * On return from the practice screens or elsewhere, the bookmark flags are read again into the
	 * list, and the category's star average is recomputed and saved. Before the server reply,
	 * adapter is null and nothing happens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null && lstPhrase != null) {
			BookMarkDB db = new BookMarkDB(this);
			db.setBookmark(lstPhrase);
			adapter.setData(lstPhrase);
			adapter.notifyDataSetChanged();

			categoryEntry.setStar(getStar());
			db.addCategoryBookmark(categoryEntry);
		}
	}

	/**
	 * Integer average of the phrases' stars, rounded down; for example, stars 3, 4 and 4 sum to
	 * 11, and 11 / 3 gives 3. A null or empty list gives 0.
	 */
	private int getStar() {
		int avgStar = 0;
		if (lstPhrase != null && lstPhrase.size() != 0) {
			int sumStar = 0;
			for (GeneralEntry entry : lstPhrase) {
				sumStar += entry.getStar();
			}
			avgStar = sumStar / lstPhrase.size();
		}
		return avgStar;
	}

	/**
	 * Called by the adapter for a row's play control. It highlights that row, ends any play-all
	 * loop and plays the phrase once.
	 */
	@Override
	public void playSoundPhrase(int pos) {
		indexCurrentEntry = pos;
		adapter.setIndexCurrent(indexCurrentEntry);
		adapter.notifyDataSetChanged();

		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSound();
	}

	/**
	 * Leaving the screen ends the loop, but the clip already playing is not stopped here.
	 */
	@Override
	protected void onPause() {
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		super.onPause();
	}
}
