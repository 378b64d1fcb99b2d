/*
 * Goal that waits for the player's population or gold, chosen by the target string, to reach
 * targetCount. Progress is read from the player's live value rather than counted: the constructor
 * seeds it, and each Population or Gold event re-reads it. Once the value is reached, count is
 * clamped and the base action completes the goal. The hint sends the player to the store for
 * population, or to a ready house or factory for gold.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.stats.Gold;
import com.elravo.enchantedrealm.models.stats.Population;
import com.elravo.enchantedrealm.models.stats.Range;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.MapObject;

import org.json.JSONObject;

public class CollectState extends Generic {

	
	public CollectState(Quest parent, GoalSettings settings, JSONObject state, Integer id) {
		super(parent, settings, state, id);
		if (target.equals("population")){
			count = MtApplication.getInstance().player.population.getValue();
			// Completes during construction if the value is already enough; count is not clamped
			// here, e.g. gold 700 against 500 stays 700, which still counts as complete.
			if (count >= targetCount) action();
		}
		else if (target.equals("gold")){
			count = MtApplication.getInstance().player.gold.getValue();
			if (count >= targetCount) action();
		}
	}
	
	@Override
    public boolean filter(Object sender, Object data)
	{
		
		return target.equals("*") ? true : checkCollectValue(sender, data);
	}
	
	public boolean checkCollectValue(Object sender, Object data)
	{
		if (!(sender instanceof Range) || !(data instanceof Integer)) return false;
		// A value below target returns false, so action is not called, yet count still takes the
		// live value; e.g. population 40 against 50 shows 40.
		if(target.equals("population") && sender instanceof Population){
			count = MtApplication.getInstance().player.population.getValue();
			if(count >= targetCount){
				// Clamping to targetCount makes the base action skip its increment and go straight
				// to onComplete.
				count = targetCount;
				return true;
			}
			else return false;
		}
		else if (target.equals("gold") && sender instanceof Gold) {
            count = MtApplication.getInstance().player.gold.getValue();
            if ( count >= targetCount) {
				count = targetCount;
				return true;
			}
			else return false;
		}
		else return false;
	}
	
	@Override
	public boolean goToTarget(){ 
		if (target.equalsIgnoreCase("population")){
			// Population has no map hint, so the store is opened on one fixed item.
			return showInStore("living_shpil");
			}
		
		else if (target.equalsIgnoreCase("gold")) {
			MapObject obj = findTargetOnMap(target, false);
			if (obj != null) return showOnMap(obj);
			return false;
			}
		
		else return false;
		}
	
	
	@Override
	protected boolean mapFilter(MapObject obj, String asset){
		// Any ready House or Factory qualifies and the asset argument is not used; the else binds
		// to the House test, so a House that is not ready returns false.
		boolean boo = true;
		if (obj != null)
			if (obj instanceof House){
				House house = (House)obj;
				if (house.getHouseState() == House.growingStates.ready) return boo;
			}
			else if (obj instanceof Factory){
				Factory factory = (Factory)obj;
				if (factory.getFactoryState() == Factory.productionStates.ready) return boo;
			}
		return false;
	}

}
