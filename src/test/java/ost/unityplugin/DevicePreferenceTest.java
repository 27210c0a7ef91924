/*
 * Checks Util's device queries against Robolectric's shadows: storage paths and sizes,
 * connectivity, SharedPreferences round trips, the install referrer and the foreground check.
 * GameHost has already built the game activity and called Util.Init, so calls that take no Context
 * still answer for that activity.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

public class DevicePreferenceTest extends GameHost {
    @Test
    public void pathsPointAtTheAppsOwnFolders() {
        // Internal maps to getFilesDir and external to getExternalFilesDir(null), both folders
        // private to the app.
        assertEquals(game.getFilesDir().getAbsolutePath(), Util.GetInternalPath());
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), Util.GetExternalPath());
    }

    @Test
    public void noSecondaryVolumeGivesEmptySdCard() {
        // With no secondary volume present, Util answers with an empty path and 0 bytes rather
        // than null.
        assertEquals("", Util.GetSDCardPath());
        assertEquals(0, Util.GetSDCardFreeSpace());
    }

    @Test
    public void spaceIsBlockCountTimesBlockSize() {
        // 1,000,000 blocks of 4096 bytes overflow an int.
        ShadowStatFs.registerStats(Util.GetInternalPath(), 1000000, 400000, 300000);
        ShadowStatFs.registerStats(Util.GetExternalPath(), 2000, 1000, 500);
        // False reads the stats registered for the internal path, and true reads those for the
        // external one.
        assertEquals(300000L * ShadowStatFs.BLOCK_SIZE, Util.GetFreeSpace(false));
        // 1000000 × 4096 = 4,096,000,000, which is above Integer.MAX_VALUE, so only a long product
        // passes.
        assertEquals(1000000L * ShadowStatFs.BLOCK_SIZE, Util.GetTotalSpace(false));
        assertEquals(500L * ShadowStatFs.BLOCK_SIZE, Util.GetFreeSpace(true));
        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, Util.GetTotalSpace(true));
    }

    @Test
    public void internetFollowsTheActiveNetwork() {
        // The first check passes on the default active network; clearing only the active network
        // info turns the answer false.
        assertTrue(Util.IsInternetConnected());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Util.IsInternetConnected());
    }

    @Test
    public void preferencesAreSavedReadAndRemoved() {
        Util.SavePreferences(game, "save", "level", "12");
        Util.SavePreferences(game, "save", "coins", "300");
        assertEquals("12", Util.GetPreferences(game, "save", "level"));

        Util.RemovePreferences(game, "save", "level");
        // A removed key reads back as an empty string, not null, and removing it leaves the file's
        // other keys in place.
        assertEquals("", Util.GetPreferences(game, "save", "level"));
        assertEquals("300", Util.GetPreferences(game, "save", "coins"));

        Util.RemoveAllPreferences(game, "save");
        assertEquals("", Util.GetPreferences(game, "save", "coins"));
    }

    @Test
    public void referrerIsWhatTheInstallBroadcastStored() {
        assertEquals("", Util.GetStrReferrer());
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=shop&utm_medium=banner"));
        // The broadcast is queued on the main looper; idling delivers it to ReferrerReceiver
        // before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=shop&utm_medium=banner", Util.GetStrReferrer());
    }

    @Test
    public void foregroundOnlyForTheNamedProcessOnTop() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "ost.unityplugin", 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The test expects true only for the matching process name with this importance and
        // processState 2; changing processState to 3 alone makes the answer false.
        process.processState = 2;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        assertTrue(Util.IsForegroundApp(game, "ost.unityplugin"));
        assertFalse(Util.IsForegroundApp(game, "ost.other"));
        process.processState = 3;
        assertFalse(Util.IsForegroundApp(game, "ost.unityplugin"));
    }

    @Test
    public void debugLogWritesToTheLog() {
        Util.DebugLog("ready");
        // DebugLog logs under the tag NativeUtil, with ten equals signs and a space before the
        // text.
        assertEquals("========== ready", ShadowLog.getLogsForTag("NativeUtil").get(0).msg);
    }
}
