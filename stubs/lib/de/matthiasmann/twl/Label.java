/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import java.util.ArrayList;

/**
 * A text that consumes mouse events (except the wheel) and reports clicks to its callbacks.
 */
public class Label extends TextWidget {

	public enum CallbackReason {
		CLICK, DOUBLE_CLICK
	}

	private final ArrayList<CallbackWithReason<CallbackReason>> callbacks = new ArrayList<CallbackWithReason<CallbackReason>>();

	public Label() {
		this(null);
	}

	public Label(String text) {
		setText(text);
	}

	public boolean hasText() {
		return getText().length() > 0;
	}

	public void addCallback(CallbackWithReason<CallbackReason> cb) {
		callbacks.add(cb);
	}

	@Override
	protected boolean handleEvent(Event evt) {
		if(evt.isMouseEvent()) {
			if(evt.getType() == Event.Type.MOUSE_CLICKED) {
				CallbackReason reason = evt.getMouseClickCount() == 2 ? CallbackReason.DOUBLE_CLICK : CallbackReason.CLICK;
				for(Object cb : callbacks.toArray())
					((CallbackWithReason<CallbackReason>) cb).callback(reason);
			}
			return evt.getType() != Event.Type.MOUSE_WHEEL;
		}
		return super.handleEvent(evt);
	}
}
