/*
 * Wraps an offerwall transaction with two flags, and converts it to and from JSON with the same
 * three keys.
 */
package com.privolio.integration;

import com.seventeenbullets.offerwall.TransactionObj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An offerwall transaction plus whether its reward is being shown (pending) or was given
 * (processed). toJson and the JSON constructor use the same keys, so a saved transaction that was
 * rewarded is not rewarded again. pending is not kept: a reward window that was still open when
 * the game was saved is shown again after a reload.
 */
public class TransactionObject {
    public TransactionObj obj;
    public boolean processed = false;
    public boolean pending = false;

    public TransactionObject(TransactionObj obj) {
        this.obj = obj;
    }

    public TransactionObject(JSONObject json) {
        obj = new TransactionObj();
        // A missing id becomes null, missing money 0 and a missing processed flag false; pending
        // always starts false.
        obj.transactionId = json.optString("transactionId", null);
        obj.money = json.optInt("money");
        processed = json.optBoolean("processed");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null transactionId makes put remove the key, which the JSON constructor reads back
            // as null.
            json.put("transactionId", obj.transactionId);
            json.put("money", obj.money);
            json.put("processed", processed);
        } catch (JSONException e) {
        }
        // A JSON failure is ignored, and the object is returned with the keys put so far.
        return json;
    }
}
