/*
 * Posts a one-time reminder notification a day after the player was last active. updateSaveTick
 * stores the time and calls schedule. schedule reads that time back from the shared "preferences"
 * file and arms an alarm whose broadcast reaches onReceive. onReceive does not re-arm, so the next
 * alarm comes only from another updateSaveTick or schedule call.
 */
package com.elravo.enchantedrealm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Reminds the player to come back: the time of the last session is kept, and an alarm a day
 * later posts the "time to play" notification.
 */
public class AlarmTimerReceiver extends BroadcastReceiver {
    private static final String PREFERENCES = "preferences";
    private static final String SAVE_TICK = "save_tick";
    private static final long REMIND_AFTER_MS = 24L * 60 * 60 * 1000;
    private static final int NOTIFICATION_ID = 1;

    /** Records now as the last active time and re-arms the reminder from it. */
    public static void updateSaveTick(Context ctx) {
        // commit() writes before returning, so schedule below reads the new tick rather than the
        // old one.
        ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putLong(SAVE_TICK, System.currentTimeMillis()).commit();
        schedule(ctx);
    }

    /** Arms the reminder a day after the last active time, or a day from now when that has passed. */
    static void schedule(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Without a saved tick the default is now, giving now plus a day. Example: a tick 30 hours
        // old gives a time 6 hours past, which the check below moves to a day from now.
        long at = prefs.getLong(SAVE_TICK, now) + REMIND_AFTER_MS;
        if (at <= now) {
            at = now + REMIND_AFTER_MS;
        }
        // Request code 0 and the same component make this the same PendingIntent each time, so
        // AlarmManager.set replaces any earlier reminder rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, AlarmTimerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; a reminder that falls due while it sleeps is delivered
        // when it wakes.
        am.set(AlarmManager.RTC, at, pi);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent open = new Intent(ctx, MtTycoonActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = ctx.getString(R.string.app_time_to_play);
        Notification notification = new Notification.Builder(ctx)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(text)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a newer reminder replaces one still showing instead of stacking.
        nm.notify(NOTIFICATION_ID, notification);
    }
}
