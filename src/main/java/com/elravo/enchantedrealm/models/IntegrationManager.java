/*
 * Remembers whether Twitter and Facebook accounts are linked, read from and written back to JSON
 * using the same two keys.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationManager {

	private boolean isTwitterBinded=false;
	private boolean isFacebookBinded=false;

	/**
	 * A null object leaves both flags false. If a value is not a boolean, getBoolean throws and
	 * the error is logged. A bad Facebook value also leaves Twitter unread and false, while a bad
	 * Twitter value keeps the Facebook flag already read.
	 */
	public IntegrationManager(JSONObject integration) {
		if (integration!=null) {
			try {
				if (integration.has("isFacebookBinded")) {
					isFacebookBinded=integration.getBoolean("isFacebookBinded");
				} else {
					isFacebookBinded=false;
				}
				if (integration.has("isTwitterBinded")) {
					isTwitterBinded=integration.getBoolean("isTwitterBinded");
				} else {
					isTwitterBinded=false;
				}
			} catch (JSONException e) {
				MtLog.e(e.toString());
			}
		}
	}
	

	public void updateFacebookBinded(boolean val) {
		isFacebookBinded=val;
	}
	
	public void updateTwitterBinded(boolean val) {
		isTwitterBinded=val;
	}
	
	public JSONObject serialize() {
		JSONObject json = new JSONObject();
		try {
			json.put("isTwitterBinded", isTwitterBinded);
			json.put("isFacebookBinded", isFacebookBinded);
		} catch (JSONException e) {
			MtLog.e(e.toString());
		}
		return json;
	}
}
