/*
 * Each action is wrapped in a Request whose run method does the network work and returns a string
 * id. execute shows the dialog on the UI thread, runs the request on a new thread named "twitter",
 * then goes back to the UI thread to dismiss the dialog and toast that id; 0 means no toast. Both
 * actions call signIn first, so the stored token decides whether the player is prompted.
 * MtTycoonActivity.current is read at construction and on every execute, so it must point to a
 * live activity each time.
 */
package com.privolio.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.TwitterMessage;
import com.twitter.api.TwitterService;

/**
 * Posts tweets and follows the game's account. The player signs in on first use; the token is
 * kept in the "sn_integration" preferences. Requests run on a thread of their own behind a
 * progress dialog, and the result is shown as a toast.
 */
public class TwitterManager {

    /**
     * Told whether the follow went through; handleResult is called on the request thread, not the
     * UI thread, and before the dialog closes.
     */
    public interface FollowCallback {
        void handleResult(boolean result);
    }

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    private static final String ACCOUNT = "YOUR_TWITTER_ACCOUNT";
    /**
     * Preference key under which signIn saves the token; the constructor reads it back and passes
     * null to setAccessToken when none is saved.
     */
    private static final String TWITTER_TOKEN = "twitter_token";

    private SharedPreferences preferences;
    private TwitterService twitter = new TwitterService(CONSUMER_KEY, CONSUMER_SECRET);

    /**
     * Needs MtTycoonActivity.current to be set.
     */
    public TwitterManager() {
        preferences = MtTycoonActivity.current.getSharedPreferences("sn_integration", Context.MODE_PRIVATE);
        twitter.setAccessToken(preferences.getString(TWITTER_TOKEN, null));
    }

    /**
     * Unit of work for execute; run is called off the UI thread, so it must not touch views
     * directly.
     */
    private interface Request {
        /** Returns the id of the text to show. */
        int run();
    }

    public void post(TwitterMessage msg) {
        // The status text is read on the caller's thread, so the request captures only a string
        // and not the message.
        final String status = msg.getBundle().getString(TwitterMessage.BUNDLE_STATUS);
        execute(new Request() {
            @Override
            public int run() {
                // A failed sign-in ends the request before any post is tried.
                if (!signIn()) return R.string.sn_twitter_cant_connect;
                try {
                    twitter.updateStatus(status);
                    return R.string.sn_posted_to_twitter;
                } catch (TwitterService.ServiceException e) {
                    MtLog.e("Twitter: " + e.getMessage());
                    // A duplicate status gets its own text, so the player sees it was already
                    // posted rather than a generic failure.
                    return e.code == TwitterService.DUPLICATE_STATUS ? R.string.sn_already_posted : R.string.sn_twitter_cant_post;
                }
            }
        });
    }

    public void follow(final FollowCallback callback) {
        execute(new Request() {
            @Override
            public int run() {
                boolean result = false;
                if (signIn()) {
                    try {
                        twitter.createFriendship(ACCOUNT);
                        result = true;
                    } catch (TwitterService.ServiceException e) {
                        MtLog.e("Twitter: " + e.getMessage());
                    }
                }
                // The callback runs on the request thread before the result goes back to execute.
                callback.handleResult(result);
                // Success returns 0, so no toast appears; a failed sign-in and a failed follow
                // both show the connection text.
                return result ? 0 : R.string.sn_twitter_cant_connect;
            }
        });
    }

    /**
     * Signs in when there is no token yet and marks the player as bound to Twitter.
     */
    private boolean signIn() {
        // Only the stored preference decides whether the player counts as signed in; the service
        // is not asked whether its token still works.
        if (preferences.getString(TWITTER_TOKEN, null) != null) return true;
        String token = twitter.authorize();
        // A null token means authorization gave nothing back; nothing is stored, so the next
        // request prompts again.
        if (token == null) return false;
        // commit writes the token before returning, so a request that follows finds it.
        preferences.edit().putString(TWITTER_TOKEN, token).commit();
        // The player's binding flag is updated through MtApplication.post rather than directly
        // from the request thread.
        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                MtApplication.getInstance().player.integration.updateTwitterBinded(true);
            }
        });
        return true;
    }

    private void execute(final Request request) {
        // The activity is captured once, so the dialog, the toast and both thread hops use the
        // same one even if current changes meanwhile.
        final Activity activity = MtTycoonActivity.current;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown before the thread starts, so it stays up for the whole
                // request.
                final ProgressDialog progress = ProgressDialog.show(activity, i18n.getString(R.string.post2twitter),
                        i18n.getString(R.string.sn_twitter_loading_text));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int text = request.run();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed even when there is no text to show.
                                progress.dismiss();
                                if (text != 0) Toast.makeText(activity, i18n.getString(text), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, "twitter").start();
            }
        });
    }
}
