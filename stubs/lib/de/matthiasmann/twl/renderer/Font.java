/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

/**
 * A font of the theme: measures and draws one line of text; y is the top of the line.
 */
public interface Font {

	int getLineHeight();

	int getSpaceWidth();

	int computeTextWidth(CharSequence str, int start, int end);

	/**
	 * Returns nothing and takes no AnimationState, unlike TWL's drawText, which takes one and
	 * returns the drawn width.
	 */
	void drawText(int x, int y, CharSequence str, int start, int end);
}
