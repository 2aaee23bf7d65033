/*
 * Handles the daily learning reminder. Each broadcast posts a notification that opens HomeActivity
 * and plays a sound, a vibration, both or neither, as the user's reminder setting chooses. It then
 * adds Def.NUM_SCORE_MINUS_DAILY to the score of every bookmarked category and saves each one.
 * playAlarmSound is public and static, and its code is the same as the copy in AlarmReceiver.
 */
package com.mivavo.learningkorean.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.awabe.turkishvocabulary.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class AlarmLearnKoreanReceiver extends BroadcastReceiver {
	/**
	 * AlarmReceiver uses the same id 602, so a new notice from either receiver replaces whichever
	 * of the two is showing.
	 */
	private final int mId = 602;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		// app_name_menu is a format string, and the learning language from Util fills its
		// placeholder.
		String title = String.format(context.getString(R.string.app_name_menu),
				Util.getLanguageLearning(context));
		String message = context.getString(R.string.alarm_learn_language);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(com.mivavo.library.R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(message);

		Intent resultIntent = new Intent(context, HomeActivity.class);
		// CLEAR_TOP brings an existing HomeActivity forward and closes activities above it instead
		// of stacking another copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
		// every alarm.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// The assignment replaces any flags the builder set. AUTO_CANCEL removes the notice when
		// it is tapped.
		notification.flags = Notification.FLAG_INSISTENT
				| Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(mId, notification);

		// Setting values: 0 means vibrate only, 1 sound only, 2 both. 3 and any unknown value do
		// nothing, because playAlarmSound with two false flags has no effect.
		switch (ReferenceControl.getSoundRemind(context)) {
		case 0:// vibrate
			playAlarmSound(context, false, true);
			break;
		case 1:// sound
			playAlarmSound(context, true, false);
			break;
		case 2:// sound and vibrate
			playAlarmSound(context, true, true);

			break;

		case 3:// none

			playAlarmSound(context, false, false);
			break;
		default:
			playAlarmSound(context, false, false);
			break;
		}

		BookMarkDB db = new BookMarkDB(context);
		ArrayList<GeneralEntry> listAllCategory = db.getAllCategoryBookMark();
		// Runs once per delivered alarm, so the change adds up. For example, a score of 10 is
		// saved as 10 + Def.NUM_SCORE_MINUS_DAILY.
		for (GeneralEntry entry : listAllCategory) {
			entry.setScore(entry.getScore() + Def.NUM_SCORE_MINUS_DAILY);
			db.addCategoryBookmark(entry);
		}

	}

	/**
	 * Plays the bundled correct.mp3 asset on the notification stream and/or vibrates for one
	 * second. Each part swallows its own exceptions, so a failure in one does not stop the other
	 * or the caller.
	 */
	public static void playAlarmSound(Context context, boolean isPlaySound,
			boolean isVibrate) {
		if (isPlaySound) {
			try {
				AssetFileDescriptor afd = context.getAssets()
						.openFd("correct.mp3");
				MediaPlayer mPlayer = new MediaPlayer();
				mPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());

				afd.close();
				mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mPlayer.prepare();
				// No reference to the player is kept, so the listener frees it when playback ends.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
			} catch (Exception e) {
			}
		}

		if (isVibrate) {
			try {
				Vibrator v = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 1000 milliseconds
				v.vibrate(1000);
			} catch (Exception e) {
			}
		}

	}
}
