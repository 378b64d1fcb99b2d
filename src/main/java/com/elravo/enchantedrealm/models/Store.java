/*
 * Keeps the store's sections by name, in the order they were added, built from a JSON array of
 * one-key objects. getCategoryByItem maps an item name to a section name. Placeholder names in
 * angle brackets map straight to fixed categories; other names are searched in eight fixed
 * sections and match only where their asset and icon load.
 */
package com.elravo.enchantedrealm.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {   // represents store items and sections
    private HashMap<String, StoreSection> sectionsMap = new HashMap<String, StoreSection>();
    private ArrayList<String> sections = new ArrayList<String>();

    public Store () {
    }

    /**
     * Each entry's first key is taken as the section name; entries that fail to parse are skipped
     * without logging.
     */
    public Store (JSONArray root) {
        for (int i = 0; i < root.length(); i++)
        {
            try {
                JSONObject storeItem = root.getJSONObject(i);
                String name = storeItem.names().getString(0);
                addSection(name, new StoreSection(storeItem.getJSONObject(name), name));
            } catch (JSONException ignored) {
            }
        }
    }
    /* Member Methods */
    public ArrayList<String> getSections() {
        return this.sections;
    }

    public StoreSection getSection(String name) {
        return this.sectionsMap.get(name);
    }

    /**
     * Holds the last category tried by getCategoryByItem, and keeps it between calls.
     */
    private String category = "";

    /**
     * itemName must be non-empty for substring(0, 1). The result is the first section in the fixed
     * order below that lists the name and whose icon loads as something other than the
     * missing-building sprite, and "unknown" if none does. "<house>" gives "housing", and any
     * other bracketed name such as "<tree>" gives "recent".
     */
    public String getCategoryByItem(String itemName) {
        String categoryFound = "";
        if( !itemName.substring(0, 1).equals("<"))
        {       //TODO: don't check all categories for actually categories special items (decorations, plants, etc.)
                for(int i=0; i<8; i++) {
                    switch(i) {
                        case 0: category = "housing"; break;
                        case 1: category = "industrial"; break;
                        case 2: category = "plants"; break;
                        case 3: category = "decorations"; break;
                        case 4: category = "castle"; break;
                        case 5: category = "boost"; break;
                        case 6: category = "extension"; break;
                        case 7: category = "recent"; break;
                    }
                    StoreSection section = this.getSection(category);
                    if((section != null) && (section.items != null) && (section.items.contains(itemName)))
                    {
                        //make sure we can load it before showing
                        ItemSettings itemSettings = ItemFactory.getAsset(itemName);
                        if(itemSettings != null)
                        {
                            TextureAtlas.AtlasSprite iconSprite = ItemFactory.getIcon(itemSettings);
                            // An icon that resolves to the placeholder region counts as not
                            // loadable, so the search goes on to the next category.
                            if((iconSprite != null) && !iconSprite.getAtlasRegion().name.equals("ma-graph-building-missing"))
                            {
                                return category;
                            }
                        }
                    }
                }
                categoryFound = "unknown";
        }
        else
        {
            if(itemName.equals("<plant>"))
            {
                category = "plants";
            }
            else if(itemName.equals("<decoration>"))
            {
                category = "decorations";
            }
            else if(itemName.equals("<factory>"))
            {
                category = "industrial";
            }
            else if(itemName.equals("<house>"))
            {
                category = "housing";
            }
            else if(itemName.equals("<townhall>"))
            {
                category = "castle";
            }
            else
            {
                category = "recent";
            }
            categoryFound = category;
        }
        return categoryFound;
    }

    /**
     * A repeated name appears twice in sections, but the map keeps only the latest section for it.
     */
    public void addSection(String name, StoreSection section) {
        this.sections.add(name);
        this.sectionsMap.put(name, section);
    }
}
