/*
 * Loads walker descriptions from the "walkers" asset, gathers the world map's road objects and
 * spawns walkers onto them up to a population cap. The constructor copies the shared timing values
 * into each WalkerInfo and builds a cumulative probability range, then calls updateRoadsInfo.
 * updateRoadsInfo fills roads and, while nobody exists yet, calls born once per population slot.
 * update advances active walkers each frame and removes inactive ones from the list and from the
 * map.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkersManager {

    /**
     * Count of walkers in the walkers list: born increments it and update decrements it; in
     * one-per-character mode it is also the index of the next info to spawn.
     */
    private int currentPopulation = 0;

    ArrayList<MapObject> roads = new ArrayList<MapObject>();
    /**
     * Sum of every item's spawn_probability; born gives up on random picking while it is zero.
     */
    private int rand_range = 0;
    private boolean is_each_character = false;
    private Random rnd = new Random();

    private ArrayList<Walker> walkers;

    private int life_time;
    private int life_time_variance;
    private int respawn_delay;
    private int max_population;

    private ArrayList<WalkerInfo> info;

    public WalkersManager() {
        rnd.setSeed(System.currentTimeMillis());

        JSONObject value = ItemFactory.getRawAsset("walkers");
        if (value == null) {
            MtLog.e("Can't find walkers section");
        } else {

            life_time = value.optInt("life_time");
            life_time_variance = value.optInt("life_time_variance");
            respawn_delay = value.optInt("respawn_delay");
            max_population = value.optInt("max_population");
            is_each_character = value.optBoolean("is_each_character");

            try {
                JSONArray valueItems = value.getJSONArray("items");
                info = new ArrayList<WalkerInfo>(valueItems.length());
                for (int i = 0; i < valueItems.length(); i++) {
                    WalkerInfo walkerInfo = new WalkerInfo((JSONObject)valueItems.get(i));
                    // each item takes its own slice of the cumulative probability range
                    walkerInfo.prob_offset = rand_range;
                    // With probabilities 3 and 5 the items get offsets 0 and 3, and rand_range
                    // ends at 8.
                    rand_range += walkerInfo.spawn_probability;
                    walkerInfo.life_time = life_time;
                    walkerInfo.life_time_variance = life_time_variance;
                    walkerInfo.respawn_delay = respawn_delay;
                    info.add(walkerInfo);
                }
            } catch (JSONException e) {
            }

            walkers = new ArrayList<Walker>();

            // one walker per described character
            if (is_each_character) {
                max_population = info.size();
            }

            // Runs last, because born needs walkers and info to exist and max_population to be
            // settled.
            updateRoadsInfo();
        }
    }

    public void update(Viewport viewport) {
        //step 1:  update everybody, and if someone needs to be destroyed - do that.
        ArrayList<Walker> walkers_destroy = new ArrayList<Walker>();
        final WorldMap map = MtApplication.getInstance().map;
        // Inactive walkers are gathered first and removed in a second loop, since removing from
        // walkers inside this for-each would throw ConcurrentModificationException.
        for (Walker walker : walkers) {
            if (walker.active) {
                walker.update(viewport);
            } else {
                walkers_destroy.add(walker);
            }
        }
        for (Walker walker : walkers_destroy) {
            walkers.remove(walker);
            map.deleteObject(walker);
            currentPopulation--;
        }
    }

    private boolean born() {
        boolean result = false;

        if (info.size() == 0) {
            return result;
        }

        WalkerInfo wInfo = null;
        if (!is_each_character) {
            if (rand_range == 0) {
                return result;
            }

            // The remainder lies between -(rand_range-1) and rand_range-1, so abs gives
            // 0..rand_range-1; with rand_range 8 a draw of -13 yields 5, and the first info whose
            // getIsInProbability accepts it wins.
            int nProb = Math.abs(rnd.nextInt() % rand_range);
            for (WalkerInfo wi : info) {
                if (wi.getIsInProbability(nProb)) {
                    wInfo = wi;
                    break;
                }
            }
        } else {
            wInfo = info.get(currentPopulation);
        }

        if (wInfo != null) {
            // At the cap no walker is created; the first inactive one, if any, is reborn with the
            // chosen info.
            if (currentPopulation >= max_population) {
                int w = 0;
                for (; w < walkers.size(); ++w) {
                    if (!walkers.get(w).active) {
                        walkers.get(w).reborn(wInfo);
                        break;
                    }
                }
            } else {
                Walker walker = new Walker(wInfo, roads);
                walkers.add(walker);
                currentPopulation++;
            }
            result = true;
        }

        return result;
    }

    public void updateRoadsInfo() {
        final MtApplication App = MtApplication.getInstance();
        roads.clear();
        final ArrayList<MapObject> objects = new ArrayList<MapObject>(App.map.getObjects());
        for (MapObject obj : objects) {
            if (obj instanceof Road) {
                roads.add(obj);
            }
        }

        // The initial spawn happens only while nobody exists and at least one road is present, so
        // later calls just refresh roads.
        if (currentPopulation == 0 && roads.size() > 0) {
            for (int i = 0; i < max_population; i++) {
                born();
            }
        }
    }

    public int getRoadTilesCount() {
        return roads.size();
    }

    public void clearCache() {
        for (Walker w : walkers) {
            w.onSpriteChange();
        }
    }
}
