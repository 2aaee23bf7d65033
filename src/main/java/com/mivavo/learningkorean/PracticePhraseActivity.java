package com.mivavo.learningkorean;

import android.app.Fragment;

import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.PracticePhraseFragment;

/**
 * The practice card screen: shows PracticePhraseFragment for one phrase at a time of a list from
 * the intent, or of a topic's phrases, and steps through them as RecorderActivity does.
 */
public class PracticePhraseActivity extends RecorderActivity {

    /**
     * The only override here; every other step of the card screen comes from RecorderActivity.
     */
    @Override
    protected Fragment newFragment(GeneralEntry phraseEntry) {
        return PracticePhraseFragment.newInstance(phraseEntry);
    }
}
