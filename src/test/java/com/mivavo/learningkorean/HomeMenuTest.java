/*
 * Checks the home drawer's share, rating, feedback and dictionary items, and the first-run
 * language choice. The static helpers reach home from a fresh launch, open the drawer through the
 * toolbar's image button and poll for the next started intent. The dictionary item is hidden on
 * the first home screen. It is tapped only after the learning language is set to English and home
 * is opened again.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.controller.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** Starts the app on a fresh install and gets past the first-run screen to home. */
    public static Activity home() {
        Activity language = Screens.launch();
        language.findViewById(R.id.btn_get_start).performClick();
        return Screens.next(language);
    }

    /** Opens the home drawer with the toolbar's button, as a user does, and taps the item. */
    public static void tapMenu(Activity home, int item) {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The drawer's toggle is the toolbar's ImageButton child; clicking it opens the drawer so
        // the item below can be tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        home.findViewById(item).performClick();
    }

    /** The intent that the activity starts next, waiting for the menu's timer thread. */
    public static Intent started(Activity from) {
        // A one-slot array lets the polling lambda hand back the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        Screens.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void shareRateFeedbackAndDictionarySendTheirIntents() {
        Activity home = home();
        assertEquals(View.GONE, home.findViewById(R.id.menu_english_dictionary).getVisibility());

        tapMenu(home, R.id.menu_share);
        // The started intent carries the actual send intent in its EXTRA_INTENT extra.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a store link for the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.awabe.turkishvocabulary"));

        tapMenu(home, R.id.menu_rating);
        assertEquals("market://details?id=com.awabe.turkishvocabulary", started(home).getDataString());

        tapMenu(home, R.id.menu_mail);
        Intent mail = started(home);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Learn Turkish - Türkçe", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The dictionary item is hidden on the screen already open, so a new home screen is
        // started after the learning language is switched to English.
        ReferenceControl.setLanguageCodeLearning(home, "en");
        Activity english = Screens.open(new Intent(home, HomeActivity.class));
        tapMenu(english, R.id.menu_english_dictionary);
        Intent dictionary = started(english);
        assertEquals("com.mivavo.toeic.DictionaryActivity", dictionary.getAction());
        // Opened from the menu there is no word to look up, so the word extra is empty.
        assertEquals("", dictionary.getStringExtra("EXTRA_WORD_TRANSLATE"));
    }

    @Test
    public void theFirstRunLanguageChoiceChangesTheInterfaceLanguage() {
        Activity language = Screens.launch();
        language.findViewById(R.id.fr_select_language_learning).performClick();
        // Item 1 of the language dialog is the Vietnamese choice, as the label and locale checks
        // below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("Tiếng Việt", ((TextView) language.findViewById(R.id.tv_language_learning)).getText().toString());
        assertEquals("vi", language.getResources().getConfiguration().locale.getLanguage());
    }
}
