// Stand-in for the Facebook Android SDK's DialogError (a sign-in service's client; the old SDK the
// game was written for is not served). Only the members the game calls.
package com.facebook.android;

public class DialogError extends Throwable {
    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
