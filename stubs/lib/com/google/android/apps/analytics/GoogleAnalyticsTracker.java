// Stand-in for GoogleAnalyticsTracker of Google Analytics for Android v1 (not served on Maven
// Central). The analytics service is not here: the session and its referrer are only kept.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
    }

    public boolean setReferrer(String referrer) {
        Log.i("GoogleAnalytics", accountId + " referrer " + referrer);
        return accountId != null;
    }
}
