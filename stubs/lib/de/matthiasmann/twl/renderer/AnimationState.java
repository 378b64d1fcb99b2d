/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

import java.util.HashMap;

/**
 * Read access to the boolean animation states of a widget.
 */
public interface AnimationState {

	boolean getAnimationState(StateKey key);

	/**
	 * An interned state name: the same name always gives the same key.
	 */
	public static final class StateKey {
		private static final HashMap<String, StateKey> KEYS = new HashMap<String, StateKey>();

		private final String name;
		private final int id;

		private StateKey(String name, int id) {
			this.name = name;
			this.id = id;
		}

		public static synchronized StateKey get(String name) {
			StateKey key = KEYS.get(name);
			if(key == null) {
				key = new StateKey(name, KEYS.size());
				KEYS.put(name, key);
			}
			return key;
		}

		public String getName() {
			return name;
		}

		public int getID() {
			return id;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
