/*
 * Chooses a road tile from which of its four sides have no neighbouring road, so that joined road
 * cells render as one network. The constructor fills stateMap with a tile index for each side
 * signature. lookup(WorldMap) builds the signature from the map, stores it in nSignature, writes
 * the index into rotation and calls onSpriteChange. getRoadTile later reads the same nSignature,
 * and the no-argument lookup forwards the application's map.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.util.i18n;

import java.util.HashMap;

/**
 * Дорога на карте обладает уникальным поведением в функции lookup для правильного
 * отображения себя в зависимости от соседей.
 * 
 */
public class Road extends MapObject {
	/**
	 * Keys are ascending strings of side indices (0 top, 1 right, 2 bottom, 3 left). All 16
	 * subsets are present, so every signature lookup can build has an entry.
	 */
	HashMap<String, Integer> stateMap;
	/**
	 * Signature from the latest lookup. It starts empty, so getRoadTile returns 11 before any
	 * lookup.
	 */
	String nSignature;
	
	public Road(ItemSettings settings, MapObjectSettings inst_settings) {
		super(settings, inst_settings);
		
		stateMap = new HashMap<String, Integer>();
		nSignature = "";
		
		// Связывает индекс соседа со спрайтом
		stateMap.put("02", 0);
		stateMap.put("13", 1);
		stateMap.put("123", 2);
		stateMap.put("023", 3);
		stateMap.put("013", 4);
		stateMap.put("012", 5);
		stateMap.put("01", 6);
		stateMap.put("12", 7);
		stateMap.put("23", 8);
		stateMap.put("03", 9);
		stateMap.put("0123", 10);
		stateMap.put("", 11);
		stateMap.put("0", 12);
		stateMap.put("1", 13);
		stateMap.put("2", 14);
		stateMap.put("3", 15);
	}
	
	/**
	 * Looks neighbours around the road and sets up correct road's tile 
	 * @param world WorldMap ref
	 */
	@Override
	public String lookup(WorldMap world) {
		// A side is marked true when neither the placed objects nor the temporary layer hold a
		// Road at the checked cell, so the signature lists the sides without a road.
		boolean neighbours[] = new boolean[4];
		neighbours[0] = !(world.getAt(new Point(this.MapCords.x, this.MapCords.y - 1)) instanceof Road) && !(world.getTempAt(new Point(this.MapCords.x, this.MapCords.y - 2)) instanceof Road); 				// TOP
		neighbours[1] = !(world.getAt(new Point(this.MapCords.x + basement.x, this.MapCords.y)) instanceof Road) && !(world.getTempAt(new Point(this.MapCords.x + basement.x, this.MapCords.y)) instanceof Road); 		// RIGHT
		neighbours[2] = !(world.getAt(new Point(this.MapCords.x, this.MapCords.y + basement.y)) instanceof Road) && !(world.getTempAt(new Point(this.MapCords.x, this.MapCords.y + basement.y)) instanceof Road); 		// BOTTOM
		neighbours[3] = !(world.getAt(new Point(this.MapCords.x - 1, this.MapCords.y)) instanceof Road) && !(world.getTempAt(new Point(this.MapCords.x - 2, this.MapCords.y)) instanceof Road); 					// LEFT
		
		// Digits are appended in ascending order to match the keys. For example, no road above or
		// to the right but roads below and to the left gives [true, true, false, false], signature
		// "01" and tile 6.
		nSignature = "";
		for (int i = 0; i < neighbours.length; i++)
			if (neighbours[i])
				nSignature += i;
		
		if (stateMap.get(nSignature) != null) {
			rotation = stateMap.get(nSignature);
			onSpriteChange();
		}
		
		return nSignature;
	}
	
	public int getRoadTile() {
		Integer result = stateMap.get(nSignature);
		return result != null ? result : 0;
	}
	
	/* (non-Javadoc)
	 * @see com.elravo.enchantedrealm.types.MapObject#lookup()
	 */
	@Override
	public String lookup() {
		MtApplication App = MtApplication.getInstance();
		return lookup(App.map);
	}

	@Override
	public boolean canRotate() {
		return false;
	}

	public void drop(ItemCost cost) {
		
	}
	
	public static String getShortInfo(ItemSettings instance) {
		String descr = instance.descr;
		
		// A null description is replaced by an empty string and written back to the settings, so
		// the format call never receives null.
		if ( descr == null ) {
			descr = "";
			instance.descr = descr;
		}
		
		String shortInfo = i18n.getString(R.string.road_short_info);
		return String.format(shortInfo, descr);
	}
}
