/*
 * Lists the user's bookmarked entries, which it reads on a background thread. When the list is
 * empty it shows an empty view, and it shows the practice buttons only when there are more than
 * four entries. Entries can be played one at a time or in a play-all loop. getListFav fills
 * entries and signals the handler, which builds the PhraseAdapter. If an entry position was passed
 * in through newInstance, the handler also scrolls to that entry and plays it. Single play and
 * play-all share one MediaPlayer in mp and the index in indexCurrentEntry. isPlayingAllSound keeps
 * the loop going, and the toggle button, a phrase tap and onPause each clear it.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements
        OnClickPhrase {

    private View fragment;
    LinearLayout ln_empty;
    ListView list;
    ArrayList<GeneralEntry> entries;
    PhraseAdapter adapter;
    Toolbar toolbar;
    ImageView imgPlayAllSound;
    /**
     * When true and an adapter already exists, the handler refreshes that adapter instead of
     * building a new one, then clears the flag.
     */
    boolean isResume = false;
    /**
     * Position of the entry to scroll to and play after loading; -1 means none. onCreate sets it
     * from the arguments.
     */
    int posReminder = -1;
    MediaPlayer mp;
    /**
     * -1 means no entry is selected yet; play-all then starts from 0.
     */
    int indexCurrentEntry = -1;
    /**
     * Each pending step of the play-all chain checks this flag before advancing, so clearing it
     * stops the loop after the current clip.
     */
    boolean isPlayingAllSound = false;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            UtilFunction.fadeInView(list, 400);
            // An empty or null list shows ln_empty and hides the practice row and its divider.
            if (entries == null || entries.size() == 0) {
                ln_empty.setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);

                if (isResume && adapter != null) {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
                return false;
            }
            ln_empty.setVisibility(View.GONE);
            // Practice controls need more than four entries: 5 entries shows them, 4 hides them.
            if (entries.size() > 4) {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
            } else {
                fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
                fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
            }

            if (isResume && adapter != null) {
                adapter.setData(entries);
                adapter.notifyDataSetChanged();
                isResume = false;
            } else {
                adapter = new PhraseAdapter(getActivity(), entries,
                        FavoriteFragment.this);
                list.setAdapter(adapter);
                if (posReminder != -1) {
                    // The 400 ms wait is as long as the list fade-in. After it, the list scrolls
                    // to the reminded entry, plays it and marks it in the adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            list.smoothScrollToPositionFromTop(posReminder, 0, 500);
                            playSoundPhrase(posReminder);
                            adapter.setPosReminder(posReminder);
                            adapter.notifyDataSetChanged();
                        }
                    }, 400);
                }
            }
            return false;
        }
    });

    public FavoriteFragment() {
    }

    /**
     * Returns a new instance of this fragment that highlights and plays
     * the entry at the given position.
     */
    public static FavoriteFragment newInstance(int posReminderEntry) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        // The int is stored boxed as an Integer, and onCreate reads it back with getInt.
        args.putSerializable("EXTRA_PHRASE_ENTRY_POS", posReminderEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, posReminder keeps its default of -1 and nothing is auto-played.
        if (bundle != null)
            posReminder = bundle.getInt("EXTRA_PHRASE_ENTRY_POS", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_fav, container, false);
        ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
        list = (ListView) fragment.findViewById(R.id.list_fav);
        imgPlayAllSound = (ImageView) fragment.findViewById(R.id.img_play_all_sound);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));

        fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecorderActivity.class);
                // Each of the three practice buttons hands the current entries list to its
                // activity under the same extra key.
                intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
                startActivity(intent);
            }
        });

        fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
                intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
                startActivity(intent);
            }
        });

        fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ListeningTestActivity.class);
                intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
                startActivity(intent);
            }
        });

        fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching off only flips the flag and the icon. The clip that is playing
                // finishes, and the completion callback then sees the flag cleared and stops the
                // chain.
                isPlayingAllSound = !isPlayingAllSound;
                if (isPlayingAllSound) {
                    // Play-all resumes from the last played or tapped entry, or from the first
                    // entry if none has been selected yet.
                    if (indexCurrentEntry < 0)
                        indexCurrentEntry = 0;
                    imgPlayAllSound.setImageResource(R.drawable.ic_pause);
                    playAllSound();
                } else {
                    imgPlayAllSound.setImageResource(R.drawable.ic_play);
                }
            }
        });
        // Called after the views are found, because the handler that this load signals uses list
        // and ln_empty.
        getListFav();

        ViewGroup ln_admod = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), ln_admod);
        return fragment;
    }

    private void getListFav() {
        // The database read runs off the main thread. entries is assigned there, and the empty
        // message hands control to the handler, which reads it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB db = new BookMarkDB(getActivity());
                entries = db.getAllRemindEntry();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Plays entries[indexCurrentEntry] and, on completion, schedules the next entry. It returns
     * false and ends the loop if anything fails.
     */
    protected boolean playAllSound() {
        // The existing player is reused after reset; an exception from reset is ignored, so
        // playback still goes on.
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception e) {
            }

        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // The current row is highlighted before its audio is loaded.
            adapter.setIndexCurrent(indexCurrentEntry);
            adapter.notifyDataSetChanged();
            // The path is the entry's audio folder under the ".awabe.learnlanguages" cache
            // directory, and the file name is the entry's mp3 name plus ".mp3", so "abc" becomes
            // "abc.mp3".
            File file = UtilStorage.getCacheFile(
                    getActivity(),
                    ".awabe.learnlanguages"
                            + File.separator
                            + entries.get(indexCurrentEntry).getSdcardAudioFolder(
                            getActivity()), entries.get(
                            indexCurrentEntry).getMp3() + ".mp3");
            // With no file, no data source is set and prepare fails, which lands in the catch
            // block below.
            if (file != null) {
                // The stream is closed right after setDataSource, which is given its file
                // descriptor.
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    mp.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isPlayingAllSound) {
                        // There is a 1500 ms pause between clips. After the last entry the index
                        // wraps to 0: with 3 entries, index 2 becomes 3 and then 0.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Play-all may have been stopped during the wait.
                                if (!isPlayingAllSound) return;
                                indexCurrentEntry++;
                                if (indexCurrentEntry > entries.size() - 1) {
                                    indexCurrentEntry = 0;
                                }
                                // The list scrolls so the entry about to play stays visible.
                                list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
                                playAllSound();
                            }
                        }, 1500);
                    }
                }
            });
            mp.start();
            return true;
        } catch (Exception ex) {
            // Any failure releases the player and clears mp, so the next play creates a new one.
            mp.release();
            mp = null;
            // The loop has ended, so the button shows play again.
            isPlayingAllSound = false;
            imgPlayAllSound.setImageResource(R.drawable.ic_play);
            return false;
        }
    }

    /**
     * Plays one file from the folder of entries[indexCurrentEntry], so callers must set
     * indexCurrentEntry first; playSoundPhrase does. Unlike in playAllSound, reset is not guarded
     * here.
     */
    protected boolean playSound(String fileName) {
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
            File file = UtilStorage.getCacheFile(
                    getActivity(),
                    ".awabe.learnlanguages"
                            + File.separator
                            + entries.get(indexCurrentEntry).getSdcardAudioFolder(
                            getActivity()), fileName);
            if (file != null) {
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    mp.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
            }
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception ex) {
            // Fall back to text-to-speech when the audio file cannot be played
            HomeActivity.speakLanguageLocale(getActivity(), entries.get(indexCurrentEntry).getKorean());
            mp.release();
            mp = null;
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies bookmark state through BookMarkDB.setBookmark and redraws the list; this is
        // skipped until the first load has built the adapter.
        if (adapter != null && entries != null) {
            BookMarkDB db = new BookMarkDB(getActivity());
            db.setBookmark(entries);
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playSoundPhrase(int position) {
        // playSound reads the folder and the fallback text from indexCurrentEntry, so the index is
        // set before the call.
        indexCurrentEntry = position;
        adapter.setIndexCurrent(indexCurrentEntry);
        adapter.notifyDataSetChanged();
        // Tapping a phrase cancels play-all. Any pending delayed step sees the cleared flag and
        // returns without advancing.
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        playSound(entries.get(position).getMp3() + ".mp3");
    }

    @Override
    public void onPause() {
        // Leaving the screen stops the play-all chain; the clip already playing is not stopped
        // here.
        isPlayingAllSound = false;
        imgPlayAllSound.setImageResource(R.drawable.ic_play);
        super.onPause();
    }

    @Override
    public void onDetach() {
        // The player is released here but mp is not set to null.
        if (mp != null)
            mp.release();
        super.onDetach();
    }

}
