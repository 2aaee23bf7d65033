/*
 * Checks which translation column the phrase and vocabulary stores read for each interface
 * language. When that language has no column, English is used and showTranslate is set, which
 * shows here as *. Each call sets the language code before building both stores, then reads a
 * topic, the first phrase of topic 1 and the first of all phrases from each store.
 */
package com.mivavo.learningkorean.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mivavo.learningkorean.Screens;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.controler.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TranslationColumnTest {

    /** The translation, marked * where English stands in for the interface language's column. */
    static String shown(GeneralEntry entry) {
        return entry.getTranslate() + (entry.isShowTranslate() ? "*" : "") + "|";
    }

    /**
     * The stores are built after the language code is set, so each call reads the chosen
     * language's columns; the phrase topic also adds its phrase-count text.
     */
    static String translations(Context app, String interfaceLanguage) {
        ReferenceControl.setLanguageCode(app, interfaceLanguage);
        CommunicateDB phrases = new CommunicateDB(app);
        VocabularyDB words = new VocabularyDB(app);
        GeneralEntry topic = phrases.getListCategory().get(0);
        return shown(topic) + topic.getNumCategoryTranslate() + "|" + shown(phrases.getListPharse(1).get(0))
                + shown(phrases.getAllListPharse().get(0)) + shown(words.getListCategory().get(0))
                + shown(words.getListPharse(1).get(0)) + shown(words.getAllListPharse().get(0));
    }

    @Test
    public void translationsFollowTheInterfaceLanguageElseEnglish() {
        Context app = RuntimeEnvironment.getApplication();
        ReferenceControl.setLanguageCode(app, "en");
        // Opens the first screen once, with English set, before any of the stores are read.
        Screens.launch();
        assertEquals("Greetings|5 phrases|Hello|Hello|Fruits|Apple|Apple|", translations(app, "en"));
        assertEquals("Chào hỏi|5 cụm từ|Xin chào|Xin chào|Trái cây|Quả táo|Quả táo|", translations(app, "vi"));
        // French has no column of its own, so every text falls back to English. All are starred
        // except the vocabulary topic name "Fruits", which carries no mark when it falls back.
        assertEquals("Greetings*|5 phrases|Hello*|Hello*|Fruits|Apple*|Apple*|", translations(app, "fr"));
        // Chinese reads the zh columns, which only the phrase topics have.
        assertEquals("问候|5 个短语|Hello*|Hello*|Fruits|Apple*|Apple*|", translations(app, "zh-CN"));
    }
}
