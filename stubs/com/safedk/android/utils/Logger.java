// Stand-in for SafeDK's logger, an ad-monitoring SDK's class: it only logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
