/*
 * Handles a notification tap: it removes the notification whose id is in the "ID" extra, starts
 * the app's launcher activity and finishes at once, so it never stays on screen.
 */
package ost.unityplugin;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.utils.Logger;

public class NotiResult extends Activity {
    /**
     * Logs a fixed debug line, then starts the intent unless it is null.
     */
    public static void safedk_NotiResult_startActivity(NotiResult result,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lost/unityplugin/NotiResult;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        result.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notiManager.cancel(getIntent().getExtras().getInt("ID"));

        //메인 액티비티를 실행 시키기 위한 부분
        String packageName = this.getPackageName();
        // This is null when the package has no launcher activity, in which case only the
        // notification is cleared.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            safedk_NotiResult_startActivity(this, launchIntent);//null pointer check in case package name was not found
        }
        finish();
    }

}
