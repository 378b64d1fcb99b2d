/*
 * Animated bitmap button that keeps a selected state in a toggle model. While selected it shows
 * the pressed icon and label, and otherwise the idle ones. Each layout pass reapplies the model's
 * state to those four widgets.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.model.ToggleButtonModel;

public class ToggleBitmapButtonAnimated extends BitmapButtonAnimated {
	public ToggleBitmapButtonAnimated() {
		super();
		setModel(new ToggleButtonModel());
	}

	public ToggleBitmapButtonAnimated(String theme) {
		super();
		setTheme(theme);
		setModel(new ToggleButtonModel());
	}

	@Override
	protected void layout() {
		super.layout();
		// Passing the model's own value back changes nothing in the model and only refreshes which
		// icon and label are shown.
		setSelected(getModel().isSelected());
	}

	public void setSelected(boolean value) {
		getModel().setSelected(value);
		if (iconIdle != null) iconIdle.setVisible(!getModel().isSelected());
		if (iconPressed != null) iconPressed.setVisible(getModel().isSelected());
		if (labelTxtIdle != null) labelTxtIdle.setVisible(!getModel().isSelected());
		if (labelTxtPressed != null) labelTxtPressed.setVisible(getModel().isSelected());
	}
}
