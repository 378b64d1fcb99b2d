/*
 * Turns a "levels" JSON object whose keys are "1", "2", and so on into an array of LevelMeta
 * entries. Parsing stops at the first missing key, and get takes a 1-based level number.
 */
package com.elravo.enchantedrealm.types;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API to access to leveling related data within asset
 */
public class LevelSettings {
    private final static int MAX_LEVEL = 100;
    public static final int INIT_LEVEL = 1;

    private LevelMeta[] levelMetas;

    public LevelSettings(JSONObject levels) {
        init(levels);
    }

    private void init(JSONObject levels) {
        boolean flag = true;
        int currentLevel = INIT_LEVEL;

        ArrayList<LevelMeta> lvlList = new ArrayList<LevelMeta>();

        // Keys are tried from "1" upward until one is missing or "99" has been tried; with keys
        // "1", "2" and "4", only two levels load and "4" is never read.
        while (flag && currentLevel < MAX_LEVEL) {
            try {
                JSONObject lvl = levels.getJSONObject(Integer.toString(currentLevel));
                lvlList.add(new LevelMeta(lvl));
            } catch (JSONException e) {
                flag = false;
            }
            ++currentLevel;
        }

        int size = lvlList.size();
        if (size > 0) {
            levelMetas = new LevelMeta[size];
            for (int i = 0; i < size; ++i) {
                levelMetas[i] = lvlList.get(i);
            }
        }
    }

    public LevelMeta get(int index) {
        // Level 1 maps to array slot 0.
        return (levelMetas != null && index <= levelMetas.length) ? levelMetas[index - 1] : null;
    }

    public int getMaxLevel() {
        // Reports 1 even when no level parsed and levelMetas is null.
        return (levelMetas != null) ? levelMetas.length : 1;
    }
}
