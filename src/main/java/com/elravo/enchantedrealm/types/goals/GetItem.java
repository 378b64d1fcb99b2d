/*
 * Goal for owning a number of an item: count mirrors the player's inventory count of the target
 * rather than counting events, and completion can spend the items. The count is seeded in the
 * constructor for concrete item targets and refreshed by each event that names the target item.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class GetItem extends Generic {
	
	public GetItem(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);	
		// "*" and bracketed type targets are not looked up in the inventory, so they keep the
		// saved count.
		if(!target.equals("*") && !target.substring(0, 1).equals("<"))
			count = MtApplication.getInstance().player.inventory.count(target);

	}
	@Override
	public boolean filter(Object sender, Object data)
	{
		return target.equals("*") ? true : checkInventoryItem(sender, data);
	}
	
	public boolean checkInventoryItem(Object sender, Object data)
	{
		if(isComplete()) return false;
		if (!(sender instanceof String) || !(data instanceof Integer)) return false;

		String asset = (String)sender;
		if (asset.equals(target)){
			// Takes the current total, which can fall as well as rise.
			count = MtApplication.getInstance().player.inventory.count(asset);
		return true;
		}
		else return false;
	}
	
	/**
	 * A goal already complete at start is completed through action, so that it spends its items too.
	 */
	@Override
	protected void onComplete(){
		action();
	}

	@Override
	protected void action(){
		if (isComplete()){
			MtApplication App = MtApplication.getInstance();
			if (isAutoSpend) {
				// Spends at most targetCount; e.g. 7 owned against a target of 5 spends 5 and
				// leaves 2.
				int count = App.player.inventory.count(target);
				
				if (count > 0){
					if (count > targetCount) count = targetCount;
				App.player.inventory.spend(target, count);
				}
			}
			stop();
			parent.goalComplete(id);
		}
	}
}
