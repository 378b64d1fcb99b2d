/*
 * Matches quest-completion events. A target of * makes filter accept every event. Otherwise an
 * event matches only when its sender is an Integer quest id equal to the target and its data is
 * the String questComplete.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class QuestComplete extends Generic{

	public QuestComplete(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}

	@Override
	public boolean filter(Object sender, Object data)
	{
		if(target.equals("*"))
			return true;
		
		return checkQuestObject(sender, data);
	}
	
	public boolean checkQuestObject(Object sender, Object data)
	{
		boolean matched = false;
		if(sender instanceof Integer && data instanceof String)
			if(((String)data).equals("questComplete"))
			{
				// Ids are compared as text, so a target of 12 matches only an Integer sender of
				// 12.
				String sender_id = ((Integer)sender).toString();
				matched = target.equals(sender_id);
			}
		
		return matched;
	}
}
