/*
 * Saves the raw referrer extra under a file and key both named referrer; Util.GetStrReferrer later
 * returns exactly that string, and an empty string before any broadcast.
 */
package ost.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the campaign parameters of the install-referrer broadcast, which GetStrReferrer reads.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.SavePreferences(context, "referrer", "referrer", intent.getStringExtra("referrer"));
    }
}
