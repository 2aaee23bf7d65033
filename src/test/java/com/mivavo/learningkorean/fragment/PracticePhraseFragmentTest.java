/*
 * Goes from the first screen to the fruits topic's speaking cards with English as the learning
 * language, and swipes until the apple card shows. One test starts the local ContentServer, so the
 * card downloads UK and US mp3 files into the dictionary folder and plays both through
 * MediaPlayer. The other test removes the network, so tapping the UK button speaks the word
 * through TextToSpeech in the UK locale. The server is stopped once, after the class.
 */
package com.mivavo.learningkorean.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.Screens;
import com.mivavo.learningkorean.controller.ReferenceControl;

import contentserver.ContentServer;
import mivavo.lib.common.UtilStorage;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A single English word's card plays its UK and US recordings from the dictionary server. */
@RunWith(RobolectricTestRunner.class)
public class PracticePhraseFragmentTest {

    @AfterClass
    public static void stopServer() {
        // Stopped after the class rather than after each test, since only the first test starts
        // it.
        ContentServer.stop();
    }

    @Test
    public void aWordsCardDownloadsItsUkAndUsRecordingsAndPlaysThem() {
        ContentServer.start();
        List<DataSource> played = new ArrayList<>();
        // Records every data source a MediaPlayer is given and reports it as 500 ms long, so
        // preparing a downloaded file succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        View card = appleCard();
        // The files are looked for in a ".awabedictionary" folder, on a storage with at least
        // 2097152 bytes (2 MiB) free; the last argument is passed as true.
        File folder = UtilStorage.getStorageDirByMinFreeSpace(card.getContext(), ".awabedictionary", 2097152L, true);
        // The downloads finish in the background, so the test waits until both files exist before
        // tapping.
        Screens.waitFor(() -> new File(folder, "en/uk/apple.mp3").exists() && new File(folder, "en/us/apple.mp3").exists());

        card.findViewById(R.id.iv_sound_uk).performClick();
        card.findViewById(R.id.iv_sound_us).performClick();
        // With both files on disk, each tap plays one data source, which gives 2.
        assertEquals(2, played.size()); // both from the files: with none, the word is spoken instead
    }

    @Test
    public void offlineTheCardSpeaksTheWord() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, no download can happen and the card has to use speech.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // UK is registered as available so the engine can switch to it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        View card = appleCard();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric's engine does not initialise itself, so onInit is called with SUCCESS to
        // make it ready before the tap.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        card.findViewById(R.id.iv_sound_uk).performClick();
        assertEquals("Apple", shadowOf(speech).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(speech).getCurrentLanguage());
    }

    /** The card of the word apple among the practice cards of the fruits topic. */
    private static View appleCard() {
        // English as the learning language is what makes the card show its row of English sound
        // buttons.
        ReferenceControl.setLanguageCodeLearning(RuntimeEnvironment.getApplication(), "en");
        Activity first = Screens.launch();
        first.findViewById(R.id.btn_get_start).performClick();
        Activity home = Screens.next(first);
        ((ViewGroup) home.findViewById(R.id.gridview_category)).getChildAt(0)
                .findViewById(R.id.cb_speaking).performClick();
        Activity cards = Screens.next(home);
        // Taps the right arrow until the shown card's English text equals "apple", ignoring case.
        while (!((TextView) card(cards).findViewById(R.id.tvenglish)).getText().toString().equalsIgnoreCase("apple")) {
            cards.findViewById(R.id.img_hand_right).performClick();
        }
        assertEquals(View.VISIBLE, card(cards).findViewById(R.id.ln_sound_en).getVisibility());
        return card(cards);
    }

    /** The card shown now (the one before it may still be sliding out). */
    private static View card(Activity cards) {
        // After a swipe the card tagged "fragment" may not have its view yet, so this waits for
        // both the fragment and its view.
        Screens.waitFor(() -> cards.getFragmentManager().findFragmentByTag("fragment") != null
                && cards.getFragmentManager().findFragmentByTag("fragment").getView() != null);
        return cards.getFragmentManager().findFragmentByTag("fragment").getView();
    }
}
