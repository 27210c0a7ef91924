/*
 * Bridges a Unity game to Android services through static helpers. Init stores the activity and
 * the Unity object name, and most helpers read them, so it must run first. Local notifications are
 * exact alarms that broadcast to AlarmReceiver. Each alarm is also kept in the
 * "ScheduleLocalAccess" shared preferences as a comma-separated ID list plus one JSON AlarmData
 * record per ID, and the cancel paths read and prune that data. Other helpers report storage paths
 * and byte counts, post notifications at once, check connectivity and foreground state, and show
 * dialogs, toasts and indicators, each queued on the activity's UI thread.
 */
package ost.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

public class Util {
    /**
     * Name of the preferences file holding scheduled alarms. Inside it, the key below holds the
     * comma-separated ID list, and each ID string is itself the key of that alarm's JSON record.
     */
    public static final String LOCAL_ALARAM_ACCESS = "ScheduleLocalAccess";
    public static final String LOCAL_ALARAM_ACCESS_KEY_ID = "ScheduleLocalAccessID";
    /**
     * Offsets that the context-free overloads add to caller IDs. For example, caller ID 5 becomes
     * alarm request code 1005 and notification ID 2005.
     */
    public static final int DEFAULT_ALARM_REQUEST = 1000;
    public static final int DEFAULT_NOTICE_REQUEST = 2000;

    /**
     * Set only by Init; the Unity object name that UnitySendMsg addresses.
     */
    private static String mUnityObj;
    private static Activity mActivity;
    /**
     * mIndicator and mAlertDialog are read and written only inside UI-thread runnables. A non-null
     * value blocks a new indicator or dialog until the matching stop or hide clears it.
     */
    private static Dialog mIndicator;
    private static DialogPopup mAlertDialog;

    /**
     * Adds DEFAULT_ALARM_REQUEST so the code matches what the context-free
     * ScheduleLocalNotification registered, then drops both the alarm and its saved record. For
     * example, ID 7 cancels request code 1007.
     */
    public static void CancelScheduleLocalNotification(int iID) {
        CancelScheduleLocalNotification(mActivity, iID + DEFAULT_ALARM_REQUEST);
        RemoveScheduleLocalData(mActivity, iID + DEFAULT_ALARM_REQUEST);
    }

    /**
     * Takes an already-offset request code. It rebuilds an Intent to AlarmReceiver with the same
     * request code, and since PendingIntent matching ignores extras, this finds the one the
     * scheduler registered. Preferences are left untouched here.
     */
    public static void CancelScheduleLocalNotification(Context context, int iID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, iID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Cancels each stored ID, which is already offset and so goes straight to the Context
     * overload. Clearing the whole file afterwards removes the ID list and every JSON record in
     * one commit.
     */
    public static void CancelScheduleLocalNotificationAll() {
        AlarmData[] arrAlarm = GetScheduleLocalDataAll(mActivity);
        if (arrAlarm != null) {
            for (int idx = 0; idx < arrAlarm.length; ++idx) {
                CancelScheduleLocalNotification(mActivity, arrAlarm[idx].ID);
            }
        }

        RemoveAllPreferences(mActivity, LOCAL_ALARAM_ACCESS);
    }

    public static void DebugLog(String _msg) {
        Log.i("NativeUtil", "========== " + _msg);
    }
    /**
     * Walks the app-specific external directories in the order the platform lists them, skips null
     * entries for unavailable volumes, and returns the first one whose state is mounted.
     */
    public static String GetExternalPath() {
        File[] files = ContextCompat.getExternalFilesDirs(mActivity, null);

        if (files != null) {
            for (File f : files) {
                if (f == null) continue;

                String state = EnvironmentCompat.getStorageState(f);
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    return f.getAbsolutePath();
                }
            }
        }
        // With no mounted volume in the list, this falls back to the primary external files
        // directory, and to "" when there is none either.
        File primary = mActivity.getExternalFilesDir(null);
        return primary == null ? "" : primary.getAbsolutePath();
    }
    /**
     * Multiplies available blocks by block size and returns 0 for null stats. Before API 18 the
     * int count is cast to long first, so 3,000,000 blocks of 4096 bytes gives 12,288,000,000
     * rather than an overflowed int.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long GetFreeSpace(StatFs _stats) {
        if( _stats == null ) return 0;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            return _stats.getAvailableBlocksLong() * _stats.getBlockSizeLong();
        }
        else {
            return (long) _stats.getAvailableBlocks() * _stats.getBlockSize();
        }
    }
    /**
     * true measures the directory from GetExternalPath; false measures the internal files
     * directory.
     */
    public static long GetFreeSpace(boolean _bIsExternal) {
        return GetFreeSpace(GetStats(_bIsExternal));
    }
    public static String GetInternalPath() {
        return mActivity.getFilesDir().getAbsolutePath();
    }
    /**
     * _strKey names the preferences file and _strName the key inside it. A missing key yields "",
     * which callers here treat as absent.
     */
    public static String GetPreferences(Context _context, String _strKey, String _strName) {
        SharedPreferences pref = _context.getSharedPreferences(_strKey, _context.MODE_PRIVATE);
        return pref.getString(_strName, "");
    }
    /**
     * A null or empty path means no secondary volume was found, and that is answered as 0 bytes.
     */
    public static long GetSDCardFreeSpace() {
        String path = GetSDCardPath();
        if( path == null ) return 0;

        if( path.isEmpty() ) return 0;

        return GetFreeSpace(new StatFs(path));
    }
    /**
     * Looks for a second volume. When primary storage is emulated, its app directory is skipped,
     * so the first other mounted directory is returned. When it is not emulated, the primary
     * directory itself can be returned. Returns "" when nothing matches.
     */
    public static String GetSDCardPath() {
        File[] externalFileDirs = ContextCompat.getExternalFilesDirs(mActivity, null);
        File primarySharedStorageDir = null;

        if( Environment.isExternalStorageEmulated() ) {
            primarySharedStorageDir = mActivity.getExternalFilesDir(null);
        }

        if (externalFileDirs != null) {
            for ( File f:externalFileDirs ) {
                if (f == null) continue;
                if ( primarySharedStorageDir != null )
                    if( f.equals(primarySharedStorageDir) ) continue;

                String state = EnvironmentCompat.getStorageState(f);
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "";
    }
    /**
     * Reads the JSON record stored under the decimal ID string. Returns null when that key is
     * absent.
     */
    public static AlarmData GetScheduleLocalData(Context context, int iID) {
        String strValue = GetPreferences(context, LOCAL_ALARAM_ACCESS, "" + iID);
        if( !strValue.isEmpty() ) {
            return new Gson().fromJson(strValue, AlarmData.class);
        }
        return null;
    }
    /**
     * Splits the ID list on commas and loads each record in list order. Returns null when no IDs
     * are stored. Integer.parseInt throws on a non-numeric entry.
     */
    public static AlarmData[] GetScheduleLocalDataAll(Context context) {
        String strValue = GetPreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        if( !strValue.isEmpty() ) {
            String[] strIDS = strValue.split(",");
            AlarmData[] arrValue = new AlarmData[strIDS.length];

            for( int idx=0;idx<strIDS.length;idx++ ) {
                arrValue[idx] = GetScheduleLocalData(context,Integer.parseInt(strIDS[idx]));
            }

            return arrValue;
        }
        return null;
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static StatFs GetStats(boolean _bIsExternal) {
        if( _bIsExternal ) {
            // With no external volume at all there are no stats, and the space calls answer 0.
            String path = GetExternalPath();
            return path.isEmpty() ? null : new StatFs(path);
        }
        return new StatFs(GetInternalPath());
    }
    /**
     * Value saved under key "referrer" in the "referrer" preferences file, or "" if it is unset.
     */
    public static String GetStrReferrer() {
        return GetPreferences(mActivity, "referrer", "referrer");
    }
    /**
     * Same shape as the free-space variant, but uses the total block count. For example, 1,000,000
     * blocks of 4096 bytes is 4,096,000,000, which is past the int range, hence the long
     * arithmetic.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long GetTotalSpace(StatFs _stats) {
        if( _stats == null ) return 0;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            return _stats.getBlockCountLong() * _stats.getBlockSizeLong();
        }
        else {
            return (long) _stats.getBlockCount() * _stats.getBlockSize();
        }
    }
    public static long GetTotalSpace(boolean _bIsExternal) {
        return GetTotalSpace(GetStats(_bIsExternal));
    }
    public static void HideDialog() {
        // On the UI thread, after a ShowDialog runnable queued before it.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Destroying the dialog before clearing the slot lets the next ShowDialog build a
                // new one.
                if( mAlertDialog != null ) mAlertDialog.Destroy();
                mAlertDialog = null;
            }
        });
    }
    /**
     * Holds static references to the activity and the name; calling it again replaces both.
     */
    public static void Init(Activity _activity, String _strName) {
        mActivity = _activity;
        mUnityObj = _strName;
    }
    /**
     * True only when both AppPermission checks pass.
     */
    public static boolean IsConfirmPermission() {
        return AppPermission.IsConfirmPermission(mActivity, true) && AppPermission.IsConfirmPermission(mActivity, false);
    }
    /**
     * strProcessName is compared with a package name before API 21 and with a process name from
     * API 21 on. The two are the same for an app's default process.
     */
    public static boolean IsForegroundApp(Context context, String strProcessName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            // Before API 21
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                // Only the most recent task is requested, and its top activity's package decides
                // the answer. An empty list makes get(0) throw; that is caught below and answered
                // as false.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                if (taskInfo != null) {
                    ComponentName componentInfo = taskInfo.get(0).topActivity;
                    if ( componentInfo != null ) {
                        return (componentInfo.getPackageName().equals(strProcessName));
                    }
                }
            }
            else { // 21 or more
                // processState is read by reflection. If the lookup or the read throws, the
                // exception is swallowed and the method returns false.
                Field processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();  //get the list of running processes

                if (appList != null) {
                    for (ActivityManager.RunningAppProcessInfo appInfo : appList) {

                        if (appInfo != null)
                            if (appInfo.processName != null)
                                if (appInfo.processName.equals(strProcessName)) {

                                    //will give the state of the process i.e 100 means running in forground
                                    if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                            appInfo.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                                        //to get the state of process, 2 is treated as on top
                                        int processState = processStateField.getInt(appInfo);
                                        if (processState == 2) {
                                            return true;
                                        }
                                    }
                                }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when the process is not found, is not in the foreground with REASON_UNKNOWN, or
        // any step threw.
        return false;
    }
    /**
     * Looks only at the active default network. A null means there is no network, answered as
     * false.
     */
    public static boolean IsInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if( activeNetwork == null )
        {
            return false;
        }

        return activeNetwork.isConnected();
    }
    /**
     * Empties the whole named file. commit writes synchronously, so a read that follows sees it
     * empty.
     */
    public static void RemoveAllPreferences(Context _context, String _strKey) {
        SharedPreferences pref = _context.getSharedPreferences(_strKey, _context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
    public static void RemovePreferences(Context _context, String _strKey, String _strName) {
        SharedPreferences pref = _context.getSharedPreferences(_strKey, _context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        editor.remove(_strName);
        editor.commit();
    }
    /**
     * Rebuilds the ID list without strID, keeps the remaining order, and drops every copy of it.
     * For example, "1003,1005,1007" minus 1005 gives "1003,1007", and removing the last ID stores
     * "". Nothing is written when the ID was absent.
     */
    public static void RemoveScheduleLocalData(Context context, int iID) {
        String strID = iID+"";
        String strIDS = "";
        String strValue = GetPreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        boolean isRemove = false;

        if( !strValue.isEmpty() ) {
            String[] arrStrID = strValue.split(",");

            for( int idx=0;idx<arrStrID.length;idx++ ) {
                if( arrStrID[idx].equals(strID) ) {
                    isRemove = true;
                    continue;
                }
                if( strIDS.isEmpty() ) strIDS = arrStrID[idx];
                else strIDS = strIDS.concat("," + arrStrID[idx]);
            }

            if( isRemove ) {
                SavePreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, strIDS);
                RemovePreferences(context, LOCAL_ALARAM_ACCESS, strID);
            }
        }
    }
    /**
     * Below API 23 there are no runtime permissions, so nothing is launched. Otherwise the
     * AppPermission activity is started from the stored activity.
     */
    public static void RequestPermissions() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) return;

        Intent intent = new Intent(mActivity, AppPermission.class);
        safedk_Activity_startActivity(mActivity, intent);
    }
    /**
     * commit blocks until the value is written, so the next GetPreferences sees it.
     */
    public static void SavePreferences(Context _context,String _strKey, String _strName, String _strValue) {
        SharedPreferences pref = _context.getSharedPreferences(_strKey, _context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(_strName, _strValue);
        editor.commit();
    }
    /**
     * Appends the ID to the list only when it is not already there, so rescheduling one ID keeps a
     * single entry. For example, "1003" plus 1005 becomes "1003,1005". The JSON record is always
     * rewritten, replacing any earlier one.
     */
    public static void SaveScheduleLocalData(Context context, int iID, String strIcon, String strTitle, String strMsg, long timeInMills, int iInterval, boolean isRepeat) {
        String strID = iID+"";
        String strValue = GetPreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID);
        boolean isSkip = false;

        if( !strValue.isEmpty() ) {
            String[] arrStrID = strValue.split(",");
            for( int idx=0;idx<arrStrID.length;idx++ ) {
                if( arrStrID[idx].equals(strID) ) {
                    isSkip = true;
                    break;
                }
            }
            if( !isSkip ) {
                SavePreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, strValue.concat("," + strID));
            }
        }
        else {
            SavePreferences(context, LOCAL_ALARAM_ACCESS, LOCAL_ALARAM_ACCESS_KEY_ID, strID);
        }

        AlarmData pAlarm = new AlarmData();
        pAlarm.ID = iID;
        pAlarm.ICON = strIcon;
        pAlarm.TITLE = strTitle;
        pAlarm.MSG = strMsg;
        pAlarm.INTERVAL = iInterval;
        pAlarm.REPEAT = isRepeat;
        pAlarm.TARGET_TIME_MILLS = timeInMills;

        SavePreferences(context, LOCAL_ALARAM_ACCESS, strID, new Gson().toJson(pAlarm));
    }
    /**
     * Zeroes milliseconds first because getInstance starts from the current time and this set call
     * leaves that field alone. iMonth is 1-based and Calendar's months are 0-based, so month 12
     * becomes 11. The time uses the device's default zone.
     */
    public static void ScheduleLocalNotification(int iID, String strIcon, String strTitle, String strMsg, int iYear, int iMonth, int iDay, int iHour, int iMin, int iSec, int iInterval, boolean isRepeat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(iYear, iMonth - 1, iDay, iHour, iMin, iSec);

        // Call internal schedule
        ScheduleLocalNotification(mActivity , iID + DEFAULT_ALARM_REQUEST, strIcon, strTitle, strMsg, calendar.getTimeInMillis(), iInterval, isRepeat);
    }
    /**
     * Expects an offset request code. Cancelling first drops any alarm already registered under
     * it, so the new time and extras take its place.
     */
    public static void ScheduleLocalNotification(Context context, int iID, String strIcon, String strTitle, String strMsg, long timeInMills, int iInterval, boolean isRepeat) {
        // Cancel schedule local
        CancelScheduleLocalNotification(context, iID);

        // Enable a receiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enables the receiver so the broadcast is delivered even if it had been disabled;
        // DONT_KILL_APP keeps the process running.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        // These extras mirror the AlarmData fields, so the receiver gets the same values that are
        // saved below.
        alarmIntent.putExtra("ID", iID);
        alarmIntent.putExtra("ICON", strIcon);
        alarmIntent.putExtra("TITLE", strTitle);
        alarmIntent.putExtra("MSG", strMsg);
        alarmIntent.putExtra("INTERVAL", iInterval);
        alarmIntent.putExtra("REPEAT", isRepeat);
        alarmIntent.putExtra("TARGET_TIME_MILLS", timeInMills);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, iID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // API 23 and up uses setExactAndAllowWhileIdle, which can fire during idle; API 19 to 22
        // uses setExact; older versions use plain set. RTC_WAKEUP wakes the device at the
        // wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMills, pendingIntent);
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMills, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMills, pendingIntent);
            }
        }

        // Save local data
        SaveScheduleLocalData(context, iID, strIcon, strTitle, strMsg, timeInMills, iInterval, isRepeat);
    }
    /**
     * Adds DEFAULT_NOTICE_REQUEST, so caller ID 3 posts notification 2003. Posting the same ID
     * again replaces the shown notification.
     */
    public static void SetNotification(int iID, String strIcon, String strTitle, String strMsg) {
        SetNotification( mActivity, iID + DEFAULT_NOTICE_REQUEST, strIcon, strTitle, strMsg );
    }
    public static void SetNotification(Context context, int iID, String strIcon, String strTitle, String strMsg) {
        // A null or empty icon falls back to the drawable named "app_icon". getIdentifier returns
        // 0 when no drawable has that name.
        if( strIcon == null || strIcon.isEmpty() )
            strIcon = "app_icon";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier(strIcon, "drawable", context.getPackageName()))
                .setContentTitle(strTitle)
                .setContentText(strMsg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(strMsg);

        // A tap opens NotiResult in a new, cleared task carrying the ID. Using the ID as the
        // request code keeps each notification's PendingIntent separate.
        Intent resultIntent = new Intent(context, NotiResult.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("ID", iID);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, iID, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(iID, builder.build());
    }

    public static void ShowDialog(final String _title, final String _msg, final String _left, final String _center, final String _right) {
        final Activity a = mActivity;
        // A call is ignored while a dialog is held. HideDialog releases it so the next call can
        // show another. The dialog is built on the UI thread because views may only be created
        // there, and the check runs there too, after any show or hide queued before it.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if( mAlertDialog == null )
                    mAlertDialog = new DialogPopup( a, _title, _msg, _left, _center, _right );
            }
        });
    }
    /**
     * Toast creation is posted to the UI thread so this can be called from any thread.
     */
    public static void ShowToast(final String _msg) {
        final Activity a = mActivity;
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                Toast.makeText(a, _msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void StartActivityIndicator() {
        final Activity a = mActivity;
        // Only one indicator at a time. StopActivityIndicator clears it so a later call creates a
        // new one. The check runs on the UI thread, after any start or stop queued before it.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if( mIndicator == null )
                    mIndicator = new CircleIndicator(a);
            }
        });
    }
    /**
     * Shares the slot with the circle indicator, so whichever start runs first stays until
     * StopActivityIndicator.
     */
    public static void StartActivityIndicator(final String _msg) {
        final Activity a = mActivity;
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if( mIndicator == null )
                    mIndicator = new MsgIndicator(a, _msg);
            }
        });
    }
    public static void StopActivityIndicator() {
        // On the UI thread, so a stop right after a start dismisses the indicator that the start
        // queued.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if( mIndicator != null )
                    mIndicator.dismiss();
                mIndicator = null;
            }
        });
    }
    /**
     * Delivers to the object named at Init; before Init that name is null.
     */
    public static void UnitySendMsg( String _strFunc, String _strMsg ) {
        UnityPlayer.UnitySendMessage(mUnityObj, _strFunc, _strMsg);
    }
    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if( intent == null ) return;

        activity.startActivity(intent);
    }
}
