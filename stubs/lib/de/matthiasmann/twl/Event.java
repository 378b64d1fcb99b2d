/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

/**
 * A mouse or key event, in absolute UI coordinates. One instance is reused by the GUI.
 */
public class Event {

	public enum Type {
		MOUSE_ENTERED(true), MOUSE_MOVED(true), MOUSE_BTNDOWN(true), MOUSE_BTNUP(true), MOUSE_CLICKED(true),
		MOUSE_DRAGGED(true), MOUSE_EXITED(true), MOUSE_WHEEL(true), KEY_PRESSED(false), KEY_RELEASED(false);

		final boolean isMouseEvent;

		Type(boolean isMouseEvent) {
			this.isMouseEvent = isMouseEvent;
		}
	}

	public static final int MOUSE_LBUTTON = 0;
	public static final int MOUSE_RBUTTON = 1;

	public static final int KEY_NONE = 0;
	public static final int KEY_ESCAPE = 1;
	public static final int KEY_BACK = 14;
	public static final int KEY_TAB = 15;
	public static final int KEY_RETURN = 28;
	public static final int KEY_SPACE = 57;
	public static final int KEY_UP = 200;
	public static final int KEY_LEFT = 203;
	public static final int KEY_RIGHT = 205;
	public static final int KEY_DOWN = 208;
	public static final int KEY_DELETE = 211;

	Type type;
	int mouseX, mouseY;
	int mouseButton = -1;
	int clickCount;
	int wheelDelta;
	boolean buttonHeld;
	int keyCode;
	char keyChar;
	boolean keyRepeated;

	Event() {
	}

	public Type getType() {
		return type;
	}

	public boolean isMouseEvent() {
		return type.isMouseEvent;
	}

	/**
	 * True when no mouse button is held any more (every MOUSE_BTNUP).
	 */
	public boolean isMouseDragEnd() {
		return type.isMouseEvent && !buttonHeld;
	}

	public int getMouseX() {
		return mouseX;
	}

	public int getMouseY() {
		return mouseY;
	}

	public int getMouseButton() {
		return mouseButton;
	}

	public int getMouseClickCount() {
		return clickCount;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public boolean isKeyRepeated() {
		return keyRepeated;
	}
}
