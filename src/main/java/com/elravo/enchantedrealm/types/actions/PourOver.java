/*
 * For a boost pass, speeds up growing garden beds by the amount taken from the boost settings. It
 * shows a green effect and returns true when an action is queued.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class PourOver implements EachCallback {

    private long effect = 0;
    public PourOver(BoostSettings settings) {
        // Stored once, then captured by every queued action this callback creates.
        effect = settings.effect;
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        if (item instanceof GardenBed) {
            final GardenBed gb = (GardenBed)item;
            // Only beds still growing qualify; ready or other states return false.
            if (gb.stateEqual(GardenBed.growingPlantStates.growing)) {
                gb.queueAction(new Action() {
                    @Override
                    public void perform() {
                        gb.speedUpGrowing(effect);
	                    gb.addEffect("boost-green");
                    }
                });
                result = true;
            }
        }

        return result;
    }
}
