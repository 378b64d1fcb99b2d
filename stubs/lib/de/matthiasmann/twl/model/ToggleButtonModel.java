/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.model;

/**
 * A button that flips its selected state on every action, before the action callbacks run.
 */
public class ToggleButtonModel extends SimpleButtonModel {

	private boolean selected;

	public ToggleButtonModel() {
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		if(this.selected != selected) {
			this.selected = selected;
			fireStateCallback();
		}
	}

	@Override
	protected void buttonAction() {
		setSelected(!selected);
		super.buttonAction();
	}
}
