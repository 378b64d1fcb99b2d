// Stand-in for HockeyApp's CrashManager (the pre-3.0 HockeySDK the game was written for is not
// served; 3.0.0 on Maven Central has other signatures). The crash-report service is not here:
// registering only notes the app it would report for.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    public static void register(Context context, String url, String appIdentifier) {
        Log.i("HockeyApp", "crash reports for " + appIdentifier + " would go to " + url);
    }
}
