/*
 * Places each child at a stored offset from this layout's position, with a stored size where one
 * is positive and the child's preferred size otherwise. The layout grows to enclose its children
 * unless setSizeOverride fixes its size. add delegates to addAt at offset 0,0, so a child added
 * either way gets entries in both maps, and removeChild drops them again. In editable mode, mouse
 * presses and drags move or resize the layout instead of reaching it, and the resulting geometry
 * is printed.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.math.Vector2;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.Widget;

import java.util.HashMap;

public class RelativeLayout extends Widget implements Editable {
	private int mouseX, mouseY;
	private boolean isResizeX, isResizeY;
	private final static int treshold = 10;
	private boolean followMouse = false, isEditable = false;
	private int pSizeX = -1, pSizeY = -1;
	/**
	 * Both maps are keyed by child. A size component of 0 or less means "use the child's preferred
	 * size".
	 */
	protected HashMap<Widget, Vector2> offsets;
	protected HashMap<Widget, Vector2> sizes;
	
	public RelativeLayout() {
		super();
		offsets = new HashMap<Widget, Vector2>();
		sizes = new HashMap<Widget, Vector2>();
		setClip(false);
	}

	public RelativeLayout(String theme){
		this();
		setTheme(theme);
	}
	
	/**
	 * A value above 0 replaces the computed width or height in layout, and -1 restores the
	 * computed one.
	 */
	public void setSizeOverride(int w, int h){
		pSizeX = w;
		pSizeY = h;
		invalidateLayout();
	}
	
	public Vector2 getChildOffset(Widget subj) {
		return offsets.get(subj);
	}

	@Override
	protected void layout() {
		super.layout();
		int baseX = getX(), baseY = getY(), w = getWidth(), h = getHeight();
		for(int i = 0; i < getNumChildren(); i++){
			Widget child = getChild(i);
			int x, y;
			Vector2 offset = offsets.get(child);
			// The size entry is read without a null check below, so each child must have entries
			// from addAt.
			Vector2 size = sizes.get(child);
			if(offset != null){
				// Offsets are added to this layout's own x and y.
				x = (int) offset.x + baseX;
				y = (int) offset.y + baseY;
			}
			else{
				x = 0;
				y = 0;
			}
			int cw = child.getWidth();
			// Example: addAt(icon, 0, 0, 64, 64) forces 64x64, while addAt(child, 10, 10) stores
			// -1,-1, so the preferred size is used.
			if(size.x > 0){
				cw = (int) size.x;
			}
			else if(cw != child.getPreferredWidth())
				cw = child.getPreferredWidth();
			int ch = child.getHeight();
			if(size.y > 0){
				ch = (int) size.y;
			}
			else if(ch != child.getPreferredHeight())
				ch = child.getPreferredHeight();
			if(cw != child.getWidth() || ch != child.getHeight()){
				child.setSize(cw, ch);
				// The actual size is written back over a stored -1, so later layouts treat the
				// child as fixed at that size.
				size.x = child.getWidth();
				size.y = child.getHeight();
				sizes.put(child, size);
			}
			child.setPosition(x, y);
			// The size grows to cover each child's far edge: an offset of 26 with a width of 60
			// makes w at least 86.
			if(w < offset.x + cw)
				w = (int) (offset.x + cw);
			if(h < offset.y + ch)
				h = (int) (offset.y + ch);
		}
		if(pSizeX > 0) w = pSizeX;
		if(pSizeY > 0) h = pSizeY;
		setSize(w, h);
		if(isEditable)
			System.out.println(getTheme() + " " + getWidth() + "x" + getHeight());
	}
	
	@Override
	public void setEditable(boolean editable) { // Editor feature
		isEditable = editable;
	}
	
	@Override
	protected boolean  handleEvent(Event evt){ // Editor feature
		boolean handled = true;
		if(!isEditable){
			handled = super.handleEvent(evt);
		}
		else if(evt.getType() == Event.Type.MOUSE_BTNDOWN){
			followMouse = true;
			mouseX = evt.getMouseX();
			mouseY = evt.getMouseY();
			// A press within 10 pixels of the right edge starts a horizontal resize, and one near
			// the bottom starts a vertical resize. During a drag, the horizontal resize takes
			// priority.
			isResizeX = mouseX > getX() + getWidth() - treshold;
			isResizeY = mouseY > getY() + getHeight() - treshold;
			handled = true;
		}
		else if(evt.getType() == Event.Type.MOUSE_DRAGGED && followMouse){
			if(isResizeX)
				setSize(Math.max(1, getWidth() + evt.getMouseX() - mouseX), getHeight());
			else if(isResizeY)
				setSize(getWidth(), Math.max(1, getHeight() + evt.getMouseY() - mouseY));
			else
				setPosition(getX() + evt.getMouseX() - mouseX, getY() + evt.getMouseY() - mouseY);
			// The anchor moves with every drag event, so each step applies only the delta since
			// the previous event.
			mouseX = evt.getMouseX();
			mouseY = evt.getMouseY();
			handled = true;
		}
		else{
			if(evt.isMouseDragEnd() && followMouse){
				followMouse = false;
				System.out.println("xy wh:" + (getX() - getParent().getX()) + ", " + (getY() - getParent().getY()) + ", " + getWidth() + ", " + getHeight());
			}
			// Other mouse events are consumed while editable, because handled stays true. Only
			// non-mouse events end following and reach the superclass.
			if(!evt.isMouseEvent()){
				followMouse = false;
				handled = super.handleEvent(evt);
			}
		}
		return handled;
	}
	
	public void addAt(Widget child, int x, int y){
		addAt(child, x, y, -1, -1);
	}
	
	public void addAt(Widget child, int x, int y, int w, int h){
		offsets.put(child, new Vector2(x, y));
		sizes.put(child, new Vector2(w, h));
		super.add(child);
	}
	
	@Override 
	public Widget removeChild(int index) throws IndexOutOfBoundsException {
		// getChild runs first, so an invalid index throws before the maps are touched.
		Widget w =  getChild(index);
		offsets.remove(w);
		sizes.remove(w);
		w =  super.removeChild(index);
		return w;
	}
	
	@Override
	public void add(Widget child){
		if(isEditable)
			System.out.println("WARNING: RelativeLayout.add, use addAt instead.");
		addAt(child, 0, 0);
	}
	
	public void moveChildTo(Widget subj, int x, int y, int w, int h) {
		Vector2 ooffset = offsets.get(subj);
		boolean changed = ooffset.x != x || ooffset.y != y;
		Vector2 osize = sizes.get(subj);
		// The offset and size are replaced in every case, but the layout is invalidated only when
		// one of them differs.
		changed = !changed ? (osize.x != w || osize.y != h) : changed;
		offsets.put(subj, new Vector2(x, y));
		sizes.put(subj, new Vector2(w, h));
		if(changed)
			invalidateLayout();
	}
	
	public void moveChildTo(Widget subj, int x, int y) {
		moveChildTo(subj, x, y, -1, -1);
	}
	
	public String getPositionReport(){
		return String.format("%dx%d at %d,%d", getWidth(), getHeight(), getX(), getY());
	}
}
