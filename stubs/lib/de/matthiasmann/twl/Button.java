/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import de.matthiasmann.twl.model.ButtonModel;
import de.matthiasmann.twl.model.SimpleButtonModel;
import de.matthiasmann.twl.renderer.AnimationState.StateKey;

/**
 * A button: a press arms it, moving out disarms it, a release while armed is an action of its
 * model. The animation states follow the model.
 */
public class Button extends TextWidget {

	public static final StateKey STATE_HOVER = StateKey.get("hover");
	public static final StateKey STATE_ARMED = StateKey.get("armed");
	public static final StateKey STATE_PRESSED = StateKey.get("pressed");
	public static final StateKey STATE_SELECTED = StateKey.get("selected");

	private ButtonModel model;
	private final Runnable stateCallback = new Runnable() {
		public void run() {
			modelStateChanged();
		}
	};

	public Button() {
		this(null);
	}

	public Button(String text) {
		setText(text);
		setModel(new SimpleButtonModel());
	}

	public ButtonModel getModel() {
		return model;
	}

	/**
	 * Callbacks stay with the old model.
	 */
	public void setModel(ButtonModel model) {
		if(model == null)
			throw new NullPointerException("model");
		if(this.model != null)
			this.model.removeStateCallback(stateCallback);
		this.model = model;
		model.addStateCallback(stateCallback);
		modelStateChanged();
	}

	public void addCallback(Runnable callback) {
		model.addActionCallback(callback);
	}

	public void removeCallback(Runnable callback) {
		model.removeActionCallback(callback);
	}

	@Override
	public void setEnabled(boolean enabled) {
		model.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		if(!visible && model != null) {
			model.setArmed(false);
			model.setPressed(false);
			model.setHover(false);
		}
		super.setVisible(visible);
	}

	protected void modelStateChanged() {
		AnimationState as = getAnimationState();
		as.setAnimationState(STATE_HOVER, model.isHover());
		as.setAnimationState(STATE_ARMED, model.isArmed());
		as.setAnimationState(STATE_PRESSED, model.isPressed());
		as.setAnimationState(STATE_SELECTED, model.isSelected());
		as.setAnimationState(STATE_DISABLED, !model.isEnabled());
	}

	@Override
	protected boolean handleEvent(Event evt) {
		// Key events go to the superclass here, so Space or Return does not press the button as it
		// does in TWL.
		if(!evt.isMouseEvent())
			return super.handleEvent(evt);
		boolean inside = isInside(evt.getMouseX(), evt.getMouseY());
		switch(evt.getType()) {
		case MOUSE_ENTERED:
			model.setHover(true);
			break;
		case MOUSE_EXITED:
			model.setHover(false);
			break;
		case MOUSE_BTNDOWN:
			if(evt.getMouseButton() == Event.MOUSE_LBUTTON) {
				model.setHover(true);
				model.setArmed(true);
				model.setPressed(true);
			}
			break;
		case MOUSE_DRAGGED:
			model.setHover(inside);
			model.setArmed(inside && model.isPressed());
			break;
		case MOUSE_BTNUP:
			if(evt.getMouseButton() == Event.MOUSE_LBUTTON) {
				model.setArmed(model.isArmed() && inside);
				model.setPressed(false);
				model.setArmed(false);
			}
			model.setHover(inside);
			break;
		case MOUSE_WHEEL:
			return false;
		default:
			break;
		}
		return true;
	}
}
