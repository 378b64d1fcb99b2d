/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import de.matthiasmann.twl.renderer.AnimationState.StateKey;
import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.theme.Theme;
import de.matthiasmann.twl.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Base of every widget. Positions are absolute UI coordinates (y down): moving a widget moves its
 * whole subtree. Children paint in index order and are hit-tested last first.
 */
public class Widget {

	public static final StateKey STATE_DISABLED = StateKey.get("disabled");

	private Widget parent;
	private final ArrayList<Widget> children = new ArrayList<Widget>();
	private int posX, posY, width, height;
	private int borderTop, borderLeft, borderBottom, borderRight;
	private int minWidth, minHeight, maxWidth, maxHeight;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean clip;
	private boolean layoutInvalid;
	private String theme;
	private GUI gui;
	private Theme themeData;
	private Image background, overlay;
	private Theme.Select<Image> backgroundSelect, overlaySelect;
	private final AnimationState animState = new AnimationState();

	public Widget() {
		theme = getClass().getSimpleName().toLowerCase();
	}

	// ---- tree ----

	public Widget getParent() {
		return parent;
	}

	GUI getGUI() {
		return gui;
	}

	void setGUIRoot(GUI g) {
		gui = g;
	}

	public int getNumChildren() {
		return children.size();
	}

	public Widget getChild(int index) {
		return children.get(index);
	}

	/**
	 * Index of the child by identity, -1 if it is not a child.
	 */
	public int getChildIndex(Widget child) {
		for(int i = 0, n = children.size(); i < n; i++)
			if(children.get(i) == child)
				return i;
		return -1;
	}

	public void add(Widget child) {
		insertChild(child, children.size());
	}

	public void insertChild(Widget child, int index) {
		if(child == null)
			throw new NullPointerException("child");
		if(child == this)
			throw new IllegalArgumentException("can't add to self");
		if(child.parent != null)
			throw new IllegalArgumentException("child widget already has a parent");
		if(index < 0 || index > children.size())
			throw new IndexOutOfBoundsException("index " + index);
		children.add(index, child);
		child.parent = this;
		child.moveTree(getInnerX(), getInnerY());
		if(gui != null)
			child.attach(gui);
		invalidateLayout();
	}

	/**
	 * Removes the child at index; throws IndexOutOfBoundsException for a bad index.
	 */
	public Widget removeChild(int index) {
		Widget child = children.remove(index);
		unparent(child);
		invalidateLayout();
		return child;
	}

	/**
	 * Looks the child up by identity and removes it through removeChild(int).
	 */
	public boolean removeChild(Widget child) {
		int idx = getChildIndex(child);
		if(idx < 0)
			return false;
		removeChild(idx);
		return true;
	}

	public void removeAllChildren() {
		while(!children.isEmpty())
			unparent(children.remove(children.size() - 1));
		invalidateLayout();
	}

	private void unparent(Widget child) {
		if(gui != null)
			child.detach(gui);
		child.parent = null;
		child.moveTree(-getInnerX(), -getInnerY());
	}

	private void attach(GUI g) {
		gui = g;
		applyThemeTree(false);
		for(int i = 0; i < children.size(); i++)
			children.get(i).attach(g);
	}

	private void detach(GUI g) {
		for(int i = children.size() - 1; i >= 0; i--)
			children.get(i).detach(g);
		beforeRemoveFromGUI(g);
		g.widgetRemoved(this);
		gui = null;
	}

	protected void beforeRemoveFromGUI(GUI gui) {
	}

	/**
	 * Called when the GUI is destroyed, on the whole tree.
	 */
	public void destroy() {
		for(int i = 0; i < children.size(); i++)
			children.get(i).destroy();
	}

	// ---- geometry ----

	public int getX() { return posX; }
	public int getY() { return posY; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public int getInnerX() { return posX + borderLeft; }
	public int getInnerY() { return posY + borderTop; }
	public int getInnerWidth() { return Math.max(0, width - borderLeft - borderRight); }
	public int getInnerHeight() { return Math.max(0, height - borderTop - borderBottom); }
	public int getBorderLeft() { return borderLeft; }
	public int getBorderRight() { return borderRight; }
	public int getBorderTop() { return borderTop; }
	public int getBorderBottom() { return borderBottom; }
	public int getBorderHorizontal() { return borderLeft + borderRight; }
	public int getBorderVertical() { return borderTop + borderBottom; }

	public boolean isInside(int x, int y) {
		return x >= posX && y >= posY && x < posX + width && y < posY + height;
	}

	/**
	 * Moves the widget and all its descendants; returns true when the position changed.
	 */
	public boolean setPosition(int x, int y) {
		if(x == posX && y == posY)
			return false;
		moveTree(x - posX, y - posY);
		return true;
	}

	private void moveTree(int dx, int dy) {
		if(dx == 0 && dy == 0)
			return;
		posX += dx;
		posY += dy;
		for(int i = 0; i < children.size(); i++)
			children.get(i).moveTree(dx, dy);
	}

	public boolean setSize(int w, int h) {
		if(w < 0 || h < 0)
			throw new IllegalArgumentException("negative size " + w + "x" + h);
		if(w == width && h == height)
			return false;
		width = w;
		height = h;
		sizeChanged();
		if(parent != null)
			parent.childChangedSize(this);
		return true;
	}

	protected void sizeChanged() {
		invalidateLayoutLocally();
	}

	/**
	 * Called after a child's size changed. Layouts that place their children by preferred size
	 * lay out again, since a child that sizes itself in its own layout() (which runs after the
	 * parent's) changes its preferred size only then.
	 */
	void childChangedSize(Widget child) {
	}

	/**
	 * Keeps the inner size (the outer size follows) and moves the children by the change of the
	 * left and top border.
	 */
	public boolean setBorderSize(int top, int left, int bottom, int right) {
		if(top == borderTop && left == borderLeft && bottom == borderBottom && right == borderRight)
			return false;
		int iw = getInnerWidth(), ih = getInnerHeight();
		int dl = left - borderLeft, dt = top - borderTop;
		borderTop = top;
		borderLeft = left;
		borderBottom = bottom;
		borderRight = right;
		for(int i = 0; i < children.size(); i++)
			children.get(i).moveTree(dl, dt);
		width = iw + left + right;
		height = ih + top + bottom;
		invalidateLayout();
		return true;
	}

	public int getMinWidth() { return minWidth; }
	public int getMinHeight() { return minHeight; }
	public int getMaxWidth() { return maxWidth; }
	public int getMaxHeight() { return maxHeight; }

	public void setMinSize(int w, int h) {
		w = Math.max(0, w);
		h = Math.max(0, h);
		if(w != minWidth || h != minHeight) {
			minWidth = w;
			minHeight = h;
			invalidateLayout();
		}
	}

	public void setMaxSize(int w, int h) {
		w = Math.max(0, w);
		h = Math.max(0, h);
		if(w != maxWidth || h != maxHeight) {
			maxWidth = w;
			maxHeight = h;
			invalidateLayout();
		}
	}

	/**
	 * Extent of the children's right edges past the inner origin.
	 */
	public int getPreferredInnerWidth() {
		int right = getInnerX();
		for(int i = 0; i < children.size(); i++) {
			Widget c = children.get(i);
			right = Math.max(right, c.posX + c.width);
		}
		return right - getInnerX();
	}

	public int getPreferredInnerHeight() {
		int bottom = getInnerY();
		for(int i = 0; i < children.size(); i++) {
			Widget c = children.get(i);
			bottom = Math.max(bottom, c.posY + c.height);
		}
		return bottom - getInnerY();
	}

	public int getPreferredWidth() {
		int w = getPreferredInnerWidth() + getBorderHorizontal();
		if(background != null)
			w = Math.max(w, background.getWidth());
		if(maxWidth > 0)
			w = Math.min(w, maxWidth);
		return Math.max(minWidth, w);
	}

	public int getPreferredHeight() {
		int h = getPreferredInnerHeight() + getBorderVertical();
		if(background != null)
			h = Math.max(h, background.getHeight());
		if(maxHeight > 0)
			h = Math.min(h, maxHeight);
		return Math.max(minHeight, h);
	}

	// ---- state ----

	public void setVisible(boolean visible) {
		if(this.visible != visible) {
			this.visible = visible;
			if(parent != null)
				parent.childVisibilityChanged(this);
			if(!visible && gui != null)
				gui.widgetHidden(this);
		}
	}

	void childVisibilityChanged(Widget child) {
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		animState.setAnimationState(STATE_DISABLED, !enabled);
	}

	public boolean isEnabled() {
		// Returns only this widget's own flag; in TWL, isEnabled() is also false when any ancestor
		// is disabled, and the own flag alone comes from isLocallyEnabled().
		return enabled;
	}

	public void setClip(boolean clip) {
		this.clip = clip;
	}

	public AnimationState getAnimationState() {
		return animState;
	}

	// ---- theme ----

	/**
	 * Stores the theme name: "/name" is absolute, "" means no theme of its own, any other name is
	 * a child of the nearest themed ancestor's theme. It is applied when the widget joins the GUI
	 * and on reapplyTheme().
	 */
	public void setTheme(String theme) {
		if(theme == null)
			throw new NullPointerException("theme");
		if(theme.lastIndexOf('/') > 0 || (!theme.startsWith("/") && theme.indexOf('.') >= 0))
			throw new IllegalArgumentException("invalid theme name: " + theme);
		this.theme = theme;
	}

	public String getTheme() {
		return theme;
	}

	public void reapplyTheme() {
		if(gui != null)
			applyThemeTree(true);
	}

	private void applyThemeTree(boolean recursive) {
		ThemeManager tm = gui.getThemeManager();
		Theme t = null;
		if(tm != null && theme.length() > 0) {
			Theme ctx = parent != null ? parent.themeContext() : null;
			t = tm.resolve(ctx, theme);
		}
		themeData = t;
		try {
			applyTheme(t);
		} catch(RuntimeException ex) {
			ex.printStackTrace();
		}
		if(recursive)
			for(int i = 0; i < children.size(); i++)
				children.get(i).applyThemeTree(true);
	}

	/**
	 * The theme that relative names of the children resolve against: the own theme, or the
	 * parent's when this widget has none.
	 */
	Theme themeContext() {
		if(themeData != null)
			return themeData;
		return parent != null ? parent.themeContext() : null;
	}

	/**
	 * Takes the theme parameters; t is null when the widget has no theme.
	 */
	void applyTheme(Theme t) {
		backgroundSelect = t != null ? t.background : null;
		overlaySelect = t != null ? t.overlay : null;
		background = backgroundSelect != null ? backgroundSelect.get(animState) : null;
		if(t != null) {
			if(t.border != null)
				setBorderSize(t.border[0], t.border[1], t.border[2], t.border[3]);
			if(t.minWidth >= 0 || t.minHeight >= 0)
				setMinSize(t.minWidth >= 0 ? t.minWidth : minWidth, t.minHeight >= 0 ? t.minHeight : minHeight);
			setMaxSize(t.maxWidth >= 0 ? t.maxWidth : Short.MAX_VALUE, t.maxHeight >= 0 ? t.maxHeight : Short.MAX_VALUE);
		}
		invalidateLayout();
	}

	// ---- layout ----

	public void invalidateLayout() {
		invalidateLayoutLocally();
		if(parent != null)
			parent.invalidateLayout();
	}

	protected final void invalidateLayoutLocally() {
		layoutInvalid = true;
		if(gui != null)
			gui.layoutDirty = true;
	}

	boolean isLayoutInvalid() {
		return layoutInvalid;
	}

	/**
	 * Runs layout() if this widget is marked (the mark is cleared first), then validates the
	 * children.
	 */
	public void validateLayout() {
		if(layoutInvalid) {
			layoutInvalid = false;
			try {
				layout();
			} catch(RuntimeException ex) {
				ex.printStackTrace();
			}
		}
		for(int i = 0; i < children.size(); i++)
			children.get(i).validateLayout();
	}

	protected void layout() {
	}

	// ---- painting ----

	final void drawWidget(GUI gui) {
		if(!visible)
			return;
		boolean clipped = clip && gui.getRenderer() != null;
		if(clipped)
			gui.getRenderer().clipEnter(new Rect(posX, posY, width, height));
		try {
			paint(gui);
		} finally {
			if(clipped)
				gui.getRenderer().clipLeave();
		}
	}

	protected void paint(GUI gui) {
		paintBackground(gui);
		paintWidget(gui);
		paintChildren(gui);
		paintOverlay(gui);
	}

	protected void paintBackground(GUI gui) {
		if(backgroundSelect != null)
			background = backgroundSelect.get(animState);
		if(background != null)
			background.draw(animState, posX, posY, width, height);
	}

	protected void paintOverlay(GUI gui) {
		Image img = overlaySelect != null ? overlaySelect.get(animState) : null;
		if(img != null)
			img.draw(animState, posX, posY, width, height);
	}

	protected void paintWidget(GUI gui) {
	}

	protected void paintChildren(GUI gui) {
		for(int i = 0; i < children.size(); i++)
			children.get(i).drawWidget(gui);
	}

	// ---- events ----

	/**
	 * Returns true when the event was consumed; the base widget consumes nothing.
	 */
	protected boolean handleEvent(Event evt) {
		return false;
	}

	/**
	 * The deepest visible widget at the point that consumes the mouse event, children last first;
	 * a disabled widget eats it without handling it.
	 */
	Widget routeMouse(Event evt) {
		if(!enabled)
			return this;
		for(int i = children.size() - 1; i >= 0; i--) {
			Widget c = children.get(i);
			if(c.visible && c.isInside(evt.mouseX, evt.mouseY)) {
				Widget w = c.routeMouse(evt);
				if(w != null)
					return w;
			}
		}
		return this != gui && handleEvent(evt) ? this : null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + theme + " " + posX + "," + posY + " " + width + "x" + height + "]";
	}
}
