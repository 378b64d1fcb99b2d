/*
 * Points the player at a broken building to repair. goToTarget only handles the repair event type:
 * it searches the map for the target and shows the object it finds, returning false when nothing
 * is found. mapFilter decides which map objects count as repair targets.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class Repair extends Generic{

	public Repair(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}

	@Override
	public boolean goToTarget()
	{
		boolean result = false;
		if(evType.equalsIgnoreCase("repair"))
		{
			MapObject obj = findTargetOnMap(target, false);
			if(obj != null)
				result = showOnMap(obj);
		}
		
		return result;
	}
	
	/**
	 * Accepts only a broken House or Factory, either for the wildcard <house> or <factory> or when
	 * its asset equals asset exactly. A null object, an intact building or any other type is
	 * rejected; for example, a broken house whose asset matches passes, while the same house once
	 * repaired fails.
	 */
	@Override
	protected boolean mapFilter(MapObject obj, String asset)
	{
		boolean result = true;
		
		if (obj != null)
		{
			if (obj instanceof House)
			{
				House house = (House)obj;
				if ( (asset.equalsIgnoreCase("<house>") && house.isBroken()) || (house.isBroken() && house.settings.asset.equals(asset)) )
				{
				} else return false;
			} else if (obj instanceof Factory)
			{
				Factory factory = (Factory)obj;
				if ( (asset.equalsIgnoreCase("<factory>") && factory.isBroken()) || (factory.isBroken() && factory.settings.asset.equals(asset)) )
				{
				} else return false;
			} else
				return false;
		} else
			return false;
		
		return result;
	}
}
