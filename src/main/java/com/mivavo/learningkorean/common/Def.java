/*
 * Holds the app-wide constants other classes share: storage folder and database file names, server
 * URLs built on the library's server base, result and message codes, fragment and test type ids,
 * scoring values and intent extra keys. Its one method reads the stored learning-language code and
 * maps a single value before returning it.
 */
package com.mivavo.learningkorean.common;

import android.content.Context;

import com.mivavo.learningkorean.controller.ReferenceControl;

public class Def {
	public static final String SDCARD_FOLDER = ".awabe.learnlanguages";
	public static final String SDCARD_DATA_FOLDER = "data";
	
	/**
	 * Every URL constant below is this base plus a fixed path, so changing the server base moves
	 * all audio, dictionary and image downloads together.
	 */
	public static final String URL_SERVER = mivavo.lib.controler.ServerDataController.URL_SERVER;

	public static final String SDCARD_DICTIONARY_FOLDER = ".awabedictionary";
	public static final String SDCARD_AUDIO_DICTIONARY_UK_FOLDER = "en/uk";
	public static final String SDCARD_AUDIO_DICTIONARY_US_FOLDER = "en/us";
	/**
	 * These URLs end with a slash, so a file name can be appended without adding a separator.
	 */
	public static final String URL_AUDIO_DICTIONARY_UK = URL_SERVER + "/data/app/dictionary/en/uk/";
	public static final String URL_AUDIO_DICTIONARY_US = URL_SERVER + "/data/app/dictionary/en/us/";

	public static final String SDCARD_AUDIO_FOLDER = "audio";
	public static final String SDCARD_AUDIO_COMMUNICATE_FOLDER =  "communicate";
	public static final String SDCARD_AUDIO_VOCABULARY_FOLDER =  "vocabulary";

	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	/**
	 * These are the current database file names that Util resolves under the data folder. The _OLD
	 * constants keep the earlier names.
	 */
	public static final String SDCARD_DB_VOCABULARY_NEW = "vocabulary_v12.db";
	public static final String SDCARD_DB_COMMUNICATE_NEW = "communication_v12.db";
	public static final String SDCARD_DB_VOCABULARY_OLD = "vocabulary_v11.db";
	public static final String SDCARD_DB_COMMUNICATE_OLD = "communication_v11.db";
	public static final String SDCARD_DB_ZIP = "data.zip";
	
	public static final String URL_AUDIO_COMMUNICATE = URL_SERVER + "/data/app/learnlanguages/communication/mp3/";
	public static final String URL_AUDIO_VOCABULARY = URL_SERVER + "/data/app/learnlanguages/vocabulary/mp3/";
	public static final String URL_IMAGE = URL_SERVER + "/data/app/learnlanguages/image/";
	
	public static final String TYPE_MP3_NAME = ".mp3";
	public static final String TYPE_IMAGE_NAME = ".jpg";
	public static final String AUDIO_ZIP_FILENAME = "audio";
	
	public static final int RST_CODE_OK = 200;
	public static final int RST_CODE_FAIL = 1;
	public static final int RST_CODE_CANCEL = 2;
	public static final int RST_CODE_CONNECTION_FAIL = 4;
	public static final int RST_CODE_FILE_DOWNLOAD_FAIL = 5;
	public static final int RST_CODE_FAIL_SDCARD = 300;
	
	public static final int MESS_ID_CHECK_DB_ON_START_UP = 4;
	public static final int MESS_ID_GET_LIST_CATEGORY_COMMUNICATE = 5;
	public static final int MESS_ID_GET_ALL_LIST_PHRASE			  = 6;
	public static final int MESS_ID_GET_LIST_CATEGORY_VOCABULARY = 7;
	
	/**
	 * Fragment ids run from 0 to 5 with no gaps. TYPE_COMMUNICATE and TYPE_VOCABULARY below reuse
	 * 0 and 1 as a separate set.
	 */
	public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE			= 0;
	public static final int TYPE_CHANGE_FRAGMENT_TEST_COMMUNICATE		= 1;
	public static final int TYPE_CHANGE_FRAGMENT_VOCABULARY				= 2;
	public static final int TYPE_CHANGE_FRAGMENT_TEST_VOCABULARY		= 3;
	public static final int TYPE_CHANGE_FRAGMENT_FAVORITE				= 4;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING				= 5;
	
	public static final int TYPE_COMMUNICATE  = 0;
	public static final int TYPE_VOCABULARY = 1;
	
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	
	public static final int MAX_TYPE = 5;
	/**
	 * This works out to 8, which is MAX_TYPE (5) plus 3.
	 */
	public static final int MAX_TYPE_FOR_PINYIN = MAX_TYPE + 3;
	/**
	 * A correct answer adds 5, a wrong one subtracts 3, and the daily step subtracts 2.
	 * NUMBER_SCORE_MAX is 500.
	 */
	public static final int NUM_SCORE_MINUS_DAILY = -2;
	public static final int NUMBER_SCORE_MAX = 500;
	public static final int NUM_SCORE_CORRECT = 5;
	public static final int NUM_SCORE_INCORRECT = -3;

	public static final int TYPE_TEST_LEARN_PHRASE						= 100;
	
	//Test
	public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN			= 0;
	/**
	 * Test type ids are not in declaration order: they are 0 to 3 plus 6 and 7. The two PINYIN
	 * types, 6 and 7, lie between MAX_TYPE and MAX_TYPE_FOR_PINYIN.
	 */
	public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE			= 1;
	public static final int TYPE_TEST_LISTENING_CHOOSE_PINYIN			= 6;
	public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE				= 2;
	public static final int TYPE_TEST_KOREAN_CHOOSE_PINYIN				= 7;	
	public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN		  		= 3;
	
	public static final int TYPE_OPEN_ENGLISH_DICTIONARY = 6;
	
	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;
	
	public static final long NUM_TIME_RECODER = 9020;
	
	/**
	 * A stored code of "em" becomes "en", and any other code is returned unchanged. The stored
	 * value is read twice, once to compare and once to return.
	 */
	public static String getLanguageCodeLearning(Context ct){
		if (ReferenceControl.getLanguageCodeLearning(ct).equals("em")){
			return "en";
		}else{
			return ReferenceControl.getLanguageCodeLearning(ct);
		}
	}
}
