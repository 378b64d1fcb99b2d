// Stand-in for Airpush's install tracker (not served on Maven Central). The ad service is not
// here: the install it would report is written to the log.
package com.android.airpushinstalltracker;

import android.content.Context;
import android.util.Log;

public class AirpushInstallTracker {

    public AirpushInstallTracker(Context context, String referrer) {
        Log.i("Airpush", "install of " + context.getPackageName() + " from " + referrer);
    }
}
