/*
 * Provides a window base on RelativeLayout that carries a model, a window type, and modal and
 * background flags. Once it has a parent, it centers itself in the parent's inner area whatever
 * position is requested, and every resize re-centers it. While eatAllEvents is true, even events
 * that RelativeLayout did not handle are reported as handled.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.WindowModel;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.Widget;

public class TWindow extends RelativeLayout {
	protected WindowModel model;
	protected boolean eatAllEvents = true;
	private UIManager.Window windowType = null;
	private boolean isModal = true;
	private boolean drawBG = false;
	
	public TWindow(WindowModel model){
		super();
		this.model = model;
	}
	@Override
	protected boolean handleEvent(Event evt) {
		// The superclass is RelativeLayout, so its editable-mode handling runs before this check.
		return super.handleEvent(evt) || eatAllEvents;
    } 
	public WindowModel getModel(){
		return model;
	}
	public UIManager.Window getType() {
		return windowType;
	}
	public void setType(UIManager.Window type) {
		this.windowType = type;
	}
    @Override
    public boolean setSize(int width, int height) {
    	boolean result = super.setSize(width, height);
    	// A resize calls setPosition(0, 0), which the override below turns into centering.
    	positionInParent();
    	return result;
    }
    protected void positionInParent() {
    	setPosition(0, 0);
    }
    @Override
    public boolean setPosition(int x, int y){
    	Vector2 pos = positionInParent(x,y);
    	return super.setPosition((int)pos.x, (int)pos.y);
    }
	public boolean isModal() {
		return isModal;
	}
	public void setModal(boolean isModal) {
		this.isModal = isModal;
	}
	public void drawBG(boolean bg){
		drawBG = bg;
	}
	public boolean isDrawBg() {
		return drawBG;
	}
	protected Vector2 positionInParent(int x0, int y0) {
		Widget parent = getParent();
		if(parent != null){
			int w = parent.getInnerWidth();
			int h = parent.getInnerHeight();
			// Example: a parent inner area of 800x600 with a 400x300 window gives (200, 150).
			// Integer division drops the odd pixel.
			int x = (w - getWidth()) / 2;
			int y = (h - getHeight()) / 2;
			return new Vector2(x, y);
		}
		return new Vector2(x0, y0);
	}
}
