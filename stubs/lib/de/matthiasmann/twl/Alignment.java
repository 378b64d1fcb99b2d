/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

public enum Alignment {
	LEFT(0, 1), CENTER(1, 1), RIGHT(2, 1), TOP(1, 0), BOTTOM(1, 2),
	TOPLEFT(0, 0), TOPRIGHT(2, 0), BOTTOMLEFT(0, 2), BOTTOMRIGHT(2, 2), FILL(1, 1);

	/** 0 = left/top, 1 = centre, 2 = right/bottom */
	final int hpos, vpos;

	Alignment(int hpos, int vpos) {
		this.hpos = hpos;
		this.vpos = vpos;
	}

	/**
	 * Offset of a size inside a free space along x.
	 */
	public int computePositionX(int free) {
		return free * hpos / 2;
	}

	public int computePositionY(int free) {
		return free * vpos / 2;
	}
}
