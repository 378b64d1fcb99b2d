/*
 * Callback receiving an elapsed amount each time a timer ticks.
 */
package com.elravo.enchantedrealm.models.time;

public interface TimetListner{
	public void tick(long delta);
}
