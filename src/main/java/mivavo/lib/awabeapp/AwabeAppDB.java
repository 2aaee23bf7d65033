/*
 * Reads the promoted-app list from a SQLite file in a storage folder. The constructor resolves the
 * file path once, preferring the current database name over the older file. getListApp opens the
 * file, runs one query chosen by the device language, and builds AppEntry objects with localized
 * name and description and an icon URL. It drops the running app and its "pro" variant. Entries
 * not yet installed come first, installed ones last, each group keeping the weight order. A
 * missing folder, missing file, failed open or failed query yields an empty list rather than an
 * exception.
 */
package mivavo.lib.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AwabeAppDB {
	protected Context context;
	protected String filePath;
	protected SQLiteDatabase sqlLiteDB = null;

	public AwabeAppDB(Context context) {
		this.context = context;
		// This lookup asks for the same 2 MB (2097152 bytes) free as the copy, so it finds the
		// folder that the database was copied into.
		File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(
				context, "com.awabe", 2097152L,
				true);
		// get path
		if (cacheFolder == null) {
			// A null path makes getWritableDatabase return null, so getListApp returns an empty
			// list.
			filePath = null;
		} else {
			File fileData = new File(cacheFolder,
					context.getString(R.string.sdcard_awabe_db_new));
			if (!fileData.exists()) {
				// fall back to the older database file
				fileData = new File(cacheFolder,
						"awabe_app_v10.db");
				// Neither file exists, so the path stays null.
				if (!fileData.exists()) {
					filePath = null;
				} else {
					filePath = fileData.getAbsolutePath();
				}
			} else {
				filePath = fileData.getAbsolutePath();
			}
		}
	}

	/**
	 * get DB write
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = null;
		if (this.filePath != null) {
			File fileDb = new File(this.filePath);
			try {
				if (!fileDb.exists()) {
					return database;
				}
			} catch (Exception ex) {
				return database;
			}

			synchronized (context
					.getString(R.string.sdcard_awabe_db_new)) {
				try {
					database = SQLiteDatabase.openDatabase(this.filePath, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				} catch (Exception ex) {
					database = null;
				}
			}
		}
		return database;
	}

	public ArrayList<AppEntry> getListApp() {
		ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
		ArrayList<AppEntry> installList = new ArrayList<AppEntry>();

		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// Both queries sort by weight ascending. That order survives into each of the two
			// result groups.
			String sqlAllApps = String.format(Locale.ENGLISH,
					"SELECT * FROM app order by weight asc");
			String sqlGlobalApps = String
					.format(Locale.ENGLISH,
							"SELECT * FROM app WHERE is_global = '1' order by weight asc");
			synchronized (context
					.getString(R.string.sdcard_awabe_db_new)) {
				try {
					// Vietnamese users see every app; everyone else only rows with is_global =
					// '1'. The same check picks the _vi or _en name and description columns below.
					if (UtilLanguage.isVietnamese(context)) {
						cursor = db.rawQuery(sqlAllApps, null);
					} else {
						cursor = db.rawQuery(sqlGlobalApps, null);
					}
				} catch (Exception ex) {
				}
				if (cursor != null) {
					while (cursor.moveToNext()) {
						AppEntry entry = new AppEntry();
						entry.setId(cursor.getInt(cursor.getColumnIndex("id")));
						if (UtilLanguage.isVietnamese(context)) {
							entry.setName(cursor.getString(cursor
									.getColumnIndex("name_vi")));
							entry.setDes(cursor.getString(cursor
									.getColumnIndex("des_vi")));
						} else {
							entry.setName(cursor.getString(cursor
									.getColumnIndex("name_en")));
							entry.setDes(cursor.getString(cursor
									.getColumnIndex("des_en")));
						}

						entry.setIcon(cursor.getString(cursor
								.getColumnIndex("icon")));
						// Icon URL is the server base plus "/data/app/otherapp/icon/" plus the
						// icon name and ".png", e.g. icon "abc" gives .../icon/abc.png.
						entry.setLinkIcon(mivavo.lib.controler.ServerDataController.URL_SERVER + "/data/app/otherapp/icon/"
								+ entry.getIcon() + ".png");
						entry.setStrpackage(cursor.getString(cursor
								.getColumnIndex("package")));

						// Hides the running app, e.g. when the running package is "com.a.bpro",
						// the entry "com.a.b" is skipped, as is an entry "com.a.bpro".
						if (context.getPackageName().equals(
								entry.getStrpackage())
								|| context.getPackageName().equals(
										entry.getStrpackage() + "pro")) {
							continue;
						}
						if (!UtilFunction.isAppInstall(context,
								entry.getStrpackage())) {
							entries.add(entry);
						} else {
							installList.add(entry);
						}
					}
				}
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception ex) {
					}
				}
				try {
					// The database is closed right after reading, so each call opens its own
					// connection.
					db.close();
				} catch (Exception ex) {
				}

			}
			// installed apps go to the end of the list
			if (installList != null && installList.size() > 0) {
				for (AppEntry awabeAppEntry : installList) {
					entries.add(awabeAppEntry);
				}
			}
		}
		return entries;
	}
}
