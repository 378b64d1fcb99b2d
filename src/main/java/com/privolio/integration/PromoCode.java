/*
 * Models a promo code whose owner earns a reward each time someone uses it. The constructor reads
 * the code, the owner's reward template and a use count from server or saved JSON. serialize
 * writes the same keys back, and getPlayerReward turns the template into an ItemCost.
 */
package com.privolio.integration;

import com.elravo.enchantedrealm.types.ItemCost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  PromoCode {
    public static final String TYPE_PROMO = "promo";
    public static final String TYPE_GIFT = "gift";
    
    public enum reward{PLAYER, FRIEND};
    public String code;
    
    public JSONObject playerReward;
    public int uses = 0;
    
    /**
     * Throws JSONException when "code" or "player" is missing, so a partial object is never built.
     */
    public PromoCode(JSONObject data) throws JSONException
    {
        code = data.getString("code");
        playerReward = data.getJSONObject("player");
        // "uses" may hold either a list of uses or a plain count; both readings are tried. For
        // example [a,b,c] gives 3, 5 gives 5, and a missing key leaves 0.
        JSONArray aUses = data.optJSONArray("uses");
        int iUses = data.optInt("uses", -1);
        
        if (aUses != null && aUses.length() > 0) uses = aUses.length();
        else if (iUses != -1) uses = iUses;
    }
    
    public JSONObject serialize() throws JSONException
    {
        JSONObject data = new JSONObject();
        data.put("code", code);
        data.put("player", playerReward);
        // Always written as a number, so a reloaded object takes the optInt branch of the
        // constructor.
        data.put("uses", uses);
        return data;
    }
    
    /**
     * Builds a new ItemCost from the stored template on every call.
     */
    public ItemCost getPlayerReward()
    {
        return new ItemCost(playerReward);
    }
}
