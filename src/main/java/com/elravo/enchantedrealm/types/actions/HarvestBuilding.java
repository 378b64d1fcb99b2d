/*
 * For a boost pass, queues a collect with a blue effect on each unbroken, ready house or factory.
 * call returns true only when an action was queued; other objects and other building kinds return
 * false.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class HarvestBuilding implements EachCallback {

    public HarvestBuilding(BoostSettings settings) {
    }

    @Override
    public boolean call(final MapObject item) {
        boolean result = false;
        if (item instanceof Building) {
            final Building b = (Building)item;
            // Broken or unready buildings are skipped before the subtype checks.
            if (!b.isBroken() && b.isReady()) {
	            if (item instanceof House) {
		            final House h = (House)item;
		            if (h.isReady()) {
			            // The effect and collect run only when the queued Action is performed, not
			            // during call.
			            h.queueAction(new Action() {
				            @Override
				            public void perform() {
					            h.addEffect("boost-blue");
					            h.collect();
				            }
			            });
			            result = true;
		            }
	            } else if (item instanceof Factory) {
		            final Factory f = (Factory)item;
		            if (f.isReady()) {
			            f.queueAction(new Action() {
				            @Override
				            public void perform() {
					            f.addEffect("boost-blue");
					            f.collect();
				            }
			            });
			            result = true;
		            }
	            }
            }
        }

        return result;
    }
}
