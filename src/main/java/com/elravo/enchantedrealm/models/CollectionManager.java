/*
 * Tracks how many of each collectable asset the player holds, a mastering level per collection,
 * and a short wish list. The JSON constructor fills collectionsMap from a list of collection names
 * and the saved "mastering" object. It then replays each saved "collections" entry through add, so
 * loading raises the same triggers and toasts as gaining an item. serialize writes counts back as
 * repeated entries. findBymember builds Collection objects from item settings on every call, and
 * toast and collectionIsComplete both rely on it.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionManager {
	public static final int WISHLIST_SIZE=5;
	/**
	 * Maps an asset to how many the player holds; a missing key counts as zero, and spendItem
	 * removes an entry rather than storing zero.
	 */
	public HashMap<String, Integer> items=new HashMap<String, Integer>();
	/**
	 * Maps a collection name to its mastering level; its keys are also the only collections that
	 * findBymember and getCollections search.
	 */
	public HashMap<String, Integer> collectionsMap=new HashMap<String, Integer>();
	private ArrayList<String> wishList = new ArrayList<String>();

	public CollectionManager() {
	}

	/**
	 * state may be null, which leaves every mastering at 0 and no items; cols must not be null.
	 */
	public CollectionManager(JSONArray cols, JSONObject state) {
		JSONObject collectionsMasterings=null;
		JSONArray collections=null;
		if (state!=null) {
			collectionsMasterings=state.optJSONObject("mastering");
			collections=state.optJSONArray("collections");
		}
		for (int i=0;i<cols.length();i++) {
			String cName=cols.optString(i);
			int mastering=0;
			if (collectionsMasterings!=null) {
				// optInt gives 0 when the saved object has no entry for this collection.
				mastering=collectionsMasterings.optInt(cName);
			}
			collectionsMap.put(cName, mastering);
		}
		if (collections!=null && collections.length()>0) {
			for (int i=0;i<collections.length();i++) {
				try {
					String asset=collections.getString(i);
					// Each saved entry adds one, so an asset listed three times is restored with
					// count 3.
					this.add(asset,1);
				} catch (JSONException e) {MtLog.ex(e);}
			}
		}
	}

	/**
	 * Stops at the first asset the player has too few of, logs its name and returns false.
	 */
	public boolean canSpend(HashMap<String, Integer> cost) {
		for (String asset:cost.keySet()) {
			ItemSettings settings=ItemFactory.getAsset(asset);
			if (!has(asset,cost.get(asset))) {
				MtLog.i("player collection lacks needed count of "+settings.name);
				return false;
			}
		}
		return true;
	}

	public boolean has(String asset, Integer count) {
		Integer val = items.get(asset);
		return val!=null && val>=count;
	}

	/**
	 * A statChange event fires on every call. If the asset completes its collection, the
	 * collection's asset is sent with confirmOpenGivenCollection instead of newCollectionItem.
	 * Completion only checks that keys exist, so once a collection is complete, every later add of
	 * any member fires the completion event again.
	 */
	public void add(String asset, Integer count) {
		if (!items.containsKey(asset)) {
			items.put(asset, count);
		} else {
			items.put(asset, items.get(asset)+count);
		}
		Trigger.push(TriggerEvent.type.statChange,new TriggerEvent(this));
		if (collectionIsComplete(asset)) {
			Trigger.push(TriggerEvent.type.confirmOpenGivenCollection,new TriggerEvent(findBymember(asset).asset));
		} else {
			Trigger.push(TriggerEvent.type.newCollectionItem,new TriggerEvent(asset));
		}
		this.toast(asset);
	}

	/**
	 * Counts are expanded into repeated strings, so {"a":2} becomes ["a","a"], which the
	 * constructor reads back as two adds.
	 */
	public JSONObject serialize() {
		JSONObject out=new JSONObject();
		JSONArray cc=new JSONArray();
		for (String asset:items.keySet()) {
			for (int i=0;i<items.get(asset);i++) {
				cc.put(asset);
			}
		}
		JSONObject mm=new JSONObject();
		for (String cName:collectionsMap.keySet()) {
			try {
				mm.put(cName,collectionsMap.get(cName));
			} catch (JSONException e) {MtLog.ex(e);}
		}
		try {
			out.put("collections",cc);
			out.put("mastering",mm);
		} catch (JSONException e) {MtLog.ex(e);}
		return out;
	}


	public void toast(String asset) {
		Collection collection=findBymember(asset);
		if (collection!=null) {
			collection.toast(asset);
		}
	}
	
	/**
	 * HashMap iteration order is unspecified, so if an asset belongs to several collections, which
	 * one is returned is not fixed. Returns null when no collection contains the asset.
	 */
	public Collection findBymember(String asset) {
		for (String candidate:collectionsMap.keySet()) {
			Collection coll = new Collection(candidate, ItemFactory.getRawAsset(candidate));
			for (int i=0; i<coll.items.size(); i++) {
				if (coll.items.get(i).asset.equals(asset)) {
					return coll;
				}
			}
		}
		return null;
	}

	
	/**
	 * A null type matches every type; names with no item settings are left out.
	 */
	public ArrayList<String> getCollections(Collection.types type) {
		ArrayList<String> out=new ArrayList<String>();
		for (String asset:collectionsMap.keySet()) {
			if (asset!=null) {
				ItemSettings settings=ItemFactory.getAsset(asset);
				if (settings!=null && (settings.collType==type || type==null)) {
					out.add(asset);
				}
			}
		}
		return out;
	}

	public int count(String asset) {
		Integer val = items.get(asset);
		return (val==null ? 0 : val);
	}

	/**
	 * Takes away one. A count of 1 removes the key, and an asset that is not held is ignored.
	 */
	public void spendItem(String asset) {
		if (items.containsKey(asset)) {
			int cnt = items.get(asset);
			cnt--;
			if (cnt>0) {
				items.put(asset, new Integer(cnt));
			} else {
				items.remove(asset);
			}
		}
	}

	/**
	 * Returns the live list, so changes a caller makes act on this manager's list directly.
	 */
	public ArrayList<String> getWishList() {
		return wishList;
	}

	/**
	 * List.remove(Object) drops only the first occurrence if the asset was added more than once.
	 */
	public void removeFromWishList(String asset) {
		if (wishList.contains(asset)) {
			wishList.remove(asset);
		}
	}
	/**
	 * Once five entries exist, new assets are dropped without notice; duplicates are not checked.
	 */
	public void addToWishList(String asset) {
		if (wishList.size()<WISHLIST_SIZE) {
			wishList.add(asset);
		}
	}


	/**
	 * True only when every member of the asset's collection has a key in items; false when the
	 * asset is in no collection.
	 */
	public boolean collectionIsComplete(String collectionItemAsset) {
		Collection collection = findBymember(collectionItemAsset);
		if (collection != null) {
			for (Collection.Collectable collectionItem : collection.items) {
				if (!items.keySet().contains(collectionItem.asset)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

}
