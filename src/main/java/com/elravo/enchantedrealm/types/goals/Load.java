/*
 * Goal for loading a factory, counting matching events through Generic. Its hint first looks for
 * an empty factory matching the target, then for any matching factory whatever its state, and
 * otherwise opens the store on the target.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class Load extends Generic {
	
	public Load(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}

	@Override
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting.
		boolean result = false;
		// Any other event type yields no hint.
		if (!evType.equalsIgnoreCase("load")) result = false;
		else {
			
			MapObject obj = findTargetOnMap(target, true);
			result = (obj != null) ? showOnMap(obj) : showInStore(target);
		}
			
		
		return result;
	}
	
	@Override
	protected boolean mapFilter(MapObject obj, String asset){
		if (obj == null || !(obj instanceof Factory)) return false;
		
		Factory fct = (Factory)obj;
		// A "<factory>" target accepts every empty factory; the test reads the field target, which
		// equals asset because goToTarget passes target.
		return  fct.getFactoryState() == Factory.productionStates.empty && (fct.settings.asset.equals(asset) || target.equals("<factory>")) ? true : false;
	}
	
	@Override
	protected boolean mapFilter2(MapObject obj, String asset){
		if (obj == null || !(obj instanceof Factory)) return false;
		
		Factory fct = (Factory)obj;
		return  fct.settings.asset.equals(asset) || target.equals("<factory>") ? true : false;
	}
	
	
}
