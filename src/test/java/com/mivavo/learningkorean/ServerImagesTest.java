/*
 * Starts the content server, walks a first-time user to home, and checks four kinds of image: the
 * topic pictures, the word pictures on the practice cards, the app list's icons and the icon on
 * the screen shown when leaving. Each must replace its resource placeholder, except on the black
 * card, which must keep it. The helper shows treats a null drawable, or one made from the
 * placeholder resource, as still the placeholder. Each check is polled through Screens.waitFor,
 * which lets the server's replies arrive while it waits.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.awabe.turkishvocabulary.R;

import contentserver.ContentServer;
import mivavo.lib.awabeapp.AdmodAwabeAppActivity;
import mivavo.lib.awabeapp.AwabeAppActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Topic and word pictures and other apps' icons come from the content server. */
@RunWith(RobolectricTestRunner.class)
public class ServerImagesTest {

    /**
     * Runs once after the class's tests have finished, so the server started inside the test is
     * stopped even when an assertion fails.
     */
    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Test
    public void picturesAndIconsLoadAndThePlaceholderStaysWhereTheServerHasNone() {
        // Started before the launch, so the first image requests the screens make have a server to
        // reach.
        ContentServer.start();
        Activity first = Screens.launch();
        // On a fresh install the launch shows the language screen, and its start button leads on
        // to home.
        first.findViewById(R.id.btn_get_start).performClick();
        Activity home = Screens.next(first);
        ViewGroup topics = home.findViewById(R.id.gridview_category);
        // Exactly two topics are expected, and the wait ends only once neither card's image is the
        // placeholder any more.
        Screens.waitFor(() -> topics.getChildCount() == 2
                && !shows(topics.getChildAt(0), R.id.img_video, R.drawable.ic_image)
                && !shows(topics.getChildAt(1), R.id.img_video, R.drawable.ic_image));

        // The colours topic's cards: every word has a picture on the server but black.
        topics.getChildAt(1).findViewById(R.id.cb_speaking).performClick();
        PracticePhraseActivity cards = (PracticePhraseActivity) Screens.next(home);
        Screens.waitFor(() -> cards.curentFragment != null);
        // Steps right one card per click until the shown entry's image path ends in /black.jpg.
        while (!cards.phraseCurrentEntry.getImage().endsWith("/black.jpg")) {
            cards.findViewById(R.id.img_hand_right).performClick();
        }
        // The black card's view is kept, then one more step right gives a card that has a picture
        // on the server, so the two can be compared.
        ViewGroup black = card(cards);
        cards.findViewById(R.id.img_hand_right).performClick();
        ViewGroup other = card(cards);
        // Waiting for the other card's picture first gives the black card's request the same time
        // to answer, so a placeholder that stays means the server sent nothing, not that it was
        // slow.
        Screens.waitFor(() -> !shows(other, R.id.img_word1, R.drawable.ic_image));
        assertTrue(shows(black, R.id.img_word1, R.drawable.ic_image));

        // Empties the queue of started activities, so the Screens.next below takes the app list
        // and not the activity queued earlier.
        shadowOf(home.getApplication()).clearNextStartedActivities(); // the cards' audio download
        home.findViewById(R.id.menu_app_awabe).performClick();
        Activity apps = Screens.next(home);
        assertTrue(apps instanceof AwabeAppActivity);
        ListView list = apps.findViewById(R.id.list_app);
        // Both the first and the last visible row are checked, so the icons must load beyond the
        // top row too.
        Screens.waitFor(() -> list.getChildCount() > 0
                && !shows(list.getChildAt(0), R.id.img_icon_app, R.drawable.ic_android_app)
                && !shows(list.getChildAt(list.getChildCount() - 1), R.id.img_icon_app, R.drawable.ic_android_app));

        // Leaving the app shows another app of the maker, with its icon.
        home.onBackPressed();
        // assertEquals on getClass requires exactly the promo class, not a subclass of it.
        Activity promo = Screens.next(home);
        assertEquals(AdmodAwabeAppActivity.class, promo.getClass());
        Screens.waitFor(() -> !shows(promo.getWindow().getDecorView(), R.id.img_icon_app, R.drawable.ic_android_app));
    }

    private static ViewGroup card(PracticePhraseActivity cards) {
        // The fragment's view may not exist yet right after a click, so this waits for it.
        Screens.waitFor(() -> cards.curentFragment.getView() != null);
        return (ViewGroup) cards.curentFragment.getView();
    }

    /** Whether the image view shows the given drawable resource, not a picture from the server. */
    private static boolean shows(View parent, int id, int drawable) {
        ImageView image = parent.findViewById(id);
        // A null drawable counts as the placeholder, so the callers' negated checks pass only once
        // some drawable not made from that resource has been set.
        return image.getDrawable() == null || shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
    }
}
