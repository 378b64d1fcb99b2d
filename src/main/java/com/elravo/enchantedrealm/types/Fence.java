/*
 * A map object that chooses its sprite rotation from which of its four sides have no neighbouring
 * fence. lookup builds a digit signature from those sides and maps it to one of sixteen rotation
 * states. canRotate returns false, so the rotation comes only from the surroundings.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.util.i18n;

import java.util.HashMap;

public class Fence extends MapObject {
	public Fence(ItemSettings ItemSettings, MapObjectSettings InstanceSettings) {
		super(ItemSettings, InstanceSettings);
	}

	// search for fences neighbouring by side
	@Override
	public String lookup()	{
		MtApplication App = MtApplication.getInstance();
		WorldMap map = App.map;
		// true where there is no fence, by index: top(0), right(1), bottom(2), left(3)
		boolean[] neighbors = {
				!(map.getAt(new Point(MapCords.x, MapCords.y - 1)) instanceof Fence),
				!(map.getAt(new Point(MapCords.x + basement.x, MapCords.y)) instanceof Fence),
				!(map.getAt(new Point(MapCords.x, MapCords.y + basement.y)) instanceof Fence),
				!(map.getAt(new Point(MapCords.x - 1, MapCords.y)) instanceof Fence)
		};
		// mapping of signature to rotation states
		HashMap<String, Integer> stateMap = new HashMap<String, Integer>();
		// Keys are the ascending side digits with no fence, and all sixteen combinations of the
		// four sides appear, so every signature the loop can build has an entry.
		stateMap.put("02", 0); stateMap.put("13", 1); stateMap.put("123", 2);  stateMap.put("023", 3);
		stateMap.put("013", 4);  stateMap.put("012", 5);  stateMap.put("01", 6);  stateMap.put("12", 7);
		stateMap.put("23", 8);  stateMap.put("03", 9);  stateMap.put("0123", 10); stateMap.put("", 11);
		stateMap.put("0", 12); stateMap.put("1", 13); stateMap.put("2", 14); stateMap.put("3", 15);
		
		// get map state signature
		String nSignature = "";
		// Example: fences only left and right gives true at 0 and 2, so the signature is "02" and
		// the rotation is 0; fences on all four sides give "" and rotation 11.
		for (int i = 0; i < neighbors.length; i++) {
			if (neighbors[i]) nSignature += i; 
		}
		// apply the rotation matching the signature
		if (stateMap.get(nSignature) != null) rotation = stateMap.get(nSignature);
		// The signature is returned as well as being applied to rotation.
		return nSignature;
	}

    @Override
    public boolean canRotate(){
        return false;
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.fence_short_info));
    }
}
