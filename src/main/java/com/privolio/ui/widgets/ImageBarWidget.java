/*
 * Shows a bar image and a text label side by side in a horizontal stack, 10 px apart, themed
 * "bar_"+name.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.StackLayout;

public class ImageBarWidget extends StackLayout implements ProgressBar {

	private BitmapWidget bar;

	private BitmapLabel label;

	public ImageBarWidget(int width, boolean invert, String name ) {
		setDirection(Direction.HORIZONTAL);
		setSpacing(10);
		setTheme("bar_" + name);

		bar = new BitmapWidget("bar");

		label = new BitmapLabel("", "label");

		add(bar);
		add(label);
	}

	@Override
	protected void layout() {
		super.layout();
		// Centres the label vertically against the bar, e.g. bar height 30 and label height 20
		// moves the label down 5.
		int y = label.getY();
		int x = label.getX();
		label.setPosition(x, y+(bar.getHeight()-label.getHeight())/2);
	}

	@Override
	public void setProgress(float newProgress) {

	}

	@Override
	public void setLabel(String text) {
		label.setText(text);
	}
}
