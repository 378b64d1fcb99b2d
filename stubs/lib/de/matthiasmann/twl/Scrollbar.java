/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

/**
 * A scroll indicator: its thumb child (theme "thumb") shows the visible part of the content.
 */
public class Scrollbar extends Widget {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final Orientation orientation;
	private final Widget thumb = new Widget();
	private int pageSize = 1, contentSize = 1, value;

	public Scrollbar(Orientation orientation) {
		this.orientation = orientation;
		thumb.setTheme("thumb");
		// Only a thumb is added and no input is handled, unlike TWL's Scrollbar, which also has
		// decrement and increment buttons and reacts to clicks, thumb drags and the wheel.
		add(thumb);
	}

	/**
	 * Sets the visible page, the whole content size and the scroll position.
	 */
	public void setRange(int pageSize, int contentSize, int value) {
		this.pageSize = Math.max(1, pageSize);
		this.contentSize = Math.max(this.pageSize, contentSize);
		this.value = value;
		placeThumb();
	}

	@Override
	protected void layout() {
		placeThumb();
	}

	private void placeThumb() {
		boolean horz = orientation == Orientation.HORIZONTAL;
		int len = horz ? getInnerWidth() : getInnerHeight();
		int tlen = Math.max(horz ? thumb.getMinWidth() : thumb.getMinHeight(), (int) ((long) len * pageSize / contentSize));
		tlen = Math.min(len, tlen);
		int range = contentSize - pageSize;
		int pos = range > 0 ? (int) ((long) (len - tlen) * value / range) : 0;
		if(horz) {
			thumb.setSize(tlen, getInnerHeight());
			thumb.setPosition(getInnerX() + pos, getInnerY());
		} else {
			thumb.setSize(getInnerWidth(), tlen);
			thumb.setPosition(getInnerX(), getInnerY() + pos);
		}
	}
}
