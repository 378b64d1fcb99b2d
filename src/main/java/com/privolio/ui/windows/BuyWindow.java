/*
 * A shop screen built on NewWindow. It shows a balance strip with coin and crystal amounts and add
 * buttons, a horizontally scrolling item list, an info text box, and price buttons for gold,
 * crystals and a townhall upgrade. The constructor places every widget and then hands the root to
 * the model. The model drives the screen through the label and visibility setters. On each layout
 * the model scrolls to the selected item, and an event catcher is resized to cover the window.
 * onClose drops the gold and crystal buttons, so their setters become no-ops.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.BuyWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.EventCatcher;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;
import de.matthiasmann.twl.textarea.SimpleTextAreaModel;

public class BuyWindow extends NewWindow {
    private BitmapWidget scroll_list_bg;
    public BitmapButtonAnimated btn_back;
    public BitmapButtonAnimated btn_info;
    public BitmapButtonAnimated btn_buy_gold;
    public BitmapButtonAnimated btn_buy_real;
	public BitmapButtonAnimated btn_upgrade_townhall;
    public BitmapWidget img_balance_background;
    public BitmapWidget img_balance_coin;
    public BitmapWidget img_balance_crystal;
	public BitmapButtonAnimated btn_replenish;
	public BitmapButton btn_add_gold;
	public BitmapButton btn_add_real;
    private BitmapWidget info_bg;
    public HTMLTextAreaModel infoText;
    private TextArea infoView;
    public SimpleTextAreaModel balanceLabelText;
    private TextArea balanceLabelView;
    public HTMLTextAreaModel balanceGoldText;
    private TextArea balanceGoldView;
    public HTMLTextAreaModel balanceRealText;
    private TextArea balanceRealView;
	public TouchScrollPane items_scroller;
	public BitmapWidget img_shadow_left;
	public BitmapWidget img_shadow_right;
	public EventCatcher eventCatcher;

    public BuyWindow(WindowModel model) {
        super(model);

		scroll_list_bg = new BitmapWidget("scroll_list_bg");
		addAt(scroll_list_bg, 18, 112);

        btn_back = new BitmapButtonAnimated("btn_back");
		btn_back.setBtnIcon("icon_back", "icon_back_cut", 8 , 14);
		addAt(btn_back, 19, 6);

        btn_info = new BitmapButtonAnimated("btn_info");
		btn_info.setBtnIcon("icon_exclamation", "icon_exclamation_cut", 15 , 9);

		btn_buy_gold = new BitmapButtonAnimated("btn_buy_gold");
		btn_buy_gold.setBtnIcon("icon_coin", "icon_coin_cut", 221 , 4);
		// Buy-gold, buy-crystal and upgrade-townhall share the slot (479, 339). The visibility
		// flags passed to their setters decide which ones show.
		addAt(btn_buy_gold, 479, 339);

		btn_buy_real = new BitmapButtonAnimated("btn_buy_real");
		btn_buy_real.setBtnIcon("icon_crystal", "icon_crystal_cut", 219 , 9);
		addAt(btn_buy_real, 479, 339);

		btn_upgrade_townhall = new BitmapButtonAnimated("btn_buy_gold");
		btn_upgrade_townhall.setBtnIcon("icon_coin", "icon_coin_cut", 221 , 4);
		addAt(btn_upgrade_townhall, 479, 339);


        img_balance_background = new BitmapWidget("img_balance_background");
        addAt(img_balance_background, 24, 66);
        img_balance_coin = new BitmapWidget("img_coin");
        addAt(img_balance_coin, 190, 76);
        img_balance_crystal = new BitmapWidget("img_crystal");
        addAt(img_balance_crystal, 401, 79);

		btn_replenish = new BitmapButtonAnimated("btn_replenish");
		addAt(btn_replenish, 585, 73);
		// Hidden from the start; nothing in this class shows it again.
		btn_replenish.setVisible(false);

        btn_add_gold = new BitmapButton("btn_add_gold");
        addAt(btn_add_gold, 318, 77);
        btn_add_real = new BitmapButton("btn_add_real");
        addAt(btn_add_real, 531, 77);

        info_bg = new BitmapWidget("info_bg");
        addAt(info_bg, 22, 335, 455, 123);

        infoText = new HTMLTextAreaModel();
        infoView = new TextArea(infoText);
        addAt(infoView, 48, 343, 400, 100);

        balanceLabelText = new SimpleTextAreaModel();
        balanceLabelView = new TextArea(balanceLabelText);
        balanceLabelView.setTheme("balance_label");
        addAt(balanceLabelView, 48, 84, 140, 20);

	    balanceGoldText = new HTMLTextAreaModel();
        balanceGoldView = new TextArea(balanceGoldText);
        addAt(balanceGoldView, 235, 84, 80, 20);

        balanceRealText = new HTMLTextAreaModel();
        balanceRealView = new TextArea(balanceRealText);
        addAt(balanceRealView, 446, 84, 80, 20);

		// Built with no content, so the model must supply the item list. The pane is fixed
		// vertically and only its horizontal scrollbar gets a theme.
		items_scroller = new TouchScrollPane(null);
		items_scroller.setFixed(TouchScrollPane.Fixed.VERTICAL);
		items_scroller.setTheme("items_scroller");
        items_scroller.getHorizontalScrollbar().setTheme("hscrollbar");
		addAt(items_scroller, 18, 127, 757, 203);

		img_shadow_left = new BitmapWidget("img_shadow_left");
        addAt(img_shadow_left, 0, 128);

		img_shadow_right = new BitmapWidget("img_shadow_right");
        addAt(img_shadow_right, 694, 128);

		// Added after every other child and resized in layout to the full window, so it covers the
		// whole area. Its events go to the model.
		eventCatcher = new EventCatcher("");
		eventCatcher.attachHandler(model);
		addAt(eventCatcher, 0, 0);

        setLayout();

        model.setRoot(this);
        model.onCreate();
    }

    @Override
    protected void setLayout() {
        // close comes from NewWindow; this only moves it to the right edge of this layout.
        moveChildTo(close, 715, 6);
    }

    @Override
    protected String getBaseTheme() {
        return "/buy_window";
    }

    public void setButtonBuyGold(String txt, boolean visible) {
        // Null after onClose, so a call that arrives late changes nothing instead of throwing.
        if(btn_buy_gold != null) {
            btn_buy_gold.setBtnLabel(txt, "txt_lbl", 24 , 12);
			btn_buy_gold.setVisible(visible);
		}
    }

    public void setButtonBuyReal(String txt, boolean visible, boolean cutPrice) {
        if(btn_buy_real != null) {
            btn_buy_real.setBtnLabel(txt, "txt_lbl", 24 , 12);
			btn_buy_real.setVisible(visible);
			// With cutPrice, the crystal button drops 60 pixels from y 339 to y 399, leaving the
			// shared slot to another button. Width and height are passed unchanged.
			if (cutPrice) {
				moveChildTo(btn_buy_real, 479, 399, btn_buy_real.getWidth(), btn_buy_real.getHeight());
			} else {
				moveChildTo(btn_buy_real, 479, 339, btn_buy_real.getWidth(), btn_buy_real.getHeight());
			}
        }
    }

	public void setButtonUpgradeTownhall(String txt, boolean visible) {
		if(btn_upgrade_townhall != null) {
			btn_upgrade_townhall.setBtnLabel(txt, "txt_lbl", 24 , 12);
			btn_upgrade_townhall.setVisible(visible);
		}
	}

	public void setButtonReplenishText(String txt) {
		if(btn_replenish != null) {
			btn_replenish.setBtnLabel(txt, "txt_lbl", 0, -2);
		}
	}

    @Override
    protected void layout() {
        super.layout();
        // The cast assumes the model is a BuyWindowModel. A wrong model type, like any other
        // exception here, is swallowed, and the event catcher then keeps its previous bounds.
        try {
			((BuyWindowModel)model).scrollToSelectedItem();
			if (eventCatcher != null) {
				eventCatcher.setPosition(0, 0);
				eventCatcher.setSize(getWidth(), getHeight());
			}
		} catch(Exception e) {
			// failures during layout are ignored
		}
    }

	@Override
	public void onClose() {
		super.onClose();
		// Clearing these makes setButtonBuyGold and setButtonBuyReal skip their work after close;
		// the other buttons are not cleared.
		btn_buy_gold = null;
		btn_buy_real = null;
	}

}
