/*
 * Wraps an offer-wall offer with a count of how often it was shown, and converts it to and from a
 * JSON object with the offer's keys plus displayedTimes.
 */
package com.privolio.integration;

import com.seventeenbullets.offerwall.OfferObj;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferObject {
    public byte[] iconBytes;
    public int displayedTimes = 0;
    public OfferObj obj;
    
    /**
     * Built this way, displayedTimes starts at 0.
     */
    public OfferObject(OfferObj obj) {
        this.obj = obj;
    }

    public OfferObject(JSONObject offerJson) {
        loadFromJson(offerJson);
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A failed put is ignored, and the keys written so far are returned.
        try {
            json.put("amount", obj.amount);
            json.put("appURL", obj.appURL);
            json.put("buttonText", obj.buttonText);
            json.put("cost", obj.cost);
            json.put("description", obj.description);
            json.put("iconURL", obj.iconURL);
            json.put("maxTimesToDisplay", obj.maxTimesToDisplay);
            json.put("name", obj.name);
            json.put("terms", obj.terms);
            json.put("windowTitle", obj.windowTitle);
            
            json.put("displayedTimes", displayedTimes);
            
        } catch (JSONException e) {
            
        }
        return json;
    }
    
    /**
     * Fields are read in order, and the first missing or mistyped key stops the rest, leaving them
     * at their defaults with displayedTimes at 0.
     */
    private void loadFromJson(JSONObject json) {
        obj = new OfferObj();
        try {
            obj.amount = json.getInt("amount");
            obj.appURL = json.getString("appURL");
            obj.buttonText = json.getString("buttonText");
            obj.cost = json.getString("cost");
            obj.description = json.getString("description");
            obj.iconURL = json.getString("iconURL");
            obj.maxTimesToDisplay = json.getInt("maxTimesToDisplay");
            obj.name = json.getString("name");
            obj.terms = json.getString("terms");
            obj.windowTitle = json.getString("windowTitle");
            displayedTimes = json.getInt("displayedTimes");
        } catch (JSONException e) {
            
        }
    }
    
    public void wasShown() {
        displayedTimes ++;
    }
    
    /**
     * Only a never-shown offer is showable: a count of 0 gives true, and one wasShown call makes
     * it false.
     */
    public boolean isShowable() {
       
        return displayedTimes == 0;
    }
}
