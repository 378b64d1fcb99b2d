/*
 * Shows a reward window for an offerwall reward or for a bare item cost. It fills the shared
 * reward window with the cost's first item and its currency amounts, and hides the social sharing
 * controls. The reward is handed to the player only when the model is disposed, not when the
 * window opens or closes. If an offerwall reward was given, it is committed after that.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.OfferwallReward;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.QuestRewardWindow;

import net.hockeyapp.android.R;

public class OfferwallWasUsedRewardModel extends WindowModel 
{
	protected QuestRewardWindow root;
	protected LotWidget itemFrame;
	
	protected ItemCost	rewardCost;
	protected OfferwallReward reward;
	
	public OfferwallWasUsedRewardModel(SpriteBatch batch, OfferwallReward reward)
	{
		super(batch);
		// With a null reward both fields stay null, so showReward fills nothing and onDispose
		// grants nothing.
		if(reward != null)
		{
			this.reward = reward;
			this.rewardCost = reward.getCost();
		}
	}
	
	public OfferwallWasUsedRewardModel(SpriteBatch batch, ItemCost rewardCost)
	{
		super(batch);
		this.rewardCost = rewardCost;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		root = (QuestRewardWindow)this.getRoot();
		
		root.setTitle(i18n.getString(R.string.promo_wasused_title_text));
		
		final String title = i18n.getString(R.string.offerwall_reward_window_text);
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
	
	/**
	 * Отображение наград
	 */
	private void showReward()
	{
		int itemCnt = 0;
		itemFrame = null;
		
		if(rewardCost == null)
		{
			// With no cost, setRewardData is never called, and the reward area stays as the window
			// built it.
			return;
		}
		
		if(rewardCost.items != null)
		{
			int i = 0;
			for( String key : rewardCost.items.keySet() )
			{
				// Only the first key of the items map is shown: with three entries, for example,
				// the loop stops when i reaches 1.
				if( i > 0 )
				{
					break;
				}
				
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
		
		// itemCnt holds the count of that first item even when its asset lookup fails and
		// itemFrame stays null.
		root.setRewardData(itemFrame, false, itemCnt, rewardCost.real, rewardCost.gold, rewardCost.goods, rewardCost.energy, rewardCost.exp);
	}
	
	private void setupCallbacks() 
	{
		root.btnFacebook.setVisible(false);
		root.btnTwitter.setVisible(false);
		root.shareView.setVisible(false);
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
		
		//Выдаёт награду игроку
		if(rewardCost != null )
		{
			MtApplication.getInstance().player.add(rewardCost);
			// The cost is cleared after it is granted, so a second dispose does not add the same
			// cost again.
			rewardCost = null;
		}
		
		// commit the offerwall reward if there is one
		if(reward != null)
			reward.commit();
	}
}
