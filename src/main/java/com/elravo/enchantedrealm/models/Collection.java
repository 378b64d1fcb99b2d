/*
 * Describes a collection of collectable items and performs its charge: it pays the cost, grants
 * the reward for the current mastering level, spends one of each item and raises the level. The
 * level lives in the player's CollectionManager collectionsMap, keyed by asset, and is read from
 * there on each query rather than taken from the local field. Settings come from an ItemSettings
 * object, from a JSON template, or from the library asset looked up by name.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection {
    public ArrayList<Collectable> items = new ArrayList<Collectable>();
    public String name;
    public String descr;
    public ItemCost cost;
    /**
     * Holds one reward per mastering level; levels past the end reuse the last entry.
     */
    private ArrayList<ItemCost> output;
    private int level = 0;
    public static enum types {
        TIER,
        SIDE,
    }
    public String asset;

    public Collection(ItemSettings settings) {

        name = settings.name;
        descr = settings.descr;


        for (String i: settings.items) {
            items.add(this.new Collectable(i));
        }

        cost = settings.cost;
        output = settings.output;
        asset = settings.asset;
    }

    /**
     * items is read first. If cost or output throws, cost becomes an empty ItemCost and output
     * keeps whatever was built, which is null when cost or the output array is missing.
     */
    public Collection(String asset, JSONObject root) {
        this.asset = asset;
        name = root.optString("name");
        descr = root.optString("descr");

        JSONArray itemsTemplate = root.optJSONArray("items");
        for (int i = 0; i < itemsTemplate.length(); ++i)
            items.add(new Collectable(itemsTemplate.optString(i)));
        try {
            cost = new ItemCost(root.getJSONObject("cost"));
            JSONArray outputJSON = root.getJSONArray("output");
            output = new ArrayList<ItemCost>(outputJSON.length());
            for (int i = 0; i < outputJSON.length(); ++i) {
                output.add(new ItemCost(outputJSON.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            cost = new ItemCost();
        }
    }

    public Collection(String name) {
        this(MtApplication.getInstance().lib.getAsset(name));
    }

    public class Collectable {
        public String name;
        public String asset;
        public String icon;

        /**
         * name and icon come from the item's ItemSettings, looked up through ItemFactory.
         */
        public Collectable(String asset) {
            ItemSettings settings = ItemFactory.getAsset(asset);
            this.name = settings.name;
            this.asset = asset;
            this.icon = settings.icon.rawUrl;

        }
        public boolean inWishList() {
            CollectionManager cm = MtApplication.getInstance().player.collections;
            return cm.getWishList().contains(asset);
        }
    }


    public int getMasteringLevel() {

        level = MtApplication.getInstance().player.collections.collectionsMap.get(this.asset);
        return level;
    }

    /**
     * The reward is chosen with the level before it is incremented, so the first charge at level 0
     * grants output[0]. When canSpend fails, describeAvailability is called with the cost and
     * nothing else changes.
     */
    public boolean charge(ItemCost collectionCost) {
        level = MtApplication.getInstance().player.collections.collectionsMap.get(this.asset);
        MtApplication App = MtApplication.getInstance();

        if (App.player.canSpend(collectionCost, null)) {

            App.player.spend(collectionCost, this.name);
            ItemCost reward = getOutput();
            App.player.add(reward);

            for (int i = 0; i < items.size(); i++) {
                MtApplication.getInstance().player.collections.spendItem(items.get(i).asset);
            }
            level++;
            MtApplication.getInstance().player.collections.collectionsMap.put(this.asset, level);

            // Quest and trigger listeners see the new level, because the map is updated first.
            Channel.delta(Channel.deltaType.chargeCollection,  this.asset, level);
            Trigger.push(TriggerEvent.type.collectionCharged, new TriggerEvent(new Object[]{this, reward}));
            return true;
        }
        else {
            App.player.describeAvailability(collectionCost, null);
        }

        return false;
    }

    /**
     * Matches on each Collectable's asset; a null asset never matches.
     */
    public boolean contains(String asset) {
        // items holds Collectables, so compare by their asset
        for (Collectable c : items) {
            if (c.asset != null && c.asset.equals(asset)) {
                return true;
            }
        }
        return false;
    }

    public void toast(String asset) {

    }

    /**
     * For example, with 3 outputs and level 5 this gives min(5, 2) = 2, the last reward.
     */
    public int clampedMasteringLevel() {

        return Math.min(this.getMasteringLevel(), output.size() - 1);

    }
    public ItemCost getOutput() {

        return (output.get(this.clampedMasteringLevel()));
    }



}
