/*
 * Fills a bank window with the currency packs of one type and a special offer. onCreate wires the
 * close button and sets localized titles. It also sets the offer's description and icon from the
 * OFFER_ITEM settings, fills the pack slots through showItems, then pushes an openBank event. The
 * offer button closes this window and opens a buy window that links back to this model. Each
 * pack's callback starts a billing purchase, pushes a bankActionBuy event with the pack name, and
 * closes.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.billing.BankConversion;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.BuyWindow;

import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.List;

import net.hockeyapp.android.R;

public class BankWindowModel extends WindowModel {

	// special offer item shown in the bank window
	public static final String OFFER_ITEM = "startpack";
	protected Viewport viewport;
	private BankWindow root;
	private String bankType = null;

	public BankWindowModel(String type, SpriteBatch batch, Viewport viewport) {
		super(batch);
		bankType = type;
		this.viewport = viewport;
	}

	public void onCreate() {
		super.onCreate();
		root = (BankWindow) getRoot();

		root.close.addCallback(new Runnable() {

			public void run() {
				onClose();
			}
		});

		// get special offer item info
		ItemSettings item = ItemFactory.getAsset(OFFER_ITEM);
		
		// bank titles
		root.title.setText(i18n.getString(R.string.bank_title));
		root.labelSpecialOffer.setModel(new HTMLTextAreaModel("<div>" + i18n.getString(R.string.bank_special_offer) + "</div>"));
		root.areaOffer.setModel(new HTMLTextAreaModel("<div>" + item.descr + "</div>"));
		
		// Any type other than "gold" gets the real-currency label.
		if (bankType.equals("gold"))
			root.labelType.setText(i18n.getString(R.string.bank_type_gold));
		else
			root.labelType.setText(i18n.getString(R.string.bank_type_real));
		
		TextureAtlas.AtlasSprite i = ItemFactory.getIcon(item);
		root.btnGotoExtra.setIcon(new GdxImageMt(i, batch));
		root.btnGotoExtra.addCallback(new Runnable() {

			
			public void run() {
				
				previousWindow = null;
				onClose();
				
				// Show BuyWindow for the special offer item
				BuyWindowModel model = new BuyWindowModel(viewport.UI.getBatch(), "recent", OFFER_ITEM, viewport);
				// The buy window is told not to go back on its own, but still records this model
				// as its previous window.
				model.setMustGoBack(false);
				model.setPreviousWindow(BankWindow.class, BankWindowModel.this);
				viewport.UI.showWindow(new BuyWindow(model), true);
			}
		});
		
		showItems();

		Trigger.push(TriggerEvent.type.openBank);
	}

	public void showCategories() {
		this.onClose();
	}

	public void showItems() {
		final MtApplication App = MtApplication.getInstance();

		List<BankConversion> conversions = null;
		// At least one conversion is needed, because the first one sets the base rate.
		conversions = App.bank.getByType(bankType);

		BankConversion baseConv = conversions.get(0).clone();
		// Result per unit of the first pack, cut to an int: result 1000 for amount 100 gives 10.
		int baseRate = (int) (baseConv.result / baseConv.amount); 

		for (int i = 0; i < BankWindow.ITEMS_NUMBER; i++)

		{
			BankWindow.BankItem item = root.items.get(i);

			// Slots beyond the number of conversions are hidden.
			if (i > conversions.size() - 1) {
				item.setVisible(false);
			} else {
				final BankConversion conv = conversions.get(i).clone();
				
				// With a boost above 1, the bonus is result times (boost - 1) cut to an int first.
				// Result 100 with boost 3 shows "200", and the shown result is left as it is.
				if (App.bank.payoutBoost > 1.0) {
					String b = String.valueOf(conv.result
							* (int) (App.bank.payoutBoost - 1.0f));
					MtLog.e("bonus: " + b);
					item.setBonus(b);
				} else if (i > 0){
					// Without a boost, packs after the first show their extra over the base rate.
					// Amount 500 at rate 10 with result 6000 gives a bonus of 1000. The result
					// becomes 5000, or 6050 - 1000 = 5050 when the base type is gold. The first
					// pack shows no bonus.
					long bonus = conv.result - Math.round (conv.amount * baseRate);
					String b = String.valueOf(bonus);
					MtLog.e("common bonus: " + b);
					item.setBonus(b);
					
					if (baseConv.type.equals("gold"))
						conv.result += 50;
					
					conv.result = (int) (conv.result - bonus);
				}
				
				item.updateWith(conv);

				item.setCallback(new Runnable() {

					public void run() {

						// The store item name is the app package name and the external id joined
						// by a dot.
						String itemName = App.getPackageName() + "."
								+ conv.externalId;

						App.billing.buy(conv.name, itemName,
								conv.externalId);

						Trigger.push(TriggerEvent.type.bankActionBuy, new TriggerEvent(
								conv.name));

						onClose();
					}
				});
			}
		}
	}

	public void onClose() {
		super.onClose();
		this.root.onClose();
	}

	@Override
	public void showPreviousWindow() {
		// Reopens whatever window is stored as previous.
		viewport.UI.showWindow(previousWindow);
	}
}
