/*
 * Builds the inventory screen with these parts: five filter toggles with a label, a horizontally
 * scrolling item pane framed by shadow images, an info text area, and sell, use and
 * upgrade-townhall buttons. Public fields and setters let the model fill in text and show or hide
 * buttons. Each layout pass asks the model to scroll to the selected item. It also stretches a
 * full-window event catcher, attached to the model, over everything.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.InventoryWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.EventCatcher;
import com.privolio.ui.widgets.ToggleBitmapButtonAnimated;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class InventoryWindow extends NewWindow {

	private BitmapWidget scroll_list_bg = new BitmapWidget("scroll_list_bg");
	public BitmapWidget img_item_filter_background;
	private HTMLTextAreaModel itemFilterLabelText;
	private TextArea itemFilterLabelView;
	public ToggleBitmapButtonAnimated btn_item_filter_all;
	public ToggleBitmapButtonAnimated btn_item_filter_boost;
	public ToggleBitmapButtonAnimated btn_item_filter_house;
	public ToggleBitmapButtonAnimated btn_item_filter_decoration;
	public ToggleBitmapButtonAnimated btn_item_filter_other;
	public BitmapButtonAnimated btn_sell;
	public BitmapButtonAnimated btn_use;
	public BitmapButtonAnimated btn_upgrade_townhall;

	private BitmapWidget info_bg;
	public HTMLTextAreaModel infoText;
	private TextArea infoView;	

	public TouchScrollPane items_scroller;
	public BitmapWidget img_shadow_left;
	public BitmapWidget img_shadow_right;

	public EventCatcher eventCatcher;

	public InventoryWindow(WindowModel model) {
		super(model);

		// The list background is added first so widgets added later draw over it.
		addAt(scroll_list_bg, 18, 112);

		img_item_filter_background = new BitmapWidget(
				"img_item_filter_background");
		addAt(img_item_filter_background, 24, 66);

		itemFilterLabelText = new HTMLTextAreaModel();
		itemFilterLabelView = new TextArea(itemFilterLabelText);
		itemFilterLabelView.setTheme("item_filter_label");
		addAt(itemFilterLabelView, 48, 82, 200, 20);

		btn_item_filter_all = new ToggleBitmapButtonAnimated(
				"btn_item_filter_all");
		// Each filter button gets a normal and a cut icon with its own offsets. The five buttons
		// step about 80 pixels apart starting at x 294.
		btn_item_filter_all.setBtnIcon("icon_all", "icon_all_cut", 9, 17);
		addAt(btn_item_filter_all, 294, 65);
		btn_item_filter_boost = new ToggleBitmapButtonAnimated(
				"btn_item_filter_boost");
		btn_item_filter_boost.setBtnIcon("icon_boost", "icon_boost_cut", 12, 10);
		addAt(btn_item_filter_boost, 373, 65);
		btn_item_filter_house = new ToggleBitmapButtonAnimated(
				"btn_item_filter_house");
		btn_item_filter_house.setBtnIcon("icon_house", "icon_house_cut", 9, 9);
		addAt(btn_item_filter_house, 452, 65);
		btn_item_filter_decoration = new ToggleBitmapButtonAnimated(
				"btn_item_filter_decoration");
		btn_item_filter_decoration.setBtnIcon("icon_decoration",
				"icon_decoration_cut", 12, 8);
		addAt(btn_item_filter_decoration, 532, 65);
		btn_item_filter_other = new ToggleBitmapButtonAnimated(
				"btn_item_filter_other");
		btn_item_filter_other.setBtnIcon("icon_other", "icon_other_cut", 11, 10);
		addAt(btn_item_filter_other, 612, 65);

		// The sell, use and upgrade-townhall buttons all use the btn_use theme and share x 479.
		// The use and upgrade-townhall buttons also share y 369.
		btn_sell = new BitmapButtonAnimated("btn_use");
		addAt(btn_sell, 479, 340, 280, 40);

		btn_use = new BitmapButtonAnimated("btn_use");
		addAt(btn_use, 479, 369, 280, 40);

		btn_upgrade_townhall = new BitmapButtonAnimated("btn_use");
		addAt(btn_upgrade_townhall, 479, 369);

		info_bg = new BitmapWidget("info_bg");
		addAt(info_bg, 22, 335, 455, 123);

		infoText = new HTMLTextAreaModel();
		infoView = new TextArea(infoText);
		addAt(infoView, 48, 343, 400, 100);

		items_scroller = new TouchScrollPane(null);
		// Fixing the vertical axis leaves only horizontal scrolling, which matches the hscrollbar
		// theme set on the horizontal bar.
		items_scroller.setFixed(TouchScrollPane.Fixed.VERTICAL);
		items_scroller.setTheme("items_scroller");
		items_scroller.getHorizontalScrollbar().setTheme("hscrollbar");
		addAt(items_scroller, 18, 127, 757, 203);

		img_shadow_left = new BitmapWidget("img_shadow_left");
		// The shadows are added after the scroller, so they draw over its left and right edges at
		// x 0 and 694.
		addAt(img_shadow_left, 0, 128);
		img_shadow_right = new BitmapWidget("img_shadow_right");
		addAt(img_shadow_right, 694, 128);

		// Added last and attached to the model, so it sits above every other child; layout() gives
		// it the full window size.
		eventCatcher = new EventCatcher("");
		eventCatcher.attachHandler(model);
		addAt(eventCatcher, 0, 0);

		// Runs after all widgets exist and only moves the inherited close button.
		setLayout();

		model.setRoot(this);
		model.onCreate();

	}

	@Override
	protected void setLayout() {

		moveChildTo(close, 713, 6);

	}

	@Override
	protected String getBaseTheme() {
		return "/inventory_window";
	}

	public void setButtonSellText(String labelText, boolean visible) {
		if (btn_sell != null) {
			btn_sell.setBtnLabel(labelText, "txt_lbl", 0, 0);
			btn_sell.setVisible(visible);

			// a visible sell button pushes the use button down
			if (visible) {
				if (btn_use != null) {
					// Moves the use button from y 369 to 390 so it clears the sell button, which
					// spans y 340 to 380.
					moveChildTo(btn_use, 479, 390, 280, 40);
				}
			}

		}
	}

	/**
	 * Always resets the use button to y 369. When both buttons are shown, call this before
	 * setButtonSellText so the use button ends up below the sell button.
	 */
	public void setButtonUseText(String labelText, boolean visible) {
		if (btn_use != null) {
			btn_use.setBtnLabel(labelText, "txt_lbl", 0, 0);
			btn_use.setVisible(visible);
			moveChildTo(btn_use, 479, 369, 280, 40);
		}
	}

	public void setItemFilterText(String filterText) {
		// Wraps the text in a centred div so the HTML model renders it centred.
		itemFilterLabelText
				.setHtml("<div style=\"text-align:center\">"+filterText+"</div>");
	}

	public void setButtonUpgradeTownhall(String labelText, boolean visible) {
		if (btn_upgrade_townhall != null) {
			btn_upgrade_townhall.setBtnLabel(labelText, "txt_lbl", 0, 0);
			btn_upgrade_townhall.setVisible(visible);
		}
	}

	@Override
	protected void layout() {
		try {
			// scrollToSelectedItem runs after the base layout, so the scroller already has its
			// final size.
			super.layout();
			((InventoryWindowModel) model).scrollToSelectedItem();
			if (eventCatcher != null) {
				eventCatcher.setPosition(0, 0);
				eventCatcher.setSize(getWidth(), getHeight());
			}
		} catch (Exception e) {
		}
	}

}
