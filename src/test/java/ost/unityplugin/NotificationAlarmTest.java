/*
 * Exercises local notifications end to end with Robolectric's alarm and notification shadows.
 * Scheduling stores an AlarmData and an index of ids in preferences and sets an RTC_WAKEUP alarm;
 * firing the alarm runs AlarmReceiver through the main looper; tapping a notification opens
 * NotiResult. Ids come back offset: a scheduled 3 becomes 1003, and a directly posted 5 becomes
 * 2005.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

public class NotificationAlarmTest extends GameHost {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void managers() {
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void schedule(int id, int interval, boolean repeat) {
        // Month 3 is expected back as Calendar.MARCH, so Util takes months counted from 1.
        Util.ScheduleLocalNotification(id, "", "Title " + id, "Message " + id, 2030, 3, 15, 10, 20, 30, interval, repeat);
    }

    private String index() {
        // The index is one comma-separated string of offset ids, and it is empty when none remain.
        return Util.GetPreferences(game, Util.LOCAL_ALARAM_ACCESS, Util.LOCAL_ALARAM_ACCESS_KEY_ID);
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // fireAlarm sends the alarm's broadcast; idling delivers it to AlarmReceiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openNotification(int id) {
        // The notification's content PendingIntent holds the intent it would start, which carries
        // the offset notification id, not the caller's id.
        Intent content = shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(game, NotiResult.class), content.getComponent());
        assertEquals(id, content.getIntExtra("ID", 0));
        // create() alone is enough for NotiResult to cancel the notification and either start the
        // launcher or just finish.
        return Robolectric.buildActivity(NotiResult.class, content).create().get();
    }

    @Test
    public void notificationOpensNotiResultWhichCancelsItAndStartsTheGame() {
        ComponentName launcher = new ComponentName(game, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the plain Activity as the MAIN/LAUNCHER entry, so NotiResult has a launch
        // activity to start.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Util.SetNotification(5, "", "Gift", "Come back");
        // Id 5 is posted as notification 2005.
        Notification posted = notifications.getNotification(2005);
        assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        Activity result = openNotification(2005);
        assertNull(notifications.getNotification(2005));
        assertEquals(launcher, shadowOf(result).getNextStartedActivity().getComponent());
        assertTrue(result.isFinishing());
    }

    @Test
    public void notiResultOnlyFinishesWithoutALaunchActivity() {
        Util.SetNotification(5, "", "Gift", "Come back");
        Activity result = openNotification(2005);
        assertNull(shadowOf(result).getNextStartedActivity());
        assertTrue(result.isFinishing());
    }

    @Test
    public void scheduledAlarmIsExactAtTheLocalDateAndPostsOnce() {
        schedule(3, 0, false);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar expected = Calendar.getInstance();
        // clear() zeroes the fields, milliseconds included, that getInstance filled from the
        // current time, so the expected value is exact; getInstance uses the default time zone,
        // which makes this a local date.
        expected.clear();
        expected.set(2030, Calendar.MARCH, 15, 10, 20, 30);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(1003, shadowOf(alarm.operation).getRequestCode());
        // The request code and the index both use the offset id 1003.
        assertEquals("1003", index());

        fire(alarm);
        assertEquals("Message 3", notifications.getNotification(1003).extras.getString(Notification.EXTRA_TEXT));
        // A one-shot alarm leaves nothing behind once fired: the index is empty and the stored
        // data is null.
        assertEquals("", index());
        assertNull(Util.GetScheduleLocalData(game, 1003));
    }

    @Test
    public void repeatingAlarmIsSetAgainOneIntervalAfterItsTarget() {
        schedule(4, 60, true);
        ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        fire(first);

        assertNotNull(notifications.getNotification(1004));
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // With a 60-second interval, the next target is the first target + 60 × 1000 ms, and the
        // stored TARGET_TIME_MILLS moves with it.
        assertEquals(first.triggerAtTime + 60000, next.triggerAtTime);
        assertEquals(next.triggerAtTime, Util.GetScheduleLocalData(game, 1004).TARGET_TIME_MILLS);
        // After rescheduling, the id stays in the index exactly once.
        assertEquals("1004", index());
    }

    @Test
    public void indexKeepsEachIdOnceAndDropsCancelledOnes() {
        schedule(3, 0, false);
        schedule(7, 0, false);
        schedule(10, 0, false);
        // Scheduling 7 again adds neither a second alarm nor a second index entry.
        schedule(7, 0, false);
        assertEquals("1003,1007,1010", index());
        assertEquals(3, alarms.getScheduledAlarms().size());

        // Cancelling id 99, which was never scheduled, changes nothing.
        Util.CancelScheduleLocalNotification(99);
        assertEquals("1003,1007,1010", index());
        assertEquals(3, alarms.getScheduledAlarms().size());

        Util.CancelScheduleLocalNotification(7);
        assertEquals("1003,1010", index());
        assertNull(Util.GetScheduleLocalData(game, 1007));
        assertEquals(2, alarms.getScheduledAlarms().size());

        Util.CancelScheduleLocalNotification(10);
        Util.CancelScheduleLocalNotification(3);
        // Removing the last id leaves an empty string, with no stray comma.
        assertEquals("", index());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancelAllLeavesNoAlarmAndNoStoredEntry() {
        schedule(3, 0, false);
        schedule(7, 30, true);
        Util.CancelScheduleLocalNotificationAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // With nothing stored, GetScheduleLocalDataAll gives null rather than an empty array.
        assertNull(Util.GetScheduleLocalDataAll(game));
        assertNull(Util.GetScheduleLocalData(game, 1007));
    }

    @Test
    public void bootSetsEveryStoredAlarmAgain() {
        schedule(3, 0, false);
        schedule(7, 30, true);
        // Cancelling straight through AlarmManager mimics a reboot: the alarms are gone but the
        // stored data is kept.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The stored interval survives the boot reschedule.
        assertEquals(30, Util.GetScheduleLocalData(game, 1007).INTERVAL);
    }
}
