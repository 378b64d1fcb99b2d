/*
 * Fills the reward window shown when a collection is charged. onCreate sets the title and texts,
 * builds an item frame from the reward's items, and passes it to the window along with the
 * currency, goods, energy and experience amounts. It then attaches the share buttons, each of
 * which posts a message naming the collection through the activity's social handler. onClose
 * closes the model first and then the window.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.SNMessage;
import com.privolio.integration.SNMessageFactory;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import net.hockeyapp.android.R;

public class CollectionChargeRewardWindowModel extends WindowModel
{
	private QuestRewardWindow root;
	private Collection collection;
	private Runnable postToTwitterCallback;
	private Runnable postToFacebookCallback;
	private ItemCost reward;
	private LotWidget itemFrame;

	public CollectionChargeRewardWindowModel(SpriteBatch batch, Collection collection, ItemCost reward)
	{
		super(batch);
		this.collection = collection;
		this.reward = reward;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		root = (QuestRewardWindow) getRoot();

		root.close.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				onClose();
			}
		});

		root.setTitle(i18n.getString(R.string.collection_charged_reward_title));
		root.setQuestCompleteText(String.format(i18n.getString(R.string.collection_charged_reward_label_complete), collection.name));
		root.setQuestRewardText(i18n.getString(R.string.collection_charged_label_rewards));

		// Right-aligned HTML wrapper in which %1$s receives the share label.
		String template = "<div style=\"text-align: right;\">%1$s</div>";
		String msg = i18n.getString(R.string.levelup_share);
		root.shareText.setHtml(String.format(template, msg));

		ItemCost cost = reward;

		itemFrame = null;
		int itemCnt = 0;

		if (cost.items != null)
		{
			int count = 0;
			// Only the first key the map yields is used: count is 0 just on that pass, and the
			// next pass breaks. itemCnt keeps that entry's count even if no frame is built.
			for (String key : cost.items.keySet())
			{
				if (count <= 0)
				{
					itemCnt = cost.items.get(key);
					ItemSettings item = ItemFactory.getAsset(key);

					// A frame is built only for a known asset with a positive count; otherwise
					// itemFrame stays null when it is passed to the window.
					if ((item != null) && (itemCnt > 0))
					{
						itemFrame = new LotWidget("/quest_item");

						itemFrame.setTitle(item.name);

						String url;
						// Prefers the URL of the first sprite and falls back to the icon URL when
						// the item has no sprites.
						if ((item.sprites != null) && (item.sprites.size() > 0))
						{
							url = item.sprites.get(0).url;
						}
						else
						{
							url = item.icon.url;
						}
						GdxImageMt icon = new GdxImageMt(url, batch);
						itemFrame.setIcon(icon);
						itemFrame.setCounter(itemCnt);
					}
					++count;
				}
				else
				{
					break;
				}
			}
		}

		root.setRewardData(itemFrame, false, itemCnt, cost.real, cost.gold, cost.goods, cost.energy, cost.exp);

		setupButtonCallbacks();
	}

	private void setupButtonCallbacks()
	{
		postToFacebookCallback = new Runnable()
		{

			@Override
			public void run()
			{
				// The collection name is wrapped in double quotes before it goes into the message.
				String collName = "\"" + collection.name + "\"";
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg = msgFactory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.CollectionCharged, collName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};

		postToTwitterCallback = new Runnable()
		{
			@Override
			public void run()
			{
				String collName = "\"" + collection.name + "\"";
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg = msgFactory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.CollectionCharged, collName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};

		root.btnFacebook.addCallback(postToFacebookCallback);
		root.btnTwitter.addCallback(postToTwitterCallback);
	}

	@Override
	public void onClose()
	{
		// The model's close logic runs before the window's own onClose.
		super.onClose();
		root.onClose();
	}
}
