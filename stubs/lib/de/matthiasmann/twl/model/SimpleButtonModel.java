/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.model;

import java.util.ArrayList;

/**
 * A push button: releasing it while armed and enabled is an action, which goes through the
 * overridable fireActionCallback().
 */
public class SimpleButtonModel implements ButtonModel {

	protected static final int STATE_MASK_HOVER = 1;
	protected static final int STATE_MASK_PRESSED = 2;
	protected static final int STATE_MASK_ARMED = 4;
	protected static final int STATE_MASK_DISABLED = 8;

	protected int state;
	private final ArrayList<Runnable> actionCallbacks = new ArrayList<Runnable>();
	private final ArrayList<Runnable> stateCallbacks = new ArrayList<Runnable>();

	public boolean isSelected() {
		return false;
	}

	public void setSelected(boolean selected) {
	}

	public boolean isPressed() {
		return (state & STATE_MASK_PRESSED) != 0;
	}

	/**
	 * Releasing while armed and enabled fires the action after the state callbacks.
	 */
	public void setPressed(boolean pressed) {
		if(pressed != isPressed()) {
			boolean fireAction = !pressed && isArmed() && isEnabled();
			setStateBit(STATE_MASK_PRESSED, pressed);
			fireStateCallback();
			if(fireAction)
				buttonAction();
		}
	}

	public boolean isArmed() {
		return (state & STATE_MASK_ARMED) != 0;
	}

	public void setArmed(boolean armed) {
		if(armed != isArmed()) {
			setStateBit(STATE_MASK_ARMED, armed);
			fireStateCallback();
		}
	}

	public boolean isHover() {
		return (state & STATE_MASK_HOVER) != 0;
	}

	public void setHover(boolean hover) {
		if(hover != isHover()) {
			setStateBit(STATE_MASK_HOVER, hover);
			fireStateCallback();
		}
	}

	public boolean isEnabled() {
		return (state & STATE_MASK_DISABLED) == 0;
	}

	public void setEnabled(boolean enabled) {
		if(enabled != isEnabled()) {
			setStateBit(STATE_MASK_DISABLED, !enabled);
			fireStateCallback();
		}
	}

	protected void buttonAction() {
		fireActionCallback();
	}

	public void fireActionCallback() {
		for(Runnable r : actionCallbacks.toArray(new Runnable[actionCallbacks.size()]))
			r.run();
	}

	public void addActionCallback(Runnable callback) {
		actionCallbacks.add(callback);
	}

	public void removeActionCallback(Runnable callback) {
		actionCallbacks.remove(callback);
	}

	public void addStateCallback(Runnable callback) {
		stateCallbacks.add(callback);
	}

	public void removeStateCallback(Runnable callback) {
		stateCallbacks.remove(callback);
	}

	protected void fireStateCallback() {
		for(Runnable r : stateCallbacks.toArray(new Runnable[stateCallbacks.size()]))
			r.run();
	}

	protected void setStateBit(int mask, boolean set) {
		if(set)
			state |= mask;
		else
			state &= ~mask;
	}
}
