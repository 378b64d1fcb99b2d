/*
 * Short string codes naming two social networks.
 */
package com.elravo.enchantedrealm.server;

public final class SocialTypes {
    public static final String FACEBOOK = "fb";
    public static final String TWITTER = "tw";
}
