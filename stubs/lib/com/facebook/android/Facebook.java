// Stand-in for the Facebook Android SDK's Facebook class and the Graph service behind it (a
// sign-in service; the old SDK the game was written for is not served). Authorising signs in a
// local stand-in user at once, and requests are answered here as the service would answer them,
// without network: "me" gives the user, feed posts and photo uploads are answered with new ids,
// tags with true.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    static final String USER_ID = "100000000000001";
    static final String USER_NAME = "Stand-in User";

    private static long nextId = 1;

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** Signs the stand-in user in with the asked permissions; offline_access gives a token that does not expire. */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        // The activity and request code go unused and onComplete runs before authorize returns,
        // whereas the SDK shows a sign-in dialog or starts single sign-on and calls the listener
        // later.
        long expiresIn = 0;
        boolean offline = false;
        for (String p : permissions) offline |= "offline_access".equals(p);
        if (!offline) expiresIn = 2 * 60 * 60;
        accessToken = appId + "|" + USER_ID + "|" + Long.toHexString(System.nanoTime());
        accessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", Long.toString(expiresIn));
        listener.onComplete(values);
    }

    /** Single sign-on is not used by the dialog sign-in above, so there is nothing to finish. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** Answers a Graph (graphPath) or old REST (graphPath null, "method" parameter) request. */
    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws java.io.FileNotFoundException, java.net.MalformedURLException, java.io.IOException {
        // No network call is made and the token is never added to the parameters, whereas the SDK
        // sends them with access_token; any path or method not handled below gets the #803 error.
        try {
            if (!isSessionValid())
                return error("OAuthException", "An active access token must be used to query information about the current user.");
            if (graphPath == null) {
                String method = parameters.getString("method");
                if ("photos.upload".equals(method) && parameters.getByteArray("picture") != null)
                    return new JSONObject().put("object_id", newId()).toString();
                return error("FacebookApiException", "Unknown method");
            }
            if ("me".equals(graphPath) && "GET".equals(httpMethod))
                return new JSONObject().put("id", USER_ID).put("name", USER_NAME).toString();
            if ("POST".equals(httpMethod) && "me/feed".equals(graphPath)) {
                if (parameters.getString("message") == null && parameters.getString("link") == null)
                    return error("FacebookApiException", "(#100) Missing message or attachment");
                return new JSONObject().put("id", USER_ID + "_" + newId()).toString();
            }
            if ("POST".equals(httpMethod) && graphPath.endsWith("/tags"))
                return "true";
            return error("OAuthException", "(#803) Some of the aliases you requested do not exist: " + graphPath);
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    private static synchronized String newId() {
        return Long.toString(nextId++);
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }
}
