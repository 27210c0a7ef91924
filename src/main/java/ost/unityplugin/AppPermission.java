/*
 * Runs a permission flow for a Unity game from an Activity that checks the permissions declared in
 * the app manifest each time it resumes. Permissions fall into two groups: the special ones
 * (drawing over other apps and writing system settings), which the user grants on system settings
 * screens, and the rest, which are asked for through the runtime dialog. CheckPermission runs from
 * onResume. It first opens the settings screen for a special permission that is not yet granted
 * and not yet visited, then requests any denied runtime permissions, and finally closes and sends
 * "true". The static flags record which settings screens have already returned, so a returned
 * screen is not opened again.
 */
package ost.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

public class AppPermission extends Activity  {

    private static final String TAG = AppPermission.class.getSimpleName();
    /**
     * Set once finish has been requested, so CloseActivity finishes only once and onResume stops
     * re-running the checks.
     */
    private boolean bDestroy = false;

    public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";

    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult tell which
     * request a result belongs to.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 100;
    private static final int WRITE_SETTINGS_REQ_CODE = 200;
    private static final int MY_PERMISSION_REQUEST_CODE = 300;
    /**
     * These flags are static, so they outlive this activity instance. Each is set when its
     * settings screen returns, whatever the user chose there. After that, CheckPermission skips
     * that permission even if it is still denied, so the flow can go on to the runtime request.
     */
    private static boolean IsCheckSystemAlertWindow = false;
    private static boolean IsCheckWriteSettings = false;

    /**
     * Returns every permission the manifest requests, or null if the package lookup fails.
     * requestedPermissions can itself be null when nothing is declared.
     */
    public static String[] GetPermissions(Activity activity ){
        try {
            return activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True only when neither the special group nor the runtime group has anything outstanding.
     */
    public static boolean IsConfirmPermission(Activity activity ){
        return (IsConfirmPermission(activity, true) && IsConfirmPermission(activity, false));
    }

    public static boolean IsConfirmPermission(Activity activity ,boolean bIsRequired ) {
        // Below API 23, permissions are granted at install, so everything counts as confirmed.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
            return true;

        String[] permissions = GetDeniedPermissions(activity, bIsRequired);

        // A null or empty result from GetDeniedPermissions means nothing in this group is missing.
        if( permissions != null && permissions.length >= 1) {
            // For the special group, each denied entry is rechecked against the live settings
            // state, and any that is still missing makes the result false.
            if( bIsRequired ) {
                for( int i = 0 ;i < permissions.length ; ++i ){
                    if ( permissions[i].equals(SYSTEM_ALERT_WINDOW)) {
                        // 다른 앱 위에 그리기 권한이 되었는지 안되었는지 체크
                        if (!Settings.canDrawOverlays(activity)) {
                            return false;
                        }
                    } else if (permissions[i].equals(WRITE_SETTINGS)) {
                        // 시스템 설정하기 체크 권한이 되었는지 안되었는지 체크
                        if (!Settings.System.canWrite(activity)) {
                            return false;
                        }
                    }
                }
                return true;
            } else {
                // A denied runtime permission is not confirmed, whether or not the system would
                // show a rationale for it.
                return false;
            }
        }
        return true;
    }

    /**
     * With bIsRequired true, this collects only the overlay and write-settings entries, checked
     * through Settings. Otherwise it collects every other declared entry, checked with
     * checkSelfPermission. It returns null rather than an empty array when nothing is declared or
     * nothing is denied, so callers test for null.
     */
    public static String[] GetDeniedPermissions(Activity activity,boolean bIsRequired ) {
        String[] settingPermissions = GetPermissions(activity);

        if( settingPermissions == null || settingPermissions.length <= 0)
            return null;

        ArrayList<String> permissionsList = new ArrayList<>();

        for( int i = 0; i < settingPermissions.length; ++i ) {
            if( bIsRequired ) {
                if( settingPermissions[i].equals(SYSTEM_ALERT_WINDOW)) {
                    // 다른 앱 위에 그리기 권한이 되었는지 안되었는지 체크
                    if( !Settings.canDrawOverlays(activity))
                        permissionsList.add( settingPermissions[i] );
                } else if( settingPermissions[i].equals(WRITE_SETTINGS )) {
                    // 시스템 설정하기 체크 권한이 되었는지 안되었는지 체크
                    if( !Settings.System.canWrite(activity))
                        permissionsList.add( settingPermissions[i] );
                }
            } else {
                // Skipping the special entries keeps the two groups disjoint, so the runtime
                // request never includes them.
                if( settingPermissions[i].equals(SYSTEM_ALERT_WINDOW))
                    continue;
                else if( settingPermissions[i].equals(WRITE_SETTINGS ))
                    continue;

                if( ContextCompat.checkSelfPermission(activity, settingPermissions[i]) != PackageManager.PERMISSION_GRANTED)
                    permissionsList.add( settingPermissions[i] );
            }
        }
        if( permissionsList.isEmpty())
            return null;
        return permissionsList.toArray(new String[permissionsList.size()]);
    }

    /**
     * Logs a fixed debug line, then starts the activity for a result unless the intent is null.
     */
    public static void safedk_AppPermission_startActivityForResult(AppPermission permission,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lost/unityplugin/AppPermission;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        permission.startActivityForResult(intent, requestCode);
    }

    /**
     * Repeated calls after the first do nothing, so no path can finish the activity twice.
     */
    public void CloseActivity() {
        if( !bDestroy ) {
            bDestroy = true;
            finish();
        }
    }

    public boolean VerifyPermissions(int[] grantResults) {
        // An empty array, which is what a cancelled request delivers, counts as not granted. As an
        // example, {0, -1} gives false, because PERMISSION_DENIED is -1.
        if( grantResults.length < 1)
            return false;
        for (int nValue: grantResults) {
            if( nValue != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closing before sending the result matters: the onResume that follows the permission
        // dialog then skips CheckPermission, so the request is not issued again.
        if( requestCode == MY_PERMISSION_REQUEST_CODE ) {
            if( VerifyPermissions( grantResults) ) {
                CloseActivity();
                Util.UnitySendMsg("onRequestPermissionsResult", "true");
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                CloseActivity();
                Util.UnitySendMsg("onRequestPermissionsResult", "false");
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //권한 설정 완료되면 실행됨
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Marking the screen as visited lets the next onResume, which comes after this
            // callback, move past it instead of opening it again.
            IsCheckSystemAlertWindow = true;
            Settings.canDrawOverlays(this);
        } else if (requestCode == WRITE_SETTINGS_REQ_CODE) {
            IsCheckWriteSettings = true;
            Settings.System.canWrite(this);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running the check on every resume lets a return from a settings screen move on to
        // the next step. Once a result has been sent the activity is closing and checks no more.
        if( !bDestroy )
            CheckPermission();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Handles one step per call: it opens at most one settings screen or issues one runtime
     * request, then returns, and the next onResume continues from there. Only when neither step
     * applies does it close and report "true".
     */
    private void CheckPermission() {
        // 설정하기와 다른 앱위에 그리기는 무조건 Intent에 의해 설정하기 창으로 이동을 한다.
        // 그러므로 경고창이 뜨지 않는다.
        if (!IsConfirmPermission(this, true)) {
            String[] permissions = GetDeniedPermissions(this, true);
            if (permissions != null && permissions.length > 0) {
                for(int i = 0; i<permissions.length; i++){
                if (permissions[i].equals(SYSTEM_ALERT_WINDOW)) {
                    // A visited screen is skipped even if its permission is still denied, and the
                    // loop goes on to the next special entry.
                    if(!IsCheckSystemAlertWindow) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        safedk_AppPermission_startActivityForResult(this, intent, OVERLAY_PERMISSION_REQ_CODE);
                        return;
                    }
                } else if (permissions[i].equals(WRITE_SETTINGS)) {
                    if(!IsCheckWriteSettings){
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        safedk_AppPermission_startActivityForResult(this, intent, WRITE_SETTINGS_REQ_CODE);
                        return;
                    }
                    }
                }
            }
        }
        // This is also reached when special permissions remain denied but their screens have been
        // visited, so the runtime request goes ahead regardless.
        if (!IsConfirmPermission(this, false)) {
            String[] permissions = GetDeniedPermissions(this, false);
            if( permissions != null && permissions.length > 0 ) {
                requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);
                return;
            }
        }
        CloseActivity();
        Util.UnitySendMsg("onRequestPermissionsResult", "true");
    }
}
