/*
 * Turns mouse drags into scrolling of its TouchScrollPane along one axis, chosen by setVertival,
 * and keeps scrolling kinetically after release. The last drag step becomes the impulse. On drag
 * end a large enough impulse starts kinetic mode: paint invalidates layout each frame, and layout
 * shifts the pane by the decaying impulse. While editable, handleEvent returns false for every
 * event.
 */
package de.matthiasmann.twl;

import com.privolio.ui.widgets.Editable;

public class EventProxy extends Widget implements Editable {
	
	private boolean isEditable = false;
	private boolean followMouse = false;
	private boolean kineticScheduled = false;
	private boolean mouseWasDragged = false;
	private boolean isVertical = false;
	private int impulse_x;
	private int impulse_y;
	private int mouseX;
	private int mouseY;
	private TouchScrollPane parent;
	private long previousTime;
	/**
	 * Pixels a drag step must exceed before it scrolls. It is also the smallest impulse that
	 * starts or keeps kinetic scrolling.
	 */
	private static final int SENSITIVITY = 10;

	EventProxy(TouchScrollPane parent) {
		this.parent = parent;
	}
	
	public void setEditable(boolean flag) {
		isEditable = flag;
	}
	
	@Override
	protected boolean handleEvent(Event evt) {
		boolean flag = false;
		if(!isEditable) {
			if(evt.getType() == Event.Type.MOUSE_BTNDOWN) {
				followMouse = true;
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
			}
			else {
				if(evt.getType() == Event.Type.MOUSE_DRAGGED  && followMouse) {
					// The scroll position moves opposite to the drag: dragging from x 100 to 115
					// gives impulse 15 and lowers scroll x by 15. mouseX changes only when a step
					// scrolls, so small moves add up until they pass the threshold.
					if(Math.abs(evt.getMouseX() - mouseX) > SENSITIVITY && !isVertical) {
						mouseWasDragged = true;
						impulse_x = evt.getMouseX() - mouseX;
						parent.setScrollPositionX(parent.getScrollPositionX() - impulse_x);
						mouseX = evt.getMouseX();
						return true;
					}
					else if(Math.abs(evt.getMouseY() - mouseY) > SENSITIVITY && isVertical) {
						mouseWasDragged = true;
						impulse_y = evt.getMouseY() - mouseY;
						parent.setScrollPositionY(parent.getScrollPositionY() - impulse_y);
						mouseY = evt.getMouseY();
						return true;
					}
				}
				if(evt.isMouseDragEnd() && followMouse) {
					followMouse = false;
					if(!isVertical) {
						// An impulse of exactly 10 or -10 still starts kinetic scrolling; 9 does
						// not.
						if(impulse_x >= SENSITIVITY || impulse_x <= -SENSITIVITY) {
							previousTime = System.currentTimeMillis();
							kineticScheduled = true;
							invalidateLayoutLocally();
						}
					}
					else {
						if(impulse_y >= SENSITIVITY || impulse_y <= -SENSITIVITY) {
							previousTime = System.currentTimeMillis();
							kineticScheduled = true;
							invalidateLayoutLocally();
						}
					}
					// The drag end is reported as handled only if a scroll step happened;
					// otherwise false is returned.
					if(mouseWasDragged) {
						mouseWasDragged = false;
						flag = true;
					}
				}
				else if(!evt.isMouseEvent() || evt.getType() == Event.Type.MOUSE_BTNUP) {
					followMouse = false;
					flag = super.handleEvent(evt);
				}
				else
					flag = true;
			}
		}
		return flag;
	}
	
	
	//kinetic scrolling: the impulse of the followed axis decays over time
	@Override
	protected void layout() {
		// The horizontal impulse decays first, then the vertical one.
		if(impulse_x != 0) {
			long currentTime = System.currentTimeMillis();
			// The impulse falls by 100 pixels per second. With impulse 30 and 50 ms elapsed it
			// becomes 25, since the int compound assignment truncates, and the pane then shifts by
			// 25.
			float dt = (float)(currentTime - previousTime)/1000;
			previousTime = currentTime;
			if(impulse_x > 0) {
				impulse_x -= dt * 100;
				if(impulse_x < 0)
					impulse_x = 0;
			}
			else {
				impulse_x += dt * 100;
				if(impulse_x > 0)
					impulse_x = 0;
			}
			parent.setScrollPositionX(parent.getScrollPositionX() - impulse_x);
			if(impulse_x < SENSITIVITY && impulse_x > -SENSITIVITY)
				impulse_x = 0;
			if(impulse_x < SENSITIVITY && impulse_x > -SENSITIVITY)
				kineticScheduled = false;
		}
		else if(impulse_y != 0) {
			long currentTime = System.currentTimeMillis();
			float dt = (float)(currentTime - previousTime)/1000;
			previousTime = currentTime;
			if(impulse_y > 0) {
				impulse_y -= dt * 100;
				if(impulse_y < 0)
					impulse_y = 0;
			}
			else {
				impulse_y += dt * 100;
				if(impulse_y > 0)
					impulse_y = 0;
			}
			parent.setScrollPositionY(parent.getScrollPositionY() - impulse_y);
			if(impulse_y < SENSITIVITY && impulse_y > -SENSITIVITY) {
				impulse_y = 0;
				kineticScheduled = false;
			}
		}
	}
	
	@Override
	protected void paint(GUI gui) {
		if(kineticScheduled)
			invalidateLayoutLocally();
	}

	public void setVertival(boolean vertical) {
		this.isVertical = vertical;
	}
}
