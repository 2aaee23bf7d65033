/*
 * Walks through the settings screen inside home. It opens settings from the menu, reads its rows
 * as text, picks items in each choice dialog, and checks the stored preferences and the topics
 * home shows afterwards. The helpers share the home controller field, which is set once the
 * language screen has started home.
 */
package com.mivavo.learningkorean.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.HomeMenuTest;
import com.mivavo.learningkorean.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    ActivityController<HomeActivity> home;

    /**
     * Taps the settings menu item and waits until the tagged fragment is a SettingFragment. It
     * then returns all the text in the main container.
     */
    String openSettings() {
        HomeMenuTest.tapMenu(home.get(), R.id.menu_setting);
        Screens.waitFor(() -> home.get().getFragmentManager().findFragmentByTag("fragment") instanceof SettingFragment);
        return Screens.texts(home.get().findViewById(R.id.main_fragment));
    }

    /**
     * Taps a settings row and clicks the item at that index in the dialog it opens. The empty wait
     * lets follow-up work on the main looper run.
     */
    void choose(int row, int item) {
        home.get().findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Screens.waitFor(() -> true);
    }

    /** Waits until the recreated home shows the topic list with this text. */
    void topics(String text) {
        // Polls until the main container's text contains the given topic row, which is how the
        // home reload after a language change shows up.
        Screens.waitFor(() -> Screens.texts(home.get().findViewById(R.id.main_fragment)).contains(text));
    }

    @Test
    public void eachChoiceIsKeptAndShownAgain() {
        // the interface language that the country lookup may give
        ReferenceControl.setLanguageCode(RuntimeEnvironment.getApplication(), "en");
        ReferenceControl.setLanguage(RuntimeEnvironment.getApplication(), "English");
        Activity language = Screens.launch();
        language.findViewById(R.id.btn_get_start).performClick();
        // Home is built from the very intent the language screen started, so it gets the same
        // extras.
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(language).getNextStartedActivity()).setup();

        assertTrue(openSettings().contains("App language | English | Language to learn | Türkçe | Reminder sound | Sound | Reminder interval | 1 hour"));
        assertEquals("Settings - Version 1.0", ((Toolbar) home.get().findViewById(R.id.toolbar)).getTitle());
        // Sound item 0 shows "Vibrate" and stores 0. Interval item 3 shows "2 hours" and stores 4,
        // counted in half hours.
        choose(R.id.ln_sound_remind, 0);
        choose(R.id.ln_interval_remind, 3);
        assertTrue(Screens.texts(home.get().findViewById(R.id.main_fragment)).contains("Reminder sound | Vibrate | Reminder interval | 2 hours"));
        assertEquals(0, ReferenceControl.getSoundRemind(home.get()));
        assertEquals(4, ReferenceControl.getIntervalHaftHourReminder(home.get()));

        // Interface item 1 is Vietnamese, so after the reload the Turkish topic shows its
        // translation "Trái cây".
        choose(R.id.ln_choose_language, 1);
        topics("Meyveler | mey-ve-LER | Trái cây");
        openSettings();
        // Learning item 1 is English, so the topic names become English words, still with
        // Vietnamese translations.
        choose(R.id.ln_select_language_learning, 1);
        topics("Colours | Màu sắc");

        // Reopening settings shows all four choices kept.
        assertTrue(openSettings().contains("App language | Tiếng Việt | Language to learn | English | Reminder sound | Vibrate | Reminder interval | 2 hours"));
    }
}
