/*
 * Non-modal hint popup tied to a HUD bar. It positions itself under the bar and asks its model to
 * close when a mouse button is released over it or when the title label fires its callback. It
 * consumes every mouse event and passes other events to the base class.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.math.Vector2;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BarWidget;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.CallbackWithReason;
import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.Label;
import de.matthiasmann.twl.StackLayout;

public class HintWindow extends TWindow {
	public StackLayout itemsList;
	public BitmapLabel title;
	private BarWidget attachedTo;

	public HintWindow(WindowModel model, BarWidget attachedTo) {
		super(model);
		this.model = model;
		setTheme("/hint_window");
		title = new BitmapLabel("title", "title");
		title.addCallback(new CallbackWithReason<Label.CallbackReason>() {
			@Override
			public void callback(Label.CallbackReason reason) {
				if (HintWindow.this.model != null) {
					HintWindow.this.model.onClose();
				}
			}

		});

		addAt(title, 10, 15);
		this.attachedTo = attachedTo;
		model.setRoot(this);
		model.onCreate();
	}

	@Override
	public boolean isModal() {
		return false;
	}

	@Override
	protected Vector2 positionInParent(int x, int y) {
		// When attached, the requested coordinates are ignored: x follows the bar's x and y is
		// fixed at 40. With no bar, the given x and y pass through unchanged.
		if (attachedTo != null) {
			x = attachedTo.getX();
			y = 40;
		}
		return new Vector2(x, y);
	}

	public BarWidget getSubject() {
		return attachedTo;
	}

	@Override
	protected boolean handleEvent(Event evt) {
		if (evt.isMouseEvent()) {
			if (evt.getType() == Event.Type.MOUSE_BTNUP) {
				if (model != null)
					model.onClose();
			}
			// Returning true for every mouse event, not only releases, keeps clicks from reaching
			// the widgets beneath.
			return true;
		} else {
			return super.handleEvent(evt);
		}
	}

}
