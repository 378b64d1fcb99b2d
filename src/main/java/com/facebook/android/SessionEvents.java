/*
 * Static broadcast point for sign-in results. Listeners register through addAuthListener, and
 * LoginButton's dialog listener calls onLoginSuccess or onLoginError, which call each listener in
 * turn on the calling thread.
 */
package com.facebook.android;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners how a Facebook sign-in ended. A listener added twice is called
 * once.
 */
public class SessionEvents {

    /**
     * The list is copy-on-write, so a listener may add or remove listeners while it is called.
     * Each loop runs over the list as it was when the loop began, so a listener removed
     * mid-dispatch still gets that event.
     */
    private static final CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();

    public interface AuthListener {
        void onAuthSucceed();
        void onAuthFail(String error);
    }

    public static void addAuthListener(AuthListener listener) {
        authListeners.addIfAbsent(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void onLoginSuccess() {
        for (AuthListener listener : authListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : authListeners) {
            listener.onAuthFail(error);
        }
    }
}
