/*
 * Stacks desktop windows and keeps one modal overlay directly beneath the topmost modal window.
 * Every child added through add is stored with offset (-1,-1), and layout centres any child whose
 * stored offset has both coordinates negative. Adding a window first removes any existing child of
 * exactly the same class. Adding or removing a modal or background-drawing window shows or
 * rebuilds the overlay, and checkModalOverlay repairs the order after other changes.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.math.Vector2;

import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

/**
 * custom desktop layout
 */

public class DesktopLayout extends RelativeLayout {

	private BitmapButton modalOverlay = new BitmapButton("/overlay");

	public DesktopLayout() {}

	@Override
	protected void layout() {
		super.layout();

		int baseX = getX();
		int baseY = getY();
		int w = getWidth();
		int h = getHeight();

		// Runs after the parent layout has placed every child. A negative offset on both axes
		// means "centre me", e.g. w=800, cw=300 gives ox=250.
		for (int i=0; i<getNumChildren(); i++) {
			Widget child = getChild(i);
			Vector2 offset = offsets.get(child);
			if (offset.x >= 0 || offset.y >= 0) {

			} else {
				int cw = child.getWidth();
				int ch = child.getHeight();
				int ox = (w-cw)/2;
				int oy = (h-ch)/2;
				child.setPosition(baseX+ox, baseY+oy);
			}
		}

		// The overlay covers the whole layout so input behind a modal window is blocked.
		if (isOverlayShown()) {
			modalOverlay.setPosition(0,0);
			modalOverlay.setSize(w,h);
		}

	}

	@Override
	public void add(Widget child) {
		Class<? extends Widget> cClass = child.getClass();
		removeAllChildrenByClass(cClass);
		// The overlay is added before the window, so it sits just under it in child order.
		if (child instanceof TWindow && (((TWindow)child).isModal() || ((TWindow)child).isDrawBg())) {
			showModalOverlay();
		}
		addAt(child, -1,-1);
	}

	@Override
	public Widget removeChild(int index)
			throws IndexOutOfBoundsException {
		// The child is read before removal because afterwards the index refers to a different
		// widget.
		Widget child = getChild(index);
		Widget tmp = super.removeChild(index);
		if (child instanceof TWindow && (((TWindow)child).isModal() || ((TWindow)child).isDrawBg())) {
			hideModalOverlay();
		}
		return tmp;
	}

	public void showModalOverlay() {
		// Removing before re-adding keeps a single overlay among the children.
		int overlayIndex = getChildIndex(modalOverlay);
		if (-1 != overlayIndex) {
			super.removeChild(overlayIndex);
		}
		super.add(modalOverlay);
	}

	public boolean isOverlayShown() {
		return (-1 != getChildIndex(modalOverlay));
	}

	private void hideModalOverlay() {
		int overlayIndex = getChildIndex(modalOverlay);
		if (-1 != overlayIndex) {
			super.removeChild(overlayIndex);
		}
		TWindow modal = null;
		// Scans from the last child backwards, so the modal window with the highest index wins.
		// Only isModal counts here, not isDrawBg.
		for (int i=getNumChildren()-1; i>=0; i--) {
			Widget suspect = getChild(i);
			if (suspect instanceof TWindow) {
				if (((TWindow)suspect).isModal()) {
					modal = (TWindow)suspect;
					break;
				}
			}
		}
		// Re-adding the overlay and then that modal window puts the overlay directly below it.
		if (null!=modal) {
			int idx = getChildIndex(modal);
			super.removeChild(idx);
			super.add(modalOverlay);
			super.add(modal);
		}
	}

	public void checkModalOverlay() {
		int overlayIndex = getChildIndex(modalOverlay);
		int modalIndex = 0;
		for (modalIndex=getNumChildren()-1; modalIndex>=0; modalIndex--) {
			Widget suspect = getChild(modalIndex);
			if (suspect instanceof TWindow) {
				if (((TWindow)suspect).isModal()) {
					break;
				}
			}
		}
		// With no modal window the loop ends at -1 and nothing changes. Otherwise the overlay must
		// sit exactly one index below the modal, e.g. overlay 3 and modal 4; anything else
		// triggers a rebuild.
		if (modalIndex>=0) {
			if (1 != modalIndex-overlayIndex) {
				hideModalOverlay();
			}
		}
	}


	/**
	 * remove all windows of the same class before adding new one
	 */
	public void removeAllChildrenByClass(Class<? extends Widget> cClass) {
		// Matches are collected first so removing them does not shift indices during the scan; the
		// class must match exactly, so subclasses are kept.
		ArrayList<Widget> suspects = new ArrayList<Widget>(getNumChildren());
		for (int i=0; i<getNumChildren(); i++) {
			if (getChild(i).getClass()==cClass) {
				suspects.add(getChild(i));
			}
		}
		for (Widget suspect : suspects) {
			if (suspect instanceof TWindow) {
				((TWindow)suspect).getModel().onClose();
			}
			removeChild(suspect);
		}
	}

	/**
	 * Returns the first child whose class matches exactly, or null if none does.
	 */
	public Widget getChildByClass(Class<? extends Widget> cClass) {
		for (int i=0; i<getNumChildren(); i++) {
			if (getChild(i).getClass()==cClass) {
				return getChild(i);
			}
		}
		return null;
	}


}
