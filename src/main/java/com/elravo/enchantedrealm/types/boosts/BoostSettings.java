/*
 * Boost configuration parsed from JSON, each absent key keeping its default: filter "*" matches
 * every map object, action is null and the numbers are zero.
 */
package com.elravo.enchantedrealm.types.boosts;

import org.json.JSONObject;

public class BoostSettings {
	public String filter = "*";
	public String action = null;
	public int count = 0;
	/**
	 * Used by BoostTime as its countdown length and by BoostEnergy when boosting energy.
	 */
	public int targetCount = 0;
	public int energyInc = 0;
	/**
	 * Read from the JSON key of the same spelling.
	 */
	public float pobabilityInc = 0.0f;
	public long effect = 0;
    public float mul;

    public BoostSettings() {
        super();
    }

    public BoostSettings(JSONObject data) {
        filter = data.optString("filter", filter);
        action = data.optString("action", action);
        count = data.optInt("count", count);
        targetCount = data.optInt("targetCount", targetCount);
        energyInc = data.optInt("energyInc", energyInc);
        pobabilityInc = (float)data.optDouble("pobabilityInc", pobabilityInc);
        effect = data.optLong("effect", 0);
        mul = (float)data.optDouble("mul", 0);
    }
}
