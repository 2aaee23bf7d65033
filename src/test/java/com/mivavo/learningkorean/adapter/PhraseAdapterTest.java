/*
 * Checks the filter of PhraseAdapter. The helper filter runs a query, polls the looper until the
 * completion callback fires, then lists the adapter's entries as text joined by semicolons.
 * Queries match either the text or the translation, ignoring case, and each query filters the
 * whole list again rather than the previous result.
 */
package com.mivavo.learningkorean.adapter;

import static org.junit.Assert.assertEquals;

import com.mivavo.learningkorean.Screens;
import com.mivavo.learningkorean.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhraseAdapterTest {

    static String filter(PhraseAdapter adapter, String query) {
        // The filter finishes through the looper, so a one-element array serves as a flag that the
        // lambda can set.
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        Screens.waitFor(() -> done[0]);
        String rows = "";
        for (GeneralEntry entry : adapter.getEntries()) {
            rows += entry.getKorean() + ";";
        }
        return rows;
    }

    @Test
    public void filterMatchesTextOrTranslationIgnoringCaseAlwaysFromTheWholeList() {
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        // Each row holds the text and its translation, split at the colon.
        for (String row : new String[] {"Merhaba:Hello", "Günaydın:Good morning", "Güle güle:Goodbye"}) {
            GeneralEntry entry = new GeneralEntry();
            entry.setKorean(row.split(":")[0]);
            entry.setTranslate(row.split(":")[1]);
            entries.add(entry);
        }
        PhraseAdapter adapter = new PhraseAdapter(RuntimeEnvironment.getApplication(), entries, null);
        assertEquals("Merhaba;", filter(adapter, "MERH"));
        assertEquals("Merhaba;", filter(adapter, "hELLo"));
        // A narrower query, then a wider one, brings back the rows the first one hid.
        assertEquals("Güle güle;", filter(adapter, "güle g"));
        // "goo" matches two translations, so the rows hidden by the previous query come back, in
        // the list's order.
        assertEquals("Günaydın;Güle güle;", filter(adapter, "goo"));
        assertEquals("", filter(adapter, "tschüss"));
        // The empty query brings back every row in the original order.
        assertEquals("Merhaba;Günaydın;Güle güle;", filter(adapter, ""));
    }
}
