// Stand-in for the Facebook Android SDK's FacebookError (a sign-in service's client; the old SDK
// the game was written for is not served). Only the members the game calls.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
