/*
 * Holds one goal's settings read from a JSON object, with defaults for keys that are missing.
 */
package com.elravo.enchantedrealm.models;

import org.json.JSONObject;

public class GoalSettings {
    public String type;
    // count of target operations to regard truthful
    public int targetCount=0;
    public int unlock=0;
    public String target;
    public boolean asGuest=false;
    public String title;
    public String descr;
    public boolean isHidden;
    public boolean isAutoSpend;
    public String btnTxt;

    public GoalSettings(JSONObject root) {
        type = root.optString("type", "generic");
        targetCount = root.optInt("targetCount");
        // A missing or zero targetCount becomes 1, so every goal needs at least one operation;
        // negative values are kept as they are.
        if (targetCount==0) {
            targetCount=1;
        }
        target = root.optString("target");
        title = root.optString("title", "");
        unlock = root.optInt("unlock");
        asGuest = root.optBoolean("asGuest");
        descr = root.optString("descr");
        isHidden = root.optBoolean("isHidden");
        isAutoSpend = root.optBoolean("autoSpend");
        btnTxt = root.optString("btn_txt");
    }

}
