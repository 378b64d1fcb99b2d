/*
 * For a boost pass, queues a harvest with a green effect on garden beds whose plant is ready,
 * returning true when one is queued.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class HarvestPlant implements EachCallback {

    public HarvestPlant(BoostSettings settings) {
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        if (item instanceof GardenBed) {
            final GardenBed gb = (GardenBed)item;
            // Beds in any other growing state are left alone and report false.
            if (gb.stateEqual(GardenBed.growingPlantStates.ready)) {
                gb.queueAction(new Action() {
                    @Override
                    public void perform() {
	                    gb.addEffect("boost-green");
                        gb.harvest();
                    }
                });
                result = true;
            }
        }
        return result;
    }
}
