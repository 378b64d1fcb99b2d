/*
 * Places children one after another, left to right or top to bottom with a fixed gap, and grows to
 * fit them. It can also paint children in reverse order. While editable, dragging moves the
 * widget, and pressing within treshold pixels of its right or bottom edge resizes it instead.
 */
package de.matthiasmann.twl;

import com.privolio.ui.widgets.Editable;

import java.util.List;

public class StackLayout extends Widget implements Editable {
	
	public static enum Direction {
		VERTICAL, HORIZONTAL
	}

	private boolean followMouse = false;
	private boolean isEditable = false;
	private boolean reverseOrder;
	private boolean isResizeX;
	private boolean isResizeY;
	private int mouseX;
	private int mouseY;
	private static final int treshold = 10;
	private boolean sizeChangedWalkaroundEnabled = false;

	protected Direction direction = Direction.HORIZONTAL;
	protected int spacing = 0;

	public StackLayout() {
		setTheme("");
	}
	
	public StackLayout(String theme) {
		this();
		setTheme(theme);
	}
	
	@Override
	protected void layout() {
		super.layout();
		
		// Children are positioned starting from this widget's own getX and getY.
		int baseX = getX();
		int baseY = getY();
		int x = baseX;
		int y = baseY;
		int w = getWidth();
		int h = getHeight();
		for(int i=0,n=getNumChildren() ; i<n ; i++) {
			Widget child = getChild(i);
			child.validateLayout();
			int cw = child.getWidth();
			// Each child is set to its preferred size. setSize is called only when that differs
			// from the current size.
			if(cw != child.getPreferredWidth())
				cw = child.getPreferredWidth();
			int ch = child.getHeight();
			if(ch != child.getPreferredHeight())
				ch = child.getPreferredHeight();
			if(cw != child.getWidth() || ch != child.getHeight())
				child.setSize(cw, ch);
			child.setPosition(x, y);
			
			// Width and height only grow here, never shrink. Example: horizontal, spacing 5,
			// starting width 0 at x 0, children 10 and 20 wide. The first child at 0 gives w 10;
			// the next at 15 gives w 35.
			if(baseX+w < x+cw) // max width x
				w = (x+cw) - baseX;
			if(baseY+h < y+ch) // max height y
				h = (y+ch) - baseY;
			
			if(direction == Direction.HORIZONTAL) {
				x += (spacing + cw);
			} else {
				y += (spacing + ch);
			}
			
					
			
		}
		setSize(w, h);
	}
	
	public void sizeChangedWalkaround(boolean flag){
		sizeChangedWalkaroundEnabled = flag;
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		//lets the parent re-layout when this widget's size changes
		if(sizeChangedWalkaroundEnabled)
			getParent().layout();
	}
	
	public void setSpacing(int newSpacing) {
		if(spacing != newSpacing) {
			spacing = newSpacing;
			invalidateLayout();
		}
	}
	
	public void setDirection(Direction newDir) {
		if(direction != newDir) {
			direction = newDir;
			invalidateLayout();
		}
	}
	
	public void setEditable(boolean flag) {
		isEditable = flag;
	}
	
	@Override
	protected boolean handleEvent(Event evt) {
		boolean isEaten = true;
		
			if(!isEditable) {
				isEaten = super.handleEvent(evt);
			} else {
				if(evt.getType() == Event.Type.MOUSE_BTNDOWN) {
					followMouse = true;
					mouseX = evt.getMouseX();
					mouseY = evt.getMouseY();
					// The right-edge strip takes priority: in the bottom-right corner only the
					// width changes.
					isResizeX = mouseX > getX() + getWidth() - treshold;
					isResizeY = mouseY > getY() + getHeight() - treshold;
				}
				else if(evt.getType() == Event.Type.MOUSE_DRAGGED  && followMouse) {
					// Size stays at least 1. Each step uses the delta from the previous event, not
					// from the press point.
					if(isResizeX)
						setSize(Math.max(1, getWidth() + evt.getMouseX() - mouseX), getHeight());
					else if(isResizeY)
						setSize(getWidth(), Math.max(1, getHeight() + evt.getMouseY() - mouseY));
					else
						setPosition(getX() + evt.getMouseX() - mouseX, getY() + evt.getMouseY() - mouseY);
					mouseX = evt.getMouseX();
					mouseY = evt.getMouseY();
				}
				else {
					if(evt.isMouseDragEnd() && followMouse) {
						followMouse = false;
						System.out.println("xy wh:" + (getX()-getParent().getX()) + ", " + (getY() - getParent().getY()) + ", " + getWidth() + ", " + getHeight());
					}
					// While editable, button release and other mouse events are consumed; only
					// non-mouse events reach the default handling.
					if(!evt.isMouseEvent()) {
						followMouse = false;
						isEaten = super.handleEvent(evt);
					}
				}
			}
			
		return isEaten;
	}
	
	public void add(List<?> widgets) {
		for(Object w : widgets)
			add((Widget) w);
	}
	
	public void setReverseOrder()
	{
		reverseOrder = true;
		invalidateLayout();
	}
	
	protected void paintChildren(GUI gui) {
		if(reverseOrder == true)
		{for(int i=getNumChildren()-1 ; i>=0 ; i--) {
				Widget child = getChild(i);
				if(child.isVisible()) {
					child.drawWidget(gui);
				}
			}
		}
		else
			super.paintChildren(gui);
		
	}
}
