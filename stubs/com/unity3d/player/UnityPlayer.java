// Stand-in for Unity's player class, which the Unity host brings: the host sets currentActivity,
// and UnitySendMessage only logs what the plugin sends (tag "Unity"), so that a run reads it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Real Unity delivers the call to the named GameObject's method; this stub delivers nothing.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + " " + method + " " + msg);
    }
}
