/*
 * A button that passes every incoming event to its attached handler, if one is set. It then
 * returns false, so the event is never reported as consumed here.
 */
package com.privolio.ui.widgets;

import com.privolio.ui.models.CanCatchEvent;

import de.matthiasmann.twl.Event;

public class EventCatcher extends BitmapButton {

	CanCatchEvent handler;

	public EventCatcher() {}

	public void attachHandler(CanCatchEvent handler) {
		this.handler = handler;
	}

	public EventCatcher(String label, String theme) {
		super(label);
		setTheme(theme);
	}

	public EventCatcher(String theme) {
		this("", theme);
	}

	@Override
	protected boolean handleEvent(Event evt) {
		if (null!=handler) {
			handler.catchEvent();
		}
		return false;
	}
}
