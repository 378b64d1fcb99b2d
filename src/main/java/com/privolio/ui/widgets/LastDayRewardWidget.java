/*
 * The last-day cell of the reward strip, built from fixed-position children stored in inherited
 * fields: a day title, a background, four reward icons at nearly the same spot, and a value text.
 * setup fills these in and returns this for chaining.
 */
package com.privolio.ui.widgets;

import com.elravo.enchantedrealm.util.i18n;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class LastDayRewardWidget extends RewardWidget {

	public LastDayRewardWidget(String theme) {
		setTheme(theme);

		dayNumberText = new HTMLTextAreaModel();
		dayNumberView = new TextArea(dayNumberText);
		addAt(dayNumberView, 5, 0, 105, 27);

		background_current = new BitmapWidget("day_bg_last");
		addAt(background_current, 0, 27);

		// The four icons overlap at y=51 because setup makes at most one of them visible.
		icon_coin = new BitmapWidget("icon_coin");
		addAt(icon_coin, 37, 51);

		icon_crystal = new BitmapWidget("icon_crystall");
		addAt(icon_crystal, 35, 51);

		icon_energy = new BitmapWidget("icon_energy");
		addAt(icon_energy, 38, 51);

		icon_goods = new BitmapWidget("icon_goods");
		addAt(icon_goods, 38, 51);

		rewardValueText = new HTMLTextAreaModel();
		rewardValueView = new TextArea(rewardValueText);
		addAt(rewardValueView, 5, 95, 99, 24);
	}

	public LastDayRewardWidget setup(int dayNumber, RewardType rewardType, int value) {
		// The title is the localized day word followed by the number, centred.
		dayNumberText.setHtml("<div style=\"text-align:center\">"+i18n.getString(R.string.greetings_day)+" "+dayNumber+"</div>");

		// REWARD_NONE shows the localized "nothing" text instead of the numeric value.
		if (RewardType.REWARD_NONE!=rewardType) {
			rewardValueText.setHtml("<div style=\"text-align:center\">"+value+"</div>");
		} else {
			rewardValueText.setHtml("<div style=\"text-align:center\">"+i18n.getString(R.string.greetings_reward_nothing)+"</div>");
		}

		rewardValueView.setVisible(true);

		// Exactly one icon matches a gold, real, energy or goods reward; no icon shows for any
		// other type.
		icon_coin.setVisible(RewardType.REWARD_GOLD==rewardType);
		icon_crystal.setVisible(RewardType.REWARD_REAL==rewardType);
		icon_energy.setVisible(RewardType.REWARD_ENERGY==rewardType);
		icon_goods.setVisible(RewardType.REWARD_GOODS==rewardType);

		return this;
	}


}
