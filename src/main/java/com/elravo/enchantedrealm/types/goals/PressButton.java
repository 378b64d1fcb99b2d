/*
 * Reacts only to events whose sender is the String pressButton and whose data is a known button
 * name. voteMarket calls SocialUtils.startRateActivity, and followTwitter asks the social
 * integrator to follow. Both then run the shared action, and any other button name or event shape
 * is ignored.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.util.SocialUtils;
import com.privolio.twitter.TwitterManager;

import org.json.JSONObject;

public class PressButton extends Generic{
	public PressButton(Quest _parent, GoalSettings _settings, JSONObject _state, Integer _id)
	{
		super(_parent, _settings, _state, _id);
	}
	
	@Override
	public void processEvent(Object sender, Object data)
	{
		if (sender instanceof String && data instanceof String && ((String)sender).equals("pressButton"))
		{
			String btnType = (String) data;
			if (btnType.equals("voteMarket"))
			{
				SocialUtils.startRateActivity();
				action();
			}
			else if (btnType.equals("followTwitter"))
			{
				// The callback ignores its result, so the goal advances right after the follow
				// request whether or not the follow succeeds.
				TwitterManager.FollowCallback cb = new TwitterManager.FollowCallback() {
					@Override public void handleResult(boolean result) {};
				};
				
				MtApplication.getInstance().socialIntegrator.followByTwitter(cb);
				action();
			}
		}
	}
}
