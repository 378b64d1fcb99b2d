/*
 * Holds one purchase record and converts it to and from a flat JSON object with five fixed keys,
 * so OrderManager can store pending orders as a JSON array.
 */
package com.elravo.enchantedrealm.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	public String orderId;
	public Consts.PurchaseState purchaseState;
	public String itemId;
	public long purchaseTime;
	public String developerPayload;
	
	private static final String ORDER_ID = "orderId";
	private static final String PURCHASE_STATE = "purchaseState";
	private static final String ITEM_ID = "itemId";
	private static final String PURCHASE_TIME = "purchaseTime";
	private static final String DEVELOPER_PAYLOAD = "developerPayload";
	
	
	/**
	 * Fields are read in this order and any exception is swallowed. A missing or malformed key
	 * leaves that field and every later one at its default (null or 0), while earlier fields keep
	 * their parsed values.
	 */
	public Order(JSONObject json){
		init(json);
	}
	public Order(String orderId, Consts.PurchaseState purchaseState, String itemId,
		long purchaseTime, String developerPayload) {
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	
	}
	
	private void init(JSONObject json){
		try{
			orderId = json.getString(ORDER_ID);
			purchaseState = Consts.PurchaseState.valueOf(json.getInt(PURCHASE_STATE));
			itemId = json.getString(ITEM_ID);
			purchaseTime = json.getLong(PURCHASE_TIME);
			developerPayload = json.getString(DEVELOPER_PAYLOAD);
			
		}catch (Exception e) {
		}
	}
	
	/**
	 * purchaseState is written as its ordinal and read back in init through
	 * Consts.PurchaseState.valueOf(int), so the two must use the same numbering.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try{
			json.put(ORDER_ID, orderId);
			json.put(PURCHASE_STATE, purchaseState.ordinal());
			json.put(ITEM_ID, itemId);
			json.put(PURCHASE_TIME, purchaseTime);
			json.put(DEVELOPER_PAYLOAD, developerPayload);
		}
		catch (JSONException e) {
		}
		return json;
	}

}
