/*
 * A boost callback that accepts every map object, ignores its settings and changes nothing; call
 * returns true.
 */
package com.elravo.enchantedrealm.types.actions;

import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.EachCallback;

public class Energizer implements EachCallback {

    public Energizer(BoostSettings settings) {
    }

    @Override
    public boolean call(final MapObject item) {
        return true;
    }
}
