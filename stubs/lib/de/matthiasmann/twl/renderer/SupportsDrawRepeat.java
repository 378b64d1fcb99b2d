/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

public interface SupportsDrawRepeat {

	void draw(AnimationState as, int x, int y, int width, int height, int repeatCountX, int repeatCountY);
}
