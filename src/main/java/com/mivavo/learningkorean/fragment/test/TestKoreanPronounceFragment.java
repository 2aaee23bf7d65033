/*
 * Runs one multiple-choice question in which the Korean text of an entry is shown and the user
 * picks its getPinyin text from four choices, the other three coming from distractor entries. The
 * translation stays hidden until the question is resolved. The entries arrive through the
 * arguments from newInstance and are restored in onCreate from the saved state when one exists.
 * onCreateView binds the views and calls initQuestion. Each tap goes from onClick to next, which
 * reports to the TestActivity host, plays a feedback sound and, once the answer is right, reveals
 * the translation, highlights the right choice and asks the host for the next question after two
 * seconds.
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

public class TestKoreanPronounceFragment extends Fragment implements View.OnClickListener {

    private CircleButton cbPlaySound;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
    /**
     * currenPhraseEntry supplies the correct getPinyin text, the Korean prompt, the revealed
     * translation and the audio. The other three entries only provide wrong choices.
     */
    private GeneralEntry currenPhraseEntry, ran2Entry, ran3Entry, ran4Entry;
    /**
     * A single player is used for pronunciation and feedback clips, so starting one stops the
     * other. It is null before first use and after a failure.
     */
    private MediaPlayer mp;

    /**
     * Flips to true on the first correct tap and is not reset here, so scoring and advancing
     * happen once per fragment instance.
     */
    boolean isCorrect = false;
    private View fragment;
    private TextView tvLanguage, tvTranslate;

    /**
     * All four entries must be passed here; onCreate reads them from these arguments, and the
     * question cannot be built without them.
     */
    public static TestKoreanPronounceFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestKoreanPronounceFragment fragment = new TestKoreanPronounceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        bundle.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        bundle.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        bundle.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }

        // A saved state from recreation overrides the arguments, using the keys
        // onSaveInstanceState writes.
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
        // The inflated view is returned for the container to attach, so attachToRoot is false.
        fragment = inflater.inflate(R.layout.fragment_test_korean_pronounce, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
        tvLanguage = (TextView) fragment.findViewById(R.id.tv_language);
        // tvTranslate holds the meaning, which initQuestion clears and initNewQuestion fills in
        // when the question is resolved.
        tvTranslate = (TextView) fragment.findViewById(R.id.tv_translate);

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends .mp3 to the entry's audio name before playSound searches the cache
                // folder for it.
                playSound(currenPhraseEntry.getMp3() + ".mp3");
            }
        });

        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        // Fills in the views only after they are all bound; a recreated view gets a new random
        // order of the same choices.
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (isAdded()) {
            tvLanguage.setText(currenPhraseEntry.getKorean());

            // Hides the translation so that it does not give the answer away before a pick.
            tvTranslate.setText("");

            // Resets every choice to the plain card background, removing any highlight from a
            // previous resolution.
            tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

            // Put the correct answer at a random position
            int randAnswer = UtilRandom.random(0, 3);
            // For example, randAnswer 0 puts the right getPinyin text in tvAnswer1 and the three
            // distractors after it in order. Any value outside 0 to 3 matches no case and sets no
            // text.
            switch (randAnswer) {
                case 0:
                    tvAnswer1.setText(currenPhraseEntry.getPinyin());
                    tvAnswer2.setText(ran2Entry.getPinyin());
                    tvAnswer3.setText(ran3Entry.getPinyin());
                    tvAnswer4.setText(ran4Entry.getPinyin());
                    break;
                case 1:
                    tvAnswer1.setText(ran2Entry.getPinyin());
                    tvAnswer2.setText(currenPhraseEntry.getPinyin());
                    tvAnswer3.setText(ran3Entry.getPinyin());
                    tvAnswer4.setText(ran4Entry.getPinyin());
                    break;
                case 2:
                    tvAnswer1.setText(ran2Entry.getPinyin());
                    tvAnswer2.setText(ran3Entry.getPinyin());
                    tvAnswer3.setText(currenPhraseEntry.getPinyin());
                    tvAnswer4.setText(ran4Entry.getPinyin());
                    break;
                case 3:
                    tvAnswer1.setText(ran2Entry.getPinyin());
                    tvAnswer2.setText(ran3Entry.getPinyin());
                    tvAnswer3.setText(ran4Entry.getPinyin());
                    tvAnswer4.setText(currenPhraseEntry.getPinyin());
                    break;
            }
        }
    }

    /**
     * Loads an asset clip into the shared player. A failure releases the player and returns false,
     * with no speech fallback.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            // Finishing the current title
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            AssetFileDescriptor fd = getActivity().getAssets().openFd(uriFileMp3);
            // openFd points into the packaged APK, so the start offset and length select this
            // asset's region of that file.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();

            // Preparing the mp3 file and starting playback
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);

            mp.start();

            return true;
        } catch (Exception e) {
            mp.release();
            mp = null;
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (isAdded()) {
            // Each of the four answer views routes here, and its current text is what next
            // compares against the right answer.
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

    private boolean next(String answer) {
        if (!isAdded()) {
            return false;
        }
        // This branch also refreshes the coin text, then resolves the question as if it were
        // answered.
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // A wrong pick keeps the question open for another try, and each wrong tap plays the sound
        // and applies the incorrect score again.
        if (!answer.equals(currenPhraseEntry.getPinyin())) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        } else {
            ((TestActivity) getActivity()).updateTextCoin();
            // Guards against double scoring and against posting nextQuestion more than once when
            // the correct view is tapped again.
            if (!isCorrect) {
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                playCorrect();
                initNewQuestion();
            }
            isCorrect = true;
            return true;
        }
    }

    private void initNewQuestion() {
        // Reveals the meaning alongside the highlighted answer during the two-second pause.
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        // Highlights the first view whose text matches the right getPinyin value, falling back to
        // the fourth view when none of the first three match.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The delayed call runs on the looper of the calling thread, which here is the UI thread,
        // two seconds after the answer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without this check a fragment removed during the delay would have no activity to
                // cast and call.
                if (isAdded())
                    ((TestActivity) getActivity()).nextQuestion();
            }
        }, 2000);
    }

    /**
     * Feedback clips share the player with pronunciation, so the reset inside playSoundFromAsset
     * stops any pronunciation still playing.
     */
    protected void playincorrect() {
        playSoundFromAsset("incorrect.mp3");
    }

    protected void playCorrect() {
        playSoundFromAsset("correct.mp3");
    }

    protected boolean playSound(String fileName) {
        if (mp != null) {
            // Reuses the player after reset returns it to idle; a new one is created only when
            // none exists.
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            // Finishing the current title
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            // Looks up the clip by name under the entry's audio folder inside the storage cache.
            File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages" + File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()), fileName);
            // If no file is found there is no data source, so prepare throws and the catch speaks
            // the Korean text instead.
            if (mp3File != null) {
                FileInputStream fis = new FileInputStream(mp3File);
                try {
                    // MediaPlayer keeps its own reference to the descriptor, so the stream may be
                    // closed right after setDataSource.
                    mp.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
            }

            // Preparing the mp3 file and starting playback
            mp.prepare();
            mp.setVolume(1, 1);
            mp.setLooping(false);

            mp.start();
            return true;
        } catch (Exception e) {
            // Drops the failed player so the next playback starts from a fresh instance.
            mp.release();
            mp = null;
            // Fall back to text-to-speech when the audio file can't be played
            HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
            return false;
        }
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
