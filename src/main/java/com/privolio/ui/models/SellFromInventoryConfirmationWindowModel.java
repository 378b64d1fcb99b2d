/*
 * Asks the player to confirm selling an inventory item, showing its name and gold price. Yes sells
 * the item through SellTool, runs the optional updater so the caller can refresh, and closes the
 * window; No only closes it.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.render.SellTool;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class SellFromInventoryConfirmationWindowModel extends WindowModel {

	private ConfirmationWindow root;
	private ItemSettings item;
	/**
	 * Only the gold part of SellTool.getSellCost is kept. It is read once in the constructor, so
	 * the shown price is fixed from the moment the model is built.
	 */
	private int cost = 0;
	private Runnable updater;

	public SellFromInventoryConfirmationWindowModel(SpriteBatch batch, ItemSettings item, Runnable updater) {
		super(batch);
		this.item = item;
		this.updater = updater;
		cost = SellTool.getSellCost(item.asset).gold;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		root = (ConfirmationWindow) getRoot();
		root.yes.setText(i18n.getString(R.string.inventory_button_sell_title));
		root.no.setText(i18n.getString(R.string.sell_no));
		root.msg.setText(String.format(i18n.getString(R.string.sell_from_inventory_message), item.name, cost));
		root.yes.addCallback(new Runnable() {
			@Override
			public void run() {
				SellTool.sell(item);
				// The updater may be null. When it is given, it runs after the sale and before the
				// window closes, so it sees the state after the sale.
				if (updater != null) {
					updater.run();
				}
				close();
			}
		});
		root.no.addCallback(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
	}
	
	public void close() {
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}

}
