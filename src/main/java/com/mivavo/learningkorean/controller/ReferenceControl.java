/*
 * Stores and reads the app's settings in one private SharedPreferences file: the code of the
 * language being learned, a get-started flag, a speaker-error flag, and int values under keys
 * chosen by the caller. Each method opens the file again from the Context it is given, so callers
 * share state only through that file, and each setter calls commit, which writes the value before
 * the method returns.
 */
package com.mivavo.learningkorean.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reference control SharedPreferences for application.
 *
 */
public class ReferenceControl {
    /**
     * Every accessor uses this one file, so keys passed to putIntValue share a namespace with the
     * three fixed keys below.
     */
    private static final String MY_REF = "MY_REF";
    private static final String LANGUAGE_CODE_LEARNING = "LANGUAGE_CODE_LEARNING";
    private static final String IS_GET_STARTED = "IS_GET_STARTED";
    private static final String IS_SPEAKER_ERROR_ON_DEVICE = "IS_SPEAKER_ERROR_ON_DEVICE";

    public static int getIntValue(Context context, String key) {
        SharedPreferences mySharePref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);

        // Returns 0 for a key that was never stored, so a caller cannot tell a missing value from
        // a stored zero.
        return mySharePref.getInt(key, 0);

    }

    public static void putIntValue(Context context, String key, int value) {
        SharedPreferences mySharePref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePref.edit();
        editor.putInt(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public static void setLanguageCodeLearning(Context context, String value) {
        SharedPreferences mySharePref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharePref.edit();
        editor.putString(LANGUAGE_CODE_LEARNING, value);
        editor.commit();
    }

    public static String getLanguageCodeLearning(Context context) {
        SharedPreferences mySharePref = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        // Returns "tr" until a code is stored. BookMarkDB tags and filters every row by this
        // value, so changing it changes which bookmarks are visible.
        return mySharePref.getString(LANGUAGE_CODE_LEARNING, "tr");
    }

    public static void setGetStarted(Context context, Boolean value){
        SharedPreferences prf = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.putBoolean(IS_GET_STARTED, value);
        editor.commit();
    }

    public static Boolean isGetStarted(Context context){
        SharedPreferences prf = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        // Returns false until the flag has been set.
        return prf.getBoolean(IS_GET_STARTED, false);
    }

    public static void setSpeakerError(Context context, Boolean value){
        SharedPreferences prf = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prf.edit();
        editor.putBoolean(IS_SPEAKER_ERROR_ON_DEVICE, value);
        editor.commit();
    }

    public static Boolean isSpeakerError(Context context){
        SharedPreferences prf = context.getSharedPreferences(MY_REF,
                Context.MODE_PRIVATE);
        return prf.getBoolean(IS_SPEAKER_ERROR_ON_DEVICE, false);
    }
}
