/*
 * Contract for objects that turn their state into a JSON object.
 */
package com.elravo.enchantedrealm.types;

import org.json.JSONObject;

public interface ISerializable {
	JSONObject serialize();
}
