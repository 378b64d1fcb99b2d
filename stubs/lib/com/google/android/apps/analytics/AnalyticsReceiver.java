// Stand-in for AnalyticsReceiver of Google Analytics for Android v1 (not served on Maven
// Central). The analytics service is not here: the install referrer it would report is written
// to the log.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("GoogleAnalytics", "install referrer " + intent.getStringExtra("referrer"));
    }
}
