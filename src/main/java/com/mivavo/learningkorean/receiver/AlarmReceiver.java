/*
 * Shows a reminder for one saved phrase. Each broadcast loads the remind entries from BookMarkDB
 * and picks a random index. It then posts a notification with that entry's Korean text as title
 * and its translation as text. Tapping the notice opens HomeActivity with the index in
 * EXTRA_PHRASE_ENTRY_POS. Sound and vibration follow the same reminder setting and use the same
 * playAlarmSound code as AlarmLearnKoreanReceiver.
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

import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.library.R;

import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * AlarmLearnKoreanReceiver uses the same id, so the two reminders replace each other instead
	 * of stacking.
	 */
	private final int mId = 602;
	ArrayList<GeneralEntry> entries;
	/**
	 * Last chosen index, passed to getRandomIndex as the previous value; it is -1 before any pick.
	 */
	int pos = -1;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		BookMarkDB db = new BookMarkDB(context);
		entries = db.getAllRemindEntry();

		// With no remind entries there is no notification, sound or vibration.
		if (entries == null || entries.size() == 0)
			return;

		// The range is 0 to size-1, for example 0..4 for five entries.
		pos = Util.getRandomIndex(pos, 0, entries.size() - 1);

		String title = entries.get(pos).getKorean();
		String des = entries.get(pos).getTranslate();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(des);

		Intent resultIntent = new Intent(context, HomeActivity.class);
		// The value is a position in the list getAllRemindEntry returned here.
		resultIntent.putExtra("EXTRA_PHRASE_ENTRY_POS", pos);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_UPDATE_CURRENT gives the shared PendingIntent this call's extras, so a tap opens
		// the most recent phrase index.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		// The assignment replaces any flags the builder set; AUTO_CANCEL removes the notice on
		// tap.
		notification.flags = Notification.FLAG_INSISTENT
				| Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(mId, notification);

		// 0 means vibrate, 1 sound, 2 both; 3 and unknown values do nothing.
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

	}

	/**
	 * Plays correct.mp3 on the notification stream and/or vibrates for one second, ignoring any
	 * exception in either part.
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
				// No reference to the player is kept, so it is released when playback completes.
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
