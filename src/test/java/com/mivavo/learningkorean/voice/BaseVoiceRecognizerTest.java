/*
 * Pins the text similarity score: one minus the edit distance divided by the longer text's length,
 * after case and extra spaces are ignored. For example, kitten and sitting need 3 edits over 7
 * letters, which gives 4/7 either way round, and elma against elmas gives 1 − 1/5 = 0.8.
 */
package com.mivavo.learningkorean.voice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseVoiceRecognizerTest {

    @Test
    public void similarityIsOneLessEditsOverTheLongerText() {
        assertEquals(1.0, BaseVoiceRecognizer.similarity("Merhaba", "Merhaba"), 0);
        assertEquals(1.0, BaseVoiceRecognizer.similarity("Hoşça  kal", " hoşça KAL "), 0);
        assertEquals(0.75, BaseVoiceRecognizer.similarity("elma", "elmo"), 0);
        assertEquals(0.8, BaseVoiceRecognizer.similarity("elma", "elmas"), 0);
        assertEquals(4 / 7.0, BaseVoiceRecognizer.similarity("kitten", "sitting"), 1e-9);
        assertEquals(4 / 7.0, BaseVoiceRecognizer.similarity("sitting", "kitten"), 1e-9);
        // Against an empty text the distance equals the other length, 3 / 3, so the score is 0.
        assertEquals(0.0, BaseVoiceRecognizer.similarity("", "abc"), 0);
        // A lone space trims to empty, so both texts are empty and count as equal.
        assertEquals(1.0, BaseVoiceRecognizer.similarity("", " "), 0);
    }
}
