/*
 * Holds the two shared Facebook objects as static fields, null until something assigns them.
 */
package com.facebook.android;

/**
 * The Facebook client and its request runner shared by FbManager and the activity.
 */
public class Utility {
    public static Facebook mFacebook;
    public static AsyncFacebookRunner mAsyncRunner;
}
