package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPatchSettings extends MapObjectSettings {
    public int dx = 1;	/** x size */
    public int dy = 1;  /** y size */

    /**
     * Constructor of empty settings
     *
     */
    public MapPatchSettings() {
    }

    /**
     * Constructor given an asset
     *
     * @param asset asset of map expansion object settings
     */
    public MapPatchSettings(String asset) {
        super(asset);
        // dx and dy stay 1 when the asset is unknown.
        JSONObject template = ItemFactory.getRawAsset(asset);
        if (template != null) {
            try {
               template = template.getJSONObject("basement");
            } catch (JSONException e) {
                MtLog.ex(e);
            }
            if (template != null) {
                this.dx = template.optInt("x", 1);
                this.dy = template.optInt("y", 1);
            }
        }
    }

    /**
     * Constructor of settings given a map template
     *
     * @param from map settings template
     */
    public MapPatchSettings(JSONObject from) {
        super(from);
        // Instance JSON uses "dx"/"dy", each defaulting to 1.
        this.dx = from.optInt("dx", 1);
        this.dy = from.optInt("dy", 1);
    }
}
