/*
 * Lays out a clipping content area, two scrollbars and an EventProxy over the same area, and moves
 * the content by the scroll offsets. Every change of size or offset ends in placeContent. It
 * places the content at the area origin minus the offsets and passes the page size, content size
 * and offset to both scrollbars. The offsets are clamped to the scrollable range on every set and
 * again on layout, since a resize can shrink that range. On a fixed axis the content takes the
 * pane's size, so that axis never scrolls.
 */
package de.matthiasmann.twl;

/**
 * Scroll pane for touch screens: the content sits in a clipping area and is moved by the scroll
 * position; drags are turned into scrolling by the EventProxy over the area. Child buttons hand
 * their events to handleScrollEvent first.
 */
public class TouchScrollPane extends Widget {

	/**
	 * VERTICAL fixes the height (content as high as the pane, horizontal scrolling);
	 * HORIZONTAL fixes the width (vertical scrolling).
	 */
	public enum Fixed {
		NONE, HORIZONTAL, VERTICAL
	}

	private final Widget contentArea;
	private final Scrollbar hscrollbar;
	private final Scrollbar vscrollbar;
	private final EventProxy proxy;
	private Widget content;
	private Fixed fixed = Fixed.NONE;
	private int scrollX, scrollY;

	public TouchScrollPane(Widget content) {
		contentArea = new Widget();
		contentArea.setTheme("");
		contentArea.setClip(true);
		hscrollbar = new Scrollbar(Scrollbar.Orientation.HORIZONTAL);
		hscrollbar.setTheme("hscrollbar");
		vscrollbar = new Scrollbar(Scrollbar.Orientation.VERTICAL);
		vscrollbar.setTheme("vscrollbar");
		proxy = new EventProxy(this);
		proxy.setTheme("");
		add(contentArea);
		add(hscrollbar);
		add(vscrollbar);
		add(proxy);
		setContent(content);
	}

	public void setFixed(Fixed fixed) {
		this.fixed = fixed;
		// With the width fixed only vertical drags can scroll, so the proxy is switched to
		// vertical for HORIZONTAL.
		proxy.setVertival(fixed == Fixed.HORIZONTAL);
		invalidateLayout();
	}

	public Widget getContent() {
		return content;
	}

	public void setContent(Widget content) {
		if(this.content != null)
			contentArea.removeChild(this.content);
		this.content = content;
		if(content != null)
			contentArea.add(content);
		invalidateLayout();
	}

	public Scrollbar getHorizontalScrollbar() {
		return hscrollbar;
	}

	public Scrollbar getVerticalScrollbar() {
		return vscrollbar;
	}

	private int contentWidth() {
		if(content == null)
			return 0;
		// On the fixed axis the content is exactly as wide as the pane, so maxScrollX comes out 0.
		return fixed == Fixed.HORIZONTAL ? getInnerWidth() : content.getPreferredWidth();
	}

	private int contentHeight() {
		if(content == null)
			return 0;
		return fixed == Fixed.VERTICAL ? getInnerHeight() : content.getPreferredHeight();
	}

	private int maxScrollX() {
		// Example: content 800 wide in a pane 300 wide can scroll by 500; content narrower than
		// the pane gives 0, never a negative range.
		return Math.max(0, contentWidth() - getInnerWidth());
	}

	private int maxScrollY() {
		return Math.max(0, contentHeight() - getInnerHeight());
	}

	public int getScrollPositionX() {
		return scrollX;
	}

	public int getScrollPositionY() {
		return scrollY;
	}

	/**
	 * Clamped to 0..content width - pane width; moves the content at once.
	 */
	public void setScrollPositionX(int x) {
		x = Math.max(0, Math.min(x, maxScrollX()));
		// An unchanged offset skips placeContent, so repeated drags against an edge don't place
		// the content again.
		if(x != scrollX) {
			scrollX = x;
			placeContent();
		}
	}

	public void setScrollPositionY(int y) {
		y = Math.max(0, Math.min(y, maxScrollY()));
		if(y != scrollY) {
			scrollY = y;
			placeContent();
		}
	}

	/**
	 * Scrolls just enough to show start..start+size with extra pixels around it; an area larger
	 * than the page is centred.
	 */
	public void scrollToAreaX(int start, int size, int extra) {
		int page = getInnerWidth();
		int s = start - extra, e = start + size + extra;
		// Example: page 300, offset 0, start 400, size 50 and extra 10 give 390..460. The end lies
		// past 300, so the offset becomes 160 and the area ends at the right edge of the view.
		if(e - s > page)
			setScrollPositionX(start + size / 2 - page / 2);
		else if(s < scrollX)
			setScrollPositionX(s);
		else if(e > scrollX + page)
			setScrollPositionX(e - page);
	}

	/**
	 * Lets a child widget hand its mouse event to the drag scrolling; true means the event was
	 * taken for scrolling.
	 */
	public boolean handleScrollEvent(Event evt) {
		return proxy.handleEvent(evt);
	}

	@Override
	protected void layout() {
		int ax = getInnerX(), ay = getInnerY(), aw = getInnerWidth(), ah = getInnerHeight();
		contentArea.setPosition(ax, ay);
		contentArea.setSize(aw, ah);
		proxy.setPosition(ax, ay);
		proxy.setSize(aw, ah);
		if(content != null)
			content.setSize(Math.max(0, contentWidth()), Math.max(0, contentHeight()));
		// A resize may have shrunk the range, so the old offsets are clamped again before anything
		// is placed.
		scrollX = Math.max(0, Math.min(scrollX, maxScrollX()));
		scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
		int hh = hscrollbar.getPreferredHeight(), vw = vscrollbar.getPreferredWidth();
		// A scrollbar shows only when its axis is free and the content overflows it; both sit
		// inside the inner area, along its bottom and right edges.
		hscrollbar.setVisible(fixed != Fixed.HORIZONTAL && maxScrollX() > 0);
		hscrollbar.setSize(aw, hh);
		hscrollbar.setPosition(ax, ay + ah - hh);
		vscrollbar.setVisible(fixed != Fixed.VERTICAL && maxScrollY() > 0);
		vscrollbar.setSize(vw, ah);
		vscrollbar.setPosition(ax + aw - vw, ay);
		placeContent();
	}

	private void placeContent() {
		if(content != null)
			content.setPosition(contentArea.getX() - scrollX, contentArea.getY() - scrollY);
		hscrollbar.setRange(getInnerWidth(), contentWidth(), scrollX);
		vscrollbar.setRange(getInnerHeight(), contentHeight(), scrollY);
	}

	/**
	 * A press on the pane that no child took is kept here, so that drags on empty list space
	 * scroll too; the rest of the gesture goes to the EventProxy.
	 */
	@Override
	protected boolean handleEvent(Event evt) {
		// Wheel events take the normal path; every other mouse event is consumed here, whatever
		// the proxy does with it.
		if(evt.isMouseEvent() && evt.getType() != Event.Type.MOUSE_WHEEL) {
			proxy.handleEvent(evt);
			return true;
		}
		return super.handleEvent(evt);
	}
}
