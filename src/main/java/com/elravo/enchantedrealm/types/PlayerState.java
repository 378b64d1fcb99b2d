/*
 * Holds the player's saved state: currencies, experience, energy, map layout, buildings,
 * inventory, quests, boosts, daily rewards and assorted flags. The empty constructor gives a fresh
 * state, and its lastStartTime of 0 is what getIsFirstLaunch reports as a first launch. The string
 * constructor parses a JSON save, reading required keys with get* calls and optional ones with
 * opt* defaults. A failure anywhere in that parse is logged and ends unpacking, so later fields
 * keep their initial values while earlier ones stay filled.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.types.boosts.BoostInstanceSettings;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerState {
    // PlayerState
    public int exp;
    public JSONObject energy;
    public int energyIncIn;
    public int goods;
    public int gold;
    public int real;
    public int realreal;
    public float returnDropEnergyPercent;
    public float returnDropGoldPercent;

    /**
     * Saved timestamp from the "now" key, or the current time when the key is absent.
     */
    public long then;


    public Point mapDimensions = new Point(1,1);
    public ArrayList<MapPatchSettings> mapPatches  = new ArrayList<MapPatchSettings>();
    public ArrayList<MapObjectSettings> buildings  = new ArrayList<MapObjectSettings>();
    public MapObjectSettings townHall;
    public ArrayList<String> unlockedItems = new ArrayList<String>();

    public HashMap<String, Integer>   inventory   = new HashMap<String, Integer>();
    public JSONObject quests;
    public JSONObject collections;
    public boolean alreadyRated;
    public boolean alreadyPurchased;
    public boolean enableSound;
    /**
     * Starts at -1; the JSON constructor never assigns it, so a parsed state also keeps -1.
     */
    public long rewardTimerRemaining = -1;
    public int rewardDay = 0;
    public long rewardedDay;
    public JSONObject integration;
    public JSONObject offerwall;
    public HashMap<String, Integer> dropCnts = new HashMap<String, Integer>();

    public boolean invalidTimeChecked = false;

    // boosts
    public ArrayList<BoostInstanceSettings> boosts = new ArrayList<BoostInstanceSettings>();

    public long lastStartTime = 0;
    public long currentStartTime = 0;

    /**
     * True only while lastStartTime is 0; a parsed save sets it from last_start_time, so the
     * result follows the stored value.
     */
    public boolean getIsFirstLaunch(){
        return lastStartTime == 0;
    }

    public String newsWereShownForVersion = ""; // В какой версии последний раз смотрел новости.
    public String createdWithVersion = ""; // В какой версии была такая запись
    public long versionCheckedAt = 0;
    public boolean hasBankBoost = false;

    /**
     * Repeats the field initializers so a fresh state matches the declared defaults.
     */
    public PlayerState(){
        lastStartTime = 0;
        currentStartTime = 0;
        rewardTimerRemaining = -1;
        rewardDay = 0;
        newsWereShownForVersion = "";
        createdWithVersion = "";
        versionCheckedAt = 0;
        hasBankBoost = false;
    }

    /**
     * Unpacks a JSON save; required keys missing here throw and skip every assignment after them.
     */
    public PlayerState(String state){
        try {
            JSONObject root = new JSONObject(state);
            exp                       = root.optInt("exp");
            newsWereShownForVersion   = root.optString("news");
            then                      = root.optLong("now", System.currentTimeMillis());
            energy                    = root.optJSONObject("energy");
            energyIncIn               = root.optInt("energyIncIn");
            goods                     = root.optInt("goods");
            gold                      = root.optInt("gold");
            real                      = root.optInt("real");
            realreal                  = root.optInt("realreal");
            // Defaults of 0.15 and 0.20 apply when the save has no such keys.
            returnDropEnergyPercent   = (float) root.optDouble("return_energy_percent", 0.15f);
            returnDropGoldPercent     = (float) root.optDouble("return_gold_percent", 0.20f);

            // Exit time unpack
            lastStartTime = root.getLong("last_start_time");
            // The current start is always now, independent of the save.
            currentStartTime = System.currentTimeMillis();

            // Map unpack
            mapDimensions = StorageHelper.pointFromJson(root.getJSONObject("mapDimensions"));

            JSONArray mapPatchesTemplate = root.getJSONArray("mapPatches");
            for (int i = 0; i < mapPatchesTemplate.length(); i++)
                mapPatches.add(i, new MapPatchSettings((JSONObject)mapPatchesTemplate.get(i)));

            JSONArray buildingsTemplate = root.getJSONArray("buildings");
            for (int i = 0; i < buildingsTemplate.length(); i++)
                buildings.add(i, new MapObjectSettings((JSONObject)buildingsTemplate.get(i)));

            // Inventory is saved as a flat list of names with repeats and counted here;
            // ["axe","axe","rope"] gives axe=2 and rope=1.
            JSONArray invTemplate = root.getJSONArray("inventory");
            for (int i = 0; i < invTemplate.length(); i++){
                String itemName = invTemplate.optString(i);
                if (inventory.containsKey(itemName))
                    inventory.put(itemName, new Integer(inventory.get(itemName)+1));
                else
                    inventory.put(itemName, new Integer(1));
            }

            // townHall and quests are required keys; either one missing ends the parse.
            townHall = new MapObjectSettings(root.getJSONObject("townHall"));

            quests = root.getJSONObject("quests");

            // Boosts are optional; a missing array leaves the list empty.
            JSONArray boostsState = root.optJSONArray("boosts");
            if (boostsState != null)
                for (int i = 0; i < boostsState.length(); i++)
                    boosts.add(new BoostInstanceSettings(boostsState.getJSONObject(i)));


            collections = root.optJSONObject("collections");

            alreadyRated = root.optBoolean("alreadyRated", false);
            alreadyPurchased = root.optBoolean("alreadyPurchased", false);
            invalidTimeChecked = root.optBoolean("invalidTimeChecked", false);
            // Sound defaults to on when the flag is absent.
            enableSound = root.optBoolean("enableSound", true);
            rewardDay = root.optInt("rewardDay", 0);
            // A missing rewardedDay is taken as now.
            rewardedDay = root.optLong("rewardedDay", System.currentTimeMillis());
            integration = root.optJSONObject("integration");
            offerwall = root.optJSONObject("offerwall");
            createdWithVersion = root.optString("createdWithVersion");
            versionCheckedAt = root.optLong("versionCheckedAt");
            JSONArray unlocked = root.optJSONArray("unlockedItems");
            // The null check sits in the loop condition, so a missing array adds nothing.
            for (int i = 0; unlocked != null && i < unlocked.length(); i++)
                unlockedItems.add(unlocked.optString(i));



            JSONObject dc = root.optJSONObject("dropCnts");

            // Parsing defaults this to true, while the empty constructor sets false.
            hasBankBoost = root.optBoolean("hasBankBoost", true);

            // This inner try only logs, keeping the entries put before a failure and letting the
            // outer parse finish.
            if (dc != null)
                try {
                    Iterator<String> itr = dc.keys();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        // optInt stores 0 for a value that is not a number.
                        dropCnts.put(key, dc.optInt(key));
                    }
                }
                catch (Exception e)
                {
                    MtLog.i("Failed to unpack dropCnts");
                }

        } catch (JSONException e) {
            // Both catches only log, leaving the object partly filled.
            MtLog.ex(e);
        } catch (Exception e) {
            MtLog.ex(e);
        }

    }

}
