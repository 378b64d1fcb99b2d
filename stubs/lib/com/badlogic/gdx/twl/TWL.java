/*
 * Replaces the libGDX-TWL bridge for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package com.badlogic.gdx.twl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.theme.ThemeManager;

/**
 * Joins a widget tree to libGDX: loads the theme, renders the GUI on the given SpriteBatch and
 * feeds it input as an InputProcessor (coordinates in logical UI pixels).
 */
public class TWL implements InputProcessor {

	private final GdxRenderer renderer;
	private final GUI gui;
	private final Matrix4 projection = new Matrix4();
	private int mouseX, mouseY;

	public TWL(SpriteBatch batch, String themeFile, Files.FileType type, Widget root) {
		renderer = new GdxRenderer(batch);
		ThemeManager tm = null;
		try {
			tm = ThemeManager.load(Gdx.files.getFileHandle(themeFile, type), renderer);
		} catch(Exception ex) {
			ex.printStackTrace();
			DebugHook.getDebugHook().missingTheme(themeFile);
		}
		gui = new GUI(root, renderer, tm);
		projection.setToOrtho(0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, -1, 1);
		batch.setProjectionMatrix(projection);
	}

	public GUI getGUI() {
		return gui;
	}

	/**
	 * Sizes the GUI to the logical screen (physical size over the batch's UI scale), validates the
	 * layout and draws the tree with a y-down projection in physical pixels.
	 */
	public void render() {
		SpriteBatch batch = renderer.getBatch();
		int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		float scale = batch.getTransformMatrix().val[Matrix4.M00];
		if(scale <= 0)
			scale = 1;
		gui.setSize(Math.round(w / scale), Math.round(h / scale));
		projection.setToOrtho(0, w, h, 0, -1, 1);
		batch.setProjectionMatrix(projection);
		gui.validateLayout();
		batch.begin();
		try {
			gui.draw();
		} finally {
			renderer.endFrame();
			batch.end();
		}
	}

	public void dispose() {
		gui.destroy();
		renderer.dispose();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if(pointer != 0)
			return false;
		mouseX = x;
		mouseY = y;
		return gui.handleMouseDown(x, y, button);
	}

	/**
	 * On Android the pointer leaves the screen after the release, which clears the hover state.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if(pointer != 0)
			return false;
		boolean handled = gui.handleMouseUp(x, y, button);
		if(Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Android)
			gui.handleMouseMove(-9000, -9000);
		return handled;
	}

	/**
	 * False when the press was not taken by a widget, so the gesture goes on to the game.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if(pointer != 0)
			return false;
		mouseX = x;
		mouseY = y;
		return gui.handleMouseDragged(x, y);
	}

	public boolean mouseMoved(int x, int y) {
		mouseX = x;
		mouseY = y;
		return gui.handleMouseMove(x, y);
	}

	@Override
	public boolean scrolled(int amount) {
		return gui.handleMouseWheel(mouseX, mouseY, -amount);
	}

	@Override
	public boolean keyDown(int keycode) {
		int k = translateKey(keycode);
		return k != Event.KEY_NONE && gui.handleKey(k, '\0', true);
	}

	@Override
	public boolean keyUp(int keycode) {
		int k = translateKey(keycode);
		return k != Event.KEY_NONE && gui.handleKey(k, '\0', false);
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	private static int translateKey(int gdxKey) {
		switch(gdxKey) {
		case Input.Keys.ENTER: return Event.KEY_RETURN;
		case Input.Keys.SPACE: return Event.KEY_SPACE;
		case Input.Keys.DEL: return Event.KEY_BACK;
		case Input.Keys.FORWARD_DEL: return Event.KEY_DELETE;
		case Input.Keys.ESCAPE: return Event.KEY_ESCAPE;
		case Input.Keys.TAB: return Event.KEY_TAB;
		case Input.Keys.DPAD_UP: return Event.KEY_UP;
		case Input.Keys.DPAD_DOWN: return Event.KEY_DOWN;
		case Input.Keys.DPAD_LEFT: return Event.KEY_LEFT;
		case Input.Keys.DPAD_RIGHT: return Event.KEY_RIGHT;
		default: return Event.KEY_NONE;
		}
	}
}
