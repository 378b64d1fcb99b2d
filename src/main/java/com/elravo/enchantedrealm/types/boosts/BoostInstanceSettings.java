/*
 * Per-instance boost state, created from an asset id or read from saved JSON, where missing keys
 * give an empty asset and zero counts.
 */
package com.elravo.enchantedrealm.types.boosts;

import org.json.JSONObject;

public class BoostInstanceSettings {
	public String asset;
	public int count = 0;
	public long remaining = 0;

    public BoostInstanceSettings(String assetId) {
        asset = assetId;
    }

    public BoostInstanceSettings(JSONObject data) {
        asset = data.optString("asset");
        count = data.optInt("count");
        // Zero means a fresh boost; BoostTime only uses values above zero.
        remaining = data.optInt("remaining");
    }
}
