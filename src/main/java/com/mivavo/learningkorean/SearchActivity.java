/*
 * Searchable list of every phrase, with tap-to-play audio. onCreate sends a server request for all
 * phrases. handler receives the list, passes it to BookMarkDB.setBookmark and hands it to a
 * PhraseAdapter. Text typed in the search box goes to the adapter's filter and toggles the clear
 * button, and tapping a row plays that phrase's bundled .m4a file from the assets. onResume
 * repeats the bookmark step and refreshes the adapter.
 */
package com.mivavo.learningkorean;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

    /**
     * Null until the server reply arrives; the adapter holds the same list.
     */
    ArrayList<GeneralEntry> lstphrase;
    /**
     * Null until the reply arrives; the text watcher and onResume check for that.
     */
    PhraseAdapter adapter;
    GeneralEntry entry = new GeneralEntry();
    ListView list;
    MediaPlayer mp;
    EditText etsearch;
    ImageView img_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_search);
        list = (ListView) findViewById(R.id.listphrase);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        getdata();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through adapter.getEntries(), not lstphrase, so the
                // position is matched against the adapter's own list. The file is
                // mp3/<getMp3()>.m4a inside the assets.
                playSoundFromAsset("mp3/" + adapter.getEntries().get(position).getMp3() + ".m4a");

            }
        });
        img_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // etsearch is assigned further down in onCreate, which finishes before any click
                // can arrive. Clearing the text fires onTextChanged, which filters with an empty
                // string and hides this button.
                etsearch.setText("");
            }
        });
        etsearch = (EditText) findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the list loads filters nothing, and it is not reapplied when
                // the adapter is created later.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());

                if (!etsearch.getText().toString().equals("")) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initAds(true, false, false, true);
    }

    private void getdata() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the main thread for the reply to getdata. The list fades in even when the reply is
     * null, and then it has no adapter.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            UtilFunction.fadeInView(list, 500);
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                lstphrase = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(SearchActivity.this);
                db.setBookmark(lstphrase);
                adapter = new PhraseAdapter(SearchActivity.this, lstphrase, null);
                list.setAdapter(adapter);

            }
            return false;
        }

    });

    /**
     * Plays a file bundled in the assets and returns true only if start() was reached. On any
     * failure, such as a missing asset, the player is released and set to null, so the next call
     * builds a fresh one.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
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

            AssetFileDescriptor descriptor = this.getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor is closed once setDataSource has been given its file descriptor,
            // offset and length.
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();

            b = true;

        } catch (Exception e) {
            mp.release();
            mp = null;
        }
        return b;
    }

    @Override
    public void finish() {
        // Every finish() call, including the back arrow's, plays this transition pair.
        super.finish();
        overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    @Override
    protected void onDestroy() {
        // Frees the player when the screen goes.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Acts only after the first reply, when both adapter and lstphrase exist. Each later return to
     * the screen runs the list through BookMarkDB.setBookmark again and resets the adapter's data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && lstphrase != null) {
            BookMarkDB db = new BookMarkDB(this);
            db.setBookmark(lstphrase);
            adapter.setData(lstphrase);
            adapter.notifyDataSetChanged();
        }
    }
}
