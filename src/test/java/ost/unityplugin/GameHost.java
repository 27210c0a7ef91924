/*
 * The test classes that extend this start every test with a fresh activity and with Util's static
 * dialog and indicator cleared. sent() is how they read answers, because
 * UnityPlayer.UnitySendMessage only logs.
 */
package ost.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Drives the plugin as Unity does: a game activity, currentActivity set, then Util.Init. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // Bridge is the object name that sent() strips from each message.
        Util.Init(game, "Bridge");
        // Util holds its dialog and indicator statically across tests.
        Util.HideDialog();
        Util.StopActivityIndicator();
    }

    /** What UnitySendMessage was sent, as "method value". */
    protected static List<String> sent() {
        // Idle first so that messages Util queued on the main looper are logged before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each log is object, method and value; for example, Bridge OnClick 1 becomes OnClick
            // 1.
            messages.add(item.msg.substring("Bridge ".length()));
        }
        return messages;
    }
}
