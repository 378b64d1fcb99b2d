/*
 * Replaces the libGDX-TWL bridge for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package com.badlogic.gdx.twl;

import de.matthiasmann.twl.DialogLayout;

/**
 * A DialogLayout without a theme of its own.
 */
public class Layout extends DialogLayout {

	public Layout() {
		setTheme("");
	}
}
