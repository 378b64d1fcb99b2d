/*
 * A Range whose maximum and current value are both recomputed on every getMax call. The maximum
 * comes from the town hall, and the value is the summed population of all House objects on the
 * map. Calling getMax therefore has side effects: it updates popCnt and fires onChange when the
 * max or the value changes.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.i18n;

public class Population extends Range implements Cloneable{
	MtApplication App = MtApplication.getInstance();
	public int popCnt = 0;
	
	public Population(int min, int max, int current) {
		super(min, max, current);
	}
	
	@Override
	public int getMax(){
		
		if(App.map.townHall == null){
			this.setMax(0);
		} else if(App.map.townHall.isActive()){
			this.setMax(App.map.townHall.maxPopulation);
		} else {
			// An inactive town hall uses the limit of the level below, e.g. asset level3 reads the
			// settings of level2.
			String asset = "level" + (Integer.parseInt(App.map.townHall.settings.asset.replace("level", "")) - 1);
			ItemSettings settings = ItemFactory.getAsset(asset);
			this.setMax(settings.maxPopulation);
		} 
		// The array element lets the anonymous callback add to the running total.
		final int[] capacity = new int[1];
		App.map.each(new EachCallback(){
			@Override
			public boolean call(MapObject object) {
				if(object instanceof House){
					House item =(House)object;
					capacity[0] += item.population;
				}
				return false;
			}
		});
		popCnt = capacity[0];
		int oldValue = value;
		value = capacity[0];
		onChange(oldValue);		
		
		return maxValue;
	}
	
	
	 @Override
	public String getName(){
		 return i18n.getString(R.string.population);
	}
	 
	@Override
	public Population clone() {
		return new Population(this.minValue, this.maxValue, this.value);
	}
}
