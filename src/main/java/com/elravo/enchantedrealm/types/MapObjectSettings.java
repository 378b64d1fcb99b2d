/*
 * Holds the saved state of one placed map object: id, position, rotation, timers, plant state,
 * tree values and click count. The JSON constructor reads each key with optX, and some defaults
 * differ from the field initializers. For example, level starts at 1 but becomes 0 when the key is
 * absent. MapPatchSettings extends this with patch size.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONObject;

public class MapObjectSettings {
    public int id = 0;
    public String asset = "";
    public int x = 0;
    public int y = 0;
    public int state = 0;
    public int rotation = 0;
    public int time = 0;
    public int gold = 0;
    public String plantedWith = "";
    /**
     * The initial 1 only holds for the no-argument and asset constructors.
     */
    public int level = 1;
    /**
     * Stays empty unless the JSON gives a non-empty "plantState".
     */
    public GardenBed.growingPlantStates plantState = GardenBed.growingPlantStates.empty;
    public boolean revived = false;
    public int health = -1;

    public int current_strength;
    public int tree_strength;

    public float hours;

    public boolean chopped;
    public int cur_tree_sprite;

    public int click_cnt;
    
    public MapObjectSettings() {

    }

    public MapObjectSettings(String asset) {
        this.asset = asset;
    }

    public MapObjectSettings(JSONObject from) {
        //get settings from JSON
        this.id = from.optInt("id");
        this.x = from.optInt("x");
        this.y = from.optInt("y");
        this.state = from.optInt("state");
        this.rotation = from.optInt("rotation");
        this.time = from.optInt("time");
        this.asset = from.optString("asset");
        // A negative time is logged and clamped to 0.
        if (this.time < 0) {
            MtLog.e("INVALID TIME!!!!!! " + this.asset);
            this.time = 0;
        }
        this.plantedWith = from.optString("plantedWith");
        String stateToken = from.optString("plantState");
        if (stateToken.length() > 0) {
            // The token must match a constant name exactly; otherwise valueOf throws
            // IllegalArgumentException, which this constructor does not catch.
            this.plantState = GardenBed.growingPlantStates.valueOf(stateToken);
        }
        this.revived = from.optBoolean("revived");
        this.gold = from.optInt("gold");
        // -1 when "health" is absent.
        this.health = from.optInt("health", -1);
        this.current_strength = from.optInt("current_strength", 1);
        this.tree_strength = from.optInt("tree_strength", 1);
        this.hours = (float)from.optDouble("hours", 0.0f);   //default NUMBER of hours
        this.chopped = from.optBoolean("chopped", false);
        this.cur_tree_sprite = from.optInt("cur_tree_sprite", -1);
        this.cur_tree_sprite = from.optInt("cur_tree_sprite", -1);
        this.click_cnt = from.optInt("click_cnt");
        // optInt without a fallback gives 0 when "level" is absent, replacing the initial 1.
        this.level = from.optInt("level");
    }
}
