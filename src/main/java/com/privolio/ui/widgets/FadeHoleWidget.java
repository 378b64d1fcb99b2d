/*
 * A widget sized to the viewport that draws a FadeHole effect on top of its normal painting. While
 * the hole is enabled, the widget also blocks input that falls outside the hole.
 */
package com.privolio.ui.widgets;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.render.gfx.FadeHole;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.Widget;

public class FadeHoleWidget extends Widget {

	public FadeHole fadeHole = null;

	private SpriteBatch spriteBatch;

	public FadeHoleWidget(SpriteBatch spriteBatch, Viewport viewport) {
		this.spriteBatch = spriteBatch;

		fadeHole = new FadeHole(viewport);

		setSize(viewport.width, viewport.height);
	}

	@Override
	public void layout() {
		super.layout();
	}

	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);
		fadeHole.draw(spriteBatch);
	}

	@Override
	protected boolean handleEvent(Event evt) {
		// Returning true consumes points that fail the hit test. Points inside the hole, and every
		// event while the hole is disabled, get default handling.
		if(fadeHole.getIsEnable()) {
			if(!fadeHole.hitTest(new Point(evt.getMouseX(),evt.getMouseY()))){
				return true;
			}
		}
		return super.handleEvent(evt);
	}

	public void setScale(float scale) {
		fadeHole.setScale(scale);
	}
}
