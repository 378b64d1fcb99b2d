package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelMeta {
    public int capacity = 0; /** capacity */
    public int income = 0;   /** income */
    public ItemCost cost;    /** upgrade cost */

    public LevelMeta() {
    }

    /**
     * If "cost" exists but is not an object, the exception skips capacity and income, and both
     * stay 0. Otherwise cost is never null.
     */
    public LevelMeta(JSONObject json) {
        try {
            if (json.has("cost")) {
                this.cost = new ItemCost(json.getJSONObject("cost"));
            }
            else {
                this.cost = new ItemCost();
            }
            this.capacity = json.optInt("capacity");
            this.income = json.optInt("income");
        }
        catch (JSONException e) {
            MtLog.e(e.toString());
        }
    }

    /**
     * Method return difference with obj parameter
     *
     * @param obj an instance of LevelMeta to calculate difference
     * @return an instance of LevelMeta as difference of current object and obj param
     */
    public LevelMeta getDelta(LevelMeta obj){
        // Uses absolute differences, so argument order doesn't matter: capacity 50 vs 30 gives 20.
        // The result's cost stays null.
        LevelMeta res = new LevelMeta();
        res.capacity = Math.abs(this.capacity - obj.capacity);
        res.income = Math.abs(this.income - obj.income);
        return res;
    }
}
