/*
 * Forwards game events to QuestManager, using the enum constant's name as the event key.
 */
package com.elravo.enchantedrealm.models;

public class Channel {

	public static enum deltaType {
		harvest,
		load,
		remove,
		plant,
		clear,
		revive,
		questComplete,
		unlock_goal,
		buy,
		finish,
		repair,
		rotate,
		move,
		collectState,
		getItem,
		spendItem,
		chargeCollection,
		useItem,
		chapTree,
        townHallFinish,
        chargeBuilding,
        pressButton

	}
	
	/**
	 * name.toString() yields the constant's declared name, such as "chargeCollection", so renaming
	 * a constant changes the key QuestManager receives.
	 */
	public static void delta(deltaType name, Object senderId, Object extra) {
		QuestManager.push(name.toString(), senderId, extra);
	}

    public static void setHold(boolean b) {

    }
}
