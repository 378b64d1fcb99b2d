/*
 * Swaps between idle and pressed copies of an icon and a label: a press or drag shows the pressed
 * copies, and a release shows the idle ones. The pressed copies sit x_offset, y_offset (4, 4)
 * pixels further right and down, so the content appears to sink. The child widgets have event
 * handling turned off, so input reaches the button itself.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;

public class BitmapButtonAnimated extends BitmapButton{

	// icon & lbl text
	protected BitmapWidget iconIdle;
	protected BitmapWidget iconPressed;
	protected BitmapLabel labelTxtIdle;
	protected BitmapLabel labelTxtPressed;

	protected int xIconIdle;
	protected int xLblText;

	protected int yIconIdle;
	protected int yLblText;
	
	protected int x_offset = 4;
	protected int y_offset = 4;

	public BitmapButtonAnimated() {
	}


	public BitmapButtonAnimated(String theme) {
		setTheme(theme);
	}


	public void setBtnIcon(String idleTheme, String pressedTheme, int x, int y) {

		// Once created, the icons keep their first themes and position, and later calls change
		// nothing. The pressed icon reuses the idle coordinates.
		if (iconIdle == null) {
			xIconIdle = x;
			yIconIdle = y;
			
			iconIdle = new BitmapWidget(idleTheme);
			iconIdle.enableHandleEvent(false);
			add(iconIdle);

		}

		if (iconPressed == null) {
			iconPressed = new BitmapWidget(pressedTheme);
			iconPressed.enableHandleEvent(false);
			add(iconPressed);
		}

	}

	public void setBtnLabel(String txt, String theme, int x, int y) {

		// The position is stored only when the labels are first created; later calls just update
		// the text on both copies.
		if (labelTxtIdle == null) {
			xLblText = x;
			yLblText = y;
			labelTxtIdle = new BitmapLabel(txt, theme);
			labelTxtIdle.enableHandleEvent(false);
			add(labelTxtIdle);

		}else{
			labelTxtIdle.setText(txt);
		}

		if (labelTxtPressed == null) {
			labelTxtPressed = new BitmapLabel(txt, theme);
			labelTxtPressed.enableHandleEvent(false);
			add(labelTxtPressed);
		}else{
			labelTxtPressed.setText(txt);
		}
	}



	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);

	}

	@Override
	protected void layout() {
		super.layout();

		if (iconIdle != null) {
			iconIdle.setSize(iconIdle.getPreferredWidth(), iconIdle.getPreferredHeight());
			// Children are placed relative to the button's own getX and getY.
			iconIdle.setPosition(getX() + xIconIdle, getY() + yIconIdle);
		}

		if (iconPressed != null) {
			iconPressed.setSize(iconPressed.getPreferredWidth(), iconPressed.getPreferredHeight());
			iconPressed.setPosition(getX() + xIconIdle + x_offset, getY() + yIconIdle + y_offset);
			// Every layout pass hides the pressed icon again; only handleEvent shows it.
			iconPressed.setVisible(false);
		}

		int width = getWidth();
		int height = getHeight();

		if (labelTxtIdle != null) {
			// Both labels span the full button size, shifted by the stored text offset.
			labelTxtIdle.setSize(width, height);
			labelTxtIdle.setPosition(getX() + xLblText, getY() + yLblText);
		}

		if (labelTxtPressed != null) {
			labelTxtPressed.setSize(width, height);
			labelTxtPressed.setPosition(getX() + xLblText + x_offset, getY() + yLblText + y_offset);
			labelTxtPressed.setVisible(false);
		}

	}


	protected boolean handleEvent(Event evt) {

		// Dragging counts as pressed, so the pressed look stays while the pointer moves.
		if (evt.getType() == Event.Type.MOUSE_BTNDOWN || evt.getType() == Event.Type.MOUSE_DRAGGED) {

			if (iconIdle != null) iconIdle.setVisible(false);
			if (iconPressed != null) iconPressed.setVisible(true);
			
			if(labelTxtIdle != null) labelTxtIdle.setVisible(false);
			if(labelTxtPressed != null) labelTxtPressed.setVisible(true);
			
		} else if (evt.getType() == Event.Type.MOUSE_BTNUP) {

			if (iconIdle != null) iconIdle.setVisible(true);
			if (iconPressed != null) iconPressed.setVisible(false);
			
			if(labelTxtIdle != null) labelTxtIdle.setVisible(true);
			if(labelTxtPressed != null) labelTxtPressed.setVisible(false);
		}

		// Visibility changes first, and then every event still goes to BitmapButton.
		return super.handleEvent(evt);
	}
}
