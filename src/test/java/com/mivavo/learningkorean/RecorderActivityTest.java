/*
 * Exercises the recorder screen and its Recorder class on a fake clock. The first test records
 * after a countdown, stops, plays back the take and steps between phrases; it reaches the
 * fragment's recorder and its MediaRecorder through reflection. The second checks that a Recorder
 * can start again after a stop. The third holds the background phrase loader while the hands are
 * tapped and the screen is stopped, then checks that a phrase still shows on return. tap() sends
 * real touch events, and phrase() idles the main looper before reading the current fragment's
 * text.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.database.CommunicateDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.object.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Test
    public void recordStopPlayBackAndStepThroughTopic() throws Exception {
        // Every sound reports 1200 ms, so playback is still running when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity screen = Screens.fromFirstTopic(R.id.cb_recorder);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The original is played (spoken while the topic's audio pack is missing).
        String phrase = phrase(screen);
        assertEquals(phrase, shadowOf(tts).getLastSpokenText());
        // Nothing has been recorded yet, so the listen button is hidden.
        assertFalse(screen.findViewById(R.id.ln_btn_listen).isShown());

        // A second tap during the countdown starts no second recording.
        tap(screen.findViewById(R.id.ln_btn_record));
        // The second tap lands 500 ms into the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(screen.findViewById(R.id.ln_btn_record));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 1100 ms after the first tap the counter reads 2.
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_record)).getText().toString());
        // A further 2000 ms lets the countdown end and the recording begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The fields are private, so reflection reads the fragment's recorder, and its
        // MediaRecorder, by name.
        Object recorder = ReflectionHelpers.getField(screen.getFragmentManager().findFragmentByTag("fragment"), "recorder");
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(microphone).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(microphone).getAudioSource());
        screen.findViewById(R.id.ln_btn_stop).performClick();
        // Stop releases the microphone at once, before the buttons change.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
        // After 600 ms the stop button is hidden and listen is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(screen.findViewById(R.id.ln_btn_stop).isShown());
        assertTrue(screen.findViewById(R.id.ln_btn_listen).isShown());
        // The device's microphone wrote the take where it was told to.
        try (FileOutputStream take = new FileOutputStream(shadowOf(microphone).getOutputPath())) {
            take.write(new byte[64]);
        }
        // Listen plays the take through a newly created player.
        screen.findViewById(R.id.ln_btn_listen).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        screen.findViewById(R.id.ic_speak).performClick();
        // Speak says the phrase again, making two utterances in all.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        screen.findViewById(R.id.img_hand_right).performClick();
        String next = phrase(screen);
        // Next shows a different phrase and plays it straight away.
        assertNotEquals(phrase, next);
        assertEquals(next, shadowOf(tts).getLastSpokenText());
        screen.findViewById(R.id.img_hand_left).performClick();
        // Prev moves away from the second phrase.
        assertNotEquals(next, phrase(screen));
    }

    @Test
    public void aTakeCanBeRecordedAgainAfterStop() {
        // The Recorder is used on its own, without a screen: start, stop and start again must
        // leave it recording.
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication(), "Merhaba");
        recorder.start();
        recorder.stop();
        recorder.start();
        assertTrue(recorder.isRecording());
    }

    @Test
    public void handsWaitForTheTopicsPhrasesWhichStillShowAfterTheScreenWasLeft() {
        Screens.launch();
        // The phrase loader's async task is held in a paused executor, so it has not run when the
        // hands are tapped.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The first category from the phrase database becomes the screen's topic.
        GeneralEntry topic = new CommunicateDB(RuntimeEnvironment.getApplication()).getListCategory().get(0);
        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecorderActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", topic)).setup();
        RecorderActivity screen = controller.get();
        screen.findViewById(R.id.img_hand_right).performClick();
        screen.findViewById(R.id.img_hand_left).performClick();
        // The screen is paused, its state saved and then stopped, all before the loader finishes.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The loader then runs and its result is handled on the main looper while the screen is
        // stopped.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Back in the foreground, the phrase card still shows text.
        controller.restart().resume();
        assertFalse(phrase(screen).isEmpty());
    }

    /** A finger's tap: unlike performClick, it does nothing on a view that is not clickable. */
    private static void tap(View view) {
        // A down and an up at the same time and point make one click through the view's touch
        // handling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String phrase(Activity screen) {
        // Idling first makes sure a fragment replaced by an earlier tap is no longer the one found
        // under the "fragment" tag.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.tvenglish);
        return text.getText().toString();
    }
}
