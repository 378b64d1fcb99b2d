/*
 * For a boost pass, queues a revive with a green effect on sluggish garden beds. It returns true
 * only for those beds.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class Revive implements EachCallback {

    public Revive(BoostSettings settings) {
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        if (item instanceof GardenBed) {
            final GardenBed b = (GardenBed)item;
            // Healthy beds and non-bed objects fall through and return false.
            if (b.isSluggish()) {
                b.queueAction(new Action() {
                    @Override
                    public void perform() {
                        b.addEffect("boost-green");
                        b.revive(true);
                    }
                });
                result = true;
            }
        }
        return result;
    }
}
