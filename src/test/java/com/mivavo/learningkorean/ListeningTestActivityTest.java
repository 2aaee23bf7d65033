/*
 * Walks through one listening question of the first topic's quiz on a fake clock. The phrase is
 * spoken, a wrong and then the right choice is tapped, and the sounds, translation and background
 * are checked before the next question arrives. Media players are collected as they are made, and
 * asset sounds are told apart by their offset in the package, so "which sound is playing" compares
 * data sources. A fragment callback counts the question views created after registration, showing
 * that exactly one new question appears.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningTestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void topicQuizPlaysPhraseMarksChoicesAndMovesOn() throws Exception {
        // The device plays the asset sounds, told apart by their place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The correct and incorrect sounds get the same "asset@offset" names that the transform
        // above gives them when they are played.
        String correct = "asset@" + app.getAssets().openFd("correct.mp3").getStartOffset();
        String incorrect = "asset@" + app.getAssets().openFd("incorrect.mp3").getStartOffset();
        List<DataSource> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        List<MediaPlayer> players = new ArrayList<>();
        // Each player is kept so that playing() can find the one that is started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity quiz = Screens.fromFirstTopic(R.id.cb_listening);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        int[] shown = {0};
        // Counts question views created from now on; false limits this to the manager's own
        // fragments, not nested ones.
        quiz.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                shown[0]++;
            }
        }, false);
        // The answer comes just before the ten seconds are up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));

        // Without the topic's audio pack the phrase is spoken; it is one of three different choices.
        String played = shadowOf(tts).getLastSpokenText();
        TextView[] choice = new TextView[2];
        HashSet<String> choices = new HashSet<>();
        // The choice equal to the spoken phrase goes to slot 1 and each other one to slot 0, so
        // slot 0 ends up holding the last wrong choice.
        for (int id : new int[] {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3}) {
            TextView answer = quiz.findViewById(id);
            choices.add(answer.getText().toString());
            choice[answer.getText().toString().equals(played) ? 1 : 0] = answer;
        }
        // Three distinct texts make the right answer unambiguous.
        assertEquals(3, choices.size());
        Fragment question = quiz.getFragmentManager().findFragmentByTag("fragment");
        TextView translation = quiz.findViewById(R.id.tvtranslate);
        choice[0].performClick();
        assertEquals(DataSource.toDataSource(incorrect), playing(players));
        // A wrong tap shows no translation yet.
        assertEquals("", translation.getText().toString());
        choice[1].performClick();
        assertEquals(DataSource.toDataSource(correct), playing(players));
        // The right tap shows the translation of the question's own phrase, read from the
        // fragment's arguments.
        assertEquals(((GeneralEntry) question.getArguments().getSerializable("EXTRA_PHRASE_ENTRY")).getTranslate(), translation.getText().toString());
        assertEquals(R.drawable.background_answer_correct, shadowOf(choice[1].getBackground()).getCreatedFromResId());
        // Neither a second tap nor the end of the time counts again.
        choice[1].performClick();
        // 9500 + 700 = 10200 ms puts the clock past the ten seconds, yet the last sound is still
        // the correct chime, so neither the repeated tap nor the timeout played anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(DataSource.toDataSource(correct), sounds.get(sounds.size() - 1));

        // Another 1900 ms (12100 in all) brings the next question: a new fragment, a second spoken
        // phrase and one view created since registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNotSame(question, quiz.getFragmentManager().findFragmentByTag("fragment"));
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        assertEquals(1, shown[0]);
    }

    /**
     * Returns the data source of the first player in the STARTED state, or null if none is
     * playing.
     */
    private static DataSource playing(List<MediaPlayer> players) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return shadowOf(player).getDataSource();
            }
        }
        return null;
    }
}
