/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

public class Rect {
	private int x0, y0, x1, y1;

	public Rect(int x, int y, int w, int h) {
		setXYWH(x, y, w, h);
	}

	public void setXYWH(int x, int y, int w, int h) {
		x0 = x;
		y0 = y;
		x1 = x + Math.max(0, w);
		y1 = y + Math.max(0, h);
	}

	/**
	 * Shrinks this rectangle to its intersection with other.
	 */
	public void intersect(Rect other) {
		x0 = Math.max(x0, other.x0);
		y0 = Math.max(y0, other.y0);
		x1 = Math.max(x0, Math.min(x1, other.x1));
		y1 = Math.max(y0, Math.min(y1, other.y1));
	}

	public int getX() { return x0; }
	public int getY() { return y0; }
	public int getWidth() { return x1 - x0; }
	public int getHeight() { return y1 - y0; }
}
