/*
 * Holds the text and icon for an offer window; every field starts null and is set directly.
 */
package com.privolio.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class OfferWndSettings {
	public String windowTitle = null;
	public String name = null;
	public String description = null;
	public String buttonText = null;
	public Sprite icon = null;
}
