package com.elravo.enchantedrealm.types;

/**
 * 
 * Простой интерфейс действия.
 *
 */

public interface Action {
	/**
	 * Has one abstract method, so any single callback can implement it.
	 */
	public void perform();
}
