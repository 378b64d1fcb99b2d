/*
 * Base type for boosts. It holds the item settings and, when built with instance settings, a
 * BoostFilter parsed from the configured filter string plus an action from ItemFactory. onStart
 * and onStop push boostActivated and boostDeactivated trigger events that carry the boost itself,
 * and subclasses call them from their own start and stop paths.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.types.ISerializable;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Boost implements ISerializable {

    /**
     * Both stay null when the one-argument constructor is used, so only boosts built with instance
     * settings may call filter or action.
     */
    protected BoostFilter filter = null;
    protected EachCallback action = null;
    public ItemSettings settings;

    public Boost(ItemSettings settings) {
        this.settings = settings;
    }

    public Boost(ItemSettings settings, BoostInstanceSettings istance) {
        this.settings = settings;
        BoostSettings bst = settings.boostSettings;
        this.filter = new BoostFilter(bst.filter);
        this.action = ItemFactory.createBoostAction(bst);
    }

    public void onStart() {
        Trigger.push(TriggerEvent.type.boostActivated, new TriggerEvent(this));
    }

    public void onStop() {
        Trigger.push(TriggerEvent.type.boostDeactivated, new TriggerEvent(this));
    }

    public void apply() {
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj)
            return true;
        if (!(obj instanceof Boost)) {
            return false;
        }
        Boost bst = (Boost) obj;
        // Equality depends only on the asset, not on filter, action or timer state.
        if (!settings.asset.equals(bst.settings.asset)) {
            result = false;
        }
        return result;
    }

    public String getStateReport() {
        return null;
    }

    public JSONObject serialize() {
        JSONObject result = new JSONObject();
        try {
            // putOpt leaves the key out when the asset is null.
            result.putOpt("asset", settings.asset);
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        return result;
    }
}
