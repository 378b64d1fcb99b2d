/*
 * A shop lot tile that places its children at fixed offsets. Its parts are a background, an item
 * button, price, counter and charge texts, a selection highlight, coin and crystal icons, red and
 * green ribbons, a label, a title, and finally a transparent touch trap. Setters return this so
 * calls can be chained. Touch callbacks and scroll forwarding go to the touch trap, which is added
 * last.
 */
package com.privolio.ui.widgets;

import com.privolio.ui.GdxImageMt;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.StringTokenizer;

public class LotWidget extends RelativeLayout {

	private BitmapWidget background;

	/**
	 * item icon
	 */
	private BitmapButton icon_item;

	/**
	 * item price value
	 */
	private HTMLTextAreaModel priceText;
	private TextArea priceView;

	/**
	 * item counter value
	 */
	private HTMLTextAreaModel counterText;
	private TextArea counterView;

	/**
	 * item charge indication
	 */
	private HTMLTextAreaModel chargeText;
	private TextArea chargeView;

	/**
	 * item selection highlight
	 */
	private BitmapWidget highlight;

	private BitmapWidget icon_coin;
	private BitmapWidget icon_crystal;

	private BitmapWidget ribbon_red;
	private BitmapWidget ribbon_green;

	/**
	 * label parameters
	 */
	private HTMLTextAreaModel labelText;
	private TextArea labelNewView;
	private TextArea labelLockedView;

	/**
	 * item title value
	 */
	private HTMLTextAreaModel titleText;
	private TextArea titleView;

	/**
	 * touch area that also detects scrolling
	 */
	private BitmapButton touch_trap;

	/**
	 * Creates no children, so only the themed constructor prepares the widget for the setters
	 * below.
	 */
	public LotWidget() {}

	public LotWidget(String theme) {
		setTheme(theme);

		background = new BitmapWidget("background");
		addAt(background, 16, 7);

		icon_item = new BitmapButton("item");
		addAt(icon_item, 45, 54, 103, 99);

		priceText = new HTMLTextAreaModel();
		priceView = new TextArea(priceText);
		addAt(priceView, 69, 165, 78, 18);

		counterText = new HTMLTextAreaModel();
		counterView = new TextArea(counterText);
		addAt(counterView, 69, 150, 78, 18);

		chargeText = new HTMLTextAreaModel();
		chargeView = new TextArea(chargeText);
		chargeView.setTheme("charges");
		chargeView.setVisible(false);
		addAt(chargeView, 89, 105);

		highlight = new BitmapWidget("highlight");
		addAt(highlight, 0, 0);
		highlight.setVisible(false);

		icon_coin = new BitmapWidget("icon_coin");
		addAt(icon_coin, 28, 158);
		icon_coin.setVisible(false);

		icon_crystal = new BitmapWidget("icon_crystal");
		addAt(icon_crystal, 28, 160);
		icon_crystal.setVisible(false);

		ribbon_red = new BitmapWidget("ribbon_red");
		// Both ribbons share a position; setLabel shows at most one of them.
		addAt(ribbon_red, 16, 133);
		ribbon_red.setVisible(false);

		ribbon_green = new BitmapWidget("ribbon_green");
		addAt(ribbon_green, 16, 133);
		ribbon_green.setVisible(false);

		labelText = new HTMLTextAreaModel();
		labelNewView = new TextArea(labelText);
		labelNewView.setTheme("label_area");
		labelNewView.setVisible(false);
		addAt(labelNewView, 42, 134, 108, 17);

		labelLockedView = new TextArea(labelText);
		labelLockedView.setTheme("label_area");
		labelLockedView.setVisible(false);
		addAt(labelLockedView, 54, 134, 98, 17);

		titleText = new HTMLTextAreaModel();
		titleView = new TextArea(titleText);
		titleView.setTheme("title_area");
		titleView.setClip(false);
		addAt(titleView, 20, 32, 151, 26);

		touch_trap = new BitmapButton();
		touch_trap.setTheme("");
		// Added after every other child, at x=14.
		addAt(touch_trap, 14, 0);
	}

	@Override
	protected void layout() {
		super.layout();
		// Leaves a 14 px margin on each side, e.g. width 200 gives a 172 px wide trap.
		touch_trap.setMinSize(getWidth()-14-14, getHeight());
	}
	
	public void setParentScroll(TouchScrollPane p) {
		touch_trap.setParentScroll(p);
	}

	public void addCallback(Runnable callback) {
		touch_trap.addCallback(callback);
	}
	
	public LotWidget setTitle(String title) {
		// Words longer than 3 characters start a new centred line, and shorter words are joined to
		// the current line with a space. "Sword of fire" yields an empty first line, then "Sword
		// of", then "fire".
		StringTokenizer st = new StringTokenizer(title, " ");
		StringBuilder text = new StringBuilder(256);
		text.append("<div style=\"text-align:center\">");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.length()>3) {
				text.append("</div><div style=\"text-align:center\">");
			} else {
				text.append(" ");
			}
			text.append(token);
		}
		text.append("</div>");
		titleText.setHtml(text.toString());
		return this;
	}

	public LotWidget setPrice(int value, boolean real) {
		// real shows the crystal icon; otherwise the coin icon shows.
		icon_coin.setVisible(!real); 
		icon_crystal.setVisible(real);
		priceText.setHtml("<div style=\"text-align:right\">"+value+"</div>");
		return this;
	}

	public LotWidget setSelected(boolean selected) {
		highlight.setVisible(selected);
		return this;
	}

	public LotWidget setLabel(String text, boolean lock) {
		// A null text hides both ribbons and both label views. Otherwise lock picks the red ribbon
		// with the locked view, and unlocked picks the green ribbon with the new view.
		if (null==text) {
			ribbon_green.setVisible(false);
			ribbon_red.setVisible(false);
			labelNewView.setVisible(false);
			labelLockedView.setVisible(false);
		} else {
			labelText.setHtml("<div style=\"text-align:center\">"+ text + "</div>");
			labelNewView.setVisible(!lock);
			labelLockedView.setVisible(lock);
			ribbon_red.setVisible(lock);
			ribbon_green.setVisible(!lock);
		}
		return this;
	}

	public LotWidget setIcon(GdxImageMt icon) {
		icon_item.setIcon(icon);
		return this;
	}

	public LotWidget setCounter(int cnt) {
		// For example, 3 shows as "x3", right-aligned.
		String txt = "x"+cnt;
		counterText.setHtml("<div style=\"text-align:right\">"+txt+"</div>");
		return this;
	}

	public void showCharges(int charges) {
		chargeText.setHtml("<div style=\"text-align:center; margin-top: 13px;\">x"+charges+"</div>");
		// Nothing in this class hides the charge view again.
		chargeView.setVisible(true);
	}

	public void makeTogglable() {
		// Each call adds another state callback; the highlight then tracks whether the touch trap
		// is pressed.
		touch_trap.getModel().addStateCallback(new Runnable() {
			@Override
			public void run() {
				highlight.setVisible(touch_trap.getModel().isPressed());
			}
		});
	}
}
