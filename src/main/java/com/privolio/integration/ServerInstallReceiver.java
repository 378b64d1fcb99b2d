/*
 * Logs the referrer of any broadcast it receives and does nothing else.
 */
package com.privolio.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravo.enchantedrealm.util.MtLog;

/**
 * The game server's side of an install referral. The server has no request of its own for it: the
 * referrer that MdotmReceiver keeps goes with the next auth, and CPIManager reports the install
 * ids. This only notes the referral in the log.
 */
public class ServerInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not checked, and a missing referrer is logged as "null".
        MtLog.i("Install referral for the game server: " + intent.getStringExtra("referrer"));
    }
}
