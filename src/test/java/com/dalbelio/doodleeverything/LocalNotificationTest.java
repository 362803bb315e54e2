/*
 * Follows one local notification through its life. GameService schedules it into AlarmManager and
 * the alarms database, and it is posted when the alarm fires. After BOOT_COMPLETED it is armed
 * again from the database, then cleared, and finally opened by a tap. rows() reads the database by
 * state to check each stage. The steps share one test because later ones use what earlier ones
 * left: the tap intent at the end comes from the first posted notification.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbelio.doodleeverything.alarms.AlarmRow;
import com.dalbelio.doodleeverything.alarms.AlarmsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /**
     * Opens and closes its own data source on each call, so each call sees the rows stored at that
     * moment.
     */
    private static List<AlarmRow> rows(int state) {
        AlarmsDataSource data = new AlarmsDataSource(TestApp.app(), true);
        List<AlarmRow> rows = data.getAllRows(state);
        data.close();
        return rows;
    }

    @Test
    public void notificationIsScheduledPostedRestoredAfterBootAndCleared() throws Exception {
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        ActivityController<GameActivity> controller = TestApp.launch();
        GameService service = GameService.getInstance();
        AlarmManager alarmManager = (AlarmManager) TestApp.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE));

        // Times taken before and after the call bracket the trigger: it must fall between before +
        // 60000 and the end time + 60000 ms.
        long before = System.currentTimeMillis();
        service.setupLocalNotification("Your creatures miss you", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals("Your creatures miss you", rows(AlarmRow.STATE_ALARM_SCHEDULED).get(0).text);

        // the alarm fires
        alarm.operation.send();
        // Sending the PendingIntent delivers the alarm. Idling runs the receiver, which posts the
        // notification and moves the row from scheduled to shown.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals("Puzzle Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your creatures miss you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, rows(AlarmRow.STATE_NOTIFICATION_SHOWN).size());
        assertTrue(rows(AlarmRow.STATE_ALARM_SCHEDULED).isEmpty());

        // a reboot drops the system's alarms; BOOT_COMPLETED arms the stored ones again
        service.setupLocalNotification("Come back", 120);
        long dueAt = rows(AlarmRow.STATE_ALARM_SCHEDULED).get(0).triggerAtTimeMillis;
        // Cancelling every system alarm stands for the reboot while the row stays stored. The boot
        // broadcast arms it again at that same time.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            alarmManager.cancel(scheduled.operation);
        }
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(dueAt, alarms.getNextScheduledAlarm().triggerAtTime);

        // Clearing removes alarms, posted notifications, and rows in both states.
        service.clearLocalNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertTrue(rows(AlarmRow.STATE_ALARM_SCHEDULED).isEmpty());
        assertTrue(rows(AlarmRow.STATE_NOTIFICATION_SHOWN).isEmpty());

        // tapping the notification: the next start of the game tells the engine, once
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        // The tap reaches the running game. After destroy and a fresh launch, the engine gets
        // "resume true" and LAUNCH_FROM_ALARM is false again, so the tap is reported once.
        controller.get().onNewIntent(tap);
        controller.pause().stop().destroy();
        TestApp.clearEngine();
        controller = TestApp.launch();
        assertTrue(TestApp.engine().contains("resume true"));
        assertFalse(Game.getGameResource().getSetting(GameService.LAUNCH_FROM_ALARM, false));

        // with the game closed, the tap itself starts it
        controller.pause().stop().destroy();
        TestApp.clearEngine();
        // Starting the activity from the tap intent itself gives the same "resume true" on a cold
        // start.
        Robolectric.buildActivity(GameActivity.class, tap).setup();
        assertTrue(TestApp.engine().contains("resume true"));
    }
}
