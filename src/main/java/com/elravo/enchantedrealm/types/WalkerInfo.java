/*
 * Describes one walker type read from JSON, resolving its item settings by name.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkerInfo {
	public String name;
	public int spawn_probability;
	public int prob_offset;
	public int respawn_delay;
	public int life_time;
	public int life_time_variance;
	
	public ItemSettings settings = null;
	
	WalkerInfo(JSONObject storage) {
		try {
			name = storage.getString("name");
			spawn_probability = storage.getInt("spawn_probability");
			
			settings = ItemFactory.getAsset(name);
		} catch (JSONException e) {
			MtLog.ex(e);
		}
	}
	
	/**
	 * True when probability is in [prob_offset, prob_offset + spawn_probability), so an offset of
	 * 20 with a probability of 30 accepts 20 to 49.
	 */
	public boolean getIsInProbability(int probability) {
		return probability < prob_offset || probability >= prob_offset + spawn_probability ? false : true;
	}
}
