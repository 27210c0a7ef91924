/*
 * A fired alarm's extras use the same names and units as AlarmData's fields. The boot path and the
 * repeat path therefore pass Util.ScheduleLocalNotification the same kinds of values.
 */
package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a scheduled notification when its alarm goes off, and sets every stored alarm again after
 * a reboot, since alarms do not survive one.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ) {
            AlarmData[] arrAlarm = Util.GetScheduleLocalDataAll(context);
            // Null means nothing is stored, which is what the cancel-all test expects.
            if( arrAlarm != null ) {
                for( AlarmData pAlarm : arrAlarm ) {
                    Util.ScheduleLocalNotification(context, pAlarm.ID, pAlarm.ICON, pAlarm.TITLE, pAlarm.MSG,
                            pAlarm.TARGET_TIME_MILLS, pAlarm.INTERVAL, pAlarm.REPEAT);
                }
            }
            // A boot intent carries no alarm extras, so without this return it would be handled as
            // a fired alarm with default extras.
            return;
        }

        int iID = intent.getIntExtra("ID", 0);
        String strIcon = intent.getStringExtra("ICON");
        String strTitle = intent.getStringExtra("TITLE");
        String strMsg = intent.getStringExtra("MSG");
        int iInterval = intent.getIntExtra("INTERVAL", 0);
        long timeInMills = intent.getLongExtra("TARGET_TIME_MILLS", 0);

        Util.SetNotification(context, iID, strIcon, strTitle, strMsg);

        // INTERVAL is in seconds: a repeating alarm is set again one interval after its target.
        if( intent.getBooleanExtra("REPEAT", false) ) {
            // The next target is built from the old target, not the clock: with a 60 s interval,
            // target T gives T + 60000 ms.
            Util.ScheduleLocalNotification(context, iID, strIcon, strTitle, strMsg,
                    timeInMills + iInterval * 1000L, iInterval, true);
        }
        else {
            // Removing the entry keeps a later boot from setting a finished alarm again.
            Util.RemoveScheduleLocalData(context, iID);
        }
    }
}
