// Stand-in for the Flurry analytics SDK's FlurryAgent (the old SDK is not served; 12.x on Maven
// Central lacks setUseHttps and onStartSession(Context,String)). The analytics service is not
// here: sessions and events are written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    /**
     * The api key is ignored and nothing is sent, whereas the SDK reports the session under this
     * key; the two setters above change nothing either.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i("Flurry", "session start");
    }

    public static void onEndSession(Context context) {
        Log.i("Flurry", "session end");
    }

    public static void logEvent(String eventId, boolean timed) {
        Log.i("Flurry", "event " + eventId + (timed ? " (timed)" : ""));
    }
}
