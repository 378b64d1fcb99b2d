/*
 * Stores the install referrer that the Market broadcasts after an install, so Analytics can read
 * it later.
 */
package com.privolio.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer in "preferences" under Analytics.MDOTM_REFERRER_KEY. Analytics reads
 * it back and the server auth forwards it with the device ids, then clears it.
 */
public class MdotmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Other actions, and intents without a referrer, are ignored. A new referral overwrites
        // the stored one, and commit writes it before onReceive returns.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
            edit.putString(Analytics.MDOTM_REFERRER_KEY, referrer);
            edit.commit();
        }
    }
}
