/*
 * For a boost pass, speeds up producing factories by the amount from the boost settings and shows
 * a blue effect. It returns true when an action is queued.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class SpeedUp implements EachCallback {

    private long effect = 0;
    public SpeedUp(BoostSettings settings) {
        effect = settings.effect;
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        final String visualizeEffect = "boost-blue";
        // EnergyBooster objects are rejected before the Factory check, so they are never sped up
        // even if they are factories.
        if (!(item instanceof EnergyBooster)) {
            if (item instanceof Factory) {
                final Factory f = (Factory)item;
                // Only factories currently producing qualify; idle or finished ones return false.
                if (f.getState().equals(Factory.productionStates.producing)) {

                    f.queueAction(new Action() {
                        @Override
                        public void perform() {
                            f.addEffect(visualizeEffect);
                            f.speedUpGrowing(effect);
                        }
                    });
                    result = true;
                }
            }
        }

        return result;
    }
}
