// Stand-in for AnalyticsReceiver of Google Analytics for Android v1 (not served on Maven
// Central): it keeps the install referrer, as the real one does for its next hit.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null)
            context.getSharedPreferences("google_analytics", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).commit();
    }
}
