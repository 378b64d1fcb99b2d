/*
 * Shows the daily login reward window for the day index given at construction, which indexes
 * lib.daylyReward. The greeting line sums up that day's reward with inline icons, and the list
 * gets one widget per day, marked previous, current or next relative to that index. Today's reward
 * is added to the player with addWithOverflow when the model is disposed, not when Thanks is
 * pressed.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.RewardWidget;
import com.privolio.ui.widgets.RewardWidget.DayType;
import com.privolio.ui.widgets.RewardWidget.RewardType;
import com.privolio.ui.windows.GreetingsWindow;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class GreetingsWindowModel extends WindowModel {

	public GreetingsWindow root;
	private int rewardDay;
	
	/**
	 * currentDay is a zero-based index into daylyReward (the list shows it as i + 1); an index
	 * outside the list makes get throw IndexOutOfBoundsException.
	 */
	public GreetingsWindowModel(SpriteBatch batch, int currentDay) {
		super(batch);
		rewardDay = currentDay;
	}
	
	@Override public void onCreate()
	{
		super.onCreate();
		
		root = (GreetingsWindow)getRoot();
		
		root.title.setText(i18n.getString(R.string.greetings_kingdom_news));
		root.setThanksButtonText(i18n.getString(R.string.greetings_thanks));
		root.btn_thanks.addCallback(new Runnable()
		{
			@Override public void run() {
				onClose();
			}			
		});
		
		root.greetingsText.setHtml(getGreetingsText());
		populateRewardList();
		
	}
	
	private String getGreetingsText()
	{
		String template = "<div style=\"text-align:center\">%1$s</div><div style=\"text-align:center\">%2$s %3$s</div>";
		String msg1 = i18n.getString(R.string.levelup_share_msg1);
		String msg2 = i18n.getString(R.string.levelup_share_msg2);
		return String.format(template, msg1, msg2, getReward());
	}
	
	/**
	 * Joins the nonzero amounts with commas in the fixed order gold, real, energy, goods. For
	 * example, gold 100 and energy 5 give the coin icon with 100, then a comma, then the energy
	 * icon with 5. If every amount is zero, it returns the localized nothing text instead.
	 */
	private String getReward()
	{				
		ArrayList<ItemCost> reward = MtApplication.getInstance().lib.daylyReward;		
		ItemCost todayReward = reward.get(rewardDay);
		
		StringBuilder result = new StringBuilder(128);
		
		if(todayReward.gold != 0)
		{
			result.append("   <img src=\"icon_coin\"/>   " + todayReward.gold);
		}
		
		if(todayReward.real != 0)
		{
			if(result.length() != 0)
				result.append(",");
			result.append("   <img src=\"icon_crystall\"/>    " + todayReward.real);				
		}
		
		if(todayReward.energy != 0)
		{
			if(result.length() != 0)
				result.append(",");
			result.append("   <img src=\"icon_energy\"/>    " + todayReward.energy);
		}
		
		if(todayReward.goods != 0)
		{
			if(result.length() != 0)
				result.append(",");
			result.append("   <img src=\"icon_goods\"/>    " + todayReward.goods);
		}
		
		if(result.length() != 0)
		{
			return result.toString();
		}				
		
		return i18n.getString(R.string.greetings_reward_nothing);
	}
	
	@Override public void onClose()
	{
		super.onClose();
		root.onClose();
	}
	
	/**
	 * Credits the reward again on every call, with addWithOverflow instead of the plain add used
	 * elsewhere.
	 */
	@Override public void onDispose()
	{
    	ArrayList<ItemCost> reward = MtApplication.getInstance().lib.daylyReward;
    	ItemCost todayReward = reward.get(rewardDay);
    	
		if(todayReward != null)
		{
			MtApplication.getInstance().player.addWithOverflow(todayReward);
		}
	}
	
	private void populateRewardList()
	{
		ArrayList<ItemCost> reward = MtApplication.getInstance().lib.daylyReward;
		
		DayType dayType;
		ItemCost cost;
		int value;
		RewardType rewardType;
		
		for(int i = 0; i < reward.size(); i++)
		{
			// Days before rewardDay count as previous, rewardDay itself as current, and later days
			// as next.
			if(i < rewardDay)
				dayType = DayType.DAY_PREVIOUS;
			else if(i == rewardDay)
				dayType = DayType.DAY_CURRENT;
			else
				dayType = DayType.DAY_NEXT;
			
			cost = reward.get(i);
			// Each widget shows only the first nonzero amount in the order gold, real, energy,
			// goods: gold 0, real 2, energy 10 becomes REWARD_REAL with value 2.
			if(cost.gold != 0)
			{
				rewardType = RewardType.REWARD_GOLD;
				value = cost.gold;
			} else if(cost.real != 0)
			{
				rewardType = RewardType.REWARD_REAL;
				value = cost.real;
			} else if(cost.energy != 0)
			{
				rewardType = RewardType.REWARD_ENERGY;
				value = cost.energy;
			} else if(cost.goods != 0)
			{
				rewardType = RewardType.REWARD_GOODS;
				value = cost.goods;
			} else
			{
				rewardType = RewardType.REWARD_NONE;
				value = 0;
			}
			root.rewardList.add(new RewardWidget("/reward_widget").setup(i + 1, 
							dayType, rewardType, value));
		}
	}	
}
