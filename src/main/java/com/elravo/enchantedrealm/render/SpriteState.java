package com.elravo.enchantedrealm.render;

/**
 * Each sprite may have different rendering options
 */
public enum SpriteState {
	/**
	 * NORMAL is listed first, so it has ordinal zero.
	 */
	NORMAL,
	TINTED,
	CURSOR,
	BROKEN,
	BUSY
}
