/*
 * Plain data holder that adds a tree's placement points, chop rewards, strength and growth limits,
 * and its item settings to the generic map object settings.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

public class TreeObjectSettings extends MapObjectSettings {
		public Point origin;
		public Point basement;
		public Point spriteOffset;
		
		public int one_chop_gold;
		public int one_chop_exp;
		public int strength_max;
		public float strength_grow_time;
		public float chop_time;
		
		public int current_strength;
		public int grow_level_max;
		
		public ItemSettings settings = null;
}
