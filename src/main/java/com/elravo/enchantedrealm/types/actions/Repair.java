/*
 * For a boost pass, queues a repair with a blue effect on broken buildings. It returns true for
 * those and false for everything else.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class Repair implements EachCallback {

    public Repair(BoostSettings settings) {
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        if (item instanceof Building) {
            final Building b = (Building)item;
            if (b.isBroken()) {
                b.queueAction(new Action() {
                    @Override
                    public void perform() {
                        b.addEffect("boost-blue");
                        // The repair runs only when the queued Action is performed, after the
                        // effect is added.
                        b.repair(true);
                    }
                });
                result = true;
            }
        }
        return result;
    }
}
