/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

import de.matthiasmann.twl.Color;

public interface Image {

	void draw(AnimationState as, int x, int y);

	void draw(AnimationState as, int x, int y, int width, int height);

	Image createTintedVersion(Color color);

	int getWidth();

	int getHeight();
}
