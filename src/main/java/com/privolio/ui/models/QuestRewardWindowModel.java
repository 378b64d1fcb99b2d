/*
 * Builds the reward window shown for a finished quest. onCreate fills the title, a completion line
 * with the quest name, a share prompt and a summary of the first reward entry, and then wires the
 * Facebook and Twitter share buttons. Any exception while filling the window is logged, and the
 * share buttons are still wired afterwards. fireQuestComplete hands completion back to the quest.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.SNMessage;
import com.privolio.integration.SNMessageFactory;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import net.hockeyapp.android.R;

public class QuestRewardWindowModel extends WindowModel {

	private QuestRewardWindow root;
	private LotWidget itemFrame;
	private Quest quest;
	
	private Runnable postToFacebookCallback;
	private Runnable postToTwitterCallback;
	
	
	public QuestRewardWindowModel(SpriteBatch batch, Quest qst) {
		super(batch);
		this.quest = qst;
	}
		
	@Override
	public void onCreate() {
		super.onCreate();

		root = (QuestRewardWindow) getRoot();
		try{
			root.close.addCallback(new Runnable() {
				@Override
				public void run() {
					onClose();
				}
			});
			root.setTitle(i18n.getString(R.string.quest_reward_title));
			String txtComplete = String.format(i18n.getString(R.string.quest_reward_label_complete), quest.name);
			root.setQuestCompleteText(txtComplete);
			root.setQuestRewardText(i18n.getString(R.string.quest_reward_label_rewards));
			
			String template = "<div style=\"text-align: right;\">%1$s</div>";
			String msg = i18n.getString(R.string.levelup_share);
			root.shareText.setHtml(String.format(template, msg) );
			
			// Only the first ItemCost in quest.rewards is shown. If the list is empty,
			// setRewardData is never called and the reward area is left as the window built it.
			if(quest.rewards.size() > 0){
				ItemCost cost = quest.rewards.get(0);
				itemFrame = null;
				// If cost.items is null, itemFrame stays null and itemCnt stays 0, and both are
				// passed on that way.
				int itemCnt = 0;
				if(cost.items != null){
					// only the first reward item is shown
					int i = 0; 
					// The loop breaks on its second pass, so exactly one key is read. Which key
					// that is depends on the iteration order of the map.
					for(String key : cost.items.keySet()){
						if(i > 0)
							break;
						
						itemCnt = cost.items.get(key);
						try{
							ItemSettings item = ItemFactory.getAsset(key);
							// For boost packs the shown count is multiplied by targetCount, so 2
							// packs with a targetCount of 5 show 10. If the lookup or the cast
							// throws, the exception is swallowed and the count stays unscaled.
							if (item.type.equals("boostPack"))
							{
								Boost boost = (Boost)ItemFactory.create(key);
								itemCnt *= boost.settings.boostSettings.targetCount;
							}
						}catch(Exception e){}
						ItemSettings item = ItemFactory.getAsset(key);
						// A frame is made only for a known asset with a positive count. Otherwise
						// itemFrame stays null while itemCnt is still passed to setRewardData.
						if((item != null) && (itemCnt > 0)){
							itemFrame = new LotWidget("/quest_item");
							itemFrame.setTitle(item.name);
							// If loading the icon throws, the frame keeps its title but gets no
							// icon and no counter.
							try{
								TextureAtlas.AtlasSprite img = ItemFactory.getIcon(item);
								GdxImageMt icon = new GdxImageMt(img,batch);
								itemFrame.setIcon(icon);
								itemFrame.setCounter(itemCnt);
							}catch(Exception e){}
						}
						i++;
					}
				}
				root.setRewardData(itemFrame, false, itemCnt, cost.real, cost.gold, cost.goods, cost.energy, cost.exp);
			}
		}catch(Exception e){
			MtLog.ex(e);
		}
		// This call is outside the try, so the share buttons are wired even when filling the
		// reward data failed.
		setupButtonCallbacks();
	}

	/**
	 * The two callbacks differ only in SNMessage.Type. Both quote the quest name, so a quest named
	 * Harvest is sent with the event as "Harvest" including the quotes.
	 */
	private void setupButtonCallbacks() {
		postToFacebookCallback = new Runnable() {
			@Override
			public void run() {
				String qstName = "\"" + quest.name + "\"";
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg = msgFactory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.QuestComplete, qstName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
		postToTwitterCallback = new Runnable() {
			@Override
			public void run() {
				String qstName = "\"" + quest.name +"\"";
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg = msgFactory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.QuestComplete, qstName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
		
		root.btnFacebook.addCallback(postToFacebookCallback);
		root.btnTwitter.addCallback(postToTwitterCallback);
	}

	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
	}

	/**
	 * Not called anywhere in this class; the owner of the window decides when the quest's
	 * completion logic runs.
	 */
	public void fireQuestComplete() {
		this.quest.onQuestComplete();
	}

	
}
