/*
 * Holds process-wide settings in static fields that the game's classes read directly. None of them
 * is persisted, and questTraps starts empty here, so no trap maps to a quest until an entry is put
 * in it.
 */
package com.elravo.enchantedrealm;

import java.util.HashMap;

import com.elravo.enchantedrealm.models.QuestManager;

/**
 * Static game settings.
 */
public class AppSettings {
    /** Host of every game server URL; the system property enchantedrealm.server.host points it elsewhere. */
    public static String serverHost = System.getProperty("enchantedrealm.server.host", "203.0.113.10");

    /** Assets placed by WorldMap.createDebugBuildings instead of the saved buildings; null in play. */
    public static String[] debugBuildings = null;

    /** Quest started by each trap (QuestManager.trigger). */
    public static HashMap<QuestManager.traps, Integer> questTraps = new HashMap<QuestManager.traps, Integer>();

    /** A slow device skips the optional high-resolution atlases. */
    public static boolean isSlowDevice() {
        return false;
    }
}
