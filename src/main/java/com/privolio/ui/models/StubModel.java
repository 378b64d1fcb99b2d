/*
 * Makes every Editable widget anywhere under the window's root editable once the window is
 * created.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.privolio.ui.widgets.Editable;

import de.matthiasmann.twl.Widget;

public class StubModel extends WindowModel {

	public StubModel(SpriteBatch batch) {
		super(batch);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Widget r = this.getRoot();
		setChildrenEditable(r);
		
	}

	/**
	 * Recurses into each child whether or not it is Editable, so Editable widgets nested inside
	 * plain containers are reached too.
	 */
	private void setChildrenEditable(Widget r) {
		for (int i=0; i<r.getNumChildren(); i++) {
			if (Editable.class.isInstance(r.getChild(i))) {
				((Editable)r.getChild(i)).setEditable(true);
			}
			setChildrenEditable(r.getChild(i));
		}
	}
}
