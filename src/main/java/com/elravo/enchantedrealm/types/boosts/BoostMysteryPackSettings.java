package com.elravo.enchantedrealm.types.boosts;

/**
 * Adds nothing to BoostImmediateSettings. It carries the same single asset field under its own
 * type.
 */
public class BoostMysteryPackSettings extends BoostImmediateSettings {
	
	public BoostMysteryPackSettings(String assetId) {
		super(assetId);
	}

}
