/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import java.util.BitSet;

/**
 * The boolean animation states of one widget (pressed, hover, selected, ...), read by theme image
 * and font selection.
 */
public class AnimationState implements de.matthiasmann.twl.renderer.AnimationState {

	/**
	 * Only on/off is kept here; TWL also records when each state changed.
	 */
	private final BitSet states = new BitSet();

	public void setAnimationState(StateKey key, boolean active) {
		states.set(key.getID(), active);
	}

	@Override
	public boolean getAnimationState(StateKey key) {
		return states.get(key.getID());
	}
}
