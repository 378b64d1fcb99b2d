/*
 * Completes in a single step: accept() sets count straight to targetCount and then runs the shared
 * completion action.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class Msg extends Generic{

	public Msg(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}
	
	public void accept()
	{
		count = targetCount;
		action();
	}
}
