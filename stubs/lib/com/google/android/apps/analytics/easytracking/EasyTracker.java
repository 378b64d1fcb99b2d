// Stand-in for the EasyTracker helper of Google Analytics for Android v1 (not served on Maven
// Central). The analytics service is not here: page views and events are written to the log.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static final EasyTracker tracker = new EasyTracker();

    public static EasyTracker getTracker() {
        return tracker;
    }

    /**
     * The context is ignored here, whereas the library reads its tracking settings from the app's
     * resources through it.
     */
    public void setContext(Context ctx) {
    }

    public void trackActivityStart(Activity activity) {
        trackPageView(activity.getClass().getSimpleName());
    }

    public void trackActivityStop(Activity activity) {
    }

    public void trackActivityRetainNonConfigurationInstance() {
    }

    public void trackPageView(String page) {
        Log.i("GoogleAnalytics", "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i("GoogleAnalytics", "event " + category + "/" + action + "/" + label + "=" + value);
    }
}
