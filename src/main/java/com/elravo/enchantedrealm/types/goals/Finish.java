/*
 * Goal for finishing a construction, counting matching events through Generic. Its hint tries, in
 * order, a map building still in build progress that matches the target, then the item in the
 * inventory, then the store.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class Finish extends Generic {
	
	
	public Finish(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	@Override
	public boolean goToTarget(){
		MtApplication App = MtApplication.getInstance();
		boolean result = false; // note that properties evType and target MUST be presented in GoalSetting.
		// Any other event type yields no hint.
		if (!evType.equalsIgnoreCase("finish")) result = false;
		else {
			MapObject obj = findTargetOnMap(target, false);
			result = (obj != null) ? showOnMap(obj) : (App.player.inventory.has(target, 1)) ? showInInventory(target) : showInStore(target);
		}
			
		
		return result;
	}
	
	@Override
	protected boolean mapFilter(MapObject obj, String asset){
		boolean boo = true;
		Building bld;
		if (obj == null) return false;
		if (!(obj instanceof Building)) return false;
		
		bld = (Building)obj;
		
		// A target in angle brackets names a building type; e.g. "<house>" is stripped to "house"
		// and compared with settings.type, and an asset equal to the bracketed string also
		// matches. Otherwise only the exact asset name matches.
		if (!asset.substring(0, 1).equals("<")){
			if (bld.isBuildingProgress() &&  bld.settings.asset.equals(asset)) return boo;
			else  return false;
		}
		else  if (bld.isBuildingProgress()){
			if (bld.settings.type.equals(asset.substring(1, asset.length() - 1)) || bld.settings.asset.equals(asset)) return boo;
			else return false;
		} else return false;
	}
	
	
}
