/*
 * Totals a list of paid orders into one reward of gold and real currency and shows it in the
 * shared reward window with the sharing controls hidden. The player is credited when the model is
 * disposed. Orders are converted through the bank lookup at construction time. On dispose the gold
 * and real parts are added separately, the orders are marked done, the game is saved, and the bank
 * manager's flag for this window is reset.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.billing.BankConversion;
import com.elravo.enchantedrealm.billing.BankManager;
import com.elravo.enchantedrealm.billing.Order;
import com.elravo.enchantedrealm.billing.OrderManager;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class PaymentRewardWindowModel extends WindowModel
{
	protected QuestRewardWindow root;
	protected LotWidget itemFrame;

	private ItemCost paymentReward;

	public PaymentRewardWindowModel(SpriteBatch batch, ArrayList<Order> orders)
	{
		super(batch);
		init(orders);
	}

	private void init(ArrayList<Order> orders)
	{
		// A null or empty order list leaves paymentReward null, so onDispose grants nothing,
		// finishes no orders and does not save.
		if (orders == null || orders.size() <= 0)
			return;

		MtApplication App = MtApplication.getInstance();
		paymentReward = new ItemCost();
		for (Order order : orders)
		{
			// Each order is matched to its bank conversion by its external item id, and an order
			// with no conversion adds nothing.
			BankConversion conv = App.bank.getByExternal(order.itemId);
			if (conv == null)
				continue;

			// Any type other than "gold" counts as real currency. For example, gold orders worth
			// 100 and 50 plus one other order worth 10 give gold 150 and real 10.
			if (conv.type.equals("gold"))
			{
				paymentReward.gold += conv.result;
			}
			else
			{
				paymentReward.real += conv.result;
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		root = (QuestRewardWindow)this.getRoot();

		root.setTitle(i18n.getString(R.string.payment_reward_window_title));

		final String title = i18n.getString(R.string.payment_reward_window_text);
		root.setQuestCompleteText(title);
		root.shareText.setHtml(String.format("<div style=\"text-align: right;\">%1$s</div>",
			i18n.getString(R.string.levelup_share)));

		root.close.addCallback(new Runnable()
		{
			public void run()
			{
				onClose();
			}
		});

		setupCallbacks();
		showReward();
	}

	private void setupCallbacks()
	{
		root.btnFacebook.setVisible(false);
		root.btnTwitter.setVisible(false);
		root.shareView.setVisible(false);
	}

	/**
	 * Отображение наград
	 */
	private void showReward()
	{
		int itemCnt = 0;
		itemFrame = null;

		if(paymentReward.items != null)
		{
			int i = 0;
			for( String key : paymentReward.items.keySet() )
			{
				if( i > 0 )
				{
					break;
				}

				itemCnt = paymentReward.items.get(key);
				ItemSettings item = ItemFactory.getAsset(key);

				if( item != null )
				{
					if( itemCnt > 0 )
					{
						itemFrame = new LotWidget("/quest_item");
						itemFrame.setTitle(item.name);

						String url = "";
						//Если есть спрайт, то используем спрайт
						if(item.sprites!=null && item.sprites.size()>0) {
							url = item.sprites.get(0).url;
						}
						else {
							url = item.icon.url;
						}

						GdxImageMt icon = new GdxImageMt(url, batch);
						itemFrame.setIcon(icon);
						itemFrame.setCounter(itemCnt);
					}
				}
				i++;
			}
		}

		// The gold and real totals come from init, while goods, energy and exp are whatever a new
		// ItemCost holds.
		root.setRewardData(itemFrame, false, itemCnt, paymentReward.real, paymentReward.gold, paymentReward.goods, paymentReward.energy, paymentReward.exp);
	}

	@Override
	public void onClose()
	{
		super.onClose();
		root.onClose();
	}

	@Override
	public void onDispose()
	{
		super.onDispose();
//		Release resources and commit reward

		if( paymentReward != null )
		{
			MtApplication App = MtApplication.getInstance();
			if (paymentReward.gold > 0)
			{
				// Gold is added through a clone with real set to zero, so player.add does not also
				// credit the real amount, which has its own call below.
				ItemCost gold = paymentReward.clone();
				gold.real = 0;
				App.player.add(gold);
			}

			if (paymentReward.real > 0)
			{
				App.player.real.addReal(paymentReward.real);
			}

			OrderManager.done(App);

// 			saving the game
			App.saveGame();

			paymentReward = null;
			BankManager.paymentRewardWindowShowed = false;
		}
	}
}
