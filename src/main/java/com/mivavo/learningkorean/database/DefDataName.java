/*
 * Holds SQL text for two local tables, one of per-category results and one of reminder words, each
 * with a matching DROP and CREATE statement.
 */
package com.mivavo.learningkorean.database;

abstract public interface DefDataName
{
	public static final String CATEGORY_TABLE = "category_tbl_v0";
	/**
	 * Running the drop and then the create rebuilds the table empty.
	 */
	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS " + CATEGORY_TABLE;
	/**
	 * IF NOT EXISTS lets this run on every start without error; id autoincrements.
	 */
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, category_id INTEGER, name TEXT, trans TEXT, lang_code TEXT, star INTEGER, percent INTEGER, num_correct INTEGER, pos_passed INTEGER, is_passed INTEGER, type INTEGER);";

	public static final String REMIND_TABLE = "remind_tbl_v2";
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
	/**
	 * Rows key words by word_id and keep flags as INTEGER columns.
	 */
	public static final String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " + REMIND_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, word_id INTEGER, name TEXT, trans TEXT, pinyin TEXT, lang_code TEXT, star INTEGER, is_remind INTEGER, is_record INTEGER, is_passed INTEGER, type INTEGER, image TEXT, mp3 TEXT );";
}
