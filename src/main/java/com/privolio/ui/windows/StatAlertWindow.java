/*
 * Builds one alert dialog whose content is picked by calling one of its mode methods after
 * construction. The constructor places every icon, the two action buttons and an HTML message
 * area, with all icons and buttons hidden, then lays out the inherited close button and title and
 * hands itself to the model as root before the model's onCreate runs. Each mode method fills the
 * title and a centred message from localized strings, turns on its own icons and leaves at most
 * one of the two buttons visible. Mode methods only turn icons on, so icons shown by an earlier
 * mode call stay visible.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class StatAlertWindow extends NewWindow {
	public BitmapButtonAnimated btn_go = new BitmapButtonAnimated("btn_go");
	/**
	 * Built in the constructor with the same theme name and position (169, 204) as btn_go, so the
	 * two overlap, and each mode shows at most one of them.
	 */
	public BitmapButtonAnimated btn_open_inventory; 

	// Icons
	private BitmapWidget icon_warehouse;
	private BitmapWidget icon_coin;
	private BitmapWidget icon_crystal;
	private BitmapWidget icon_crate;
	private BitmapWidget icon_spark;
	private BitmapWidget icon_castle;
	private BitmapWidget icon_buildingstorage;
	
	// Out of goods icons
	private BitmapWidget icon_garden_bed_empty;
	/**
	 * Two arrow widgets with the same image name are needed because each widget instance sits at a
	 * single position in the row.
	 */
	private BitmapWidget icon_arrow_right_1;
	private BitmapWidget icon_garden_bed_full;
	private BitmapWidget icon_arrow_right_2;
	private BitmapWidget icon_apple;
	
	// Texts
	private HTMLTextAreaModel messageText;
	/**
	 * Every message goes through setMessageText, which replaces the whole HTML of messageText.
	 */
	private TextArea messageView;		

	public StatAlertWindow(WindowModel model) {
		super(model);
		addAt(btn_go, 169, 204);
		btn_go.setVisible(false);
		btn_open_inventory = new BitmapButtonAnimated("btn_go");
		addAt(btn_open_inventory, 169, 204);
		btn_open_inventory.setVisible(false);
		// Icons
		icon_warehouse = new BitmapWidget("icon_warehouse");
		addAt(icon_warehouse, 20, 82);
		icon_warehouse.setVisible(false);
		
		icon_coin = new BitmapWidget("icon_coin");
		addAt(icon_coin, 27, 87);
		icon_coin.setVisible(false);
		
		icon_crystal = new BitmapWidget("icon_crystal");
		addAt(icon_crystal, 20, 95);
		icon_crystal.setVisible(false);
		
		icon_crate = new BitmapWidget("icon_crate");
		addAt(icon_crate, 20, 78);
		icon_crate.setVisible(false);		
		
		icon_spark = new BitmapWidget("icon_spark");
		addAt(icon_spark, 28, 86);
		icon_spark.setVisible(false);
		
		icon_castle = new BitmapWidget("icon_castle");
		addAt(icon_castle, 24, 82);
		icon_castle.setVisible(false);
		
		icon_buildingstorage = new BitmapWidget("icon_buildingstorage");
		addAt(icon_buildingstorage, 24, 82);
		icon_buildingstorage.setVisible(false);		
		
		icon_garden_bed_empty = new BitmapWidget("icon_garden_bed_empty");
		addAt(icon_garden_bed_empty, 194, 130);
		icon_garden_bed_empty.setVisible(false);
		
		icon_arrow_right_1 = new BitmapWidget("img_arrow_right");
		addAt(icon_arrow_right_1, 278, 133);
		icon_arrow_right_1.setVisible(false);
		
		icon_garden_bed_full = new BitmapWidget("icon_garden_bed_full");
		addAt(icon_garden_bed_full, 326, 119);
		icon_garden_bed_full.setVisible(false);
		
		icon_arrow_right_2 = new BitmapWidget("img_arrow_right");
		addAt(icon_arrow_right_2, 414, 133);
		icon_arrow_right_2.setVisible(false);
		
		icon_apple = new BitmapWidget("icon_apple");
		addAt(icon_apple, 468, 116);
		icon_apple.setVisible(false);
		
		
		// Texts
		messageText = new HTMLTextAreaModel();
		messageView = new TextArea(messageText);
		// The message area is 414 wide and 88 high, starting at (152, 88).
		addAt(messageView, 152, 88, 414, 88);

		// Layout is applied before the window becomes the model root, and onCreate comes last so
		// the model sees the full widget tree.
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}
	
	@Override
	protected void setLayout() {
		// The close button goes to (542, 7) and the title to a 325 by 35 box at (147, 14).
		moveChildTo(close, 542, 7);
		moveChildTo(title, 147, 14, 325, 35);
	}

	@Override
	protected String getBaseTheme() {
		return "/alert_window";
	}

	/**
	 * Navigation modes like this one show one icon, relabel btn_go and hide btn_open_inventory so
	 * only one button is visible at that shared spot.
	 */
	public void setOutOfWarehousesMode() {
		icon_warehouse.setVisible(true);
		btn_go.setVisible(true);
		btn_go.setBtnLabel(i18n.getString(R.string.alert_goto_store),
				"txt_lbl", 0, 0);
		btn_open_inventory.setVisible(false);

		title.setText(i18n.getString(R.string.alert_out_of_warhouses_title));
		setMessageText(i18n.getString(R.string.alert_out_of_warhouses));
	}

	public void setOutOfGoldMode() {
		icon_coin.setVisible(true);
		btn_go.setVisible(true);
		btn_go.setBtnLabel(i18n.getString(R.string.alert_go_to_bank),
				"txt_lbl", 0, 0);
		btn_open_inventory.setVisible(false);

		title.setText(i18n.getString(R.string.alert_out_of_gold_title));
		setMessageText(i18n.getString(R.string.alert_out_of_gold));
	}

	public void setOutOfCrystalsMode() {
		icon_crystal.setVisible(true);

		btn_go.setVisible(true);
		btn_go.setBtnLabel(i18n.getString(R.string.alert_go_to_bank),
				"txt_lbl", 0, 0);
		btn_open_inventory.setVisible(false);

		title.setText(i18n.getString(R.string.alert_out_of_crystals_title));
		setMessageText(i18n.getString(R.string.alert_out_of_crystals));
	}

	/**
	 * Besides the crate icon, this mode shows a five-widget row (empty bed, arrow, full bed,
	 * arrow, apple) laid out from x 194 to x 468.
	 */
	public void setOutOgGoodsMode() {
		icon_crate.setVisible(true);
		
		icon_garden_bed_empty.setVisible(true);		
		icon_arrow_right_1.setVisible(true);
		icon_garden_bed_full.setVisible(true);
		icon_arrow_right_2.setVisible(true);
		icon_apple.setVisible(true);

		btn_go.setVisible(true);
		btn_go.setBtnLabel(i18n.getString(R.string.alert_go_to_shop),
				"txt_lbl", 0, 0);
		btn_open_inventory.setVisible(false);

		title.setText(i18n.getString(R.string.alert_out_of_goods_title));
		setMessageText(i18n.getString(R.string.alert_out_of_goods));
	}

	public void setOutOfEnergyMode() {
		icon_spark.setVisible(true);

		// With an energy refiller in the player's inventory, the inventory button and its message
		// are shown; otherwise btn_go leads to the shop with a different message.
		if (MtApplication.getInstance().player.inventory.hasEnergyRefiller()) {
			btn_go.setVisible(false);
			btn_open_inventory.setVisible(true);
			btn_open_inventory.setBtnLabel(
					i18n.getString(R.string.alert_go_to_inventory), "txt_lbl", 0, 0);

			setMessageText(i18n
					.getString(R.string.alert_out_of_energy_inventory));
		} else {
			btn_go.setVisible(true);
			btn_go.setBtnLabel(i18n.getString(R.string.alert_go_to_shop),
					"txt_lbl", 0, 0);
			btn_open_inventory.setVisible(false);

			setMessageText(i18n.getString(R.string.alert_out_of_energy_shop));
		}

		// The title is the same in both branches, so it is set once after them.
		title.setText(i18n.getString(R.string.alert_out_of_energy_title));
	}
	
	/**
	 * Shows no icon and hides both buttons, leaving only the title and message.
	 */
	public void setOutOfItemMode() {

		title.setText(i18n.getString(R.string.alert_out_of_item_title));
		setMessageText(i18n.getString(R.string.alert_out_of_item));

		btn_go.setVisible(false);
		btn_open_inventory.setVisible(false);
	}	
	
	/**
	 * Sets the Out Of Something mode into the stat alert window,
	 * without icon or buttons
	 */
	public void setOutOfSomethingMode() {

		title.setText(i18n.getString(R.string.alert_out_of_something_title));
		setMessageText(i18n.getString(R.string.alert_out_of_something));

		btn_go.setVisible(false);
		btn_open_inventory.setVisible(false);
	}	

	/**
	 * Sets and formats the window for Population limit
	 */
	public void setPopulationLimitMode() {
		title.setText(i18n.getString(R.string.alert_population_limit_title));
		setMessageText(i18n.getString(R.string.alert_population_limit));
		
		// The label is set before the button is made visible; either order gives the same result.
		btn_go.setBtnLabel(
				i18n.getString(R.string.alert_go_to_shop),
				"txt_lbl",
				0,
				0);
		
		icon_castle.setVisible(true);

		btn_go.setVisible(true);
		btn_open_inventory.setVisible(false);
	}
	
	/**
	 * The text is inserted without escaping, so markup in a localized string is rendered; a null
	 * string becomes the literal text "null" through string concatenation.
	 */
	private void setMessageText(String text){
		messageText.setHtml("<div style=\"text-align:center\">" + text + "</div>");
	}
	
	
	/**
	 * Sets and formats the window for BuildingStorage limit upgrade
	 */
	public void setBuildingStorageLimitMode() {
		// Unlike the other button modes, btn_go here is labelled with the plain OK string.
		title.setText(i18n.getString(R.string.upgrade_need_buildingstorage_title));
		setMessageText(i18n.getString(R.string.upgrade_need_buildingstorage_text));
		
		btn_go.setBtnLabel(
				i18n.getString(R.string.ok_btn),
				"txt_lbl",
				0,
				0);
		
		icon_buildingstorage.setVisible(true);

		btn_go.setVisible(true);
		btn_open_inventory.setVisible(false);
	}	
}
