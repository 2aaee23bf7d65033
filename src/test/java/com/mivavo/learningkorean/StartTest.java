/*
 * Checks the launch flow and the home drawer. The first launch shows the language screen, whose
 * start button leads home with the first topic listed. A later launch in the same test goes
 * straight home. A plain file lying where the data folder goes must not stop the splash. The
 * drawer test opens each section in turn through the toolbar's navigation button, then checks the
 * type of the shown fragment and the start of the toolbar title.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.fragment.CommunicateFragment;
import com.mivavo.learningkorean.fragment.FavoriteFragment;
import com.mivavo.learningkorean.fragment.SettingFragment;
import com.mivavo.learningkorean.fragment.TestCommunicateFragment;
import com.mivavo.learningkorean.fragment.TestVocabularyFragment;
import com.mivavo.learningkorean.fragment.VocabularyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksForTheLanguageThenLaterStartsGoHome() {
        Activity first = Screens.launch();
        assertTrue(first instanceof SelectLanguageLearningActivity);

        first.findViewById(R.id.btn_get_start).performClick();
        Activity home = Screens.next(first);
        assertTrue(home instanceof HomeActivity);
        // The main fragment's visible texts must include this topic name.
        assertTrue(Screens.texts(home.findViewById(R.id.main_fragment)).contains("Meyveler"));

        // A second launch in the same test skips the language screen, which shows that the first
        // start was recorded.
        assertTrue(Screens.launch() instanceof HomeActivity);
    }

    @Test
    public void theSplashMovesOnWhenTheDataCannotBeCopied() throws Exception {
        // A file stands where the data folder goes.
        File data = new File(Environment.getExternalStorageDirectory(), ".awabe.learnlanguages/data");
        data.getParentFile().mkdirs();
        // createNewFile returns false if the path already exists, so passing proves that a plain
        // file, not a folder, now holds the name.
        assertTrue(data.createNewFile());
        // Even with the copy blocked, the splash must still move on to the language screen.
        assertTrue(Screens.launch() instanceof SelectLanguageLearningActivity);
    }

    @Test
    public void theDrawerOpensEachSection() {
        Activity first = Screens.launch();
        first.findViewById(R.id.btn_get_start).performClick();
        Activity home = Screens.next(first);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Each row holds a menu item id, the fragment class expected in main_fragment and a prefix
        // of the toolbar title; startsWith lets the title carry more text after the prefix.
        Object[][] sections = {
                {R.id.menu_communicate, CommunicateFragment.class, "Phrases"},
                {R.id.menu_test_communicate, TestCommunicateFragment.class, "Phrase test"},
                {R.id.menu_test_vocabulary, TestVocabularyFragment.class, "Vocabulary test"},
                {R.id.menu_fav, FavoriteFragment.class, "Favourites"},
                {R.id.menu_setting, SettingFragment.class, "Settings"},
                {R.id.menu_vocabulary, VocabularyFragment.class, "Vocabulary"},
        };
        for (Object[] section : sections) {
            // The drawer is opened anew in each round through the toolbar's navigation button.
            navigationButton(toolbar).performClick();
            // The drawer slides on as the screen is drawn, a frame at a time.
            Screens.waitFor(() -> {
                // Each poll calls computeScroll, which moves the slide one step as a frame would;
                // without it isDrawerOpen would not turn true and the wait would time out after 15
                // seconds.
                drawer.computeScroll();
                return drawer.isDrawerOpen(Gravity.START);
            });
            home.findViewById((Integer) section[0]).performClick();
            // The fragment may be swapped later than the click, so the check is polled rather than
            // made once.
            Screens.waitFor(() -> ((Class<?>) section[1]).isInstance(shown(home)));
            assertTrue(toolbar.getTitle().toString().startsWith((String) section[2]));
        }
    }

    private static Fragment shown(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Returns the first ImageButton child, which is the toolbar's navigation icon, and fails the
     * test when there is none.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
