/*
 * Gold is a range from 0 to Integer.MAX_VALUE that starts at the given amount. clone copies only
 * the value.
 */
package com.elravo.enchantedrealm.models.stats;

/**
 * Gold represents stat gold
 */
public class Gold extends Range implements Cloneable{

	public Gold(int start) {
		super(0, Integer.MAX_VALUE, start);
	}
	

	
	@Override
	public Gold clone() {
		return new Gold(this.value);
	}
}
