/*
 * Provides a themed Label with three input modes: input switched off, normal Label handling, or
 * edit mode, where dragging moves it or, near the right or bottom edge, resizes it. When a drag
 * ends, it prints its position relative to the parent and its inner size.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.Label;

public class BitmapLabel extends Label implements Editable{

	private boolean followMouse = false;
	private boolean isEditable = false;
	private boolean isResizeX, isResizeY;
	private final static int treshold = 10;
	private int mouseX, mouseY;
	private boolean enableHandeleEvent = true;

	public BitmapLabel() {}

	public BitmapLabel(String label, String theme) {
		super(label);
		setTheme(theme);
	}

	public BitmapLabel(String theme) {
		// Creates the label with null text and only a theme.
		this(null, theme);
	}


	@Override
	public void setEditable(boolean editable) {
		isEditable = editable;
	}

	public void enableHandleEvent(boolean enable) {
		enableHandeleEvent = enable;
	}

	protected boolean handleEvent(Event evt) {

		boolean handled = true;

		// Reports the event unhandled, so this label never acts on it.
		if (!enableHandeleEvent) {
			handled = false;
		} else if (!isEditable) {
			handled = super.handleEvent(evt);
		} else {

			if (evt.getType() == Event.Type.MOUSE_BTNDOWN) {
				followMouse = true;
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
				isResizeX = mouseX > this.getX() + this.getWidth() - treshold;
				isResizeY = mouseY > this.getY() + this.getHeight() - treshold;

			} else if (evt.getType() == Event.Type.MOUSE_DRAGGED && followMouse) {
				if (isResizeX) {
					this.setSize(Math.max(1, this.getWidth() + evt.getMouseX() - mouseX), this.getHeight());
				} else if (isResizeY) {
					this.setSize(this.getWidth(), Math.max(1, this.getHeight() + evt.getMouseY() - mouseY));
				} else {
					this.setPosition(this.getX() + evt.getMouseX() - mouseX, this.getY() + evt.getMouseY() - mouseY);
				}
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
			} else {
				if (evt.isMouseDragEnd() && followMouse) {
					followMouse = false;
					// The printed size subtracts the borders, giving the inner width and height.
					System.out.println("xy wh:" + (this.getX() - this.getParent().getX()) + ", " + (this.getY() - this.getParent().getY()) + ", " + ((this.getWidth() - this.getBorderLeft() - this.getBorderRight())) + ", " + (this.getHeight() - this.getBorderBottom() - this.getBorderTop()));
				}
				// In edit mode, mouse events other than press and drag are consumed here.
				// Non-mouse events end tracking and go to Label.
				if (!evt.isMouseEvent()) {
					followMouse = false;
					handled = super.handleEvent(evt);
				}
			}

		}

		return handled;
	}
}
