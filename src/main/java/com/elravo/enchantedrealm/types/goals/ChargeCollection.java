/*
 * Goal that advances by one through the base Goal.action for each event whose sender is a string
 * equal to the target and whose data is an Integer; a "*" target counts every event. Its hint
 * opens the collection named by the target.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;

import org.json.JSONObject;

public class ChargeCollection extends Generic {
	
	
	public ChargeCollection(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	@Override
	public boolean filter(Object sender, Object data){
		return target.equals("*") ? true : checkCollection(sender, data);
	}
		
		public boolean checkCollection(Object sender, Object data){
			if (!(sender instanceof String) || !(data instanceof Integer)) return false;
			
			String asset = (String) sender;
			// The Integer data is only checked for type, so each match adds exactly one whatever
			// its value.
			if (asset.equals(target)) return true;
			else return false;	
		}

	@Override
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting.
		
		return !evType.equalsIgnoreCase("chargeCollection") ? false : showInCollection(target);
		}
	}
