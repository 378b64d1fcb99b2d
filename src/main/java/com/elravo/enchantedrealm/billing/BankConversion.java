/*
 * One bank offer, with its type, price, payout, store id and display name, built from a JSON
 * object or copied with clone().
 */
package com.elravo.enchantedrealm.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class BankConversion {
	public String type = null; // real, exchange, gold
	public double amount = 0; // amount of $ 1.49, 3.99
	public int result = 0;// number of crystal/gold
	public String externalId = null;
	public String name = null; // item name.
	
	public BankConversion() {
		
	}
	
	/**
	 * Fields are read in order; a missing key throws JSONException, which is swallowed and leaves
	 * that field and the ones after it at their defaults.
	 */
	public BankConversion(JSONObject raw) {
		try {
			type = raw.getString("type");
			amount = raw.getDouble("amount");
			result = raw.getInt("result");
			name = raw.getString("name");
			// Lowercased so getByExternal() can compare it with the id taken from the store.
			externalId = raw.getString("externalId").toLowerCase();
		}catch (JSONException ex) {
			
		}
	}
	
	public BankConversion clone() {
		BankConversion clone = new BankConversion();
		// String.valueOf turns a null field into the text "null" in the copy.
		clone.type = new String(String.valueOf(type));
		clone.amount = amount;
		clone.result = result;
		clone.name = new String(String.valueOf(name));
		clone.externalId = new String(String.valueOf(externalId));
		return clone;
	}
}
