/*
 * A house that never loses health, takes its level from its asset name and picks one of three
 * sprites by construction progress. Finishing construction reports the level through Channel.
 * Placing it on the map schedules the viewport to centre on the map's town hall. Its notification
 * point is offset by 135 in y from the house's point.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class Townhall extends House {
	public int maxPopulation;
	private int level;
	public Townhall(ItemSettings settings, MapObjectSettings inst_settings) {
		super(settings, inst_settings);
		maxPopulation = settings.maxPopulation;
		
		health = 1;
		maxHealth = 1;

		try {
			// Skips the first five characters of the asset name and parses the rest, so "level3"
			// gives 3. A parse failure or a shorter name falls back to 1.
			level = Integer.valueOf( settings.asset.substring("level".length()));
		} catch( Exception e ) {
			level = 1;
		}
	}
	
	@Override
	protected void spendHealth()
	{
		return;
	}
	
	@Override
	public boolean hasHealth() {
		return false;
	}
	
	@Override
	public SpriteTemplate getSprite(SpriteState state) {
		int idx = 0;

		// The state argument is ignored. With three stages, buildingState 0 or 1 uses sprite 0, 2
		// uses sprite 1 and any higher value uses sprite 2. With fewer than two stages, sprite 0
		// is always used.
		if (buildingStages.length < 2 || buildingState < buildingStages.length - 1)
			idx = 0;
		else {
			if (buildingStages.length - buildingState == 1)
				idx = 1;
			else
				idx = 2;
		}
		
		SpriteTemplate tpl = settings.sprites.get(idx);
	
		return tpl;
	}
	
	public static String getShortInfo(ItemSettings instance) {
		String shortInfo = i18n.getString(R.string.castle_short_info);
		
		return String.format(shortInfo, new Integer(instance.maxPopulation), new Integer(instance.income), TimeFormatter.format(instance.growTime*1000));
	}

	@Override
	public int getLevel() {
		return level;
	}
	
	@Override
	protected Point getNotificationSurface() {
		Point surf = super.getNotificationSurface();
		surf.y += 135;
		return surf;
	}
	
	@Override
	protected void onBuildingComplete() {
		super.onBuildingComplete();
		Channel.delta(Channel.deltaType.townHallFinish, "Townhall", level);
	}
	
	@Override
	public void onPut(WorldMap world) {
		super.onPut(world);

		// Deferred through MtApplication.post, so the current activity and town hall are looked up
		// later. Any exception there is logged rather than thrown.
		MtApplication.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					MtTycoonActivity.getCurrent().viewport.lookAt(MtApplication.getInstance().map.townHall, true);
				} catch( Exception e ) {
					MtLog.ex(e);
				}
			}
		});
	}
}
