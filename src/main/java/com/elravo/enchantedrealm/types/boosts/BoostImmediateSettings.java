/*
 * Holds only the asset id that identifies an immediate boost.
 */
package com.elravo.enchantedrealm.types.boosts;

public class BoostImmediateSettings {
	public String asset;

    public BoostImmediateSettings(String assetId) {
        this.asset = assetId;
    }
}
