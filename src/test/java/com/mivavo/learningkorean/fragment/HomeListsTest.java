/*
 * Tests home's three lists: vocabulary topics, phrase topics reached from the drawer, and
 * favourites. Rows are read through helpers imported statically from PhraseScreensTest. Checks
 * cover row texts, star images and which screen a tap starts. Every topic screen gets the topic as
 * the "EXTRA_CATEFORY_ENTRY" extra. Further tests add all of a list's words as favourites, remove
 * one, and open home from a reminder intent that points at a favourite's position.
 */
package com.mivavo.learningkorean.fragment;

import static com.mivavo.learningkorean.PhraseScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.*;
import com.mivavo.learningkorean.database.*;
import com.mivavo.learningkorean.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The lists on home: vocabulary topics, phrase topics (from the drawer) and favourites. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Clicks the view and reads only the next activity home has started, so the click must start
     * it at once. It checks the class name and the id of the topic inside the extra.
     */
    static void opens(Activity home, View button, Class<?> screen, int topicId) {
        button.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(topicId, ((GeneralEntry) intent.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());
    }

    /** Topic 1 is passed with three stars, topic 2 is new. */
    static void checkTopics(Activity home, int listId, String texts) {
        View passed = row(home, listId, 0);
        View fresh = row(home, listId, 1);
        assertEquals(texts, Screens.texts(passed));
        // drawn gives the drawable id shown in the image view, or -1 once a loaded picture has
        // replaced the placeholder.
        int image = drawn(passed, R.id.img_video);
        assertTrue(image == R.drawable.ic_image || image == -1); // the placeholder, or a loaded picture
        assertEquals(R.drawable.ic_star_on, drawn(passed, R.id.img_star3));
        assertEquals(R.drawable.ic_star_off, drawn(passed, R.id.img_star4));
        assertEquals(R.drawable.ic_star_off, drawn(fresh, R.id.img_star1));
        // A passed topic opens its phrase list; a new topic opens the test first. The speaking,
        // listening and recorder buttons each open their own screen for topic 2.
        opens(home, passed.findViewById(R.id.item_general), ListPharseActivity.class, 1);
        opens(home, fresh.findViewById(R.id.item_general), TestActivity.class, 2);
        opens(home, fresh.findViewById(R.id.cb_speaking), PracticePhraseActivity.class, 2);
        opens(home, fresh.findViewById(R.id.cb_listening), ListeningTestActivity.class, 2);
        opens(home, fresh.findViewById(R.id.cb_recorder), RecorderActivity.class, 2);
    }

    /**
     * Opens the drawer and taps the menu item. It then waits until the target list exists and the
     * main container holds exactly one child, so the previous fragment has gone before any rows
     * are read.
     */
    static Activity fromDrawer(Activity home, int item, int listId) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        home.findViewById(item).performClick();
        Screens.waitFor(() -> home.findViewById(listId) != null
                && ((ViewGroup) home.findViewById(R.id.main_fragment)).getChildCount() == 1);
        return home;
    }

    @Test
    public void vocabularyTopics() {
        checkTopics(home(1), R.id.gridview_category, "Meyveler | mey-ve-LER | Fruits | ");
    }

    @Test
    public void phraseTopicsInTheList() {
        checkTopics(fromDrawer(home(0), R.id.menu_communicate, R.id.listcategory), R.id.listcategory,
                "Selamlaşma | Greetings | 5 ifade | 5 phrases | ");
    }

    /**
     * The "land" qualifier loads the landscape layout, where the phrase topics show in the grid
     * view rather than the list.
     */
    @Test
    @Config(qualifiers = "land")
    public void phraseTopicsInTheGridInLandscape() {
        checkTopics(fromDrawer(home(0), R.id.menu_communicate, R.id.listcategory), R.id.gridview_category,
                "Selamlaşma | Greetings | 5 ifade | 5 phrases | ");
    }

    @Test
    public void favouritesStarredOnAListArePractisedAndRemoved() {
        Activity list = wordList();
        row(list, R.id.listtopic, 0);
        // Tapping the list's favourite button and confirming the dialog stores the list's words as
        // favourites; the wait below expects five of them.
        list.findViewById(R.id.img_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        BookMarkDB db = new BookMarkDB(list);
        // The adding finishes later than the tap, so the count is polled until it reaches 5.
        Screens.waitFor(() -> db.getAllRemindEntry().size() == 5);
        list.finish();

        Activity home = fromDrawer(Screens.open(new Intent(list, HomeActivity.class)), R.id.menu_fav, R.id.list_fav);
        assertEquals("Elma | el-MA | Apple | ", Screens.texts(row(home, R.id.list_fav, 0)));
        opensPracticeListeningRecorder(home, 5);
        // Removing a favourite from its icon takes effect in the store at once, since the count of
        // 4 is read straight after the tap.
        row(home, R.id.list_fav, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(4, db.getAllRemindEntry().size());
        // Picking favourites from the drawer again rebuilds the list, which then shows four rows.
        fromDrawer(home, R.id.menu_fav, R.id.list_fav);
        Screens.waitFor(() -> ((ListView) home.findViewById(R.id.list_fav)).getCount() == 4);
        assertEquals(View.GONE, home.findViewById(R.id.ln_practice).getVisibility());
    }

    @Test
    public void addingAllBeforeTheListHasComeAddsNothingAndDoesNotCrash() throws Exception {
        Activity home = home(1);
        // The AsyncTask executor is replaced by a paused one, so the list's loading task never
        // runs and the list is still empty when add-all is confirmed.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        row(home, R.id.gridview_category, 0).findViewById(R.id.item_general).performClick();
        Activity list = Screens.next(home);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on other threads would not fail the test by themselves. Collecting
        // them lets the assertion see a crash on any thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            list.findViewById(R.id.img_favorite).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
            // The sleep and the empty wait give any work started by the confirmation time to run,
            // and to fail.
            Thread.sleep(500);
            Screens.waitFor(() -> true);
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertEquals(0, new BookMarkDB(list).getAllRemindEntry().size());
        } finally {
            // Restores the earlier handler so later tests keep the default crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void reminderOpensHomeOnThatFavourite() {
        Activity first = home(1);
        BookMarkDB db = new BookMarkDB(first);
        // Stores the first three words of topic 2 as favourites with remind set.
        for (GeneralEntry word : new VocabularyDB(first).getListPharse(2).subList(0, 3)) {
            word.setRemind(true);
            db.addBookmarkEntry(word);
        }
        // Position 1 in the order that getAllRemindEntry returns is the favourite the reminder
        // intent below points at.
        String second = db.getAllRemindEntry().get(1).getKorean();
        // Opened as the reminder opens it; the speech engine is ready before the list shows.
        ActivityController<HomeActivity> opened = Robolectric.buildActivity(HomeActivity.class,
                new Intent(first, HomeActivity.class).putExtra("EXTRA_PHRASE_ENTRY_POS", 1)).create();
        soundReady();
        Activity home = opened.start().postCreate(null).resume().visible().get();
        // Home speaks the favourite it was opened on; once that text is spoken, row 1 must show it
        // in red.
        Screens.waitFor(() -> second.equals(spoken()));
        TextView text = row(home, R.id.list_fav, 1).findViewById(R.id.tvkorean);
        assertEquals(second, text.getText().toString());
        assertEquals(home.getColor(R.color.text_red_500_color), text.getCurrentTextColor());
    }
}
