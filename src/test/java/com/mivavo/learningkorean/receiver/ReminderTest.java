/*
 * Tests the two alarm receivers: a daily reminder, and a word reminder that repeats every set
 * number of half hours. Opening home schedules both. Firing the word alarm posts notification 602
 * with the favourite's Korean text and translation, and its tap intent opens home on the
 * favourites list at position 0. The sound setting decides between vibration, a sound, both or
 * neither, and nothing is shown while there is no favourite. A boot-completed broadcast schedules
 * both alarms again with the current interval.
 */
package com.mivavo.learningkorean.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.mivavo.learningkorean.HomeMenuTest;
import com.mivavo.learningkorean.Screens;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.FavoriteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Half an hour in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    static final long HALF_HOUR = 30 * 60 * 1000L;

    Application app = RuntimeEnvironment.getApplication();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The scheduled alarm that wakes the receiver. */
    ScheduledAlarm alarm(Class<?> receiver) {
        // Picks the scheduled alarm whose PendingIntent targets the given receiver class; get()
        // throws when none matches.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> receiver.getName().equals(
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())).findFirst().get();
    }

    /** The shown notification's title and text. */
    String shown() {
        // Both receivers post under id 602 here; this returns null when nothing is posted.
        Notification shown = shadowOf(notifications).getNotification(602);
        return shown == null ? null : shadowOf(shown).getContentTitle() + " | " + shadowOf(shown).getContentText();
    }

    void favourite() {
        // A favourite with remind set; its id and type are left at their defaults.
        GeneralEntry entry = new GeneralEntry();
        entry.setKorean("elma");
        entry.setTranslate("apple");
        entry.setRemind(true);
        new BookMarkDB(app).addBookmarkEntry(entry);
    }

    @Test
    public void homeSchedulesTheRemindersAndTheWordReminderOpensHomeOnTheFavourite() {
        // Three half hours, which is 90 minutes.
        ReferenceControl.setIntervalHaftHourReminder(app, 3);
        HomeMenuTest.home();
        // The daily alarm repeats every 48 half hours, which is 24 hours.
        assertEquals(48 * HALF_HOUR, alarm(AlarmLearnKoreanReceiver.class).interval);
        ScheduledAlarm word = alarm(AlarmReceiver.class);
        assertEquals(3 * HALF_HOUR, word.interval);
        // The word alarm first fires more than two half hours from now, so it does not go off as
        // soon as home opens.
        assertTrue(word.triggerAtTime > System.currentTimeMillis() + 2 * HALF_HOUR);

        favourite();
        shadowOf(alarms).fireAlarm(word);
        // The receiver's work is posted to the main looper, so idling it lets the notification be
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("elma | apple", shown());

        // The notification's tap target is the first intent saved in its content PendingIntent.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(602).contentIntent).getSavedIntents()[0];
        Activity home = Screens.open(tapped);
        Screens.waitFor(() -> Screens.texts(home.getWindow().getDecorView()).contains("elma | apple"));
        assertTrue(home.getFragmentManager().findFragmentByTag("fragment") instanceof FavoriteFragment);
        assertEquals(0, tapped.getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1));
    }

    @Test
    public void theWordReminderAlertsAsSettingsSayAndKeepsQuietWithoutAFavourite() {
        // Gives every data source a 500 ms length so a reminder sound can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created, so the test can tell whether a sound started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        // With no favourite stored, the receiver shows nothing, creates no player and does not
        // vibrate.
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shown());
        assertEquals("[] 0", players + " " + vibrator.getMilliseconds());

        favourite();
        // 0 vibrate, 1 sound, 2 both, 3 none
        String[] alerts = {"false 1000", "true 0", "true 1000", "false 0"};
        for (int setting = 0; setting < 4; setting++) {
            // The vibrator's recorded length is static, so it is reset before each setting.
            ShadowVibrator.reset();
            players.clear();
            ReferenceControl.setSoundRemind(app, setting);
            new AlarmReceiver().onReceive(app, new Intent());
            assertEquals("elma | apple", shown());
            // A sound counts only when the first player created reached STARTED.
            boolean sounding = !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED;
            // Vibrate gives "false 1000", sound gives "true 0", both gives "true 1000" and none
            // gives "false 0".
            assertEquals(alerts[setting], sounding + " " + vibrator.getMilliseconds());
        }
    }

    @Test
    public void theDailyReminderPostsItsNotificationAndARestartSchedulesBothAgain() {
        // The daily reminder posts its notification even though no favourite is stored.
        new AlarmLearnKoreanReceiver().onReceive(app, new Intent());
        assertEquals("Learn Türkçe | Take a few minutes to review your words today.", shown());

        ReferenceControl.setIntervalHaftHourReminder(app, 8);
        // A boot-completed broadcast schedules both alarms again with the current interval, now 8
        // half hours, which is 4 hours.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48 * HALF_HOUR, alarm(AlarmLearnKoreanReceiver.class).interval);
        assertEquals(8 * HALF_HOUR, alarm(AlarmReceiver.class).interval);
    }
}
