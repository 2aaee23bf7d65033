/*
 * Static helpers used across the app. Database paths come from getDatabasePath, which asks the
 * storage library for an app folder with 2 MB free and checks the file under its data subfolder.
 * Each alarm method cancels a broadcast PendingIntent with request code 0 and then schedules a
 * repeating RTC_WAKEUP alarm, so a new call replaces that receiver's old schedule. The other
 * helpers copy files, format seconds, pick random indexes and map the stored language code to a
 * display name.
 */
package com.mivavo.learningkorean.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.receiver.AlarmLearnKoreanReceiver;
import com.mivavo.learningkorean.receiver.AlarmReceiver;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {


	public static String getDatabaseCommunicatePath(Context context) {
		return getDatabasePath(context, Def.SDCARD_DB_COMMUNICATE_NEW);
	}	
	
	public static String getDatabaseVocabularyPath(Context context) {
		return getDatabasePath(context, Def.SDCARD_DB_VOCABULARY_NEW);
	}
	
	/**
	 * Returns null when no storage dir has 2 MB (2097152 bytes) free, the same as the copy asks
	 * for, or when the database file is missing under data/.
	 */
	public static String getDatabasePath(Context context, String databaseName) {
		String path = null;
		File dir = UtilStorage.getStorageDirByMinFreeSpace(context,
				Def.SDCARD_FOLDER, 2097152L, true);
		if(dir != null) {
			// The file is looked for at data/<databaseName> under the returned dir, for example
			// data/vocabulary_v12.db.
			File fileData = new File(dir, Def.SDCARD_DATA_FOLDER + File.separator + databaseName);
			if(fileData.exists())
				path = fileData.getAbsolutePath();
		}
		return path;
	}

	public static String getDatabaseCommunicateName() {
		return Def.SDCARD_DB_COMMUNICATE_NEW;
	}	

	public static String getDatabaseVocabularyName() {
		return Def.SDCARD_DB_VOCABULARY_NEW;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void changeSystemStatusBar(int color, Activity activity) {
		// On KitKat and later, FLAG_TRANSLUCENT_STATUS lets the window extend under the status
		// bar, so the tint drawn by SystemBarTintManager shows there. The color argument is
		// treated as a color resource id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);

		tintManager.setStatusBarTintResource(color);
	}
	
	// Shifts each char back by the key; a result of 64 becomes a space
	public static String decryption(String str, int plusPos) {
		String strRes = "";
		if (str != null && !str.equals("")) {
			// The key depends only on the last decimal digit of plusPos. For example, plusPos 13
			// gives 13 % 10 + 49 = 52, so a char with code 116 becomes 64 and is output as a
			// space. Null or empty input returns "".
			int enKey = plusPos % 10 + 49;
			char[] charArray = str.toCharArray();
			for (char c : charArray) {
				int temp = (int) c;
				int key = temp - enKey;
				if (key == 64) {
					strRes = strRes + (Character.toString((char) 32));
				} else {
					strRes = strRes + (Character.toString((char) key));
				}
			}
		}
		return strRes;
	}
	
	public static void copyFile(File oldLocation, File newLocation) throws IOException {
	    if ( newLocation != null && oldLocation != null ){
			if (!oldLocation.exists()) {
			    throw new IOException("Old location does not exist when transferring "
			    		+ oldLocation.getPath() + " to "+ newLocation.getPath());
			}
			// The target is created if it is absent and then opened with append false, so any
			// existing contents are overwritten.
			if ( !newLocation.exists() ) { newLocation.createNewFile(); }
			BufferedInputStream  reader = new BufferedInputStream( new FileInputStream(oldLocation) );
			BufferedOutputStream  writer;
			try {
			    writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
			} catch( IOException ex ) {
			    // The reader is closed when the target cannot be opened.
			    reader.close();
			    throw ex;
			}
			try {
			    byte[]  buff = new byte[8192];
			    int numChars;
			    while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
			    	writer.write( buff, 0, numChars );
			    }
			} catch( IOException ex ) {
			    // This exception carries only the two paths, not the original cause. IOExceptions
			    // from closing are ignored.
			    throw new IOException("IOException when transferring " + oldLocation.getPath()
			    		+ " to " + newLocation.getPath());
			} finally {
			    if ( reader != null ){
			        try {
			            writer.close();
			            reader.close();
			        } catch( IOException ex ){}
			    }
			}
		} else {
	    	throw new IOException("Old location does not exist when transferring null location");
	    }
	}
	
	public static String toMinuteString(int timeLeft) {
		// For example, 125 gives "02:05". %02d pads but does not cap, so 6000 gives "100:00".
		int minutes = timeLeft / 60;
		int seconds = timeLeft % 60;
		String sMinutes = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
		return sMinutes;
	}
	
	public static int getImageId(Context ct, String imgName) {
		// Resources.getIdentifier returns 0 when the app package has no drawable with that name.
		return ct.getResources().getIdentifier(imgName, "drawable", ct.getPackageName());
	}

    public static void setAlarmLearnDaily(Context ct, int numDay) {
        Intent intentAlarm = new Intent(ct, AlarmLearnKoreanReceiver.class);

        PendingIntent pIntentAlarm = PendingIntent.getBroadcast(ct, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntentAlarm);
        // The first fire and the repeat are both numDay days in milliseconds: numDay 1 gives
        // 86,400,000 ms. The L suffixes keep the product in long arithmetic.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (numDay * 24L * 60L * 60L * 1000L), (numDay * 24L * 60L * 60L * 1000L), pIntentAlarm);
    }

    public static void setAlarmLearnWordFav(Context ct) {
        Intent intentAlarm = new Intent(ct, AlarmReceiver.class);

        PendingIntent pIntentAlarm = PendingIntent.getBroadcast(ct, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ct.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntentAlarm);
        // This is the imported library ReferenceControl, and its value counts half-hours. A value
        // of 2 gives 2 * 30 * 60 * 1000 = 3,600,000 ms, so the alarm fires hourly.
        int interval = ReferenceControl.getIntervalHaftHourReminder(ct);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + (interval * 30L * 60L * 1000L), (interval * 30L * 60L * 1000L), pIntentAlarm);
    }

    public static int random(int min, int max) {
        // Discards between 0 and 99 Math.random values, taking the count from the current
        // milliseconds modulo 100.
        for(int i=0;i<System.currentTimeMillis()%100;i++){
            Math.random();
        }
        // Maps [0, 1) onto min..max inclusive. For min 1 and max 4 the product lies in [1, 5), so
        // the cast gives 1 to 4. The clamps keep the result in range.
        int ranIndex = (int) (Math.random() * (max - min + 1) + min);

        if (ranIndex > max)
            ranIndex = max;
        if (ranIndex < min)
            ranIndex = min;

        return ranIndex;
    }

    public static int getRandomIndex(int exception, int min, int max){
        int indexRs;
        // The loop ends only once it draws a value other than exception, so min..max must hold at
        // least one such value.
        do {
            indexRs = random(min, max);
        }while (indexRs == exception);

        return indexRs;
    }
	
	public static String getLanguageLearning(Context ct) {
		String [] recourseList = ct.getResources().getStringArray(R.array.language_learning_array);
		String [] language = new String[recourseList.length]; 
		String [] code = new String[recourseList.length];
		int checkItem = -1;
		for(int i=0; i<recourseList.length; i++) {
			// Each entry splits on commas: the trimmed first part is the name and the second part
			// is the code. An entry without a comma gets an empty code.
			String [] item = recourseList[i].split(",");
			language[i] = item[0].trim();
			if(item.length <= 1) {
				code[i] = "";
			} else {
				code[i] = item[1].trim();
			}
			
			// This uses the app's own controller class, named in full, and compares the raw stored
			// code without Def's em-to-en mapping. The loop stops at the first match, and "" is
			// returned if none matches.
			if(code[i].equals(com.mivavo.learningkorean.controller.ReferenceControl.getLanguageCodeLearning(ct))) {
				checkItem = i;
				break;
			}
		}
		if(checkItem != -1) {
			return language[checkItem];
		} else {
			return "";
		}
	}	
}
