/*
 * Provides a themed plain Widget with the same three input modes as BitmapLabel: input off, normal
 * handling, or edit mode with drag-to-move and edge-resize. When a drag ends, it prints the
 * position relative to the parent and the full size, borders included.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.Widget;

public class BitmapWidget extends Widget implements Editable{

	private boolean followMouse = false;
	private boolean isEditable = false;
	private boolean isResizeX, isResizeY;
	private final static int treshold = 10;
	private int mouseX, mouseY;
	private boolean enableHandeleEvent = true;

	public BitmapWidget() {}

	public BitmapWidget(String theme) {
		setTheme(theme);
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

		// With handling off, the event is reported unhandled and the widget ignores it.
		if (!enableHandeleEvent) {
			handled = false;
		} else if (!isEditable) {
			handled = super.handleEvent(evt);
		} else {

			if (evt.getType() == Event.Type.MOUSE_BTNDOWN) {
				followMouse = true;
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
				// For example, a 50 px wide widget at x 0 treats a press at x 45 (past 40) as a
				// width resize.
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
					System.out.println("xy wh:" + (this.getX() - this.getParent().getX()) + ", " + (this.getY() - this.getParent().getY()) + ", " + this.getWidth() + ", " + this.getHeight());
				}
				// Other mouse events are consumed in edit mode; non-mouse events reset drag
				// tracking and go to Widget.
				if (!evt.isMouseEvent()) {
					followMouse = false;
					handled = super.handleEvent(evt);
				}
			}
		}
		return handled;
	}
}
