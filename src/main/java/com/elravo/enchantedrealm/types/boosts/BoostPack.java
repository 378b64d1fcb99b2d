/*
 * Consumable boost backed by the player's inventory: apply only pushes the activation event, and
 * each applyTo call spends one unit of the asset when the filter accepts the object and the action
 * succeeds. The boost stops and leaves the player's boost list once no unit remains.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class BoostPack extends Boost {

    public BoostPack(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
    }

    public void apply() {
        onStart();
    }

    public boolean applyTo(MapObject item) {
        boolean result = false;
        Inventory inv = MtApplication.getInstance().player.inventory;
        // Example: with one unit held, a successful action spends it, the second check finds none,
        // onStop runs and true is returned; a failed action spends nothing and returns false.
        if (!inv.has(settings.asset, 1)) {
            onStop();
        } else if (filter.check(item)) {
            if (action.call(item)) {
                inv.spend(settings.asset, 1);
                if (!inv.has(settings.asset, 1)) {
                    onStop();
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        MtApplication.getInstance().player.boosts.remove(this);
    }

    @Override
    public String getStateReport() {
        return String.format("%d %s", MtApplication.getInstance().player.inventory.count(settings.asset), settings.name);
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boostpack_short_info), settings.descr, TimeFormatter.format(settings.boostSettings.energyInc), settings.boostSettings.targetCount);
    }
}
