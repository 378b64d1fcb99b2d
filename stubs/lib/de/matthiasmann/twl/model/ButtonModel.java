/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.model;

/**
 * State of a button (hover, armed, pressed, selected, enabled) and its callbacks.
 */
public interface ButtonModel {

	boolean isSelected();
	void setSelected(boolean selected);
	boolean isPressed();
	void setPressed(boolean pressed);
	boolean isArmed();
	void setArmed(boolean armed);
	boolean isHover();
	void setHover(boolean hover);
	boolean isEnabled();
	void setEnabled(boolean enabled);

	/** Runs every action callback, in the order they were added. */
	void fireActionCallback();
	void addActionCallback(Runnable callback);
	void removeActionCallback(Runnable callback);
	void addStateCallback(Runnable callback);
	void removeStateCallback(Runnable callback);
}
