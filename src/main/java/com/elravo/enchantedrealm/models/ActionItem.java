package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.Building;

/** 
 * Abstraction over Action itself, where it has some extra opportunities, e.g duration
 * installation
 *
 */
public class ActionItem {
	public Action callback;
	/**
	 * A value of 0 makes ActionStack use its default length of 1000 ms, which is 20 ticks.
	 */
	public long duration = 0;
	public Building item;
	
	public ActionItem(Action callback, Building o){
		this.callback = callback;
		this.item = o;
	}
}
