/*
 * Shows the reward for a used promo code in the shared reward window. The text depends on whether
 * the reward type is PLAYER or any other type. The Facebook and Twitter buttons post a promo-used
 * message built from the same reward type, and the reward cost is added to the player when the
 * model is disposed. onCreate sets root and installs the posting callbacks, so it must run before
 * any button can act.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.PromoCode;
import com.privolio.integration.SNMessage;
import com.privolio.integration.SNMessageFactory;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class PromoWasUsedModel extends WindowModel 
{
	PromoCode.reward rewardType;
	private ItemCost rewardCost;
	
	QuestRewardWindow root;
	private LotWidget itemFrame;
	private Runnable fbPostCallback;
	private Runnable twPostCallback;
	
	public PromoWasUsedModel(SpriteBatch batch, PromoCode.reward rewardType, ItemCost reward) 
	{
		super(batch);
		
		this.rewardType = rewardType;
		this.rewardCost = reward;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		root = (QuestRewardWindow)this.getRoot();
		
		root.setTitle(i18n.getString(R.string.promo_wasused_title_text));

        String title;
		// Any reward type other than PLAYER gets the gift text.
		if(rewardType == PromoCode.reward.PLAYER)
		{
			title = i18n.getString(R.string.promo_wasused_friend_text);
		}
		else
		{
			title = i18n.getString(R.string.promo_wasused_gift_text);
		}
        
		root.shareText.setHtml(String.format("<div style=\"text-align: right;\">%1$s</div>", 
				i18n.getString(R.string.levelup_share)));
		root.setQuestCompleteText(title);
		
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
	
	/**
	 * Отображение наград
	 */
	private void showReward()
	{
		int itemCnt = 0;
		itemFrame = null;
		
		// rewardCost is read here and in onDispose without a null check, so the constructor must
		// receive a non-null cost.
		if(rewardCost.items != null)
		{
			int i = 0;
			for( String key : rewardCost.items.keySet() )
			{
				// Only the first key of the items map is displayed, because the loop exits when i
				// reaches 1.
				if( i > 0 )
				{
					break;
				}
				
				// The count is kept even if the asset lookup fails, so setRewardData can receive a
				// count together with a null frame.
				itemCnt = rewardCost.items.get(key);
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
		
		root.setRewardData(itemFrame, false, itemCnt, rewardCost.real, rewardCost.gold, rewardCost.goods, rewardCost.energy, rewardCost.exp);
	}
	
	private void setupCallbacks() 
	{	
		fbPostCallback = new Runnable() 
		{
			public void run() 
			{
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg;
				// A PLAYER reward posts the player's own promo code; any other type posts the last
				// code the integrator processed.
				if(rewardType == PromoCode.reward.PLAYER)
				{
					msg = msgFactory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.FriendPromoUsed, null);
					msg.setPromocode(MtApplication.getInstance().socialIntegrator.getMyPromoCode());
				}
				else
				{
					msg = msgFactory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.GiftPromoUsed, null);
					msg.setPromocode(MtApplication.getInstance().socialIntegrator.lastProcessedCode);
				}
				msg.setAction(SNMessage.Action.UsedPromo);
				// The Facebook post lists the reward amounts through getRewardPostText, while the
				// Twitter post below sends an empty reward text.
				msg.setRewardText(getRewardPostText(rewardCost));
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
		
		twPostCallback = new Runnable() 
		{
			public void run() 
			{
				SNMessageFactory msgFactory = SNMessageFactory.getInstance();
				SNMessage msg;
				if(rewardType == PromoCode.reward.PLAYER)
				{
					msg = msgFactory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.FriendPromoUsed, null);
					msg.setPromocode(MtApplication.getInstance().socialIntegrator.getMyPromoCode());
				}
				else
				{
					msg = msgFactory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.GiftPromoUsed, null);
					msg.setPromocode(MtApplication.getInstance().socialIntegrator.lastProcessedCode);
				}
				msg.setAction(SNMessage.Action.UsedPromo);
				msg.setRewardText("");
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
		
		root.btnFacebook.addCallback(fbPostCallback);
		root.btnTwitter.addCallback(twPostCallback);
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
		// The player is granted the reward here, not in onClose and not when the window is shown.
		MtApplication.getInstance().player.add(rewardCost);
	}
	
	/**
	 * Builds a comma-separated list of positive amounts in the order gold, real, goods, energy,
	 * experience, each formatted with its localized template. Zero or negative amounts are left
	 * out, and an all-zero cost gives an empty string.
	 */
	private static String getRewardPostText(ItemCost cost)
	{
		ArrayList<String> list = new ArrayList<String>();
		
		if ( cost.gold > 0) list.add( String.format(i18n.getString(R.string.ic_gold), cost.gold) );
		if ( cost.real > 0) list.add( String.format(i18n.getString(R.string.ic_real), cost.real) );
		if ( cost.goods > 0 ) list.add( String.format(i18n.getString(R.string.ic_goods), cost.goods) );
		if ( cost.energy > 0) list.add( String.format(i18n.getString(R.string.ic_energy), cost.energy) );
		if ( cost.exp > 0) list.add( String.format(i18n.getString(R.string.ic_experience), cost.exp) );
		
		int len = list.size();
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < len; i++)
		{
			sb.append(list.get(i) );
			
			// A separator is added only between entries. For gold 100 and exp 20 the result is the
			// gold text, a comma and a space, then the experience text, with nothing trailing.
			if(i+1 < len)
			{
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
