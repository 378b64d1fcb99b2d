/*
 * Models the storage building on the map: its usage comes from the player's inventory and its
 * capacity from the current level metadata. The static helpers find the first storage among the
 * map's unique objects. Decoration effects are switched off for it, because both affect
 * multipliers are fixed at 1 and added affections are dropped.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.i18n;

public class BuildingStorage extends Building {
	public BuildingStorage(ItemSettings itemSettings,
			MapObjectSettings instanceSettings) {
		super(itemSettings, instanceSettings);
	}

	public int getUsage() {
		MtApplication App = MtApplication.getInstance();
		int count = App.player.inventory.getBuildingStorageUsage();
		return count;
	}
	
	public int getCapacity() {
		return levelMeta.capacity;
	}
	
	@Override
	public float effectiveAffect() {
		return 1.0f;
	}
	
	@Override
	public void addAffection(Decoration affector) {}
	
	@Override
	public boolean getIsAffectedByHint() {
		return false;
	}
	
	@Override
	public float effectiveAffectWithCheck() {
		return 1.0f;
	}
	
	public static boolean isBuilt(){
		MtApplication App = MtApplication.getInstance();
		
		// Stops at the first storage found and returns false when none has been placed.
		for (MapObject obj : App.map.getUnique())
			if (obj instanceof BuildingStorage)
				return true;

		return false;
	}
	
	/**
	 * Uses the same scan as isBuilt but returns the object, or null when no storage exists, so
	 * callers must check for null.
	 */
	public static BuildingStorage getInstance(){

		MtApplication App = MtApplication.getInstance();

		for (MapObject obj : App.map.getUnique())
			if (obj instanceof BuildingStorage)
				return (BuildingStorage) obj;

		return null;
	}
	
	public boolean isEmpty(){
		MtApplication App = MtApplication.getInstance();
		return (App.player.inventory.getBuildingStorageUsage() == 0);
	}

	public static String getShortInfo(ItemSettings settings) {
		return i18n.getString(R.string.building_storage_short_info);
	}

	
}
