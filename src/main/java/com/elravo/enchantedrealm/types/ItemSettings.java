/*
 * Builds one item definition from a JSON asset object, keyed by the asset token passed in. The
 * constructor first reads scalar fields with optX calls, so absent keys give 0 or "". It then runs
 * blocks chosen by the type string to fill collection lists, requirements, probability tables,
 * decoration, plant, storage and boost values. Nested objects and arrays are read with getX inside
 * try blocks, so a missing key leaves that field null or at its initial value. Cost falls back to
 * the first building stage, and levels go to a LevelSettings. The inner classes ItemReq and
 * ProbData keep -1 wherever their keys are absent.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed representation of asset
 *
 */
public class ItemSettings {
    public Raw raw;
    public boolean instance = false;
    /**
     * Null when the source has no "raw" object, because it is read with optJSONObject.
     */
    public JSONObject RAW;					/** raw JSON */
    public String asset;					/** asset */
    /**
     * The initial "none" only survives the no-argument constructor; the JSON constructor stores ""
     * when "type" is absent, so the type checks never call equals on null.
     */
    public String type = "none";			/** type */
    public String name = "unnamed";			/** name */
    public String descr = "";				/** description */
    public String action = "";				/** action label */
    public int size;						/** size */
    /**
     * Stays 1x1 unless a "basement" object is present.
     */
    public Point basement = new Point(1,1);	/** basement size */
    /**
     * Null unless a "buildingStages" array is present; its first entry can also become cost.
     */
    public ArrayList<ItemCost> buildingStages = null;	/** buildingStages configuration */
    public ArrayList<SpriteTemplate> sprites = null;	/** sprites for map rendering */
    /**
     * The JSON constructor overwrites this with 0 when "shape" is absent, so the initial 1 only
     * holds for the no-argument constructor.
     */
    public int shape = 1;							/** shape */
    public int capacity;			/** capacity */
    public int gold;
    public int income;				/** income */
    public int maxLvlReward;
    public int productionTime;
    public int maxHealth;			/** maximum allowed health */
    /**
     * Only "matteitem" assets set this; -1 is what is left when "complete" is missing.
     */
    public int completedID = -1;	/** on complete id */
    /**
     * Allocated only for "collection" and "matte" types and null for every other type.
     */
    public ArrayList<String> items;	/** section items */
    public Collection.types collType;	/** collection type */
    public ItemReq itemReq;			/** collection requirements */
    public int offset_x = 0;			/** offset X of sprite relative to item */
    public int offset_y = 0;			/** offset Y of sprite relative to item */
    public ArrayList<ProbData> probData;
    public ItemCost repairCost;
    public float multipiller;		/** decoration effect multiplier */
    public int affectRange;			/** decoration radius */
    public int lives;
    public int growsIn;
    public int growTime;
    public int population;
    public int maxCapacity;
    public int maxPopulation;
    public float usefulProbability;
    public ItemCost effect;			/** effect */
    public ItemCost cost;			/** cost */
    public ItemCost reward;
    public ArrayList<ItemCost> output;/** array of resulting items for processing type */
    public SpriteTemplate icon;		/** icon template */
    /**
     * Null when the asset has no "levels" object.
     */
    public LevelSettings levelSettings; /** array of level particular settings */
    public BoostSettings boostSettings;					/** boost settings */

    public ItemSettings() {}

    /**
     * Construction of structure from JSON
     *
     */
    public ItemSettings(JSONObject from, String token) {
        this.RAW = from.optJSONObject("raw");
        this.asset = token;

        /** get type and name of element */
        this.type = from.optString("type");
        this.name = from.optString("name");
        this.descr = from.optString("descr", "");
        this.action = from.optString("action", "");
        this.size = from.optInt("size");
        this.shape = from.optInt("shape");
        this.capacity = from.optInt("capacity");
        this.gold = from.optInt("gold");
        this.income = from.optInt("income");
        this.maxLvlReward = from.optInt("maxLvlReward");
        this.productionTime = from.optInt("productionTime");
        this.maxHealth = from.optInt("health");

        // A missing "items" array throws inside the try, leaving an empty but non-null list.
        if (this.type.equals("collection") ||
            this.type.equals("matte")) {
            this.items = new ArrayList<String>();
            try {
                JSONArray idxs = from.getJSONArray("items");
                for (int i = 0; i < idxs.length(); i++) {
                    String asset = idxs.optString(i);
                    if (asset != null) {
                        this.items.add(asset);
                    }
                }
            }
            catch (JSONException e) { }
        }
        // "side" defaults to true, so only an explicit false gives TIER.
        if (this.type.equals("collection")) {
        	// collType
        	if (from.optBoolean("side", true)) {
            	this.collType = Collection.types.SIDE;        		
        	}
        	else {
            	this.collType = Collection.types.TIER;
        	}
        	
        	// requirements
        	this.itemReq = new ItemReq();
            try {
                JSONObject req = from.getJSONObject("preq");
                itemReq.reqQuestID = req.optInt("startQuest", -1);
                itemReq.reqLevel   = req.optInt("level", -1);
            }
            catch (JSONException e) { }
			
            // probData
			probData = new ArrayList<ProbData>();
			// If element i is not an object, the exception ends the loop and probData keeps the
			// entries already parsed; for example, a bad third element leaves two entries.
			try { 
				JSONArray a = from.getJSONArray("probData");
				for(int i = 0; i < a.length(); ++i) {
					ProbData pd = new ProbData();
					JSONObject pdO = a.getJSONObject(i); 
					pd.reqLvl = pdO.optInt("level", -1);
					pd.reqQst = pdO.optInt("startQuest", -1);
					pd.prob = (float)pdO.optDouble("prob", -1.0);
					pd.rareCnt = pdO.optInt("rareCnt", -1);
					probData.add(pd);
				}
			}
			catch (JSONException e) { }
        }        
        
        // Parses "probData" exactly as the collection branch does, into a fresh list.
        if (this.type.equals("quiestitem")) {
			probData = new ArrayList<ProbData>();
			try { 
				JSONArray a = from.getJSONArray("probData");
				for(int i = 0; i < a.length(); ++i) {
					ProbData pd = new ProbData();
					JSONObject pdO = a.getJSONObject(i); 
					pd.reqLvl = pdO.optInt("level", -1);
					pd.reqQst = pdO.optInt("startQuest", -1);
					pd.prob = (float)pdO.optDouble("prob", -1.0);
					pd.rareCnt = pdO.optInt("rareCnt", -1);
					probData.add(pd);
				}
			}
			catch (JSONException e) { }        	
        }
        
        if (this.type.equals("matteitem")) {
            try {
                this.completedID = from.getInt("complete");
            } catch (JSONException e) { 
            	this.completedID = -1;
            }
        }

        // The x value is stored before y is read, so an offset with only "x" keeps that x and
        // leaves offset_y at 0.
        try {
            JSONObject offset = from.getJSONObject("offset");
            this.offset_x = offset.getInt("x");
            this.offset_y = offset.getInt("y");
        } catch (JSONException e) { }

        // Built for every asset; when "repairCost" is absent, optJSONObject hands null to
        // ItemCost.
        this.repairCost = new ItemCost(from.optJSONObject("repairCost"));
        
        if (this.type.equals("decoration") || 
        	this.type.equals("superDecoration")) {
        	// Missing keys default to a multiplier of 1.0 and a range of 1 here, whereas all other
        	// types keep 0.
        	this.multipiller = (float)from.optDouble("multipiller", 1.0);        
        	this.affectRange = from.optInt("affectRange", 1);
        }

        if (this.type.equals("plant")) {
        	this.lives = from.optInt("lives");
        }
        
        // Growth timing and population are read for every type, not only plants.
        this.growsIn = from.optInt("growsIn");
        this.growTime = from.optInt("growTime");

        this.population = from.optInt("population");

        if (this.type.equals("warehouse")) {
            this.maxCapacity = from.optInt("maxCapacity");
        }
        if (this.type.equals("townhall")) {
            this.maxPopulation = from.optInt("maxPopulation");
        }
        
        // Stays 0 when the key is missing, because getDouble throws before the assignment.
        if (this.type.equals("boostMysteryPack")) {
            try {
                this.usefulProbability = (float)from.getDouble("usefulProbability");
            }
            catch (JSONException e) { }        	
        }
        
        // "boostMysteryPack" also matches this prefix, so such assets get both usefulProbability
        // and boostSettings.
        if(this.type.startsWith("boost")) {
        	try{
        		this.boostSettings = new BoostSettings(from.getJSONObject("boostEffect"));
            }
        	catch (JSONException e) { }        	
        } 
                
        // effect, cost and reward each stay null when their key is absent.
        try {
            this.effect = new ItemCost(from.getJSONObject("effect"));
        }
        catch (JSONException e) { }

        try {
            this.cost = new ItemCost(from.getJSONObject("cost"));
        }
        catch (JSONException e) { }

        try {
            this.reward = new ItemCost(from.getJSONObject("reward"));
        }
        catch (JSONException e) { }

        try {
            JSONArray items = from.getJSONArray("output");
            // If element i fails to parse, output keeps the entries added before it.
            this.output = new ArrayList<ItemCost>(items.length());
            for (int i = 0; i < items.length(); i++) {
                this.output.add(new ItemCost(items.getJSONObject(i)));
            }
        }
        catch (JSONException e) { }

        try {
            JSONObject b = from.getJSONObject("basement");
            if (b != null) {
                this.basement = StorageHelper.pointFromJson(b);
            }
        }
        catch (JSONException e) { }

        try {
            JSONArray a = from.getJSONArray("buildingStages");
            this.buildingStages = new ArrayList<ItemCost>(a.length());
            for (int i = 0; i < a.length(); i++) {
                ItemCost bs = new ItemCost((JSONObject)a.get(i));
                buildingStages.add(bs);
            }
        } catch (JSONException e) { }

        // The fallback stores the same ItemCost object as buildingStages entry 0, so changing one
        // changes the other.
        if (this.cost == null &&
            this.buildingStages != null &&
            this.buildingStages.size() > 0) {
            this.cost = this.buildingStages.get(0);
        }
        
        try {
            JSONObject spr;
            spr = from.getJSONObject("icon");
            this.icon = new SpriteTemplate(spr);
        } catch (JSONException e) {
        }
        
        try {
            JSONArray a = from.getJSONArray("sprites");
            this.sprites = new ArrayList<SpriteTemplate>(a.length());
            for (int i = 0; i < a.length(); i++) {
                this.sprites.add(new SpriteTemplate((JSONObject)a.get(i)));
            }
        } catch (JSONException e) {}
        

        // Keys inside "levels" are parsed by LevelSettings; without them levelSettings stays null.
        try {
            JSONObject lvls;
            lvls = from.getJSONObject("levels");
            this.levelSettings = new LevelSettings(lvls);
        } catch (JSONException e) {
        }

    }
    
    /**
     * Both fields start at -1 and only change when "preq" provides them.
     */
    public class ItemReq{
    	public int reqQuestID;
    	public int reqLevel;

    	public ItemReq(){
    		reqQuestID = -1;
    		reqLevel   = -1;    	
    	}
    };
    
    
    /**
     * Non-static inner class, so an instance needs an enclosing ItemSettings; every field keeps -1
     * when its key is absent.
     */
    public class ProbData{
    	public int reqQst = -1;
    	public int reqLvl = -1;
    	public float prob = -1;
		public int rareCnt = -1;
    };
}
