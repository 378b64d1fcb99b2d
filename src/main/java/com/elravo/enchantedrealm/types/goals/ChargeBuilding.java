/*
 * Goal that tracks clicks on a quest building. A matching event copies the reported click count
 * into count instead of incrementing it, and action completes the goal once that count reaches
 * targetCount. unlock forces every matching quest building on the map to build, then completes the
 * goal and announces the unlock.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Questbuilding;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChargeBuilding extends Generic {

	
	public ChargeBuilding(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
	}
	
	@Override
	public boolean filter(Object sender, Object data)
	{
		return target.equals("*") ? true : checkBuild(sender, data);
	}
	
	public boolean checkBuild(Object sender, Object data)
	{
		if(isComplete()) return false;
		
		if (!(sender instanceof Questbuilding) || !(data instanceof Integer)) return false;
		
		Questbuilding bld = (Questbuilding)sender;
		// data is the building's click total, not a step, so count jumps straight to it; e.g. data
		// 4 with targetCount 5 leaves the goal open.
		int clickCnt = (Integer)data;
		if (target.equals(bld.settings.asset)){
			count = clickCnt;
			return true;
		} else return false;
	}
	
	@Override
	protected void action(){
		if (isComplete()){
			stop();
			parent.goalComplete(id);
		}
	}
	
	@Override
	public boolean unlock(){
		MtApplication App = MtApplication.getInstance();
		ArrayList<MapObject> queue = App.map.getRenderQueue();
		// The render queue is locked while iterating; matching here ignores case, unlike
		// checkBuild.
		synchronized(queue){
		for(MapObject item : queue){
			if (item == null) continue;
			if (item instanceof Questbuilding && item.settings.asset.equalsIgnoreCase(target)){
				Questbuilding qBld = (Questbuilding)item;
				qBld.forceBuild();
			}
		}}
		count = targetCount;
		action();
		Channel.delta(Channel.deltaType.unlock_goal, parent.id, id);		
		return true;

		}
	}
