/*
 * Detects a horizontal fling within one touch. Touch-down stores the start x. While enabled, a
 * drag that has moved 70 px or more from that start pushes a fling trigger carrying the signed
 * distance and consumes the event. Tracking stops on touch-up or after a fling, so one touch gives
 * at most one fling.
 */
package com.privolio.ui;

import com.badlogic.gdx.InputProcessor;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.util.MtLog;

public class FlingGestureDetector implements InputProcessor {
	private static final int FLING_DETECTION_DISTANCE = 70;
	private static final int SENSITIVITY = 10;

	private boolean isEnabled = false;
	private boolean followMouse;
	private int mouseXstart;
	
	
	public FlingGestureDetector() {}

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
	public boolean touchDown(int x, int y, int pointer, int button) {
		followMouse = true;
		mouseXstart = x;
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if(followMouse) {
			followMouse = false;
		}
		return false;
	}

	public void setEnabled(boolean enable) {
		isEnabled = enable;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// E.g. start 100 and x = 30 give -70, which meets the fling distance and reports a
		// leftward fling of -70.
		if (followMouse && Math.abs(x - mouseXstart) > SENSITIVITY){
			//detect fling
			int xDistance = x - mouseXstart;
			// While disabled, tracking continues, so enabling mid-drag can still fire on a later
			// drag step.
			if(isEnabled && Math.abs(xDistance) >= FLING_DETECTION_DISTANCE) {
				followMouse = false;
				MtLog.i("Got fling with distance: "+xDistance);
				Trigger.push(TriggerEvent.type.fling, new TriggerEvent(Integer.valueOf(xDistance)));
				return true;
			}
		}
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

}
