/*
 * Holds one store section read from JSON: its name, title, note, item names and normal icon URL.
 * title and note default to empty. A missing items array is logged and leaves both items and url
 * null; a missing icon leaves items filled but url null.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSection {
    public String name;
    public String title, url; //this is like Farm  /, Lab  /, Civil etc
    public String note;
    public ArrayList<String> items;

    public StoreSection() {
    }

    public StoreSection(JSONObject root, String tag) {
        this.title = root.optString("title", "");
        this.name = tag;
        this.note = root.optString("note", "");
        try
        {
            JSONArray jitems = root.getJSONArray("items");
            this.items = new ArrayList<String>(jitems.length());

            for(int i=0; i<jitems.length(); i++) this.items.add(jitems.getString(i));
            final JSONObject iconObj = root.getJSONObject("icon");
            this.url = iconObj.getString("normal");
        } catch (JSONException e) {
            MtLog.ex(e);
        }
    }
}
