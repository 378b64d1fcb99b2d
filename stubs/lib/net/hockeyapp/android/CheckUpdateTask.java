// Stand-in for HockeyApp's CheckUpdateTask (the pre-3.0 HockeySDK the game was written for is
// not served; 3.0.0 on Maven Central moved it and changed its constructor). The update service
// is not here: the check runs as a task and finds no newer version.
package net.hockeyapp.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

public class CheckUpdateTask extends AsyncTask<String, String, Boolean> {

    private Activity activity;
    private final String url;
    private final String appIdentifier;

    public CheckUpdateTask(Activity activity, String url, String appIdentifier) {
        this.activity = activity;
        this.url = url;
        this.appIdentifier = appIdentifier;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        Log.i("HockeyApp", "no update service for " + appIdentifier + " at " + url);
        return Boolean.FALSE;
    }
}
