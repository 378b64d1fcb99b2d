/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import java.util.ArrayList;

/**
 * The subset of TWL's DialogLayout the project uses: one horizontal and one vertical group of
 * widgets and gaps. Widgets keep their preferred size (FILL stretches them over a parallel
 * group's cell); the surplus of a sequential group goes to its flexible gaps. Invisible widgets
 * are left out. Every child must be in both groups.
 */
public class DialogLayout extends Widget {

	private Group horz, vert;
	private boolean layingOut;

	public Group createSequentialGroup() {
		return new SequentialGroup();
	}

	public Group createParallelGroup() {
		return new ParallelGroup();
	}

	public Group getHorizontalGroup() {
		return horz;
	}

	public Group getVerticalGroup() {
		return vert;
	}

	public void setHorizontalGroup(Group g) {
		horz = g;
		invalidateLayout();
	}

	public void setVerticalGroup(Group g) {
		vert = g;
		invalidateLayout();
	}

	@Override
	void childVisibilityChanged(Widget child) {
		invalidateLayout();
	}

	@Override
	public int getPreferredInnerWidth() {
		return horz != null ? horz.pref(true) : super.getPreferredInnerWidth();
	}

	@Override
	public int getPreferredInnerHeight() {
		return vert != null ? vert.pref(false) : super.getPreferredInnerHeight();
	}

	@Override
	protected void layout() {
		if(horz == null || vert == null)
			return;
		for(int i = 0; i < getNumChildren(); i++) {
			Widget c = getChild(i);
			if(!horz.contains(c) || !vert.contains(c))
				throw new IllegalStateException("widget is not in both groups: " + c);
		}
		layingOut = true;
		try {
			horz.layout(getInnerX(), getInnerWidth(), true);
			vert.layout(getInnerY(), getInnerHeight(), false);
		} finally {
			layingOut = false;
		}
	}

	/**
	 * A child that resized itself (outside this layout's own pass) gets placed again.
	 */
	@Override
	void childChangedSize(Widget child) {
		if(!layingOut)
			invalidateLayout();
	}

	private static final class Gap {
		final int size;
		final boolean flexible;

		Gap(int size, boolean flexible) {
			this.size = size;
			this.flexible = flexible;
		}
	}

	private static final class Cell {
		final Widget widget;
		final Alignment alignment;

		Cell(Widget widget, Alignment alignment) {
			this.widget = widget;
			this.alignment = alignment;
		}
	}

	public abstract class Group {
		final ArrayList<Object> elements = new ArrayList<Object>();

		public Group addWidget(Widget w) {
			return addWidget(w, Alignment.FILL);
		}

		/**
		 * Adds the widget as a child of the layout too when it is not one yet.
		 */
		public Group addWidget(Widget w, Alignment alignment) {
			if(w.getParent() != DialogLayout.this)
				add(w);
			elements.add(new Cell(w, alignment));
			invalidateLayout();
			return this;
		}

		public Group addGap() {
			elements.add(new Gap(0, true));
			invalidateLayout();
			return this;
		}

		public Group addGap(int size) {
			elements.add(new Gap(size, false));
			invalidateLayout();
			return this;
		}

		boolean contains(Widget w) {
			for(Object o : elements)
				if(o instanceof Cell && ((Cell) o).widget == w)
					return true;
			return false;
		}

		int size(Object o, boolean h) {
			if(o instanceof Gap)
				return ((Gap) o).size;
			Widget w = ((Cell) o).widget;
			if(!w.isVisible())
				return 0;
			return h ? w.getPreferredWidth() : w.getPreferredHeight();
		}

		abstract int pref(boolean h);

		abstract void layout(int pos, int size, boolean h);

		void place(Cell c, int pos, int cell, boolean h) {
			Widget w = c.widget;
			if(!w.isVisible())
				return;
			int pref = h ? w.getPreferredWidth() : w.getPreferredHeight();
			int s = c.alignment == Alignment.FILL ? cell : Math.min(cell, pref);
			int off = h ? c.alignment.computePositionX(cell - s) : c.alignment.computePositionY(cell - s);
			if(h) {
				w.setSize(s, w.getHeight());
				w.setPosition(pos + off, w.getY());
			} else {
				w.setSize(w.getWidth(), s);
				w.setPosition(w.getX(), pos + off);
			}
		}
	}

	private final class SequentialGroup extends Group {
		@Override
		int pref(boolean h) {
			int s = 0;
			for(Object o : elements)
				s += size(o, h);
			return s;
		}

		@Override
		void layout(int pos, int size, boolean h) {
			int flex = 0;
			for(Object o : elements)
				if(o instanceof Gap && ((Gap) o).flexible)
					flex++;
			// When the size is below the preferred size, nothing is shrunk here and the children
			// run past the end, whereas TWL's DialogLayout shrinks widgets and gaps toward their
			// minimum sizes.
			int surplus = Math.max(0, size - pref(h));
			int p = pos, k = 0;
			for(Object o : elements) {
				int s = size(o, h);
				if(o instanceof Gap) {
					if(((Gap) o).flexible) {
						k++;
						s += surplus * k / flex - surplus * (k - 1) / flex;
					}
				} else {
					place((Cell) o, p, s, h);
				}
				p += s;
			}
		}
	}

	private final class ParallelGroup extends Group {
		@Override
		int pref(boolean h) {
			int m = 0;
			for(Object o : elements)
				m = Math.max(m, size(o, h));
			return m;
		}

		@Override
		void layout(int pos, int size, boolean h) {
			for(Object o : elements)
				if(o instanceof Cell)
					place((Cell) o, pos, size, h);
		}
	}
}
