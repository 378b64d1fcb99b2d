/*
 * Provides a button with a toggle model that can draw a scaled, centred icon and host a small coin
 * badge; in edit mode it can also be moved or resized by dragging. handleEvent first offers each
 * event to an optional parent TouchScrollPane, and the button tracks presses and drags only when
 * the pane does not take the event. Each constructor attaches a gameClearCache listener that
 * clears the icon's cache, and beforeRemoveFromGUI detaches it.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.models.ToggleButtonModel;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.TouchScrollPane;

public class BitmapButton extends Button implements Editable{

	private BitmapWidget coin;
	private GdxImageMt icon = null;
	private int mouseX, mouseY;
	private boolean followMouse = false;
	private boolean isEditable = false;
	private boolean isResizeX, isResizeY;
	/**
	 * This is the width in pixels of the strip along the right and bottom edges where a press
	 * starts a resize instead of a move.
	 */
	private final static int treshold = 10;
	private TouchScrollPane parentScroll = null;
	private Runnable onClick = null;

	public BitmapButton() {
		setModel(new ToggleButtonModel());
		Trigger.attach(TriggerEvent.type.gameClearCache, pauseTriger);
	}


	public BitmapButton(String label, String theme) {
		super(label);
		setTheme(theme);
		Trigger.attach(TriggerEvent.type.gameClearCache, pauseTriger);
		setModel(new ToggleButtonModel());
	}

	public BitmapButton(String theme) {
		this("", theme);
	}

	public void setParentScroll(TouchScrollPane p) {
		parentScroll = p;
	}

    public void setIcon(GdxImageMt icon) {
        this.icon = icon;
        this.invalidateLayout();
    }
    
    public void setIconAlpha(float newAlpha){
		if(icon != null)
		{
			icon.setAlpha(newAlpha );
		}
	}

	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);

		if (icon != null) {
			// The scale fits the icon's original size inside the inner area and never enlarges it.
			// For example, with a 32x32 inner area and a 64x48 icon, scale = min(0.5, 0.667, 1) =
			// 0.5, giving x offset (32-32)/2 = 0 and y offset (32-24)/2 = 4.
			float scale = Math.min(Math.min((float) getInnerWidth() / icon.oWidth, (float) getInnerHeight() / icon.oHeight), 1);
			int x = (int) (getX() + (getInnerWidth() - icon.oWidth * scale) / 2);
			int y = (int) (getY() + (getInnerHeight() - icon.oHeight * scale) / 2);
			icon.draw(getAnimationState(), x, y, (int) (icon.getWidth() * scale), (int) (icon.getHeight() * scale));
		}
	}

	@Override
	public void setEditable(boolean editable) {
		isEditable = editable;
	}

	protected boolean handleEvent(Event evt) {
		boolean result = true;
		boolean scrollHandled = false;
		if (parentScroll != null)
			scrollHandled = parentScroll.handleScrollEvent(evt);
		if(!scrollHandled)
		{
			if (evt.getType() == Event.Type.MOUSE_BTNDOWN) {
				followMouse = true;
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
				// For a 100 px wide button at x 0, a press at x 95 is past 90 and resizes the
				// width. When both flags are set, the drag branch checks width first.
				isResizeX = mouseX > this.getX() + this.getWidth() - treshold;
				isResizeY = !(mouseY <= this.getY() + this.getHeight() - treshold);
				result = super.handleEvent(evt);
			} else if (evt.getType() == Event.Type.MOUSE_DRAGGED && followMouse) {
				if (isEditable) {
					if (isResizeX)
						this.setSize(Math.max(1, this.getWidth() + evt.getMouseX() - mouseX), this.getHeight());
					else if (isResizeY)
						this.setSize(this.getWidth(), Math.max(1, this.getHeight() + evt.getMouseY() - mouseY));
					else
						this.setPosition(this.getX() + evt.getMouseX() - mouseX, this.getY() + evt.getMouseY() - mouseY);
				}
				// The anchor moves on every drag, so each delta is measured from the previous
				// event. This happens even when not editable.
				mouseX = evt.getMouseX();
				mouseY = evt.getMouseY();
			} else {
				if (evt.isMouseDragEnd() && followMouse) {
					followMouse = false;
					if (isEditable) {
						// When a drag ends, prints the position relative to the parent and the
						// size.
						System.out.println("xy wh:" + (this.getX() - this.getParent().getX()) + ", " + (this.getY() - this.getParent().getY()) + ", " + this.getWidth() + ", " + this.getHeight());
					}
				}
				if (evt.isMouseEvent()) {
					result = super.handleEvent(evt);
				} else {
					// A non-mouse event ends any drag tracking.
					followMouse = false;
					result = super.handleEvent(evt);
				}
			}
		}
		return result;
	}

	public void setIcon(String url, SpriteBatch batch) {
		// Removes every occurrence of ".png", not only a trailing one.
		String s = url.replace(".png", "");
		GdxImageMt icon = new GdxImageMt(s, batch);
		setIcon(icon);
	}

	private TriggerListner pauseTriger = new TriggerListner(){

		@Override
		public void handleEvent(TriggerEvent.type type, TriggerEvent e)
		{
			if(icon != null)
			{
				try {
					icon.clearCache();
				} catch (Exception ex) {
					MtLog.ex(ex);
				}
			}
		}
	};
	
	public void setClickHandler(Runnable onClick) {
		// Removes the previous handler so that only one added through this method stays
		// registered.
		if (this.onClick != null) {
			removeCallback(this.onClick);
		}
		this.onClick = onClick;
		addCallback(onClick);
	}
	
	public GdxImageMt getIcon() {
		return icon;
	}

	public void tintIcon(Color c) {
		// Throws NullPointerException if no icon has been set.
		setIcon((GdxImageMt) getIcon().createTintedVersion(c));
	}

	public void setCoinTheme(String theme) {
		if (coin != null) {
			coin.setTheme(theme);
			coin.reapplyTheme();
			coin.invalidateLayout();
		} else {
			MtLog.d("add coin first");
		}
	}
	
	public void enableCoin(String theme, int x, int y) {
		// The first call creates a non-clipping holder with the coin at x, y. Later calls only
		// change the theme and ignore x and y.
		if (coin == null) {
			RelativeLayout r = new RelativeLayout("");
			r.setClip(false);
			coin = new BitmapWidget(theme);
			r.addAt(coin, x, y);
			add(r);
		} else {
			setCoinTheme(theme);
		}
	}

	@Override
	protected void beforeRemoveFromGUI(GUI gui) {
		try
		{
			// Errors from detaching are swallowed so that removal from the GUI still completes.
			Trigger.detach(TriggerEvent.type.gameClearCache, pauseTriger);
		}
		catch (Exception e) {}

		super.beforeRemoveFromGUI(gui);
	}
}
