package com.elravo.enchantedrealm.types;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level map element
 *
 */
public class LevelMapEntry {
    public int exp;							/** experience required to reach this level */
    public int energy;						/** energy level */
    public int time;						/** time required for this level */
    public int level;						/** level number */
    public int energyRewardOnLvlUp;			/** energy reward for upping */
    public ArrayList<String> new_items = new ArrayList<String>();		/** newly available items */
    public String name;						/** level name if any */

    /**
     * Copy ctor
     *
     * @param from  LevelMapEntry to copy from
     */
    public LevelMapEntry(LevelMapEntry from) {
        // new_items is copied into a new list, so editing one entry's list doesn't change the
        // other.
        this.exp = from.exp;
        this.energy = from.energy;
        this.time = from.time;
        this.level = from.level;
        this.energyRewardOnLvlUp = from.energyRewardOnLvlUp;
        this.new_items = new ArrayList<String>(from.new_items);
        this.name = from.name;
    }

    /**
     * General constructor for loading data
     *
     * @param settings  sourceJason
     * @param level     level to load
     */
    public LevelMapEntry(JSONObject settings, int level) {
        /** get settings from Json */
        this.exp = settings.optInt("exp");
        this.energy = settings.optInt("energy");
        // The refill fallback uses the energy value, so energy must be read before this line.
        this.energyRewardOnLvlUp = settings.optInt("refill", this.energy);
        this.time = settings.optInt("time");
        // The level number comes from the caller, not from the JSON.
        this.level = level;
        this.new_items.clear();
        // A missing "newitems" leaves the list empty.
        JSONArray items = settings.optJSONArray("newitems");
        if (items != null) {
            this.new_items.ensureCapacity(items.length());
            for (int i = 0; i < items.length(); i++) {
                // A bad entry is skipped on its own and the loop goes on.
                try {
                    String token = items.getString(i);
                    if (token != null) {
                        this.new_items.add(token);
                    }
                }
                catch (JSONException e) {
                    // TODO: handle wrong item here
                }
            }

        }
        // name is "" when absent.
        this.name = settings.optString("name");
    }

    public LevelMapEntry() { }
}
