/*
 * Runs the same host setup as GameHost, but on its own and with the object name NativeBridge, so
 * each printed UnitySendMessage line starts with that name. It shows a dialog, taps its negative
 * button and releases the dialog. It then schedules and fires one notification and prints what was
 * sent and posted.
 */
package ost.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, which no registry serves: it owns the game's activity, sets
 * UnityPlayer.currentActivity, calls Util.Init and then a few calls that a game makes, and prints
 * what the plugin sent back and posted. It asserts nothing: run it with
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Util.Init(game, "NativeBridge");

        // The empty neutral label hides that button; the negative button, labelled Update, answers
        // with code 3.
        Util.ShowDialog("Update", "A new version is out.", "Later", "", "Update");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog shown: " + shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // HideDialog releases the held dialog, so a later ShowDialog would show.
        Util.HideDialog();

        // Month 1 is January; interval 0 with no repeat makes a one-shot alarm, which is removed
        // after firing.
        Util.ScheduleLocalNotification(7, "", "Daily gift", "Your gift is waiting", 2027, 1, 1, 9, 0, 0, 0, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Activity.ALARM_SERVICE));
        // fireAlarm triggers the alarm at once, whatever its target date.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling lets AlarmReceiver post the notification before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage: " + item.msg);
        }
        NotificationManager manager = (NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("posted: " + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + posted.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
