/*
 * Integer error codes grouped by their high byte: 0x1xx for authentication, 0x2xx for friends,
 * 0x3xx for malformed state or arguments and 0x4xx for invites.
 */
package com.elravo.enchantedrealm.server;

public final class ServerErrors {

    public static final int BAD_AUTH = 0x100;
    public static final int BAD_TOKEN = 0x101;

    public static final int NOT_A_FRIEND = 0x200;
    public static final int FRIEND_NO_VERSION = 0x201;
    public static final int FRIEND_STATE_ABSENT = 0x202;

    public static final int STATE_INVALID_JSON = 0x300;
    public static final int MISSING_ARGUMENTS_IN_QS = 0x301;
    public static final int MISSING_ARGUMENTS_IN_URL = 0x302;

    public static final int NO_SUCH_INVITE = 0x400;
    public static final int PLAYER_IS_NOT_RECIPIENT = 0x401;
    
    /**
     * Promo-code errors sit in the 0x21x block inside the 0x2xx range.
     */
    public static final int PROMO_MISSING = 0x210;
    public static final int PROMO_NO_USES_LEFT = 0x211;
    public static final int PROMO_ALREADY_USED = 0x212;
    public static final int PROMO_SAME_USER = 0x213;
    public static final int PROMO_DIFFERENT_TYPES = 0x214;
}
