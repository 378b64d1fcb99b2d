/*
 * Forwards every input event to a receiver. Touch and mouse coordinates are first mapped by the
 * matrix's scale and translation, and key and scroll events pass through unchanged.
 */
package com.privolio.ui;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class InputProcessorProxy implements InputProcessor {

	private InputProcessor receiver;
	private Matrix4 trans;

	
	public InputProcessorProxy(InputProcessor receiver, Matrix4 trans) {
		this.receiver = receiver;
		this.trans = trans;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return this.receiver.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return this.receiver.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode) {
		return this.receiver.keyUp(keycode);
	}

	@Override
	public boolean scrolled(int amount) {
		return this.receiver.scrolled(amount);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 p = new Vector3(x, y, 0);
		preparePoint(p, this.trans);
		// The mapped coordinates are truncated to int.
		return this.receiver.touchDown((int)p.x, (int)p.y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Vector3 p = new Vector3(x, y, 0);
		preparePoint(p, this.trans);
		return this.receiver.touchDragged((int)p.x, (int)p.y, pointer);
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		Vector3 p = new Vector3(x, y, 0);
		preparePoint(p, this.trans);
		return this.receiver.mouseMoved((int)p.x, (int)p.y);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Vector3 p = new Vector3(x, y, 0);
		preparePoint(p, this.trans);
		return this.receiver.touchUp((int)p.x, (int)p.y, pointer, button);
	}
	
	
	/**
	 * Uses only the diagonal scale and translation entries of the column-major matrix, dividing
	 * first and then subtracting. E.g. scale 2 and translation 10 map x = 60 to 20.
	 */
	private static void preparePoint(Vector3 p, Matrix4 m) {
		float values[] = m.getValues();
		p.x /= values[0];
		p.y /= values[5];
		p.z /= values[10];
		p.x -= values[12];
		p.y -= values[13];
		p.z -= values[14];
	}

}
