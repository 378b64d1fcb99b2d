/*
 * Keeps the notifications being shown, in the order they were pushed, and draws or hides them
 * together. Hiding does not take a notification off the list; only remove does.
 */
package com.elravo.enchantedrealm.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.types.Notify;

import java.util.ArrayList;

public class NotifyManager {
	private ArrayList<Notify> activeNotify = new ArrayList<Notify>();

	public void push(Notify notify) {

		// contains uses equals, so an equal notification that is pushed again is kept only once.
		if (!activeNotify.contains(notify)) {
			activeNotify.add(notify);	
		}

	}

	public void drawAll(SpriteBatch spriteBatch, Transform t) {

		for (Notify notify : activeNotify) {
			notify.draw(spriteBatch, t);
		}

	}

	public void hideAll() {

		for (Notify notify : activeNotify) {
			notify.hide();
		}

	}

	public void hideAllExceptOne(Notify exceptNotify) {

		for (Notify notify : activeNotify) {
			// Uses identity rather than equals to pick the one to keep visible.
			if (notify != exceptNotify) {
				notify.hide();
			}
		}
	}

	public void remove(Notify notify) {

		if (activeNotify.contains(notify)) {
			activeNotify.remove(notify);
		}

	}
}
