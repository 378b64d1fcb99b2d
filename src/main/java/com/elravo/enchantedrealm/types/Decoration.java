/*
 * Models a decoration that boosts nearby houses and factories. It scans the map cells within
 * affectRange of its footprint and passes each house or factory found there to a callback,
 * skipping energy boosters and storage. That one scan drives placement, rebuilding, clearing on
 * delete and hover highlighting. Hover highlighting first resets the tint and affected flags on
 * every building, then marks the ones in range.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.render.RenderManager;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import java.util.HashMap;

public class Decoration extends Building {
	public Decoration(ItemSettings itemSettings,
			MapObjectSettings instanceSettings) {
		super(itemSettings, instanceSettings);
		time = System.currentTimeMillis();
		
		// Field initializers run before this constructor body, so these values from the item
		// settings replace the defaults of 1.
		affectRange = itemSettings.affectRange;
		multipiller = itemSettings.multipiller;
	}
	
	protected int affectRange = 1;
	protected float multipiller = 1.0f;
	private long time = 0;
	
	public float getEffect(){
		return multipiller;
	}

	@Override
	public void showAffected(final Point p, final RenderManager renderer, final SpriteBatch batch, final Viewport v) {
		// Clears the tint and affected flags on every building first, so only the buildings in
		// range of p stay highlighted.
		MtApplication App = MtApplication.getInstance();
		App.map.each(new EachCallback(){
			@Override
			public boolean call(MapObject item) {
				if (item instanceof Building) {
					((Building) item).tinted = false;
					((Building) item).isAffected = false;
				}
				return false;
			}});
		
		final Decoration decoration = this;
		
		eachAffected(new EachAffectedCallback(){

			@Override
			public void call(Building item) {
				item.tinted = true;
				item.isAffected = true;
				// activeAffector is set only for the drawHint call and reset right after, so the
				// hint for this building is drawn against this decoration.
				item.activeAffector = decoration;
				renderer.drawHint(item, batch, v);
				item.activeAffector = null;
			}
			
		}, p, null);
		
	}
	
	@Override
	public void clearAffections(){
		MtLog.d("clearAffections "+this.name);

		final Decoration decoration = this;
		eachAffected(new EachAffectedCallback(){

				@Override
				public void call(Building item) {
					item.clearAffection(decoration, true, true);
				}
			
			}, this.getMapCords(), null);
	}
	
	@Override
	public float getStateTime() {
		return (System.currentTimeMillis() - time) / 1000f;
	}

	/**
	 * For each house or factory in range on the given map, the old affection is cleared first and
	 * added back only if the footprint test in getIsAffected still passes.
	 */
	public void rebuildAffection(WorldMap map) {
		final Decoration decoration = this;
		eachAffected(new EachAffectedCallback(){

			@Override
			public void call(Building item) {
				item.clearAffection(decoration, false, true);
				Point p = item.getMapCords();
				if (getIsAffected(item, p))
					item.addAffection(decoration);
			}
			
		}, this.getMapCords(), map);
	}
	
	@Override
	public String activeState(){
		String s = "";
		  
		try {
			// Shows the multiplier as a percentage with the float's decimal, so 1.5 becomes
			// "150.0%". Formatting errors are logged, and an empty string is returned.
			s = String.format(i18n.getString(R.string.decoration_hint), ((multipiller * 100f) + "%"));
		} catch (Exception e) {
			MtLog.ex(e);
		}

		return s;
	}

	public static interface EachAffectedCallback {
		public void call(Building item);
	}

	/**
	 * The scan box is the footprint widened by affectRange on each side, with inclusive bounds: at
	 * p (10,10) with a 2x2 basement and range 1, it covers x and y from 9 to 12.
	 */
	private void eachAffected(EachAffectedCallback callback, Point p, WorldMap amap){
		Point basement = this.getBasement();
		Rect base = new Rect(p.x - affectRange,
							 p.y - affectRange,
				  p.x + basement.x - 1 + affectRange,
				  p.y + basement.y - 1 + affectRange);
		
		WorldMap map;

		// A null map means the application's current map.
		if (amap == null) {
			MtApplication App = MtApplication.getInstance();
			map = App.map;
		} else {
			map = amap;
		}
		
		// A multi-cell building fills several scanned cells, so ids already passed to the callback
		// are recorded to call it once per building.
		HashMap<Integer, MapObject> precessed = new HashMap<Integer, MapObject>();

		for (int y = base.top; y <= base.bottom; y++) {
			for (int x = base.left; x <= base.right; x++) {

				final MapObject item = map.getAt(new Point(x, y));
				
				if (item != null && item instanceof Building) {
					if (item instanceof EnergyBooster)
						continue;
					
					if (item instanceof BuildingStorage)
						continue;
					
					// Only houses and factories reach the callback; other buildings are ignored.
					if (item instanceof Factory || item instanceof House) {
						if (precessed.containsKey(item.id))
							continue;
						
						callback.call((Building) item);
						
						precessed.put(item.id, item);
					}
				}

			}
		}
		
		precessed.clear();
	}


	/**
	 * Both rectangles extend to position plus basement, and Rect.intersect needs a positive-area
	 * overlap. A decoration at (10,10) with a 2x2 basement and range 1 gives (9,9)-(13,13), so a
	 * 1x1 house at (13,13) does not touch it. intersect also shrinks the local decor rect.
	 */
	public boolean getIsAffected(final MapObject item, Point p){
		boolean touch = false;
		
		if (item instanceof EnergyBooster)
			return touch;
		
		if (item instanceof House || item instanceof Factory) {
			Point basement = this.getBasement();
			Point pos = this.getMapCords();
			
			Rect decor = new Rect(pos.x - affectRange,
								  pos.y - affectRange,
								  pos.x + basement.x + affectRange,
								  pos.y + basement.y + affectRange);
			
			Point itemBase = item.getBasement();

			Rect building = new Rect(p.x,
									 p.y, 
									 p.x + itemBase.x,
									 p.y + itemBase.y);

			touch = decor.intersect(building);
		}
		
		return touch;
	}
	
	@Override
	public void onPut(WorldMap map) {
		// Every house or factory in range of the decoration's position on the given map gets this
		// decoration added.
		super.onPut(map);
		
		final Decoration decoration = this;
		eachAffected(new EachAffectedCallback(){

			@Override
			public void call(Building item) {
					item.addAffection(decoration);
			}
		
		}, this.getMapCords(), map);
	}

	/**
	 * Announces the removal on the channel, then resets hover flags and clears affections on the
	 * buildings in range of the current map coordinates.
	 */
	public void onDelete() {
		Channel.delta(Channel.deltaType.remove, id, null);
		mouseOut();
		clearAffections();
	}
	
	/**
	 * Resets flags only on this decoration and the buildings in its range, unlike restoreTint,
	 * which covers the whole map.
	 */
	public void mouseOut(){
		tinted = false;
		isAffected = false;
		
		eachAffected(new EachAffectedCallback(){
				@Override
				public void call(Building item) {
					item.tinted = false;
					item.isAffected = false;
				}
			}, this.getMapCords(), null);
	}

	public static String getShortInfo(ItemSettings settings) {
		// The percentage is truncated to an int, so a multiplier of 1.25 shows 125, without the
		// decimal that activeState keeps.
		return String.format(i18n.getString(R.string.decoration_short_info), new Integer((int)(settings.multipiller * 100f)));
	}
	
	public void restoreTint(){
		MtApplication App = MtApplication.getInstance();
		App.map.each(new EachCallback(){
			@Override
			public boolean call(MapObject item) {
				if (item instanceof Building) {
					((Building) item).tinted = false;
					item.isAffected = false;
				}
				return false;
			}});		
	}
	
}
