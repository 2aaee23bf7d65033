/*
 * Runs one multiple-choice question in which the Korean text of an entry is shown and the user
 * picks its translation from four choices, the other three coming from the distractor entries. The
 * four entries travel in the arguments Bundle built by newInstance. onCreate reads them back, and
 * onSaveInstanceState writes them under the same keys. onCreateView binds the views and calls
 * initQuestion to place the choices. A tap goes from onClick to next, which scores through the
 * TestActivity host, plays a feedback sound and, on the first correct answer, highlights it and
 * asks the host for the next question two seconds later. One MediaPlayer is shared by the
 * pronunciation button and the feedback sounds.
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

public class TestKoreanNativeFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are bound in onCreateView; initQuestion, onClick and initNewQuestion all assume
     * that has already run.
     */
    private CircleButton cbPlaySound;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
    /**
     * currenPhraseEntry is the question: its translation is the right answer, and its audio name
     * and Korean text feed playback. The other three entries only supply wrong choices.
     */
    private GeneralEntry currenPhraseEntry, ran2Entry, ran3Entry, ran4Entry;
    /**
     * Shared by playSound and playSoundFromAsset, so a feedback sound cuts off a pronunciation and
     * vice versa. It is null until the first playback and again after a failed one.
     */
    private MediaPlayer mp;

    /**
     * Set on the first correct tap and never cleared in this class, so one fragment instance
     * scores a correct answer and schedules the next question at most once.
     */
    boolean isCorrect = false;
    private View fragment;
    private TextView tvLanguage;

    /**
     * Stores all four entries as Serializable arguments for onCreate to read back; without them
     * the entry fields stay null and initQuestion would throw on currenPhraseEntry.
     */
    public static TestKoreanNativeFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestKoreanNativeFragment fragment = new TestKoreanNativeFragment();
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

        // After recreation the saved state takes precedence over the arguments; it holds the same
        // four keys that onSaveInstanceState writes.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the argument keys so that onCreate can restore from either Bundle with the same
        // lookups.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        fragment = inflater.inflate(R.layout.fragment_test_korean_native, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
        tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's audio name gets the .mp3 suffix here, and playSound looks that name
                // up in the cache folder.
                playSound(currenPhraseEntry.getMp3() + ".mp3");
            }
        });

        // All four answers share this fragment's onClick, which tells them apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        // Runs after every view is bound, so a recreated view shows the same four choices in a
        // fresh random order.
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        // Public, so it may be called outside the lifecycle; it does nothing while the fragment is
        // not attached.
        if (isAdded()) {
            tvLanguage.setText(currenPhraseEntry.getKorean());

            // Puts the plain card background back on all four, clearing any correct-answer
            // background left by initNewQuestion.
            tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
            tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

            // Put the correct answer at a random position
            int randAnswer = UtilRandom.random(0, 3);
            // For example, randAnswer 2 puts the right translation in tvAnswer3 and ran2, ran3,
            // ran4 in the other three in order. A value outside 0 to 3 matches no case and leaves
            // the texts unchanged.
            switch (randAnswer) {
                case 0:
                    tvAnswer1.setText(currenPhraseEntry.getTranslate());
                    tvAnswer2.setText(ran2Entry.getTranslate());
                    tvAnswer3.setText(ran3Entry.getTranslate());
                    tvAnswer4.setText(ran4Entry.getTranslate());
                    break;
                case 1:
                    tvAnswer1.setText(ran2Entry.getTranslate());
                    tvAnswer2.setText(currenPhraseEntry.getTranslate());
                    tvAnswer3.setText(ran3Entry.getTranslate());
                    tvAnswer4.setText(ran4Entry.getTranslate());
                    break;
                case 2:
                    tvAnswer1.setText(ran2Entry.getTranslate());
                    tvAnswer2.setText(ran3Entry.getTranslate());
                    tvAnswer3.setText(currenPhraseEntry.getTranslate());
                    tvAnswer4.setText(ran4Entry.getTranslate());
                    break;
                case 3:
                    tvAnswer1.setText(ran2Entry.getTranslate());
                    tvAnswer2.setText(ran3Entry.getTranslate());
                    tvAnswer3.setText(ran4Entry.getTranslate());
                    tvAnswer4.setText(currenPhraseEntry.getTranslate());
                    break;
            }
        }
    }

    protected boolean playSound(String fileName) {
        // reset returns an existing player to idle so it can take a new data source; the first
        // call creates one instead.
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

            // The file is looked up in the storage cache, under a folder named from the entry's
            // audio folder.
            File mp3File = UtilStorage.getCacheFile(getActivity(), ".awabe.learnlanguages" + File.separator + currenPhraseEntry.getSdcardAudioFolder(getActivity()), fileName);
            // When no file is found no data source is set, so prepare below throws and the catch
            // falls back to speech.
            if (mp3File != null) {
                FileInputStream fis = new FileInputStream(mp3File);
                try {
                    // MediaPlayer keeps its own reference to the descriptor, so the stream may be
                    // closed as soon as setDataSource returns.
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
            // The failed player is released and dropped, so the next call creates a new one.
            mp.release();
            mp = null;
            // Fall back to text-to-speech when the audio file can't be played
            HomeActivity.speakLanguageLocale(getActivity(), currenPhraseEntry.getKorean());
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (isAdded()) {
            // Only the four answer views use this listener, and each tap passes that view's
            // visible text to next.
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
        // The callers pass toString() of the text, so answer is not null on this path. If it
        // were null, this branch would mark the answer and move on.
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // A wrong pick does not advance. The question stays up for another try, and each wrong tap
        // plays the sound and applies the incorrect score again.
        if (!answer.equals(currenPhraseEntry.getTranslate())) {
            playincorrect();
            ((TestActivity) getActivity()).updateTextCoin();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        } else {
            ((TestActivity) getActivity()).updateTextCoin();
            // Only the first correct tap scores, plays the sound and schedules the next question,
            // so repeated taps cannot score twice or queue two transitions.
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
        // Marks the view showing the right translation. The checks run in order, and the fourth
        // view is chosen when none of the first three matches.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // Waits two seconds so the highlight is seen before the host replaces the question. The
        // Handler posts to the looper of the calling thread, which is the UI thread of the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed during the delay; once it is detached, getActivity
                // returns null and the cast call would fail.
                if (isAdded())
                    ((TestActivity) getActivity()).nextQuestion();
            }
        }, 2000);
    }

    /**
     * Both feedback sounds go through the shared player, so they stop any pronunciation that is
     * still playing.
     */
    protected void playincorrect() {
        playSoundFromAsset("incorrect.mp3");
    }

    protected void playCorrect() {
        playSoundFromAsset("correct.mp3");
    }

    /**
     * Plays a clip packaged in the app assets. Unlike playSound it has no speech fallback, and a
     * failure only returns false.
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
            // The offset and length are needed because openFd gives a descriptor into the APK,
            // where the asset is one region of a larger file.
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
    public void onDestroy() {
        // The player is freed with the question.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
