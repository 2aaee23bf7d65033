/*
 * Reads the vocabulary SQLite file into lists of GeneralEntry objects: categories, the entries of
 * one category, or every entry. Each public method opens its own connection through
 * getWritableDatabase. It then runs one SELECT ordered by _id while holding the monitor of the
 * object returned by Util.getDatabaseVocabularyName(), maps each row, and closes cursor and
 * connection, so no connection outlives a call. Which columns are read depends on the learning
 * language from Def and the interface language from UtilLanguage. In the vocabulary table most
 * text goes through Util.decryption keyed by the row's _id, and a failure to open or query yields
 * an empty list.
 */
package com.mivavo.learningkorean.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class VocabularyDB {
    protected SQLiteDatabase sqlLiteDB = null;
    /**
     * Path from Util.getDatabaseVocabularyPath; when it is null, getWritableDatabase returns null
     * and every list method returns an empty list.
     */
    protected String filePath;
    /**
     * Used for the learning-language and interface-language lookups, which are repeated for every
     * row rather than cached, so a language change takes effect on the next call.
     */
    protected Context context;

    public VocabularyDB (Context context) {
        filePath = Util.getDatabaseVocabularyPath(context);
        this.context = context;
    }

    /**
     * Returns an open connection or null: null when filePath is null, when the file is absent or
     * checking it throws, or when openDatabase throws. The flags hold NO_LOCALIZED_COLLATORS
     * without CREATE_IF_NECESSARY, so a missing file is never created; the caller owns the result
     * and must close it.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sql = null;
        if (filePath != null) {
            File fileDb = new File(filePath);
            try {
                if (!fileDb.exists())
                    return null;
            } catch (Exception e) {
                return null;
            }

            // Opening happens under the same monitor that the list methods hold around their
            // queries.
            synchronized (Util.getDatabaseVocabularyName()) {
                try {
                    sql = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (Exception e) { }
            }
        }
        return sql;
    }

    /**
     * Builds one entry per row of the category table. Unlike the vocabulary methods, no column
     * here goes through Util.decryption, and the image name gets a ".jpg" suffix.
     */
    public ArrayList<GeneralEntry> getListCategory () {
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // String.format has no arguments here, so the query text is fixed.
            String cmd = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");
            synchronized (Util.getDatabaseVocabularyName()) {
                Cursor cursor = null;
                try {
                    // A failed query leaves cursor null, which skips mapping and gives an empty
                    // list; the connection is still closed below.
                    cursor = db.rawQuery(cmd, null);
                } catch(Exception e) { }

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GeneralEntry entry = new GeneralEntry();
                        entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        // For example an image value of cat1 gives Def.URL_SERVER +
                        // "/data/app/learnlanguages/image/cat1.jpg".
                        entry.setImage(Def.URL_SERVER + "/data/app/learnlanguages/image/" + cursor.getString(cursor.getColumnIndex("image")) + ".jpg");
                        entry.setTitle(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                        entry.setMp3(cursor.getString(cursor.getColumnIndex("voice")));
                        // The learning-language code is used twice, as a path segment and as the
                        // suffix of the link_ column: code ja reads link_ja and yields
                        // .../vocabulary/mp3/ja/ followed by that value.
                        entry.setUrlAudio(Def.URL_SERVER + "/data/app/learnlanguages/vocabulary/mp3/"
                                + Def.getLanguageCodeLearning(context)+"/"+cursor.getString(cursor.getColumnIndex("link_"+Def.getLanguageCodeLearning(context))));
                        entry.setType(Def.TYPE_VOCABULARY);
                        // Reading pinyin_<code> is guarded: if it throws, for instance when the
                        // learning language has no such column, pinyin is set to the empty string
                        // instead of dropping the row.
                        try {
                            entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin_"+Def.getLanguageCodeLearning(context))));


                        }catch (Exception e){
                            entry.setPinyin("");
                        }
                        // A Chinese interface reads zh, and other interfaces read the column named
                        // by the interface language code. If that read throws, the en column is
                        // used as stored.
                        try {
                            if(UtilLanguage.isChinese(context)) {
                                entry.setTranslate(cursor.getString(cursor.getColumnIndex("zh")));
                            }else {
                                entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                            }
                        }catch (Exception e){
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                        }
                        entries.add(entry);
                    }
                }

                // The cursor is closed before the connection, and both closes swallow errors so
                // the collected entries are still returned.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) { }
                }

                try {
                    db.close();
                } catch (Exception e) {}
            }
        }
        return entries;
    }

    /**
     * Returns the vocabulary rows of one category ordered by _id; a category id with no rows gives
     * an empty list.
     */
    public ArrayList<GeneralEntry> getListPharse (int categoryid) {
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // categoryid is formatted with %d under Locale.ENGLISH, so the number is written in
            // ASCII digits; categoryid 5 gives "WHERE category_id = 5".
            String cmd = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary WHERE category_id = %d order by _id asc", categoryid);
            synchronized (Util.getDatabaseVocabularyName()) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(cmd, null);
                } catch(Exception e) {}
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        GeneralEntry entry = new GeneralEntry();
                        // The id is set first because every Util.decryption call below takes
                        // entry.getId() as its second argument.
                        entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

                        // these learning languages are stored unencrypted
                        if(Def.getLanguageCodeLearning(context).equals("ar") || Def.getLanguageCodeLearning(context).equals("cs") || Def.getLanguageCodeLearning(context).equals("fi")){
                            // For learning codes ar, cs and fi the word column is read as stored,
                            // while for every other code it is passed through Util.decryption with
                            // the row id.
                            entry.setKorean(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                        }else {
                            entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))), entry.getId()));
                        }
                        // voice and image are passed through Util.decryption whatever the
                        // language. Unlike categories, no ".jpg" is appended to the image.
                        entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                        entry.setImage(Def.URL_SERVER + "/data/app/learnlanguages/image/" +  Util.decryption(cursor.getString(cursor.getColumnIndex("image")), entry.getId()));
                        entry.setType(Def.TYPE_VOCABULARY);
                        try {
                           // For ar, pinyin_ar is read as stored, and other codes decrypt
                           // pinyin_<code>. Any exception leaves pinyin empty.
                           if(Def.getLanguageCodeLearning(context).equals("ar")){
                                entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin_ar")));
                            }else{
                                entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin_"+Def.getLanguageCodeLearning(context))), entry.getId()));
                            }
                        }catch (Exception e){
                            entry.setPinyin("");
                        }
                        try {
                            // The translation column is chosen in three ways. An interface code in
                            // this list decrypts the column of that code, a Chinese interface
                            // decrypts zh, and any other interface reads its own column as stored.
                            // For example ja decrypts the ja column with the row id, while hi
                            // reads the hi column unchanged.
                            if(UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context) ||
                                    UtilLanguage.getLanguageCode(context).equals("ja")
                                    || UtilLanguage.getLanguageCode(context).equals("ko")
                                    || UtilLanguage.getLanguageCode(context).equals("fr") ||
                                    UtilLanguage.getLanguageCode(context).equals("de") ||
                                    UtilLanguage.getLanguageCode(context).equals("it") ||
                                    UtilLanguage.getLanguageCode(context).equals("pt") ||
                                    UtilLanguage.getLanguageCode(context).equals("es") ||
                                    UtilLanguage.getLanguageCode(context).equals("ru") ||
                                    UtilLanguage.getLanguageCode(context).equals("th") ||
                                    UtilLanguage.getLanguageCode(context).equals("nl") ||
                                    UtilLanguage.getLanguageCode(context).equals("da") ||
                                    UtilLanguage.getLanguageCode(context).equals("sv") ||
                                    UtilLanguage.getLanguageCode(context).equals("tr") ||
                                    UtilLanguage.getLanguageCode(context).equals("eo") ||
                                    UtilLanguage.getLanguageCode(context).equals("no") ||
                                    UtilLanguage.getLanguageCode(context).equals("pl") ||
                                    UtilLanguage.getLanguageCode(context).equals("uk")){
                                entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))),
                                        entry.getId()));
                            }else {
                                if(UtilLanguage.isChinese(context)) {
                                    entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")),
                                            entry.getId()));
                                }else {
                                    entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                                }
                            }
                        }catch (Exception e){
                            // If any branch above throws, the entry is flagged to show its
                            // translation and the decrypted en column is used instead.
                            entry.setShowTranslate(true);
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")),
                                    entry.getId()));
                        }
                        entries.add(entry);
                    }
                }

                // Cleanup follows getListCategory: cursor first, then connection, with errors
                // ignored.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) { }
                }

                try {
                    db.close();
                } catch (Exception e) {}
            }
        }
        return entries;
    }

    /**
     * Same row mapping as getListPharse but over the whole vocabulary table with no category
     * filter. A change to one mapping has to be made in both to keep their results consistent.
     */
    public ArrayList<GeneralEntry> getAllListPharse () {
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // No arguments are formatted, so the query text is fixed.
            String cmd = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary order by _id asc");
            synchronized (Util.getDatabaseVocabularyName()) {
                Cursor cursor = null;
                try {

                    cursor = db.rawQuery(cmd, null);
                } catch(Exception e) { }

                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        GeneralEntry entry = new GeneralEntry();
                        // Set before mapping because the decryption calls below take this id.
                        entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));

                        // these learning languages are stored unencrypted
                        if(Def.getLanguageCodeLearning(context).equals("ar") || Def.getLanguageCodeLearning(context).equals("cs") || Def.getLanguageCodeLearning(context).equals("fi")){
                            entry.setKorean(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                        }else {
                            entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))), entry.getId()));
                        }
                        entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                        entry.setImage(Def.URL_SERVER + "/data/app/learnlanguages/image/" +  Util.decryption(cursor.getString(cursor.getColumnIndex("image")), entry.getId()));
                        entry.setType(Def.TYPE_VOCABULARY);
                        try {
                            if(Def.getLanguageCodeLearning(context).equals("ar")){
                                entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin_ar")));
                            }else{
                                entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin_"+Def.getLanguageCodeLearning(context))), entry.getId()));
                            }
                        }catch (Exception e){
                            entry.setPinyin("");
                        }
                        try {
                            // Same three-way choice of translation column as in getListPharse,
                            // with the same decrypted and stored cases.
                            if(UtilLanguage.isVietnamese(context) || UtilLanguage.isEnglish(context) ||
                                    UtilLanguage.getLanguageCode(context).equals("ja")
                                    || UtilLanguage.getLanguageCode(context).equals("ko")
                                    || UtilLanguage.getLanguageCode(context).equals("fr") ||
                                    UtilLanguage.getLanguageCode(context).equals("de") ||
                                    UtilLanguage.getLanguageCode(context).equals("it") ||
                                    UtilLanguage.getLanguageCode(context).equals("pt") ||
                                    UtilLanguage.getLanguageCode(context).equals("es") ||
                                    UtilLanguage.getLanguageCode(context).equals("ru") ||
                                    UtilLanguage.getLanguageCode(context).equals("th") ||
                                    UtilLanguage.getLanguageCode(context).equals("nl") ||
                                    UtilLanguage.getLanguageCode(context).equals("da") ||
                                    UtilLanguage.getLanguageCode(context).equals("sv") ||
                                    UtilLanguage.getLanguageCode(context).equals("tr") ||
                                    UtilLanguage.getLanguageCode(context).equals("eo") ||
                                    UtilLanguage.getLanguageCode(context).equals("no") ||
                                    UtilLanguage.getLanguageCode(context).equals("pl") ||
                                    UtilLanguage.getLanguageCode(context).equals("uk")){
                                entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))),
                                        entry.getId()));
                            }else {
                                if(UtilLanguage.isChinese(context)) {
                                    entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")),
                                            entry.getId()));
                                }else {
                                    entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                                }
                            }
                        }catch (Exception e){
                            // Falls back to the decrypted en column with the translation flagged
                            // to show, as in getListPharse.
                            entry.setShowTranslate(true);
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")),
                                    entry.getId()));
                        }
                        entries.add(entry);
                    }
                }

                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) { }
                }

                // The connection is closed inside the lock, so the next call opens a fresh one.
                try {
                    db.close();
                } catch (Exception e) {}
            }
        }
        return entries;
    }
}
