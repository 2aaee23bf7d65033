/*
 * Shows one phrase card at a time and lets the user step through a phrase list, with audio.
 * onCreate reads the list, start position and optional category from the intent. It then asks the
 * server for all phrases (search mode), asks for one category's phrases, or uses the passed list
 * as is. Server replies arrive on handler, which stores the list and shows the first card through
 * initSpeakPhrase. The hand buttons move indexCurrent and swap the card fragment with a slide, and
 * playSound plays a cached mp3 for the current phrase, falling back to speaking its Korean text.
 */
package com.mivavo.learningkorean;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.RecorderFragment;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {
    /**
     * The phrases being stepped through. The server's list replaces it in search and category
     * modes. It is null if the intent carried no list, which every navigation method checks.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry = new GeneralEntry();
    /**
     * Position in data of the card on screen; starts at the intent's position, default 0.
     */
    int indexCurrent = 0;
    /**
     * -1 means no category entry came in the intent; any other value selects the category request
     * and switches navigation to random picks.
     */
    int categoryId = -1;

    /**
     * The card currently shown; replaced on every move.
     */
    Fragment curentFragment;
    /**
     * Created on the first playSound call and reused after that; released in onDestroy.
     */
    private MediaPlayer mp;
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(com.mivavo.library.R.color.background_green_600_color, this);
        setContentView(R.layout.activity_recorder);
        // The extras are read here, but the branch below checks isSearch first, so a search launch
        // fetches all phrases even when a category entry was also passed.
        isSearch = getIntent().getBooleanExtra("EXTRA_PHRASE_OF_SEARCH", false);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        if (categoryEntry != null) {
            categoryId = categoryEntry.getId();
        }
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previousQuestion();
            }
        });

        initAds(true, true, false, false);

        // Only the third branch shows a card at once; the other two wait for handler, which fades
        // the container in when the list arrives.
        if (isSearch) {
            getAllData();
        } else if (categoryId != -1) {//from category
            getData();
        } else { //from speak phrase
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
        // Runs in every mode but does nothing without a category entry.
        downloadAudio();

    }

    /**
     * Looks for the category's mp3 (getMp3 plus .mp3) in the cache folder for that category. A
     * null result from UtilStorage.getCacheFile counts as not downloaded; then either a
     * no-connection toast shows or DownloadAudioActivity starts with the same category entry.
     */
    private void downloadAudio() {
        //if don't exist audio file-->download
        if (categoryEntry != null) {
            File audioFile = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + categoryEntry.getSdcardAudioFolder(this),
                    categoryEntry.getMp3() + ".mp3");
            if (audioFile == null) {
                //is online
                if (!UtilFunction.isOnline(this)) {
                    UtilToast.showMessage(getString(com.mivavo.library.R.string.no_internet_connect_download_audio), this);
                } else {
                    //start download audio.
                    Intent intent = new Intent(this, DownloadAudioActivity.class);
                    intent.putExtra("EXTRA_CATEFORY_ENTRY", categoryEntry);
                    startActivity(intent);
                }

            }

        }
    }

    /**
     * Shows the card at indexCurrent, except that category mode first swaps the intent's position
     * for a random one. With a null or empty list it returns and no card is shown.
     */
    private void initSpeakPhrase() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = newFragment(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    /**
     * The card shown for one phrase; PracticePhraseActivity shows its own card in this screen.
     */
    protected Fragment newFragment(GeneralEntry phraseEntry) {
        return RecorderFragment.newInstance(phraseEntry);
    }

    /**
     * Asks for the category's phrases: the category's type is the message id and its id is the
     * payload. categoryEntry is non-null here, because categoryId only leaves -1 when the entry
     * exists. The reply goes to handler.
     */
    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(categoryEntry.getType());
        reqMessage.setData(categoryId);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the same all-phrases request as SearchActivity; handler hides the spinner shown here.
     */
    private void getAllData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        findViewById(R.id.prb_loading).setVisibility(View.VISIBLE);

    }

    /**
     * Like the two-argument overload, the animations are set before replace so that they apply. The
     * first phrase may come from the server after the state was saved; it is still shown.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .commitAllowingStateLoss();
    }

    /**
     * Slides instead of fading. isNext picks the right-in/left-out pair, otherwise the mirrored
     * pair, and the transaction ends with a plain commit.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        if (isNext) {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }
        mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        mFragmentTransaction.commit();
    }

    /**
     * Does nothing while the list is null or empty, as before the server reply. In order mode the
     * index wraps from the last phrase to 0.
     */
    private void nextQuestion() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (categoryId != -1) {
            // Category mode ignores direction; UtilRandom gets the current index and the range 0
            // to size-1.
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent++;
            // With 5 phrases, index 4 becomes 5, which is >= 5, so it goes back to 0.
            if (indexCurrent >= data.size()) {
                indexCurrent = 0;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = newFragment(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    /**
     * Wraps from index 0 to the last phrase; in category mode it is just another random pick.
     * Does nothing while the list is null or empty.
     */
    private void previousQuestion() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent--;
            // With 5 phrases, index 0 becomes -1 and then 4.
            if (indexCurrent < 0) {
                indexCurrent = data.size() - 1;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = newFragment(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /**
     * Built as a field while the activity is created, so its callbacks run on the main thread,
     * where views can be touched. It handles the reply to getData or getAllData.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess ws = (WebserviceMess) ms.obj;
            // A null reply is ignored: the spinner stays visible and no card is shown.
            if (ws != null) {
                // The server list replaces the intent's list, and the index kept from the intent
                // then picks the first card, or is replaced by a random one in category mode.
                data = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(RecorderActivity.this);
                db.setBookmark(data);
                UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
                findViewById(R.id.prb_loading).setVisibility(View.GONE);
                initSpeakPhrase();


            }
            return false;
        }
    });


    /**
     * Plays fileName from the current phrase's audio folder, which may differ from the category's
     * folder. Returns true only once start has been reached.
     */
    public boolean playSound(String fileName) {
        boolean b = false;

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

            File mp3File = UtilStorage.getCacheFile(this, ".awabe.learnlanguages" + File.separator + phraseCurrentEntry.getSdcardAudioFolder(this),
                    fileName);
            // The stream is closed once setDataSource has taken its descriptor. If the file is
            // absent, no data source is set and the steps below still run.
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
            b = true;

        } catch (Exception e) {
            // Any exception on the way falls back to speaking the phrase's Korean text through
            // HomeActivity.speakLanguageLocale, and false is returned.
            HomeActivity.speakLanguageLocale(this, phraseCurrentEntry.getKorean());
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        if (mp != null)
            mp.release();
        super.onDestroy();
    }
}
