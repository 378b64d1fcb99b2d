/*
 * Declares a single no-argument catchEvent callback for classes that react to an event.
 */
package com.privolio.ui.models;

public interface CanCatchEvent
{
	public void catchEvent();
}
