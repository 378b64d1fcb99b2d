/*
 * Goal that advances one step through the base Goal.action for each event whose sender is the
 * string "Tree", or for every event when the target is "*". Its hint looks on the map for a
 * ForestTree that reports being in the map, highlights it and centres the view on it.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class ChapTree extends Generic {
	public ChapTree(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	

	@Override
	public boolean filter(Object sender, Object data) {
		return target.equals("*") ? true : checkChopeTree(sender, data);
	}
	
	public boolean checkChopeTree(Object sender, Object data)
	{
		if (sender instanceof String && ((String)sender).equals("Tree")) return true;
		else return false;
	}
	
	@Override
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting. 
		// Only a chapTree event type gets a hint, and no store or inventory fallback is tried when
		// no tree is found.
		if (!evType.equalsIgnoreCase("chapTree")) return false;
		else {
			MapObject obj = findTargetOnMap(target, false);
			if (obj != null) return showOnMap(obj);
			return false;
		}
	}
	
	@Override
	protected boolean mapFilter(MapObject obj, String asset){
		// The asset argument is ignored, so the first qualifying ForestTree in the render queue is
		// chosen.
		return (obj != null && obj instanceof ForestTree && ((ForestTree)obj).getIsTreeInMap());
	}
}
