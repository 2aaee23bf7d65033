package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity screen = Screens.fromFirstTopic(R.id.cb_recorder);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The original is played (spoken while the topic's audio pack is missing).
        String phrase = phrase(screen);
        assertEquals(phrase, shadowOf(tts).getLastSpokenText());
        assertFalse(screen.findViewById(R.id.ln_btn_listen).isShown());

        screen.findViewById(R.id.ln_btn_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_record)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Object recorder = ReflectionHelpers.getField(screen.getFragmentManager().findFragmentByTag("fragment"), "recorder");
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "mRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(microphone).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(microphone).getAudioSource());
        screen.findViewById(R.id.ln_btn_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(microphone).getState());
        assertFalse(screen.findViewById(R.id.ln_btn_stop).isShown());
        assertTrue(screen.findViewById(R.id.ln_btn_listen).isShown());
        // The device's microphone wrote the take where it was told to.
        try (FileOutputStream take = new FileOutputStream(shadowOf(microphone).getOutputPath())) {
            take.write(new byte[64]);
        }
        screen.findViewById(R.id.ln_btn_listen).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
        screen.findViewById(R.id.ic_speak).performClick();
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());

        screen.findViewById(R.id.img_hand_right).performClick();
        String next = phrase(screen);
        assertNotEquals(phrase, next);
        assertEquals(next, shadowOf(tts).getLastSpokenText());
        screen.findViewById(R.id.img_hand_left).performClick();
        assertNotEquals(next, phrase(screen));
    }

    private static String phrase(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.getFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.tvenglish);
        return text.getText().toString();
    }
}
