/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

/**
 * Lines its children up in index order from the inner origin, each at its preferred size, with
 * spacing (which may be negative) between them; on the cross axis they are aligned at the top or
 * left.
 */
public class BoxLayout extends Widget {

	public enum Direction {
		HORIZONTAL, VERTICAL
	}

	private final Direction direction;
	private int spacing;
	private boolean layingOut;

	public BoxLayout() {
		this(Direction.HORIZONTAL);
	}

	public BoxLayout(Direction direction) {
		this.direction = direction;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		if(this.spacing != spacing) {
			this.spacing = spacing;
			invalidateLayout();
		}
	}

	@Override
	public int getPreferredInnerWidth() {
		return direction == Direction.HORIZONTAL ? sum(true) : max(true);
	}

	@Override
	public int getPreferredInnerHeight() {
		return direction == Direction.VERTICAL ? sum(false) : max(false);
	}

	private int sum(boolean horz) {
		int n = getNumChildren(), s = 0;
		for(int i = 0; i < n; i++)
			s += horz ? getChild(i).getPreferredWidth() : getChild(i).getPreferredHeight();
		return n > 0 ? s + (n - 1) * spacing : 0;
	}

	private int max(boolean horz) {
		int m = 0;
		for(int i = 0; i < getNumChildren(); i++)
			m = Math.max(m, horz ? getChild(i).getPreferredWidth() : getChild(i).getPreferredHeight());
		return m;
	}

	/**
	 * A child that resized itself (outside this layout's own pass) gets placed again.
	 */
	@Override
	void childChangedSize(Widget child) {
		if(!layingOut)
			invalidateLayout();
	}

	@Override
	protected void layout() {
		int x = getInnerX(), y = getInnerY();
		layingOut = true;
		try {
			for(int i = 0; i < getNumChildren(); i++) {
				Widget c = getChild(i);
				int w = c.getPreferredWidth(), h = c.getPreferredHeight();
				c.setSize(w, h);
				c.setPosition(x, y);
				if(direction == Direction.HORIZONTAL)
					x += w + spacing;
				else
					y += h + spacing;
			}
		} finally {
			layingOut = false;
		}
	}
}
