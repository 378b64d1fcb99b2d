/*
 * Tracks spending of one inventory item. filter accepts a spend event whose String sender equals
 * the target and adds its Integer data to count, while a * target accepts every event without
 * counting. action finishes the goal once isComplete holds, and goToTarget shows the item in the
 * inventory or the store.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class SpendItem extends Generic{

	public SpendItem(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}

	@Override
	public boolean filter(Object sender, Object data)
	{
		if(target.equals("*"))
			return true;
		
		return checkSpendInventoryItem(sender, data);
	}
	
	public boolean checkSpendInventoryItem(Object sender, Object data)
	{
		boolean matched = false;
		// Events after completion are ignored so count stops growing; a * target never reaches
		// this method because filter returns first.
		if(!isComplete() && sender instanceof String && data instanceof Integer)
			if(((String)sender).equals(target))
			{
				count += (Integer)data;
				matched = true;
			}
		return matched;
	}
	
	@Override
	protected void action()
	{
		if(isComplete())
		{
			// The goal is stopped before the parent quest is told, so it cannot react to further
			// events while the quest handles the completion.
			stop();
			parent.goalComplete(id);
		}
	}
		
	@Override
	public boolean goToTarget()
	{
		MtApplication App = MtApplication.getInstance();
				
		if(!evType.equalsIgnoreCase("spendItem"))
			return false;

		boolean result = false;
		
		// show the item in the inventory if the player has it, otherwise in the store
		if (App.player.inventory.has(target, 1))
		result = showInInventory(target);
		else
		result = showInStore(target);
		
		return result;
	}
	
}
