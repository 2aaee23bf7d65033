/*
 * Tests the bookmark store, which keeps word favourites and topic progress keyed by id and type
 * and also by the learning language. Entries are added with the add methods. The set methods then
 * copy the stored star, remind flag, score and passed position back into the entries passed in.
 * Each test builds its store from Robolectric's application context.
 */
package com.mivavo.learningkorean.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BookMarkDBTest {

    final Context app = RuntimeEnvironment.getApplication();
    final BookMarkDB db = new BookMarkDB(app);

    /**
     * Sets the Korean text to "id/type", so each row read back shows its key. For example,
     * entry(1, 1, 2, true) reads back as "1/1".
     */
    static GeneralEntry entry(int id, int type, int star, boolean remind) {
        GeneralEntry entry = new GeneralEntry();
        entry.setId(id);
        entry.setType(type);
        entry.setKorean(id + "/" + type);
        entry.setStar(star);
        entry.setRemind(remind);
        return entry;
    }

    /**
     * Writes each entry as its Korean text, then + when remind is set or - when not, then the star
     * count and a space. A word 1 of type 1 with three stars and remind set becomes "1/1+3 ".
     */
    static String words(List<GeneralEntry> entries) {
        String words = "";
        for (GeneralEntry entry : entries) {
            words += entry.getKorean() + (entry.isRemind() ? "+" : "-") + entry.getStar() + " ";
        }
        return words;
    }

    /** Star, score and position passed (-1 while not passed) of each topic. */
    static String progress(List<GeneralEntry> topics) {
        String progress = "";
        for (GeneralEntry topic : topics) {
            progress += topic.getStar() + " " + topic.getScore() + " " + (topic.isPassed() ? topic.getPositionPassed() : -1) + " ";
        }
        return progress;
    }

    @Test
    public void favouritesPerWordTypeAndLearningLanguage() {
        db.addBookmarkEntry(entry(1, 1, 2, true));
        db.addBookmarkEntry(entry(1, 0, 1, true));
        // This has the same id and type as the first add, so it replaces that row: word 1 of type
        // 1 ends with three stars, not two.
        db.addBookmarkEntry(entry(1, 1, 3, true));
        db.addBookmarkEntry(entry(2, 1, 0, true));
        // One row per word and type, the latest kept; favourites by star, fewest first.
        assertEquals("2/1+0 1/0+1 1/1+3 ", words(db.getAllRemindEntry()));
        // The first favourite is word 2 of type 1. Removing it clears only its remind flag; the
        // bookmark row stays, which is why the next full list shows "2/1-0".
        db.removeRemindEntry(db.getAllRemindEntry().get(0));
        assertEquals("1/0+1 1/1+3 ", words(db.getAllRemindEntry()));
        assertEquals("1/0+1 1/1+3 2/1-0 ", words(db.getAllBookMarkEntry()));
        // isRemind takes only the id, so type is not part of this check; word 1 has remind set in
        // both of its types.
        assertTrue(db.isRemind(1));
        assertFalse(db.isRemind(2));

        List<GeneralEntry> shown = Arrays.asList(entry(1, 1, 0, false), entry(2, 1, 0, true), entry(3, 1, 4, true));
        // The stored star and remind flag are copied into the list by id and type. Word 1 goes
        // from 0 to 3 stars with remind on, and word 2 loses its remind flag. Word 3 has no row,
        // so its remind flag is cleared and its star of 4 is left as built.
        db.setBookmark(new ArrayList<>(shown));
        assertEquals("1/1+3 2/1-0 3/1-4 ", words(shown));

        // Under a different learning language none of the rows stored so far are found.
        ReferenceControl.setLanguageCodeLearning(app, "en");
        assertEquals("", words(db.getAllRemindEntry()));
        assertFalse(db.isRemind(1));
    }

    @Test
    public void topicProgressPerTopicTypeAndLearningLanguage() {
        GeneralEntry passed = entry(1, 1, 3, false);
        passed.setScore(40);
        passed.setPassed(true);
        passed.setPositionPassed(4);
        // Adding the same topic twice with a changed star replaces the row, so one row holds star
        // 4, score 40 and passed position 4.
        db.addCategoryBookmark(passed);
        passed.setStar(4);
        db.addCategoryBookmark(passed);
        assertEquals(1, db.getAllCategoryBookMark().size());
        List<GeneralEntry> topics = Arrays.asList(entry(1, 1, 0, false), entry(1, 0, 0, false), entry(2, 1, 5, false));
        // Progress is matched by id and type. Topic 1 of type 1 gets "4 40 4". Topic 1 of type 0
        // has no row and reads 0 stars, 0 score and not passed. Topic 2 keeps the star of 5 it was
        // built with, but its score is 0 and it is not passed.
        db.setCategoryBookMark(new ArrayList<>(topics));
        assertEquals("4 40 4 0 0 -1 5 0 -1 ", progress(topics));

        ReferenceControl.setLanguageCodeLearning(app, "en");
        topics = Arrays.asList(entry(1, 1, 0, false));
        // After the learning language is switched, the progress stored for topic 1 of type 1 is no
        // longer found.
        db.setCategoryBookMark(new ArrayList<>(topics));
        assertEquals("0 0 -1 ", progress(topics));
    }
}
