/*
 * Runs a placement tool for putting back an item from the player's inventory instead of buying it.
 * It reuses BuyTool's cursor flow, but it is marked free and finds a spot with the map's own place
 * search. On apply it consumes one inventory unit, places the object and leaves the tool.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.MapObject;

public class RestoreTool extends BuyTool {

    public RestoreTool(Viewport v, MapObject picked, ItemCost itemCost) {
        super(v, picked, itemCost);
        isFree = true;
    }


    @Override
    protected void onApply() {
        MtApplication App = MtApplication.getInstance();
        String asset = cursor.settings.asset;

        String instanceAsset = Inventory.getInstance(asset);
        view.fogOfWar.resetExtensionRecommend();

        if (cursor instanceof Decoration) {
            ((Decoration)cursor).restoreTint();
        }
        if (!App.map.hasCollision(cursor, cursor.getMapCords(), false)) {
            ItemCost cost = new ItemCost();
            cost.items.put(instanceAsset, 1);
            App.player.spend(cost, null);
            App.map.putObject(cursor, cursor.getMapCords(), false);
            placeRoute();
            if (cursor instanceof Building) {
                Building bld = (Building)cursor;
                bld.upbuild();
            }
            onCancel();
        }
    }


    @Override
    protected Point checkAvailablePlaceAndMoney(boolean firstCall) {
        MtApplication App = MtApplication.getInstance();

        return App.map.findPlace(cursor);
    }


    /**
     * Builds a fresh map object for the asset through the item factory.
     */
    public static MapObject restoreObject(String asset) {
        MapObject obj = (MapObject)ItemFactory.create(asset);
        return obj;
    }
}
