/*
 * Draws a themed progress bar in a RelativeLayout: a background bar, an optional mask image, a
 * text label and an optional plus button. setProgress clamps the value and invalidates the layout,
 * and layout() then turns the fraction into a pixel cutoff that the mask's paint uses as its clip.
 * On a mouse button release, the bar, the mask and the widget itself each run clickCallback,
 * unless a plus button exists and is hidden.
 */
package com.privolio.ui.widgets;

import de.matthiasmann.twl.CallbackWithReason;
import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.Label;
import de.matthiasmann.twl.Rect;

public class BarWidget extends RelativeLayout implements ProgressBar {

	private BitmapButton plus = null;
	private float progress = 1;
	private BitmapWidget mask = null;
	private int cutoff = 0;
	private Runnable clickCallback = null;
	private BitmapWidget bar;
	private BitmapLabel label;

	public BarWidget(int width, boolean hasPlusBtn, String name, int maskOffsetX, int maskOffsetY, int plusOffset, int labelOffsetY) {
		// A width of 0 selects the default of 156 pixels.
		if (width == 0) {
			width = 156;
		}

		String theme = "bar_" + name;
		setTheme(theme);
		bar = new BitmapWidget("bar") {
			protected boolean handleEvent(Event evt) {
				boolean handled = true;
				if (evt.isMouseEvent()) {
					if (evt.getType() == Event.Type.MOUSE_BTNUP
					&& clickCallback != null
					&& (plus == null || (plus != null && plus.isVisible()))) {
						clickCallback.run();
					}
				} else {
					handled = super.handleEvent(evt);
				}
				return handled;
			}
		};

		addAt(bar, 0, 1, width, -1);

		// The mask is created only when an offset is nonzero. With the three-argument constructor
		// there is no mask, so progress never changes what is drawn.
		if (maskOffsetX != 0 || maskOffsetY != 0) {
			mask = new BitmapWidget("mask") {
				protected void paint(GUI gui) {
					// The clip keeps only the part of the mask to the right of cutoff, so the mask
					// covers the unfilled part of the bar.
					Rect clip = new Rect(getX() + cutoff, getY(), getWidth() - cutoff, getHeight());
					gui.getRenderer().clipEnter(clip);
					super.paint(gui);
					gui.getRenderer().clipLeave();
				};

				protected boolean handleEvent(Event evt) {
					boolean handled = true;
					if (evt.isMouseEvent()) {
						if (evt.getType() == Event.Type.MOUSE_BTNUP
						&& clickCallback != null
						&& (plus == null || (plus != null && plus.isVisible()))) {
							clickCallback.run();
						}
					} else {
						handled = super.handleEvent(evt);
					}
					return handled;
				}
			};
			addAt(mask, maskOffsetX, maskOffsetY, -1, -1);
		}

		label = new BitmapLabel("00000000", "label");

		// The label starts 30 px in and is 50 px narrower than the bar; for example, width 156
		// gives a 106 px label.
		addAt(label, 30, labelOffsetY + 4, width - 50, -1);

		if (hasPlusBtn) {
			plus = new BitmapButton("", "plus");
			// Places the button 33 px in from the right edge, shifted by plusOffset.
			addAt(plus, width - 33 + plusOffset, 2);
		}
	}

	public BarWidget(int width, boolean hasPlusBtn, String name) {
		this(width, hasPlusBtn, name, 0, 0, 0, 0);
	}

	public BitmapLabel getlabel() {
		return label;
	}

	@Override
	protected void layout() {
		super.layout();
		if (mask != null) {
			// For example, a mask 100 px wide at progress 0.3 gives a cutoff of 30, so the right
			// 70 px of the mask stay visible.
			cutoff = (int) (mask.getWidth() *  progress);
		}
	}

	@Override
	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(1, progress));
		invalidateLayout(); // causes the width to be updated
	}

	@Override
	public void setLabel(String l) {
		label.setText(l);
	}

	public void setPlusIconVisible(boolean visible) {
		if (plus != null) {
			plus.setVisible(visible);
		}
	}

	public void setPlusCallback(final Runnable r) {
		if (plus != null) {
			plus.addCallback(r);
		}

		// Clicking the label also runs r, except while a plus button exists and is hidden.
		label.addCallback(new CallbackWithReason<Label.CallbackReason>() {
			@Override
			public void callback(Label.CallbackReason reason) {
				if (plus != null && !plus.isVisible()) return;

				r.run();
			}
		});
	}

	public void setCallback(Runnable r) {
		clickCallback = r;
		// Each call replaces clickCallback but adds one more callback to the label and to the plus
		// button.
		setPlusCallback(r);
	}

	public int getBarHeight() {
		return bar.getHeight();
	}

	/**
	 * Every mouse event is reported as handled, so it stops here; other events go to the layout.
	 */
	protected boolean handleEvent(Event evt) {
		boolean handled = true;
		if (evt.isMouseEvent()) {
			if (evt.getType() == Event.Type.MOUSE_BTNUP
			&& clickCallback != null
			&& (plus == null || (plus != null && plus.isVisible()))) {
				clickCallback.run();
			}
		} else {
			handled = super.handleEvent(evt);
		}
		return handled;
	}
}
