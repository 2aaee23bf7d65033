/*
 * Runs one multiple-choice listening question: it plays the audio of a phrase entry and shows that
 * entry's Korean text shuffled among two other entries' texts on three answer cards. The three
 * entries arrive as newInstance arguments and survive recreation through onSaveInstanceState.
 * onCreateView binds the views, sets the bookmark icon and calls initQuestion, which starts a
 * ten-second countdown. A wrong tap only plays a cue, while a right tap or the timeout goes
 * through next into initNewQuestion, which reveals the answer and after two seconds asks the host
 * ListeningTestActivity for the next question. One MediaPlayer is shared between the phrase audio
 * and the correct and incorrect cues.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;

public class ListeningPhraseFragment extends Fragment implements OnClickListener {
    /**
     * Shows the ic_image drawable while loading and on failure, draws rounded corners (radius 20,
     * margin 10) and caches the bitmap in memory and on disk; initQuestion uses it for the entry
     * picture.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).displayer(new RoundedBitmapDisplayer(20, 10))
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    /**
     * Single player shared by playSound and playSoundFromAsset, so a correct or incorrect cue
     * resets and replaces any phrase audio still playing; it is null after a failed load until the
     * next call creates one.
     */
    private MediaPlayer mp;
    private View fragment;
    /**
     * The entry being asked; ran2Entry and ran3Entry only supply the two wrong answer texts.
     */
    private GeneralEntry currenPhraseEntry;
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private ImageView imgFav;
    private ImageView imgWord;
    private TextView tvTime;
    private TextView tvTranslate;
    private TextView tvPinyin;
    /**
     * Created anew by each initQuestion call; initNewQuestion and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    private CircleButton cbPlaySound;

    /**
     * Stores the three entries as serializable arguments under the same keys that onCreate and
     * onSaveInstanceState use, so the system can rebuild the fragment with its question intact.
     */
    public static ListeningPhraseFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry) {
        ListeningPhraseFragment fragment = new ListeningPhraseFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        bundle.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        bundle.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load data
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
        }

        // Saved state is read after the arguments, so the entries saved by onSaveInstanceState win
        // over the original ones, including a remind flag toggled by addFav.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);

        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
        imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvTime = (TextView) fragment.findViewById(R.id.tv_time);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);

        // updateUI needs imgFav and currenPhraseEntry set, so it must run after the lookups above;
        // currenPhraseEntry is assumed non-null from here on.
        updateUI();

        cbPlaySound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replays the phrase on demand; the file name is the entry's mp3 name plus the
                // .mp3 extension.
                playSound(currenPhraseEntry.getMp3() + ".mp3");

            }
        });

        imgFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        fragment.findViewById(R.id.img_translate).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilFunction.translate(getActivity(), currenPhraseEntry.getKorean(), ReferenceControl.getLanguageCodeLearning(getActivity()));
            }
        });

        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);

        initQuestion();
        return fragment;
    }

    /**
     * set up the question for the current entry and play its sound automatically
     */
    public void initQuestion() {
        // Skips the setup when the fragment is not attached, since getActivity would then return
        // null.
        if (!isAdded()) {
            return;
        }
        // Clears the texts that initNewQuestion filled in when it revealed a previous answer;
        // below, the card backgrounds go back to the selectable style.
        tvTime.setText("");
        tvTranslate.setText("");
        tvPinyin.setText("");
        if (HomeActivity.imageloader != null) {
            HomeActivity.imageloader.displayImage(currenPhraseEntry.getImage(), imgWord, optionsImage);
        }
        // The image is made visible only for vocabulary entries; other types keep whatever
        // visibility the layout gives imgWord.
        if (currenPhraseEntry.getType() == Def.TYPE_VOCABULARY) {
            imgWord.setVisibility(View.VISIBLE);
        }
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // 10100 ms with a 1000 ms tick: the first tick sees about 10100 ms left, so 10100 / 1000
        // shows 10, then 9 and so on. When the timer finishes, the question counts as unanswered
        // through next(null).
        countDownTimer = new CountDownTimer(10100L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(millisUntilFinished / 1000 + "");

            }

            @Override
            public void onFinish() {
                tvTime.setText("0");
                next(null);

            }
        };
        countDownTimer.start();

        Handler handler = new Handler();
        // Autoplay waits 500 ms and checks isAdded again, because the fragment may be detached by
        // then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded()) playSound(currenPhraseEntry.getMp3() + ".mp3");
            }
        }, 500);

        // The random value picks the card for the correct text: 0 puts it on card 1, 1 on card 2
        // and 2 on card 3, and the two wrong texts fill the other cards in ran2, ran3 order. Any
        // other value leaves the card texts as they were.
        switch (UtilRandom.random(0, 2)) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getKorean());
                tvAnswer2.setText(ran2Entry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                break;

            case 1:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(currenPhraseEntry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                break;

            case 2:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(ran3Entry.getKorean());
                tvAnswer3.setText(currenPhraseEntry.getKorean());
                break;
        }
    }

    /**
     * Toggles the entry's remind flag and mirrors it in BookMarkDB: turning it off removes the
     * remind entry and turning it on adds a bookmark entry. A toast confirms the change and
     * updateUI swaps the icon.
     */
    private void addFav() {
        BookMarkDB db = new BookMarkDB(getActivity());
        if (currenPhraseEntry.isRemind()) {
            currenPhraseEntry.setRemind(false);
            db.removeRemindEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            currenPhraseEntry.setRemind(true);
            db.addBookmarkEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateUI();
    }

    private void updateUI() {
        if (currenPhraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * play sound of the current entry from the cache folder, falls back to text to speech on failure
     *
     * @param fileName
     * @return true if playback started
     */
    protected boolean playSound(String fileName) {
        boolean bRet = false;

        // Reuses the existing player after a reset, or builds a new one after an earlier failure
        // set it to null.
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
            // Looks the audio up in the cache folder under the entry's audio subfolder; when no
            // file comes back, no data source is set, prepare throws and the catch falls back to
            // speech.
            File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages" + File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()), fileName);
            if (mp3File != null) {
                FileInputStream fis = new FileInputStream(mp3File);
                try {
                    mp.setDataSource(fis.getFD());
                } finally {
                    // The stream is closed right after setDataSource, whether that call succeeded
                    // or not.
                    fis.close();
                }
            }

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();

            bRet = true;
        } catch (Exception e) {
            // On any failure the player is dropped and the Korean text is spoken through
            // HomeActivity.speakLanguageLocale instead, and the method still returns false.
            mp.release();
            mp = null;
            HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
        }

        return bRet;
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        // Each card passes its displayed text to next, which compares it with the correct entry's
        // Korean text.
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
        }

    }

    /**
     * Returns true only for a correct answer. A null answer means the timer ran out: the incorrect
     * cue plays and the answer is revealed. A wrong text plays the incorrect cue but leaves the
     * timer and the card listeners running, so the user can try again before the countdown ends.
     */
    private boolean next(String answer) {
        boolean result = false;
        if (!isAdded()) {
            return result;
        }
        if (answer == null) {
            playincorrect();
            initNewQuestion();
        } else if (!answer.equals(currenPhraseEntry.getKorean())) {
            playincorrect();
        } else {
            playCorrect();
            initNewQuestion();
            result = true;
        }
        return result;
    }

    /**
     * Reveals translation, pinyin when present, and the correct card, then schedules the next
     * question. The countdown stops and the cards take no more answers, so it runs once.
     */
    private void initNewQuestion() {
        countDownTimer.cancel();
        tvAnswer1.setOnClickListener(null);
        tvAnswer2.setOnClickListener(null);
        tvAnswer3.setOnClickListener(null);
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        if (currenPhraseEntry.getPinyin() != null) {
            tvPinyin.setText(currenPhraseEntry.getPinyin());
        }
        // The card to highlight is found by matching text, so if a wrong entry has the same Korean
        // text as the correct one, the first matching card is marked.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getKorean())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getKorean())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        }
        Handler handler = new Handler();
        // After 2000 ms the host is cast to ListeningTestActivity and asked for the next question,
        // so the fragment needs that host; the isAdded check skips the call if the fragment has
        // left in the meantime.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                ((ListeningTestActivity) getActivity()).nextQuestion();
            }
        }, 2000L);
    }

    /**
     * Both cues come from the app assets and go through the shared player, which cuts off any
     * phrase audio.
     */
    protected void playincorrect() {
        playSoundFromAsset("incorrect.mp3");
    }

    protected void playCorrect() {
        playSoundFromAsset("correct.mp3");
    }
    /**
     * Play Mp3 from assets
     *
     * @param uriFileMp3
     * @return true if playback started
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        boolean bRet = false;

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
            // The asset descriptor gives an offset and a length inside the package file, so all
            // three are passed to setDataSource; the descriptor is closed after that call.
            AssetFileDescriptor afd1 = getActivity().getAssets().openFd(uriFileMp3);
            mp.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
            afd1.close();

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();

            bRet = true;
        } catch (Exception e) {
            // Unlike playSound, a failed cue has no fallback; the player is released and set to
            // null so the next call creates a fresh one.
            mp.release();
            mp = null;
            bRet = false;
        }

        return bRet;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so onFinish cannot fire after destruction, and frees the player's
        // native resources.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

}
