/*
 * Models goods whose capacity is recomputed on every getMax call. It starts from a base of 300 and
 * adds the capacity of each active Warehouse on the map, then stores the result with setMax.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Warehouse;
import com.elravo.enchantedrealm.util.EachCallback;

/**
 * Goods represents stat goods.
 * has special getMax - gives maximum capacity of all goods on currentMap
 */
public class Goods extends Range implements Cloneable{

	public Goods(int start, int max, int value) {
		super(start, max, value);
	}

	@Override
	public int getMax() {
		// A one-element array is used because the anonymous callback can only capture effectively
		// final locals, so the total is added up through it.
		final int[] capacity = {300};

		MtApplication App = MtApplication.getInstance();
		App.map.each(new EachCallback() {
			@Override
			public boolean call (MapObject object) {
				if (object instanceof Warehouse) {
					Warehouse item = (Warehouse)object;
					if (item.isActive()) {
						capacity[0] += item.getCapacity();
					}
				}
				return false;
			}
		});

		this.setMax(capacity[0]);
		return this.maxValue;
	}

	@Override
	public Goods clone() {
		// Copies the stored maxValue, which reflects the most recent getMax call.
		return new Goods(this.minValue, this.maxValue, this.value);
	}
}
