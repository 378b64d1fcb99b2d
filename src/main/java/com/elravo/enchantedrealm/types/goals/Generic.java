/*
 * Base for the concrete goal types: a "*" target matches every event, and any other target is
 * matched by Goal.checkSubject against the event's asset name or item type.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class Generic extends Goal {
	
	
	public Generic(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	
	@Override
	public boolean filter(Object sender, Object data){
		
		return target.equals("*") ? true : checkSubject(sender, data);
		}
	
	
	
	}
