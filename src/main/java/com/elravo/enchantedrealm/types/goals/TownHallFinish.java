/*
 * Tracks completion of a town hall level. filter matches events whose sender is Townhall and whose
 * Integer data equals the target level, or any level when the target is any; a * target matches
 * everything. goToTarget shows an unfinished town hall on the map, or falls back to the store
 * entry for that level.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Townhall;

import org.json.JSONObject;

public class TownHallFinish extends Generic{

	public TownHallFinish(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}

	@Override
	public boolean filter(Object sender, Object data)
	{
		if(target.equals("*"))
			return true;
		
		return checkTownHallLevel(sender, data);
	}
	
	public boolean checkTownHallLevel(Object sender, Object data)
	{
		boolean matched = false;
		if(!isComplete() && sender instanceof String && data instanceof Integer)
		{
			String asset  = (String) sender;
			// The level becomes text for comparison, so a level of 3 matches a target of 3.
			String townHallLevel = ((Integer)data).toString();
			if(asset.equals("Townhall"))
			{
				if(target.equalsIgnoreCase("any"))
				{
					matched = true;
				}
				else  if(townHallLevel.equals(target))
				{
					matched = true;
				}
			}
		}
		
		return matched;
	}
	
	@Override
	public boolean goToTarget()
	{
		boolean result = false;
		if(evType.equals("townHallFinish"))
		{
			String txt;
			String townHall = target;
			if(target.equalsIgnoreCase("any"))
			{
				// For any, the store entry is the next level: a current level of 2 gives 3, so txt
				// becomes level3.
				townHall = MtApplication.getInstance().map.townHall.getLevel() + 1 + "";
				txt = "level" + townHall;
			}
			else
				txt = "level" + target;

			// The map search uses the raw target; only the store fallback uses the computed level
			// text.
			MapObject obj = findTargetOnMap(target, false);
			if(obj != null)
				result = showOnMap(obj);
			else
				result = showInStore(txt);
		}
		
		return result;
	}
	
	/**
	 * Accepts only a Townhall whose building is not complete, so finished halls and every other
	 * object, including null, are skipped.
	 */
	@Override
	protected boolean mapFilter(MapObject obj, String asset)
	{
		boolean result = true;
		if(obj != null && obj instanceof Townhall)
		{
			Townhall townHall = ((Townhall)obj);
			if(!townHall.isBuildingComplete())
				result = true;
			else
				result = false;
		}
		else
			result = false;
		
		return result;
	}
}
