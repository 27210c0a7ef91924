/*
 * Holds fields only, with no logic; after a boot AlarmReceiver feeds each one back into
 * Util.ScheduleLocalNotification, so every field must survive storage.
 */
package ost.unityplugin;

/**
 * One scheduled notification, stored by Util.SaveScheduleLocalData as JSON so that AlarmReceiver
 * can set it again after a reboot. INTERVAL is in seconds, TARGET_TIME_MILLS in milliseconds.
 */
public class AlarmData {
    public int ID;
    public String ICON;
    public String TITLE;
    public String MSG;
    public int INTERVAL;
    public boolean REPEAT;
    public long TARGET_TIME_MILLS;
}
