/*
 * Adds navigation for planting goals. For a plant event, goToTarget shows the target item in the
 * inventory when the player owns at least one. Otherwise it shows the item in the store, and it
 * returns false for any other event type.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class Plant extends Generic{
	
	public Plant(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}

	@Override
	public boolean goToTarget()
	{
		if (!evType.equalsIgnoreCase("plant")) return false;
		
		
		// The generic <plant> target names no specific item, so a fixed store item is shown
		// instead.
		if (target.equalsIgnoreCase("<plant>"))
		{
			return showInStore("pshenica");
		} else
		{
			if (MtApplication.getInstance().player.inventory.has(target, 1))
			{
				return showInInventory(target);
			} else
			{
				return showInStore(target);
			}
		}
	}
	
}
