/*
 * Single-method callback that receives a response parsed as a JSON object.
 */
package com.elravo.enchantedrealm.server;

import org.json.JSONObject;

public interface FriendsResponseCallback {
	public void run(JSONObject json);
}
