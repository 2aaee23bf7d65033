/*
 * Covers the word list, the practice card and search, starting from a seeded home screen. home()
 * sets the getting-started flag and English, then bookmarks topic 1 of the given type as passed
 * with three stars before launching. The other public helpers wait for list rows and card text,
 * read drawable ids and spoken text, and make the speech engine ready while capturing new media
 * players. putSound writes a file where a downloaded topic's sound is looked for, which switches a
 * speak button from speech to media playback.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.UtilStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** A topic's phrase list, the practice card and search; the helpers serve HomeListsTest too. */
@RunWith(RobolectricTestRunner.class)
public class PhraseScreensTest {

    /** Home for a returning learner (English interface) who passed topic 1 of the type with three stars. */
    public static Activity home(int topicType) {
        Context app = RuntimeEnvironment.getApplication();
        // With the getting-started flag set and the interface language English, the launch goes to
        // home rather than the first-run screen.
        ReferenceControl.setGetStarted(app, true);
        mivavo.lib.controler.ReferenceControl.setLanguageCode(app, "en");
        GeneralEntry topic = new GeneralEntry();
        topic.setId(1);
        topic.setType(topicType);
        topic.setStar(3);
        topic.setPassed(true);
        // The topic's progress is written to the bookmark database before the launch reads it.
        new BookMarkDB(app).addCategoryBookmark(topic);
        return Screens.launch();
    }

    /** Home, then the first vocabulary topic opens its word list. */
    public static Activity wordList() {
        Activity home = home(1);
        // Tapping the item body, not one of its buttons, opens the topic's word list.
        row(home, R.id.gridview_category, 0).findViewById(R.id.item_general).performClick();
        return Screens.next(home);
    }

    public static View row(Activity screen, int listId, int index) {
        // Rows appear only after layout, so wait until the list exists and has more children than
        // the index.
        Screens.waitFor(() -> screen.findViewById(listId) != null
                && ((AbsListView) screen.findViewById(listId)).getChildCount() > index);
        return ((AbsListView) screen.findViewById(listId)).getChildAt(index);
    }

    public static int drawn(View view, int imageId) {
        // Gives the drawable resource id the image was created from, used for star and favourite
        // icons.
        return shadowOf(((ImageView) view.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /** The speech engine reports ready; returns the players made from now on. */
    public static List<ShadowMediaPlayer> soundReady() {
        // Calls the engine's init listener with SUCCESS, as a device does once speech is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Set after the ready call, so only players created from here on are captured; each one
        // reports a 500 ms sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return players;
    }

    public static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** Puts the entry's sound where a downloaded topic's sounds go. */
    static void putSound(GeneralEntry entry) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // The storage folder the app picks for its hidden folder, then the entry's audio folder
        // inside it.
        File folder = new File(UtilStorage.getStorageDirByMinFreeSpace(app, ".awabe.learnlanguages", 2097152L, true),
                entry.getSdcardAudioFolder(app));
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, entry.getMp3() + ".mp3"))) {
            // 64 zero bytes are enough for the file to exist; the media player is faked and never
            // decodes it.
            out.write(new byte[64]);
        }
    }

    /** The practice, listening and recorder buttons each open their screen on the shown phrases. */
    public static void opensPracticeListeningRecorder(Activity from, int count) {
        int[] buttons = {R.id.cb_speaking, R.id.cb_listening, R.id.cb_recorder};
        Class<?>[] screens = {PracticePhraseActivity.class, ListeningTestActivity.class, RecorderActivity.class};
        // For each button, tap it, then check the class it started and the size of the phrase list
        // it passed.
        for (int i = 0; i < 3; i++) {
            from.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(count, ((List<?>) intent.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());
        }
    }

    static View card(Activity practice, String text) {
        // The card's text is set after the screen settles, so wait until it shows the expected
        // phrase.
        Screens.waitFor(() -> text.equals(((TextView) practice.findViewById(R.id.tvenglish)).getText().toString()));
        return practice.findViewById(R.id.tvenglish).getRootView();
    }

    /**
     * Joins the getKorean text of the first count items with ";" after each one; for example, the
     * word list's first two give "Elma;Muz;".
     */
    static String rows(ListView list, int count) {
        Screens.waitFor(() -> list.getCount() == count);
        String rows = "";
        for (int i = 0; i < count; i++) {
            rows += ((GeneralEntry) list.getItemAtPosition(i)).getKorean() + ";";
        }
        return rows;
    }

    @Test
    public void wordListRowsStarPlayAndOpenPractice() throws IOException {
        Activity list = wordList();
        List<ShadowMediaPlayer> players = soundReady();
        View first = row(list, R.id.listtopic, 0);
        // The row's texts in order: word, pronunciation and meaning.
        assertEquals("Elma | el-MA | Apple | ", Screens.texts(first));
        // The star toggles: one tap stores the word in the reminder bookmarks and shows the "on"
        // icon, and a second tap removes it again.
        first.findViewById(R.id.img_fav).performClick();
        assertEquals(R.drawable.ic_favorate_on, drawn(first, R.id.img_fav));
        assertEquals("Elma", new BookMarkDB(list).getAllRemindEntry().get(0).getKorean());
        first.findViewById(R.id.img_fav).performClick();
        assertEquals(0, new BookMarkDB(list).getAllRemindEntry().size());

        // No sound file: the word is spoken; the second word's file is played.
        first.findViewById(R.id.ic_speak).performClick();
        assertEquals("Elma", spoken());
        // The second word gets a sound file, so its speak button starts a media player instead of
        // speech.
        putSound((GeneralEntry) ((ListView) list.findViewById(R.id.listtopic)).getItemAtPosition(1));
        row(list, R.id.listtopic, 1).findViewById(R.id.ic_speak).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // The topic holds five words, and each of the three screens receives all of them.
        opensPracticeListeningRecorder(list, 5);
    }

    @Test
    public void wordCardShowsStarsPlaysStepsAndTranslates() throws IOException {
        // Word 1 is bookmarked with four stars before the list opens, so its card lights four
        // stars and leaves the fifth off.
        GeneralEntry apple = new GeneralEntry();
        apple.setId(1);
        apple.setType(1);
        apple.setStar(4);
        new BookMarkDB(RuntimeEnvironment.getApplication()).addBookmarkEntry(apple);
        Activity list = wordList();
        row(list, R.id.listtopic, 0).findViewById(R.id.ln_item_phrase).performClick();
        Activity practice = Screens.next(list);
        List<ShadowMediaPlayer> players = soundReady();

        View card = card(practice, "Elma");
        assertEquals("Close | Prev | Next | Elma | el-MA | Apple | ", Screens.texts(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_word1).getVisibility());
        assertEquals(R.drawable.ic_star_on, drawn(card, R.id.img_star4));
        assertEquals(R.drawable.ic_star_off, drawn(card, R.id.img_star5));
        card.findViewById(R.id.img_fav).performClick();
        // Favouriting from the card keeps the stored star count of four.
        assertEquals(4, new BookMarkDB(practice).getAllRemindEntry().get(0).getStar());
        card.findViewById(R.id.ic_speak).performClick();
        assertEquals("Elma", spoken());
        card.findViewById(R.id.img_translate).performClick();
        // The translate button opens a web translation page from tr to en with the word as its
        // text.
        assertEquals("https://translate.google.com/?sl=tr&tl=en&text=Elma",
                shadowOf(practice).getNextStartedActivity().getDataString());

        ListView words = list.findViewById(R.id.listtopic);
        putSound((GeneralEntry) words.getItemAtPosition(1));
        // Next shows the second word, whose file now exists, so speak starts a player.
        practice.findViewById(R.id.img_hand_right).performClick();
        card(practice, "Muz").findViewById(R.id.ic_speak).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        practice.findViewById(R.id.img_hand_left).performClick();
        card(practice, "Elma");
        // Prev on the first word wraps round to the last one, the fifth in the list.
        practice.findViewById(R.id.img_hand_left).performClick();
        card(practice, ((GeneralEntry) words.getItemAtPosition(4)).getKorean());
    }

    @Test
    public void searchNarrowsClearsAndItsPhraseCardSendsAWordToTranslate() {
        Activity home = home(0);
        home.findViewById(R.id.img_search).performClick();
        Activity search = Screens.next(home);
        ListView list = search.findViewById(R.id.listphrase);
        EditText field = search.findViewById(R.id.etsearch);
        rows(list, 10);
        // Filtering keeps only the phrases that contain the text, in list order.
        field.setText("lütfen");
        assertEquals("Menü lütfen;Bir su lütfen;Hesap lütfen;", rows(list, 3));
        field.setText("xyz");
        assertEquals("", rows(list, 0));
        // An empty result does not close the screen.
        assertFalse(search.isFinishing());
        search.findViewById(R.id.img_delete).performClick();
        assertEquals("", field.getText().toString());
        rows(list, 10);
        // Search also matches the English meaning: "thank" finds a phrase whose own text lacks it.
        field.setText("thank");
        assertEquals("Teşekkür ederim;", rows(list, 1));

        // The card's plus button splits the phrase into words; the tapped one is translated.
        row(search, R.id.listphrase, 0).findViewById(R.id.ln_item_phrase).performClick();
        Activity practice = Screens.next(search);
        card(practice, "Teşekkür ederim").findViewById(R.id.img_plus).performClick();
        Activity plus = Screens.next(practice);
        GridView words = plus.findViewById(R.id.gridview_translate);
        // The two-word phrase splits into two tiles; clicking position 1 picks the second word,
        // which goes into the translation link's text parameter.
        assertEquals(2, words.getCount());
        words.performItemClick(null, 1, 1);
        assertEquals("ederim", shadowOf(plus).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}
