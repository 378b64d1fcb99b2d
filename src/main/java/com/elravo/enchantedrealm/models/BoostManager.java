/*
 * Keeps the player's active boosts and decides when a bank boost may drop. The constructor
 * restores saved BoostTime boosts, ages their remaining time by the time since serialization, and
 * loads the leprekon spawn rule from raw assets. add allows at most one energy boost and one bank
 * boost and never stores packs. A sticky hasBankBoost flag is set when a bank boost is seen or
 * dropped and cleared only by rearmBooster; it stops onDrop from offering another. serialize
 * writes every boost that yields non-null JSON.
 */
package com.elravo.enchantedrealm.models;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.Drop;
import com.elravo.enchantedrealm.types.DropProbability;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostBank;
import com.elravo.enchantedrealm.types.boosts.BoostEnergy;
import com.elravo.enchantedrealm.types.boosts.BoostInstanceSettings;
import com.elravo.enchantedrealm.types.boosts.BoostPack;
import com.elravo.enchantedrealm.types.boosts.BoostTime;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages all other boosts
 *
 */
public final class BoostManager {
    public static final String LEPREKON_ASSET ="leprekon";
	
	private boolean hasBankBoost = false;
	private ArrayList<Boost> boosts = new ArrayList<Boost>();
	
	public BoostManager(ArrayList<BoostInstanceSettings> state, boolean hasBankBoost, long millisecondsSinceSerialization) {
		for (BoostInstanceSettings i : state) {
            ItemSettings settings = ItemFactory.getAsset(i.asset);
            if (settings != null) {
                if (BoostTime.class.equals(ItemFactory.getClassByType(settings.type))) {
                    // remaining is in seconds. For example, 300 s left and 125000 ms elapsed gives
                    // 300 - 125 = 175; the max below stops it at 0.
                    i.remaining = i.remaining - millisecondsSinceSerialization / 1000;
                    i.remaining = Math.max(i.remaining, 0);
                }
            }
			Boost b = ItemFactory.create(i);
			// Restored entries that fail to create, or are not BoostTime, are logged and skipped.
			if (b == null || !(b instanceof BoostTime) ) {
				MtLog.e("Boost null");
				continue;
			}
			add(b);
		}
        this.hasBankBoost = hasBankBoost;

        // If spawnRule is missing, the JSONException is swallowed and the field defaults stay:
        // level 10000 and probability 0.
        JSONObject jsonSettings = MtApplication.getInstance().lib.getRawAsset(LEPREKON_ASSET);
        try {
            JSONObject jsonRule = jsonSettings.getJSONObject("spawnRule");
            BANK_BOOST_PROB = (float) jsonRule.optDouble("probability");
            BANK_BOOST_START_TIME = jsonRule.optLong("after");
            BANK_BOOST_END_TIME = jsonRule.optLong("till");
            BANK_BOOST_STARTING_FROM_LEVEL = jsonRule.optInt("level");

        }
        catch (JSONException e) {
        }
	}
	
	/**
	 * Returns false for null, any pack, a second energy boost or a second bank boost. A boost
	 * already contained (by equals) is not added again, but the method still returns true.
	 */
	public boolean add(Boost boost) {
        if (boost == null)
            return false;
        if (boost instanceof BoostPack)
            return false;

        if (boost instanceof BoostEnergy && hasEnergyBoost())
            return false;
        if (boost instanceof BoostBank && hasBankBoost()) {
            return false;
        }
			
		if (!boosts.contains(boost))
			boosts.add(boost);

        return true;
	}

	public boolean hasPacks() {
		for (Boost i : boosts) {
			if (i instanceof BoostPack) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasEnergyBoost() {
		for (Boost i : boosts) {
			if (i instanceof BoostEnergy) {
				return true;
			}
		}
		return false;
	}

    /**
     * Also returns true after a bank boost has been removed, as long as the flag was set and
     * rearmBooster has not been called since.
     */
    public boolean hadBankBoost() {
        hasBankBoost();
        return hasBankBoost;
    }
	
	/**
	 * Besides answering, sets the sticky flag when a bank boost is present; this method never
	 * clears it.
	 */
	public boolean hasBankBoost() {
		for (Boost i : boosts) {
			if (i instanceof BoostBank) {
				hasBankBoost = true;
				return true;
			}
		}
		return false;
	}

    public void rearmBooster() {
        this.hasBankBoost = false;
    }
	
	public void remove(Boost i) {
        boosts.remove(i);
	}
	
	public ArrayList<Boost> getBoosts() {
		return boosts;
	}
	
	public JSONArray serialize() {
		JSONArray s = new JSONArray();
		for (Boost i : boosts) {
			JSONObject se = i.serialize();
			if (se != null)
				s.put(se);
		}	
		
		return s;
	}

    private int BANK_BOOST_STARTING_FROM_LEVEL = 10000;
    private float BANK_BOOST_PROB;
    private long BANK_BOOST_START_TIME;
    private long BANK_BOOST_END_TIME;

    // Possibly drops a bank boost when the level and probability allow it
    public ArrayList<Drop> onDrop(Point surfaceOrigin, Point surfaceDest) {
        // The roll happens before the checks. A drop happens when rand is at most the probability:
        // with probability 0.05, rand 0.03 drops and rand 0.07 does not.
        float rand = DropProbability.getEvenRand();

        boolean doesPlayerHaveEnoughLevel = false;

        // Any failure while reading the player's level counts as a level that is too low.
        try {
            doesPlayerHaveEnoughLevel =
                    MtApplication.getInstance().player.exp.level >= BANK_BOOST_STARTING_FROM_LEVEL;
        } catch (Exception e) {
            doesPlayerHaveEnoughLevel = false;
        }


        if (!doesPlayerHaveEnoughLevel)
            return null;
        if (hasBankBoost())
            return null;
        if (hasBankBoost)
            return null;
        if (BANK_BOOST_PROB < rand)
            return null;

        ArrayList<Drop> result = new ArrayList<Drop>();
        // Set before returning, so no further bank boost can drop until rearmBooster is called.
        hasBankBoost = true;
        ItemCost drop = new ItemCost();
        drop.items.put(LEPREKON_ASSET, 1);
        Drop d = new Drop(drop, surfaceOrigin, surfaceDest);
        result.add(d);

        return result;
    }

}
