// Stand-in for the Flurry analytics SDK's FlurryAgent (the old SDK is not served; 12.x on Maven
// Central lacks setUseHttps and onStartSession(Context,String)). The analytics service is not
// here: sessions and events are written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static int sessions = 0;

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) sessions--;
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i("Flurry", "event " + eventId + (timed ? " (timed)" : ""));
    }
}
