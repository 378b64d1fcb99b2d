/*
 * A building whose status text shows the player's current and maximum goods. It asks
 * goods.getMax() to recalculate at construction, when placed on a map, and one timer tick after
 * building completes. State time is measured from construction.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.i18n;

public class Warehouse extends Building {

	// Max amount of resources in storage
	private int maxCapacity = 0;
	private long time = 0;

	public Warehouse(ItemSettings itemSettings, MapObjectSettings state) {
		super(itemSettings, state);
		
		maxCapacity = itemSettings.maxCapacity;

		final MtApplication App = MtApplication.getInstance();
		// Skips the recalculation while the player or their goods are not yet set.
		if (App.player != null && App.player.goods != null) {
			App.player.goods.getMax();
		}			
		
		time = System.currentTimeMillis();
	}
	
	@Deprecated
	@Override
	public String activeState() {
		final MtApplication App = MtApplication.getInstance();
		return String.format(i18n.getString(R.string.warehouse_status), App.player.goods.getValue(), App.player.goods.getMax());
	}
	
	@Override
	public float getStateTime() {
		// Milliseconds since construction as seconds, e.g. 2500 ms gives 2.5.
		return (System.currentTimeMillis() - time) / 1000.0f;
	}
	
	@Override
	protected void onBuildingComplete() {
		super.onBuildingComplete();
		
		//post goods recalc to the next tick
		new MtCountDownTimer(1, 1) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs) {
				final MtApplication App = MtApplication.getInstance();
				App.player.goods.getMax(); // Just to recalc
			}
		}.start();
	}

	@Override
	public void onPut(WorldMap worldMap) {
		super.onPut(worldMap);
		
		try {
			final MtApplication App = MtApplication.getInstance();
			App.player.goods.getMax();	
		} catch (Exception e) {
		
		}
		
	}
	
	public static String getShortInfo(ItemSettings settings) {
		// Formats the settings' capacity into the localized summary without needing an instance.
		return String.format(i18n.getString(R.string.warehouse_short_info), new Integer(settings.maxCapacity));
	}
	
	public int getCapacity() {
		return this.maxCapacity;
	}
	
}
