/*
 * Keeps the user's progress in bookmark.db: word rows in remind_tbl_v2 (star, remind flag) and
 * category rows in category_tbl_v0 (star, score, passed state and position). The constructor opens
 * a writable database into the db field, which every method uses. If opening fails, db stays null,
 * reads return empty lists and inserts return -1. Each row is tagged with ReferenceControl's
 * current learning-language code, and reads filter on it, so every language keeps a separate set.
 * Saves delete and then insert on id, type and language. The set methods copy stored state onto
 * lists loaded from the content databases, and all database work holds a lock on TAG.
 */
package com.mivavo.learningkorean.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavo.learningkorean.controller.ReferenceControl;
import com.mivavo.learningkorean.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Bookmark Database
 */
public class BookMarkDB extends SQLiteOpenHelper implements DefDataName{

    public static final String DATABASE_NAME = "bookmark.db";
    /**
     * Raising this number runs onUpgrade, which drops both tables and erases all stored progress.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TAG = BookMarkDB.class.getName();
    /**
     * Null if getWritableDatabase failed or after closeDatabase. A closed instance is not
     * reopened, so a new one must be built.
     */
    SQLiteDatabase db = null;
    Context context;

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Locks on a static string constant, which serializes database work across all instances.
        synchronized (TAG) {
            try {
                db = this.getWritableDatabase();
            } catch (Exception ex) {
            }
            // Called directly so the tables exist on every construction. IF NOT EXISTS makes the
            // repeat call harmless when the framework has already created them.
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // db is null here when opening failed in the constructor.
        if (db != null) {
            synchronized (TAG) {
                // create table for remind word
                db.execSQL("CREATE TABLE IF NOT EXISTS remind_tbl_v2"
                        + "("
                        + "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
                        + "word_id INTEGER, " + "name TEXT, "
                        + "trans TEXT, " + "pinyin TEXT, "
                        + "lang_code TEXT, " + "star INTEGER, "
                        + "is_remind INTEGER, " + "is_record INTEGER, "
                        + "is_passed INTEGER, " + "type INTEGER, "
                        + "image TEXT, " + "mp3 TEXT "
                        + ");");
                // One row per category, type and language, holding quiz progress.
                db.execSQL("CREATE TABLE IF NOT EXISTS category_tbl_v0"
                        + "("
                        + "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
                        + "category_id INTEGER, " + "name TEXT, "
                        + "trans TEXT, " + "lang_code TEXT, "
                        + "star INTEGER, " + "percent INTEGER, "
                        + "num_correct INTEGER, " + "pos_passed INTEGER, "
                        + "is_passed INTEGER, " + "type INTEGER);");
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            synchronized (TAG) {
                // Both tables are dropped and rebuilt empty, so existing bookmarks are not
                // migrated.
                db.execSQL("DROP TABLE IF EXISTS remind_tbl_v2");
                db.execSQL("DROP TABLE IF EXISTS category_tbl_v0");
            }
            onCreate(db);
        }
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
        }
        // Cleared even if close threw, so later calls take their db == null paths.
        db = null;
    }

    public int getCurrentVertion() {
        return DATABASE_VERSION;
    }

    /**
     * update bookmark
     */
    public long addBookmarkEntry(GeneralEntry entry) {
        // Returns 0 for a null entry and -1 when db is null. Otherwise it returns the result of
        // insert, which is the new row id or -1 on failure.
        long res = 0;
        if (entry == null) {
            res = 0;
        } else if (db == null) {
            res = -1;
        } else {
            ContentValues xValues = new ContentValues();
            xValues.put("word_id", entry.getId());
            xValues.put("name", entry.getKorean());
            xValues.put("trans", entry.getTranslate());
            xValues.put("pinyin", entry.getPinyin());
            xValues.put("mp3", entry.getMp3());
            xValues.put("image", entry.getImage());
            xValues.put("star", entry.getStar());
            xValues.put("is_remind", entry.isRemind());
            xValues.put("type", entry.getType());
            // The row records the language current at save time. The delete below reads the same
            // preference.
            xValues.put("lang_code", ReferenceControl.getLanguageCodeLearning(context));
            synchronized (TAG) {
                // delete old booked word
                db.delete("remind_tbl_v2",
                        "word_id = " + entry.getId() + " and type = " + entry.getType() + " and lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "'", null);
                // insert remind booked in database entry
                res = db.insert("remind_tbl_v2", null, xValues);
            }
        }
        return res;
    }

    public long addCategoryBookmark(GeneralEntry categoryEntry) {
        long res = 0;
        // Returns -1 when db is null; otherwise it returns the insert result.
        if (db == null) {
            res = -1;
        } else {
            ContentValues xValues = new ContentValues();
            xValues.put("category_id", categoryEntry.getId());
            xValues.put("num_correct", categoryEntry.getScore());
            xValues.put("star", categoryEntry.getStar());
            xValues.put("type", categoryEntry.getType());
            xValues.put("lang_code", ReferenceControl.getLanguageCodeLearning(context));
            xValues.put("is_passed", categoryEntry.isPassed());
            xValues.put("pos_passed", categoryEntry.getPositionPassed());
            synchronized (TAG) {
                // delete old booked category
                db.delete("category_tbl_v0",
                        "category_id = " + categoryEntry.getId()
                                + " and type = " + categoryEntry.getType() + " and lang_code = '"
                                + ReferenceControl.getLanguageCodeLearning(context) + "'", null);
                // insert category bookmark
                res = db.insert("category_tbl_v0", null, xValues);
            }
        }
        return res;
    }

    public void setBookmark(ArrayList<GeneralEntry> topicEntries) {
        if (topicEntries == null || topicEntries.size() == 0) {
            return;
        }
        // Stored rows are loaded once, then matched against every given entry.
        ArrayList<GeneralEntry> reminds = getAllBookMarkEntry();
        for (GeneralEntry entry : topicEntries) {
            // set default
            entry.setRemind(false);
        }
        for (GeneralEntry re : reminds) {
            for (GeneralEntry en : topicEntries) {
                // A match needs the same id and type in the current language. The work grows as
                // stored rows times given entries.
                if (en.getId() == re.getId() && en.getType() == re.getType() && re.getLangCode().equals(ReferenceControl.getLanguageCodeLearning(context))) {
                    en.setRemind(re.isRemind());
                    en.setStar(re.getStar());
                }
            }
        }
    }

    public void setCategoryBookMark(ArrayList<GeneralEntry> topicEntries) {
        if (topicEntries == null || topicEntries.size() == 0) {
            return;
        }
        // Unlike setBookmark, there is no reset here, so unmatched entries keep whatever values
        // they already had.
        ArrayList<GeneralEntry> reminds = getAllCategoryBookMark();
        for (GeneralEntry re : reminds) {
            for (GeneralEntry en : topicEntries) {
                if (en.getId() == re.getId() && en.getType() == re.getType() && re.getLangCode().equals(ReferenceControl.getLanguageCodeLearning(context))) {
                    en.setStar(re.getStar());
                    en.setScore(re.getScore());
                    en.setPassed(re.isPassed());
                    en.setPositionPassed(re.getPositionPassed());
                }
            }
        }
    }

    /**
     * Returns rows for the current language in insertion order. Each entry's id holds the
     * category_id column, not the row id.
     */
    public ArrayList<GeneralEntry> getAllCategoryBookMark() {
        ArrayList<GeneralEntry> vocabEntries = new ArrayList<GeneralEntry>();
        if (db == null) {
            return vocabEntries;
        }

        String tbl = "category_tbl_v0";
        synchronized (TAG) {
            // get all list category remind
            Cursor cursor = db.rawQuery("select * from " + tbl + " where lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "'" +
                    " order by id ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor
                            .getColumnIndex("category_id")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setScore(cursor.getInt(cursor
                            .getColumnIndex("num_correct")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    entry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));
                    entry.setPositionPassed(cursor.getInt(cursor
                            .getColumnIndex("pos_passed")));
                    int isPassed = cursor.getInt(cursor
                            .getColumnIndex("is_passed"));
                    // Any stored value other than 1 reads as not passed.
                    if (isPassed == 1) {
                        entry.setPassed(true);
                    } else {
                        entry.setPassed(false);
                    }
                    vocabEntries.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vocabEntries;
    }

    /**
     * Returns only rows with is_remind = 1, ordered by star from low to high, and every returned
     * entry is marked reminded.
     */
    public ArrayList<GeneralEntry> getAllRemindEntry() {
        ArrayList<GeneralEntry> vocabEntries = new ArrayList<GeneralEntry>();
        if (db == null) {
            return vocabEntries;
        }

        String tbl = "remind_tbl_v2";
        synchronized (TAG) {
            // get all list remind
            Cursor cursor = db.rawQuery("select * from " + tbl + " where is_remind=1 and lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "'" +
                    " order by star ASC", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    entry.setKorean(cursor.getString(cursor
                            .getColumnIndex("name")));
                    entry.setTranslate(cursor.getString(cursor
                            .getColumnIndex("trans")));
                    entry.setPinyin(cursor.getString(cursor
                            .getColumnIndex("pinyin")));
                    entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
                    entry.setImage(cursor.getString(cursor
                            .getColumnIndex("image")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    entry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));
                    entry.setRemind(true);
                    vocabEntries.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vocabEntries;
    }

    /**
     * Returns every word row for the current language, including rows whose remind flag was
     * cleared, ordered by insertion.
     */
    public ArrayList<GeneralEntry> getAllBookMarkEntry() {
        ArrayList<GeneralEntry> vocabEntries = new ArrayList<GeneralEntry>();
        if (db == null) {
            return vocabEntries;
        }

        String tbl = "remind_tbl_v2";
        synchronized (TAG) {
            // get all list remind
            Cursor cursor = db.rawQuery("select * from " + tbl + " where lang_code = '" + ReferenceControl.getLanguageCodeLearning(context) + "'" +
                            " order by id ASC",
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    entry.setKorean(cursor.getString(cursor
                            .getColumnIndex("name")));
                    entry.setTranslate(cursor.getString(cursor
                            .getColumnIndex("trans")));
                    entry.setPinyin(cursor.getString(cursor
                            .getColumnIndex("pinyin")));
                    entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
                    entry.setImage(cursor.getString(cursor
                            .getColumnIndex("image")));
                    entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    entry.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    entry.setLangCode(cursor.getString(cursor.getColumnIndex("lang_code")));
                    int isRemind = cursor.getInt(cursor
                            .getColumnIndex("is_remind"));
                    // Any stored value other than 1 reads as not reminded.
                    if (isRemind == 1) {
                        entry.setRemind(true);
                    } else {
                        entry.setRemind(false);
                    }
                    vocabEntries.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return vocabEntries;
    }

    /**
     * Un-reminding keeps the row and its star by rewriting it with remind false, rather than
     * deleting it. The caller's entry is changed in place.
     */
    public long removeRemindEntry(GeneralEntry entry) {
        long res = 0;
        if (entry == null) {
            res = 0;
        } else {
            entry.setRemind(false);
            res = addBookmarkEntry(entry);
        }
        return res;
    }

    /**
     * check word is remind or not, for the current learning language
     *
     * @param id
     * @return true when word is remind,otherwise return false
     */
    public boolean isRemind(int id) {
        // Matches on word id and language but not type, so a reminded row of any type with this id
        // counts.
        boolean found = false;
        if (db != null) {
            synchronized (TAG) {
                Cursor cursor = null;
                try {
                    String tbl = "remind_tbl_v2";
                    // check word is remind?
                    cursor = db.rawQuery("select 1 from " + tbl
                            + " where word_id=? and is_remind=1 and lang_code=?",
                            new String[]{String.valueOf(id), ReferenceControl.getLanguageCodeLearning(context)});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            found = true;
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return found;
    }
}
