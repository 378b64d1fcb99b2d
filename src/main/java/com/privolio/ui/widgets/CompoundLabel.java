/*
 * Stacks a value label and an icon at the layout origin under one theme.
 */
package com.privolio.ui.widgets;

public class CompoundLabel extends RelativeLayout {

	public CompoundLabel(String label, String theme) {
		setTheme(theme);
		addAt(new BitmapLabel(label, "value"), 0, 0);
		addAt(new BitmapWidget("icon"), 0, 0);
	}

}
