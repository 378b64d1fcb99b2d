/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import de.matthiasmann.twl.renderer.Renderer;
import de.matthiasmann.twl.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Root of the widget tree: lays its children over its whole area, validates the layout, draws,
 * and routes mouse and key input. The widget that takes a press gets every following drag and
 * the release.
 */
public class GUI extends Widget {

	private static final int DRAG_DIST = 3;
	private static final int MAX_LAYOUT_PASSES = 1000;
	private static final long DOUBLE_CLICK_MS = 250;

	private final Renderer renderer;
	private final ThemeManager themeManager;
	boolean layoutDirty = true;
	private final Event event = new Event();

	private Widget pressOwner;
	private boolean pressActive;
	private boolean pressConsumed;
	private boolean dragActive;
	private int pressX, pressY;
	private Widget hoverWidget;
	private Widget focusWidget;
	private Widget lastClickWidget;
	private long lastClickTime;
	private int clickCount;

	/**
	 * Takes the ThemeManager here and applies themes as widgets join; TWL's GUI instead receives
	 * its ThemeManager through applyTheme(ThemeManager).
	 */
	public GUI(Widget root, Renderer renderer, ThemeManager themeManager) {
		this.renderer = renderer;
		this.themeManager = themeManager;
		setTheme("");
		setGUIRoot(this);
		if(root != null)
			add(root);
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public ThemeManager getThemeManager() {
		return themeManager;
	}

	@Override
	protected void layout() {
		for(int i = 0; i < getNumChildren(); i++) {
			Widget c = getChild(i);
			c.setPosition(getInnerX(), getInnerY());
			c.setSize(getInnerWidth(), getInnerHeight());
		}
	}

	/**
	 * Validates until nothing is marked any more, at most 1000 passes.
	 */
	@Override
	public void validateLayout() {
		int passes = 0;
		while(layoutDirty && passes < MAX_LAYOUT_PASSES) {
			layoutDirty = false;
			super.validateLayout();
			passes++;
		}
		if(layoutDirty) {
			ArrayList<Widget> loop = new ArrayList<Widget>();
			collectInvalid(this, loop);
			DebugHook.getDebugHook().guiLayoutValidated(passes, loop);
			layoutDirty = false;
		}
	}

	private static void collectInvalid(Widget w, ArrayList<Widget> out) {
		if(w.isLayoutInvalid())
			out.add(w);
		for(int i = 0; i < w.getNumChildren(); i++)
			collectInvalid(w.getChild(i), out);
	}

	/**
	 * Draws the tree; the renderer's batch must be begun.
	 */
	public void draw() {
		// Only draws the tree; TWL's GUI.draw begins and ends rendering on the renderer itself.
		drawWidget(this);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	// ---- input ----

	private Event mouseEvent(Event.Type type, int x, int y, int button, boolean held) {
		event.type = type;
		event.mouseX = x;
		event.mouseY = y;
		event.mouseButton = button;
		event.buttonHeld = held;
		event.clickCount = 0;
		event.wheelDelta = 0;
		return event;
	}

	private boolean send(Widget w, Event evt) {
		try {
			return w.handleEvent(evt);
		} catch(RuntimeException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * A press; returns true when a widget consumed it.
	 */
	public boolean handleMouseDown(int x, int y, int button) {
		// a press while one is active means its release was lost: start over
		pressActive = true;
		dragActive = false;
		pressX = x;
		pressY = y;
		Event evt = mouseEvent(Event.Type.MOUSE_BTNDOWN, x, y, button, true);
		Widget w = isInside(x, y) || getWidth() == 0 ? routeMouse(evt) : null;
		pressOwner = w == this ? null : w;
		pressConsumed = pressOwner != null;
		if(pressOwner != null)
			focusWidget = pressOwner;
		return pressOwner != null;
	}

	/**
	 * A move with the button held; returns false when the press was not consumed. Dragging starts
	 * once the pointer is more than 3 px from the press point.
	 */
	public boolean handleMouseDragged(int x, int y) {
		if(!pressActive || pressOwner == null)
			return pressActive && pressConsumed;
		if(!dragActive) {
			if(Math.abs(x - pressX) <= DRAG_DIST && Math.abs(y - pressY) <= DRAG_DIST)
				return true;
			dragActive = true;
		}
		if(pressOwner.getGUI() == this && pressOwner.isEnabled())
			send(pressOwner, mouseEvent(Event.Type.MOUSE_DRAGGED, x, y, 0, true));
		return true;
	}

	/**
	 * The release goes to the widget that took the press, followed by MOUSE_CLICKED when no drag
	 * happened.
	 */
	public boolean handleMouseUp(int x, int y, int button) {
		if(!pressActive)
			return false;
		handleMouseDragged(x, y);
		pressActive = false;
		Widget owner = pressOwner;
		pressOwner = null;
		if(owner == null)
			return pressConsumed;
		if(owner.getGUI() == this && owner.isEnabled()) {
			int ex = dragActive ? x : pressX, ey = dragActive ? y : pressY;
			send(owner, mouseEvent(Event.Type.MOUSE_BTNUP, ex, ey, button, false));
			if(owner.isInside(ex, ey))
				hoverWidget = owner;
			if(!dragActive && owner.getGUI() == this && owner.isInside(ex, ey)) {
				long now = System.currentTimeMillis();
				clickCount = (owner == lastClickWidget && now - lastClickTime < DOUBLE_CLICK_MS) ? clickCount + 1 : 1;
				lastClickWidget = owner;
				lastClickTime = now;
				Event evt = mouseEvent(Event.Type.MOUSE_CLICKED, ex, ey, button, false);
				evt.clickCount = clickCount;
				send(owner, evt);
			}
		}
		return true;
	}

	/**
	 * A move without a button: the hover widget is the deepest one that takes MOUSE_MOVED; it
	 * gets MOUSE_ENTERED, the previous one MOUSE_EXITED.
	 */
	public boolean handleMouseMove(int x, int y) {
		if(pressActive)
			return handleMouseDragged(x, y);
		Widget w = routeMouse(mouseEvent(Event.Type.MOUSE_MOVED, x, y, -1, false));
		if(w == this)
			w = null;
		if(w != hoverWidget) {
			if(hoverWidget != null && hoverWidget.getGUI() == this)
				send(hoverWidget, mouseEvent(Event.Type.MOUSE_EXITED, x, y, -1, false));
			hoverWidget = w;
			if(w != null)
				send(w, mouseEvent(Event.Type.MOUSE_ENTERED, x, y, -1, false));
		}
		return w != null;
	}

	/**
	 * The wheel goes to the deepest widget under the pointer that takes it.
	 */
	public boolean handleMouseWheel(int x, int y, int delta) {
		Event evt = mouseEvent(Event.Type.MOUSE_WHEEL, x, y, -1, pressActive);
		evt.wheelDelta = delta;
		Widget w = routeMouse(evt);
		return w != null && w != this;
	}

	/**
	 * Key events go to the widget that took the last press and bubble up to its ancestors.
	 */
	public boolean handleKey(int keyCode, char keyChar, boolean pressed) {
		event.type = pressed ? Event.Type.KEY_PRESSED : Event.Type.KEY_RELEASED;
		event.keyCode = keyCode;
		event.keyChar = keyChar;
		// Always false here because no repeated presses are ever produced, unlike TWL's GUI, which
		// generates key repeats itself while a key stays down.
		event.keyRepeated = false;
		for(Widget w = focusWidget; w != null && w != this && w.getGUI() == this; w = w.getParent())
			if(w.isVisible() && send(w, event))
				return true;
		return false;
	}

	void widgetHidden(Widget w) {
		if(hoverWidget == w)
			hoverWidget = null;
	}

	void widgetRemoved(Widget w) {
		if(pressOwner == w)
			pressOwner = null;
		if(hoverWidget == w)
			hoverWidget = null;
		if(focusWidget == w)
			focusWidget = null;
		if(lastClickWidget == w)
			lastClickWidget = null;
	}
}
