/*
 * Derives the subject of a use event from its sender. An Integer sender is looked up as a map
 * object and yields that object's asset name, while a String sender is used as is. Any other
 * sender yields an empty subject.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class UseItem extends Generic{

	public UseItem(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}
	
	@Override
	protected String getSubject(Object sender, Object data)
	{
		String subject = "";
		if(sender instanceof Integer)
		{
			MapObject obj = WorldMap.getById((Integer)sender);
			if(obj != null)
				subject = obj.settings.asset;
			
			// When a garden bed reports a plant delta, the planted asset replaces the bed's own
			// asset unless it starts with <. For example, a bed planting a named seed yields that
			// seed's asset.
			if( (obj instanceof GardenBed) && data instanceof GardenBed.GardenBedPlantDelta &&
					       	!(((GardenBed.GardenBedPlantDelta)data).asset.substring(0, 1).equals("<")))
			{
				subject = ((GardenBed.GardenBedPlantDelta)data).asset;
			}
		}
		else if (sender instanceof String)
		{
			subject = (String)sender;
		}
		return subject;
	}
}
