/*
 * Goal for harvesting, counting matching events through Generic. Its hint tries, in order, a ready
 * house, factory or garden bed matching the target, then any matching building whatever its state
 * (via mapFilter2), then the item in the inventory, and finally the store. A target in angle
 * brackets names a building type.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class Harvest extends Generic {

	public Harvest(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	@Override
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting.
		MtApplication App = MtApplication.getInstance();
		if (!evType.equalsIgnoreCase("harvest")) return false;

		MapObject obj = findTargetOnMap(target, true);
		boolean result = (obj != null) ? showOnMap(obj) : (App.player.inventory.has(target, 1)) ? showInInventory(target) : showInStore(target);
	
		return result;
		}
	
	@Override
	protected boolean mapFilter(MapObject obj, String asset){
		if (obj == null) return false;
		boolean result = false;
		if (obj instanceof Building) {
			Building bld = (Building)obj;
		
			// For a bracketed target whose type equals the building's type, any ready building
			// counts; e.g. "<factory>" on a factory passes "any". Otherwise the target string
			// itself is compared with the building's asset.
			result = asset.substring(0, 1).equals("<") && bld.settings.type.equals(asset.substring(1, asset.length() - 1)) ? checkHarvestBuilding(bld,"any") : checkHarvestBuilding(bld,asset);
			}
		
		return result;
	}
	
	
	/**
	 * A ready House or Factory matches either "any" or its own asset name. A House or Factory that
	 * is not ready returns false, as does any other kind of building except a garden bed.
	 */
	protected boolean checkHarvestBuilding(Building bld, String asset) {
		
		if (bld == null) return false;
		else if (bld instanceof House && ((House)bld).getHouseState() == House.growingStates.ready) {
			if(asset.equals("any")) return true;
			if(bld.settings.asset.equals(asset)) return true;
			else return false;
			}
		else if (bld instanceof Factory && ((Factory)bld).getFactoryState() == Factory.productionStates.ready) {
			if(asset.equals("any")) return true;
			if(bld.settings.asset.equals(asset)) return true;
			else return false;
			}
		
		else if (bld instanceof GardenBed) {
			GardenBed garden = (GardenBed)bld;
			
			// For "any", a garden bed qualifies only when ready. A named crop must be
			// planted there and ready.
			if(asset.equals("any")) return garden.getGardenBedState() == GardenBed.growingPlantStates.ready;
			if(garden.getPlant() != null && (garden.getPlant().asset.equals(asset)) && garden.getGardenBedState() == GardenBed.growingPlantStates.ready) return true;
			else return false;
			
			} else return false;
	}
	
	@Override
	protected boolean mapFilter2(MapObject obj, String asset){
		if (obj == null || !(obj instanceof Building)) return false;
		
		Building bld = (Building)obj;
		
		// Same matching as mapFilter without the readiness check: type first, then the planted
		// crop, then the building asset, so a growing crop or busy building can still be shown.
		return asset.substring(0, 1).equals("<") && bld.settings.type.equals(asset.substring(1, asset.length() - 1)) ? true : 
				bld instanceof GardenBed && (((GardenBed)bld).getPlant() != null ? ((GardenBed)bld).getPlant().asset.equals(asset) : false) ? true : 
				bld.settings.asset.equals(asset) ? true : false;
	}
}
