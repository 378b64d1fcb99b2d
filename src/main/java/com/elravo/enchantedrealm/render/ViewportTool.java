package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.badlogic.gdx.InputProcessor;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.models.ToggleButtonModel;
import com.privolio.ui.widgets.BitmapButton;

import de.matthiasmann.twl.Button;

import java.util.HashMap;

/**
 * Input tool over the viewport: one finger gives a click or a pan, and two fingers give a pinch
 * that rescales the view. Every handler returns false, so events are never marked as consumed.
 */
public class ViewportTool implements InputProcessor {
	/**
	 * Screen-pixel distance from a touch's origin within which a touch-up still counts as a click.
	 * Exactly 20 still counts.
	 */
	private static final double CLICK_TRESHOLD = 20;
	/**
	 * Sentinel for "no pointer", since real pointer ids are never negative.
	 */
	private static final int INVALID_POINTER = -1;

	/* All registered pointers */
	private HashMap<Integer, Point> pointers = new HashMap<Integer, Point>();

	/* All registered origin of the pointers */
	private HashMap<Integer, Point> pointerOrigins = new HashMap<Integer, Point>();

	/* Track primary and secondary pointers separately for the pinch gesture */
	private int trackedPointer1 = INVALID_POINTER, trackedPointer2 = INVALID_POINTER;

	/* Click suspect - will be updated with finger id when touched down, singular status
	 * will be checked on touch up to see if we haven't "stack" the button */
	private int clickSuspect = INVALID_POINTER;

	/* Viewport to be drawn */
	protected Viewport view;

	/**
	 * Captured on the second touch-down. Pinch scale = baseScale * currentDistance /
	 * basePointerDistance.
	 */
	private double basePointerDistance;
	private float baseScale;

	/* Cursor representing given tool in renderer */
	public MapObject cursor;

	/* cancel/apply callbacks */
	protected Runnable cancelCallback, applyCallback;
	protected BitmapButton cancelBtn, applyBtn;

	protected boolean scalingEnabled = true;


	public ViewportTool(Viewport viewport) {
		this.view = viewport;
	}

	/**
	 * Any failure setting the label is logged together with the loading flag and goes no further.
	 */
	protected void setToolHint(){
		try{
			view.UI.getHud().labelTool.setText(getName());
		} catch (Exception e) {
			MtLog.d("labelTool.setText: " + MtApplication.getInstance().isLoading);
		}	
	}

	public void unregisterTriggers(){
		view.UI.getHud().labelTool.setText("");
		setSelfButtonSelected(false);
		// PointerTool never gets apply/cancel buttons (setApplyCancelButtons returns early), so
		// its button fields stay null.
		if (!(this instanceof PointerTool)) {
			applyBtn.setVisible(false);
			cancelBtn.setVisible(false);
			applyBtn.removeCallback(applyCallback);
			cancelBtn.removeCallback(cancelCallback);
		}
	}

	/* Returns true, if current gesture is a pitch gesture */
	protected boolean isPitchGesture() {
		return trackedPointer1 != INVALID_POINTER && trackedPointer2 != INVALID_POINTER;
	}

	/* Returns true, if there is only one pointer for the pointers Hashmap */
	protected boolean isSinglePointerPresent() {
		return pointers.size() == 1;
	}

	/**
	 * Registers the origin ad current position of a touch vector 
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Must run before the new pointer is stored. If a registered id is higher than the
		// incoming one, all pointer state is dropped as stale.
		cleanUpPointers(pointer);
		this.pointers.put(pointer, new Point(x, y));
		// The origin is kept apart from the live position because touchDragged overwrites the live
		// Point.
		this.pointerOrigins.put(pointer, new Point(x, y));

		/* Setup trackable pointers, if there are more than 1 */
		if (this.pointers.size() == 1) {
			// The first finger becomes primary, and any old secondary is cleared.
			this.trackedPointer1 = pointer;
			this.trackedPointer2 = INVALID_POINTER;
		} else if (this.pointers.size() == 2 && this.trackedPointer1 != INVALID_POINTER) {
			/* We're possibly going into pitch gesture */
			this.trackedPointer2 = pointer;

			/* Save base pointer distance and base scale */
			Point p1 = this.pointers.get(trackedPointer1);
			// The base distance uses the primary finger's current position, not its origin.
			this.basePointerDistance = distance(x, y, p1.x, p1.y);
			this.baseScale = view.getScale();
		}

		/* If only one touch vector is active, flag this as click suspect */
		if (isSinglePointerPresent()) {
			// Only a lone finger can become a click or a drag. A second finger clears the suspect,
			// so a pinch never ends in a click.
			this.clickSuspect = pointer;
			beginDrag(pointer, x, y);
		} else {
			this.clickSuspect = INVALID_POINTER;
		}

		return false;
	}

	private void cleanUpPointers(int pointer) {
		/* Clean up pointers */
		Integer lastPointerID = 0;
		for (Integer i : this.pointers.keySet()) {
			if (i > lastPointerID)
				lastPointerID = new Integer(i);
		}

		if (lastPointerID > pointer) {
			MtLog.i("Cleanup pointers : was " + lastPointerID);

			this.pointers.clear();
			this.pointerOrigins.clear();
			this.trackedPointer1 = this.trackedPointer2 = INVALID_POINTER;
		}
	}

	protected void beginDrag(int pointer, int ox, int oy) { };

	protected void endDrag() { };

	private double distance(int x0, int y0, int x1, int y1) {
		return Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		/* Is click suspect interrupted? */
		if (isSinglePointerPresent() && this.clickSuspect == pointer) {
			/* Check click treshold value */
			Point p = this.pointerOrigins.get(pointer);
			// A click needs the same pointer lifted within the threshold. endDrag runs whether or
			// not it counts as a click.
			if (distance(x, y, p.x, p.y) <= CLICK_TRESHOLD) {
				click(x, y);
			}else{
				MtLog.d("invalid distance 4 click: "+distance(x, y, p.x, p.y));
			}

			this.clickSuspect = INVALID_POINTER;
			endDrag();
		}

		/* Finishing pitch gesture */
		if (pointer == this.trackedPointer1 || pointer == this.trackedPointer2) {
			// Lifting either tracked finger ends the pinch. The remaining finger then pans,
			// because it is the single pointer left.
			this.trackedPointer1 = this.trackedPointer2 = INVALID_POINTER;
		}

		/* Remove registered pointer */
		this.pointers.remove(pointer);
		this.pointerOrigins.remove(pointer);

		return false;
	}

	protected void click(int x, int y) {
		view.setClick(x, y);
	}

	/**
	 * Updates current position for dragged touch vector and re-renders viewport 
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Pointers not registered, e.g. after a cleanup reset, are ignored.
		Point p = this.pointers.get(pointer);
		if (p != null) {
			if (isPitchGesture() && (pointer == this.trackedPointer1 || pointer == this.trackedPointer2)) {
				/* Perform pinching */
				Point p1;
				if (pointer == this.trackedPointer1) {
					p1 = this.pointers.get(this.trackedPointer2);
				} else {
					p1 = this.pointers.get(this.trackedPointer1);
				}

				Double d = distance(x, y, p1.x, p1.y);
				// Base 100 px at scale 1.0, fingers now 150 px apart: new scale 1.5.
				Float ns = (float) (this.baseScale * (d / this.basePointerDistance));
				// The scale is computed on every move but applied only when scaling is enabled and
				// no tutorial step is active.
				if(scalingEnabled && QuestManager.tutorialStep == QuestManager.Tutorial.unknown)	// zoom is disabled in tutorial
					view.scale(ns);
			} else if (isSinglePointerPresent())  {
				/* Perform simple dragging */
				pointerShift(x - p.x, y - p.y);
			}

			/* Update pointer position */
			p.x = x;
			// Updated after the pan, so each drag event applies only the delta since the previous
			// event.
			p.y = y;
		}

		return false;
	}

	protected void pointerShift(int dx, int dy) {
		// Screen pixels become viewport units. At scale 2 a 10 px drag pans 5, and fractions are
		// truncated.
		view.setPan((int) (dx / view.getScale()), (int) (dy / view.getScale()));
	}

	/*
	=== UNUSED INPUT LISTENERS CALLBACK ===
	 */
	public boolean onBackPress(){
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Called before render method of the viewport 
	 */
	public void onBeforeRender() { };

	/**
	 * Called when attached to viewport 
	 */
	public void onAttach() {
		// Order on attach: reset placement validity, show the hint, select the tool button, wire
		// apply/cancel.
		this.view.placementvalid = false;
		this.setToolHint();
		this.setSelfButtonSelected(true);
		this.setApplyCancelButtons();
	}

	/**
	 * Called on apply button click 
	 */
	protected void onApply() {
		view.showActionStatus(false);
	}

	/**
	 * Called on cancel button click 
	 */
	public void onCancel() {	
		((HudModel) view.UI.getHud().getModel()).openSections();
		view.showActionStatus(false);
	}

	/**
	 * Handle apply und cancel button events 
	 */
	protected void setApplyCancelButtons() {
		if (this instanceof PointerTool)
			return;	// not used in pointer tool

		this.cancelBtn = view.UI.getHud().cancelBtn;
		this.applyBtn = view.UI.getHud().applyBtn;

		// During a tutorial, apply works only at step_0_3 and step_4_3. It advances the step and
		// pushes progress before onApply. At other tutorial steps the press is ignored.
		applyCallback = new Runnable() {
			@Override
			public void run() {
				if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown){
					if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_3){
						QuestManager.tutorialStep = QuestManager.Tutorial.step_0_3_1;
						Trigger.push(TriggerEvent.type.tutorialProgress);
					} else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_4_3){
						QuestManager.tutorialStep = QuestManager.Tutorial.step_4_4;
						Trigger.push(TriggerEvent.type.tutorialProgress);
					}					
					else
						return;
				}
				onApply();
			}
		};
		cancelCallback = new Runnable() {
			@Override
			public void run() {
				// Cancel is ignored at every tutorial step.
				if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
					onCancel();
			}
		};

		// Fresh models on every attach. Only the cancel button is made visible here.
		applyBtn.setModel(new ToggleButtonModel());
		cancelBtn.setModel(new ToggleButtonModel());
		cancelBtn.setVisible(true);

		// Callbacks are recreated on each attach, and unregisterTriggers removes only the current
		// instances. Unregister before attaching again, or older callbacks stay on the buttons.
		applyBtn.addCallback(applyCallback);
		cancelBtn.addCallback(cancelCallback);
	}

	/**
	 * Override in subclasses to return actual button linked to viewport tool 
	 */
	protected BitmapButton getSelfButton() {
		return null;
	}

	public String getName(){
		return null;
	}
	/**
	 * Sets viewport tool button selection status 
	 */
	protected void setSelfButtonSelected(boolean selected) {
		// A null button means the tool has none, and nothing is changed.
		if (getSelfButton() != null) {
			BitmapButton btn = getSelfButton();
			// Both the visual state and the toggle model must be set to keep them in step.
			btn.getAnimationState().setAnimationState(Button.STATE_SELECTED, selected);	
			((ToggleButtonModel) btn.getModel()).setFullySelected(selected);
			MtLog.d(this.toString() + " selected=" + selected);
		}
	}

	/**
	 * Put GLES graphics rendering inside this method, to draw primitives and pseudo-gfx on viewport.
	 */
	public void onRenderGfx() { };
}
