/*
 * Re-arms the reminder from the last saved tick. Because the intent is never read, a boot
 * broadcast and a null intent are handled alike.
 */
package com.elravo.enchantedrealm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the "time to play" reminder after boot; the activity also calls it, with a null intent,
 * on every start.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        AlarmTimerReceiver.schedule(ctx);
    }
}
