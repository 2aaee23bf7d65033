/*
 * Tests what leaving home with back starts: the rating screen, a promo for the first other app not
 * yet installed, or nothing. The choice depends on stored preferences: the promo count, the rated
 * flag, an int kept under each package name, and the network. Each test starts in English with
 * DefAwabeApp.appList cleared, so home reads the app list again.
 */
package mivavo.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeMenuTest;
import com.mivavo.learningkorean.Screens;
import com.mivavo.learningkorean.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.DefAwabeApp;
import mivavo.lib.awabeapp.RatingAwabeAppActivity;
import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class ExitScreensTest {

    static final String FRENCH = "com.example.learnfrench", SPANISH = "com.example.learnspanish";

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void englishAndNoAppListYet() {
        ReferenceControl.setLanguageCode(app, "en");
        // Cleared so that home() can wait for the list to be read afresh.
        DefAwabeApp.appList = null;
    }

    /** Home once it has read the other-apps list. */
    static Activity home() {
        Activity home = HomeMenuTest.home();
        Screens.waitFor(() -> DefAwabeApp.appList != null);
        return home;
    }

    /** Leaves the screen with back; returns what it starts, or null. */
    static Intent leave(Activity screen) {
        // Back must finish the screen; what it starts is read afterwards.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the button and returns what the screen starts, or null, once it closes. */
    static Intent tap(Activity screen, int button) {
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void leavingHomePromotesTheFirstAppNotInstalledAndItsInstallOpensTheStore() {
        // With nothing yet counted, leaving home promotes French. The French package's int and the
        // promo count then become 1.
        Activity promo = Screens.open(leave(home()));
        assertEquals("French Words | Everyday French vocabulary | Cancel | Install | ", Screens.texts(promo.getWindow().getDecorView()));
        assertEquals(1, ReferenceControl.getIntValue(app, FRENCH));
        assertEquals(1, ReferenceControl.getNumAdsApp(app));
        assertEquals("market://details?id=" + FRENCH, tap(promo, R.id.tv_install).getDataString());
    }

    @Test
    public void theRatingScreenRemindsLaterOpensTheMakersPageRatesAndCancels() {
        // Both packages are marked as promoted once, so leaving home opens the rating screen
        // instead.
        ReferenceControl.putIntValue(app, FRENCH, 1);
        ReferenceControl.putIntValue(app, SPANISH, 1);
        Activity rating = Screens.open(leave(home()));
        int[] buttons = {R.id.tv_remind_later, R.id.tv_facebook, R.id.tv_rating, R.id.tv_cancel};
        // The expected rated flag and link for each button: remind later and the maker's page
        // leave the flag off, while rate and cancel set it. Rate also opens the store page.
        String[] then = {"false null", "false https://www.facebook.com/",
                "true market://details?id=com.awabe.turkishvocabulary", "true null"};
        for (int i = 0; i < 4; i++) {
            // The flag is reset before each tap so every button's own effect shows.
            ReferenceControl.setRatedApp(app, false);
            Intent next = tap(rating, buttons[i]);
            assertEquals(then[i], ReferenceControl.isRatedApp(app) + " " + (next == null ? null : next.getDataString()));
            // Each tap finishes the screen, so a fresh rating screen is built for the next button.
            rating = Robolectric.buildActivity(RatingAwabeAppActivity.class).setup().get();
        }
    }

    /** The screen that leaving home starts: its class, and the promoted package. */
    static String shows(Intent next) {
        // Strips the package part of the class name and adds the promoted package when the extra
        // is present.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + (next.hasExtra("EXTRA_APP_ENTRY") ? " " + ((AppEntry) next.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage() : "");
    }

    @Test
    public void leavingPicksRatingPromoOrNothingByTheCounts() {
        Activity home = home();
        // A promo count of 3 while the app is not rated leads to the rating screen.
        ReferenceControl.setNumAdsApp(app, 3);
        assertEquals("RatingAwabeAppActivity", shows(leave(home)));
        ReferenceControl.setRatedApp(app, true);
        assertEquals("AdmodAwabeAppActivity " + FRENCH, shows(leave(home)));

        PackageInfo installed = new PackageInfo();
        installed.packageName = FRENCH;
        // Once French is installed, the promo moves on to Spanish.
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent promo = leave(home);
        assertEquals("AdmodAwabeAppActivity " + SPANISH, shows(promo));
        assertNull(tap(Screens.open(promo), R.id.tv_cancel));
        // With the app rated and Spanish now promoted, leaving home starts nothing.
        assertNull(leave(home));
        ReferenceControl.setRatedApp(app, false);
        ReferenceControl.setNumAdsApp(app, 0);
        // With the flag cleared and the count back to 0, leaving home offers rating again.
        assertEquals("RatingAwabeAppActivity", shows(leave(home)));

        ReferenceControl.putIntValue(app, SPANISH, 0);
        // Leaving the search screen starts nothing, even with Spanish no longer counted.
        assertNull(leave(Robolectric.buildActivity(SearchActivity.class).setup().get()));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without an active network, leaving home starts nothing.
        assertNull(leave(home));
    }
}
