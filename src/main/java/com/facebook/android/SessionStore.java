/*
 * Saves the Facebook client's access token and expiry time to a private preferences file, and
 * restores them into a client on a later run. save is called after sign-in; restore returns
 * whether the restored session counts as valid.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook access token between runs, so a signed-in player is not asked again.
 */
public class SessionStore {

    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    public static boolean save(Facebook session, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit writes synchronously and its result is returned, so false means the token was not
        // stored.
        return editor.commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // With nothing saved, the token is null and the expiry 0, and the result comes from
        // isSessionValid.
        session.setAccessToken(savedSession.getString(TOKEN, null));
        session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }
}
