/*
 * Reads categories and phrases from a SQLite database file located through Util and turns each row
 * into a GeneralEntry of type TYPE_COMMUNICATE. Each public query opens its own connection through
 * getWritableDatabase, reads while holding the object returned by
 * Util.getDatabaseCommunicateName() as a lock, then closes cursor and connection before returning,
 * so no connection outlives a call. Two codes drive column choice: the learning language code from
 * Def picks the phrase, pinyin, count and audio columns, while the device language code from
 * UtilLanguage picks the translation column, with English as the fallback.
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

/**
 * Construction only resolves the file path, so creating an instance opens nothing.
 */
public class CommunicateDB {
    /**
     * Absolute path of the database file; when it is null every query returns an empty list.
     */
    protected String filePath;
    protected SQLiteDatabase sqlLiteDB = null;
    protected Context context;

    public CommunicateDB(Context c) {
        filePath = Util.getDatabaseCommunicatePath(c);
        context = c;
    }

    /**
     * Returns a new connection, or null when the path is null, the file does not exist, the
     * existence check throws or opening throws; every caller treats null as no data. The file is
     * never created here because openDatabase is called without CREATE_IF_NECESSARY.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqlLiteDB = null;
        if (this.filePath != null) {
            File database = new File(this.filePath);
            try {
                if (!database.exists()) {
                    return sqlLiteDB;
                }
            } catch (Exception e) {
                return sqlLiteDB;
            }
            // Opening takes the same lock the query methods use, so an open never runs inside
            // another thread's read on that lock object.
            synchronized (Util.getDatabaseCommunicateName()) {
                try {
                    // NO_LOCALIZED_COLLATORS skips setting up the locale collator, so a file
                    // without an android_metadata table can still be opened.
                    sqlLiteDB = SQLiteDatabase.openDatabase(this.filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (Exception e) {
                    sqlLiteDB = null;
                }
            }
        }
        return sqlLiteDB;
    }

    /**
     * Builds one entry per category row in ascending _id order and never returns null; an
     * unopenable database or failed query yields an empty list.
     */
    public ArrayList<GeneralEntry> getListCategory() {
        ArrayList<GeneralEntry> arraylist = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return arraylist;
        }
        String cmd = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");
        synchronized (Util.getDatabaseCommunicateName()) {
            Cursor cursor = null;
            try {
                // A failed query leaves cursor null, which skips the loop but still reaches the
                // close calls below.
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Example: an image value of abc gives URL_SERVER followed by
                    // /appdata/app/learnlanguages/image/abc.jpg.
                    entry.setIcon(Def.URL_SERVER + "/appdata/app/learnlanguages/image/" + cursor.getString(cursor.getColumnIndex("image")) + ".jpg");
                    entry.setTitle(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                    // voice and num_voice are decrypted with the row's _id as the second argument,
                    // so setId must run before these calls.
                    entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                    // The count column name carries the learning code, such as num_ko, and unlike
                    // voice it is stored as plain text.
                    entry.setNumCategory(cursor.getString(cursor.getColumnIndex("num_" + Def.getLanguageCodeLearning(context))));
                    entry.setNumVoice(Util.decryption(cursor.getString(cursor.getColumnIndex("num_voice")), entry.getId()));
                    // Example: learning code ko with a link_ko value of x.mp3 gives URL_SERVER
                    // followed by /appdata/app/learnlanguages/communication/mp3/ko/x.mp3.
                    entry.setUrlAudio(Def.URL_SERVER + "/appdata/app/learnlanguages/communication/mp3/" + Def.getLanguageCodeLearning(context) + "/" + cursor.getString(cursor.getColumnIndex("link_" + Def.getLanguageCodeLearning(context))));
                    entry.setType(Def.TYPE_COMMUNICATE);
                    if (UtilLanguage.isChinese(context)) {
                        entry.setTranslate(cursor.getString(cursor.getColumnIndex("zh")));
                        entry.setNumCategoryTranslate(cursor.getString(cursor.getColumnIndex("num_zh")));
                    } else {
                        // Fall back to English when the device language has no column
                        try {
                            // getColumnIndex returns -1 for an absent column and reading index -1
                            // throws, which is what sends a device language without its own column
                            // into the catch.
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        } catch (Exception e) {
                            // showTranslate becomes true only on this title fallback; the count
                            // fallback below leaves it unchanged.
                            entry.setShowTranslate(true);
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                        }
                        try {
                            entry.setNumCategoryTranslate(cursor.getString(cursor.getColumnIndex("num_" + UtilLanguage.getLanguageCode(context))));
                        } catch (Exception e) {
                            entry.setNumCategoryTranslate(cursor.getString(cursor.getColumnIndex("num_en")));
                        }
                    }
                    arraylist.add(entry);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                // Closing inside the lock after each query means the returned entries hold no
                // database resources.
                db.close();
            } catch (Exception e) {
            }
        }
        return arraylist;
    }

    /**
     * Maps rows exactly like getAllListPharse but only for one category; Locale.ENGLISH keeps the
     * digits ASCII, so categoryid 5 yields WHERE category_id = 5 in the SQL.
     */
    public ArrayList<GeneralEntry> getListPharse(int categoryid) {
        ArrayList<GeneralEntry> arraylist = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        String cmd;
        if (db == null) {
            return arraylist;
        }
        cmd = String.format(Locale.ENGLISH, "SELECT * FROM communication WHERE category_id = %d order by _id asc", categoryid);
        synchronized (Util.getDatabaseCommunicateName()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    // Arabic, Czech and Finnish texts are stored unencrypted
                    if (!Def.getLanguageCodeLearning(context).equals("ar") && !Def.getLanguageCodeLearning(context).equals("cs") && !Def.getLanguageCodeLearning(context).equals("fi")) {
                        // Both branches read the column named by the learning code and store it as
                        // the entry's Korean text; they differ only in decryption.
                        entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))), entry.getId()));
                    } else {
                        entry.setKorean(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                    }
                    entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                    entry.setType(Def.TYPE_COMMUNICATE);
                    try {
                        // A learning language without a pinyin column throws here and gets an
                        // empty pinyin instead of losing the row.
                        entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin_" + Def.getLanguageCodeLearning(context))), entry.getId()));
                    } catch (Exception e) {
                        entry.setPinyin("");
                    }
                    try {
                        // The listed device languages and Chinese hold encrypted translations that
                        // are decrypted with the row id, while any other device language is read
                        // as stored. If the lookup or the decryption throws, the encrypted en
                        // column is used and showTranslate is set.
                        if (UtilLanguage.isVietnamese(context) ||
                                UtilLanguage.isEnglish(context) ||
                                UtilLanguage.getLanguageCode(context).equals("ja") ||
                                UtilLanguage.getLanguageCode(context).equals("ko") ||
                                UtilLanguage.getLanguageCode(context).equals("fr") ||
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
                                UtilLanguage.getLanguageCode(context).equals("uk")
                        ) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))), entry.getId()));
                        } else if (UtilLanguage.isChinese(context)) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")), entry.getId()));
                        } else {
                            // Example: a device code such as hi is not listed, so its column is
                            // read as is, and if no such column exists the catch below takes over.
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }
                    } catch (Exception e) {
                        entry.setShowTranslate(true);
                        // Unlike the category fallback, the English text here is decrypted with
                        // the row id.
                        entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    }
                    arraylist.add(entry);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return arraylist;
    }

    /**
     * Returns every phrase across all categories with the same mapping as getListPharse, so a
     * change to the row mapping has to be made in both methods.
     */
    public ArrayList<GeneralEntry> getAllListPharse() {
        ArrayList<GeneralEntry> arraylist = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return arraylist;
        }
        String cmd = String.format(Locale.ENGLISH, "SELECT * FROM communication order by _id asc");
        synchronized (Util.getDatabaseCommunicateName()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    if (!Def.getLanguageCodeLearning(context).equals("ar") && !Def.getLanguageCodeLearning(context).equals("cs") && !Def.getLanguageCodeLearning(context).equals("fi")) {
                        entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))), entry.getId()));
                    } else {
                        entry.setKorean(cursor.getString(cursor.getColumnIndex(Def.getLanguageCodeLearning(context))));
                    }
                    entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                    entry.setType(Def.TYPE_COMMUNICATE);
                    try {
                        entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin_" + Def.getLanguageCodeLearning(context))), entry.getId()));
                    } catch (Exception e) {
                        entry.setPinyin("");
                    }
                    try {
                        if (UtilLanguage.isVietnamese(context) ||
                                UtilLanguage.isEnglish(context) ||
                                UtilLanguage.getLanguageCode(context).equals("ja") ||
                                UtilLanguage.getLanguageCode(context).equals("ko") ||
                                UtilLanguage.getLanguageCode(context).equals("fr") ||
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
                                UtilLanguage.getLanguageCode(context).equals("uk")
                        ) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))), entry.getId()));
                        } else if (UtilLanguage.isChinese(context)) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")), entry.getId()));
                        } else {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }
                    } catch (Exception e) {
                        entry.setShowTranslate(true);
                        entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    }
                    arraylist.add(entry);
                }
            }
            // The cursor is closed before the database, and failures of either close are ignored
            // so the list built so far is still returned.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            try {
                db.close();
            } catch (Exception e) {
            }
        }
        return arraylist;
    }
}
