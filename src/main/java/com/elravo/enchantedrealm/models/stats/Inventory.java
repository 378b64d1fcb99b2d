/*
 * Keeps a count for each asset name, and all stock changes go through it: push adds, spend
 * removes, and each change is sent through Channel.delta, usually followed by a statChange Trigger
 * event. The has and spendAlert methods only read counts, so a caller can test a cost before
 * paying it. Buildings are stored as assets whose names end in INSTANCE_PREFIX, and their summed
 * count is compared with the BuildingStorage capacity. Every push or spend that changes a count
 * sets isDirty to true.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class Inventory implements Cloneable{
	/**
	 * Maps each asset name to its count; the public constructor uses the map it is given directly,
	 * without copying it.
	 */
	private HashMap<String, Integer> items = new HashMap<String, Integer>();
	public boolean isDirty = true;
	/**
	 * Limits the number of distinct keys, not the total count; canPush checks it.
	 */
	private static final int MAX_CAPACITY = 1000;
	public static final String INSTANCE_PREFIX = ":i";
	
	private Inventory(){
		
	}
	
	public Inventory(HashMap<String, Integer> inventory){
		this.items = inventory;
	}

	/**
	 * Adds count to the entry, creating it if absent, and sends the new total to the channel, e.g.
	 * 3 held plus 2 sends 5. Once 1000 distinct keys exist, canPush fails even for an existing
	 * key, and the method returns false with nothing changed.
	 */
	public boolean push(String asset, int count, boolean supressOnStatChange){
		if(canPush()){
			if(items.containsKey(asset)){
				items.put(asset, new Integer(items.get(asset) + count));
			} else {
				items.put(asset, new Integer(count));
			}
			Channel.delta(Channel.deltaType.getItem, asset, items.get(asset));
			isDirty = true;
			if(!supressOnStatChange){
				Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
			}
			return true;
		}
		return false;
	}
	
	public boolean push(String itemName, boolean supressOnStatChange){
		return push(itemName, 1, supressOnStatChange);
	}

	public ArrayList<String> getItems(){
		return new ArrayList<String>(items.keySet());
	}
	
	/**
	 * Returns 0 for an absent key, and also when reading the entry throws, such as when unboxing a
	 * null count.
	 */
	public int count(String assetName){
		try {
			if(items.containsKey(assetName)){
				return items.get(assetName);
			}
		} catch(Exception e) {}
		
		return 0;
	}
	
	/**
	 * A count of zero or less changes nothing but still fires statChange and returns true.
	 */
	public boolean spend(String assetName, int count){
		
		if(count <= 0){
			Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
			return true;
		} else {

			int cnt;
			if(count(assetName) < count){
				Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
			} else {
				// Spending the exact amount removes the key, so getItems no longer lists it and
				// the channel sees a total of 0.
				if(count(assetName) == count){
					items.remove(assetName);
					Channel.delta(Channel.deltaType.getItem, assetName, 0);
					Channel.delta(Channel.deltaType.spendItem, assetName, count);
				} else {
					items.put(assetName, cnt = new Integer(items.get(assetName) - count));
					Channel.delta(Channel.deltaType.getItem, assetName, cnt);
					Channel.delta(Channel.deltaType.spendItem, assetName, count);
				}
				isDirty = true;
				Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
				return true;
			}
			return false;
	}
	}

	private boolean canPush(){
		return items.size() < MAX_CAPACITY;
	}

	/**
	 * Expands counts into repeated names, e.g. {a=2, b=1} gives [a, a, b]; the order of names
	 * follows HashMap iteration.
	 */
	public JSONArray serialize(){
		JSONArray out = new JSONArray();
		int count;
		for(String asset : items.keySet()){
			count = count(asset);
			for(int i = 0; i < count; i++) out.put(asset);

		}
		return out;
	}

	public boolean has(String asset, int count){
		return count(asset) >= count;
	}

	/**
	 * Checks every entry with spendAlert before spending any, so a shortage leaves stock
	 * unchanged; a null or empty cost counts as paid.
	 */
	public synchronized boolean spend(HashMap<String, Integer> cost){
		if(cost != null && cost.size() > 0){
			if(spendAlert(cost)){
				for(String key : cost.keySet()){
					if(!spend(key, cost.get(key))){
						Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
						return false;
					}
				}
				return true;
			} else {
				return false;
			}	
		}
		return true;
	}
	
	
	
	
	public boolean spendAlert(HashMap<String, Integer> cost){
		if(cost != null){
			for(String key : cost.keySet()){
				if(!has(key, cost.get(key))){
					Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean spendAlert(String asset, int count){
		if(!has(asset, count)){
			Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
			return false;
		}
		return true;
	}
	
	/**
	 * Copies each entry into a new map, so the clone's counts change independently of this one.
	 */
	@Override
	public Inventory clone() {
		Inventory result = new Inventory();
		for(String item : items.keySet()){
			result.items.put(item, new Integer(items.get(item)));
		}
		result.isDirty = isDirty;
		return result;
	}

	/**
	 * Instance keys are looked up by their base asset name, and the instance flag is set on the
	 * returned settings before the energy effect is read.
	 */
	public boolean hasEnergyRefiller() {
		String asset;
		ItemSettings item;
		boolean instance;
		for(String key : items.keySet()){
			instance = false;
			asset = key;
			if(isInstance(asset)){
				instance = true;
				asset = getInstanceAsset(asset);
			}
			item = ItemFactory.getAsset(asset);
			item.instance = instance;
			if(item.effect != null && item.effect.energy > 0) return true;
		}
		return false;
	}
	
	public boolean push(Building building) {
		String setAsset = building.settings.asset + Inventory.INSTANCE_PREFIX;
		return this.push(setAsset, false);
	}
	
	public static boolean isInstance(String asset) {
		return asset.endsWith(Inventory.INSTANCE_PREFIX);
	}
	
	public static String getInstance(String asset) {
		return asset + Inventory.INSTANCE_PREFIX;
	}

	/**
	 * Removes every occurrence of the prefix, not only a trailing one.
	 */
	public static String getInstanceAsset(String asset) {
		return asset.replace(Inventory.INSTANCE_PREFIX, "");
	}

	/**
	 * E.g. entries tower:i=2 and wall:i=1 give a usage of 3, so a capacity of 3 reports no space.
	 */
	public boolean haveInstanceSpace() {
		int max = BuildingStorage.getInstance().getCapacity();
		int usage = getBuildingStorageUsage();
		return usage < max;
	}

	public int getBuildingStorageUsage() {
		int count = 0;
		for(String asset : items.keySet()) {
			if(isInstance(asset)) {
				count += items.get(asset);
			}
		}
		return count;
	}
	
	
}
