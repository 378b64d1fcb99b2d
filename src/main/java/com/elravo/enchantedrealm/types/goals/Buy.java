/*
 * Buy goal: events are matched by Generic's subject check, and only the hint is specialised. The
 * hint points the player at the item in the inventory when at least one is owned, and at the store
 * otherwise.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class Buy extends Generic {
	
	
	public Buy(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	
	@Override
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting. 
		// Any other event type gets no hint; the type check ignores letter case.
		if (!evType.equalsIgnoreCase("buy")) return false;
		
		MtApplication App = MtApplication.getInstance();
		
		return App.player.inventory.has(target, 1) ? showInInventory(target) : showInStore(target);
		}
}
