/*
 * Lays out a 64x90 tile with a 64x64 icon button above a 20 px label. Each paint refreshes the
 * label from the boost's state report, and equality compares the boosts.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostBank;
import com.privolio.ui.GdxImageMt;

import de.matthiasmann.twl.GUI;

public class BoostWidget extends RelativeLayout {

	private BitmapButton icon;
	private BitmapLabel label;
	private Boost boost;
	
	public BoostWidget(Boost parent, SpriteBatch batch, Runnable onClick) {
		this.boost = parent;
		setTheme("item");
		icon = new BitmapButton("", "icon");
		
		// Bank boosts get a themed button; other boosts load an icon image from their settings
		// URL.
		if (parent instanceof BoostBank) {
			icon.setTheme("btn_bank_boost");
		} else {
			icon.setIcon(new GdxImageMt(parent.settings.icon.url, batch));
		}
		
		label = new BitmapLabel("", "label");

		addAt(icon, 0, 0, 64, 64);
		addAt(label, 0, 64, 64, 20);
		// A click handler is attached only for bank boosts.
		if (onClick != null && boost instanceof BoostBank) {
			icon.addCallback(onClick);
		}
		setSize(64, 90);
	}
	
	public BoostWidget() {
		setTheme("item");
		icon = new BitmapButton("", "test");
		label = new BitmapLabel("asdasd", "label");

		addAt(icon, 0, 0, 64, 64);
		addAt(label, 0, 64, 64, 20);

		setSize(64, 90);
	}
	
	@Override
	protected void paintWidget(GUI gui) {
		String text;
		if (boost != null) {
			text = boost.getStateReport();
		} else {
			// The no-argument constructor has no boost, so fixed text is shown.
			text = "03:21";
		}
		
		label.setText(text);

		super.paintWidget(gui);
	}

	public Boost getBoost() {
		return boost;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean same;
		if (!(o instanceof BoostWidget)) {
			same = false;
		} else {
			BoostWidget w = (BoostWidget) o;
			// Throws NullPointerException when this widget has no boost, as with the no-argument
			// constructor.
			same = boost.equals(w.boost);
		}
		
		return same;
	}
}
