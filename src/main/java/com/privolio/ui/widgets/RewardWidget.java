/*
 * Draws one day cell of a daily reward row. The themed constructor adds three overlapping day
 * backgrounds, five icons and two text areas, all at fixed positions in a 110x170 cell. setup then
 * sets the texts and chooses which children are visible. The no-argument constructor creates none
 * of these children, so setup needs an instance built with a theme.
 */
package com.privolio.ui.widgets;

import com.elravo.enchantedrealm.util.i18n;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class RewardWidget extends RelativeLayout  {

	public static enum DayType { DAY_PREVIOUS, DAY_CURRENT, DAY_NEXT }
	public static enum RewardType { REWARD_GOLD, REWARD_REAL, REWARD_ENERGY, REWARD_GOODS, REWARD_NONE }

	protected BitmapWidget background_previous;
	protected BitmapWidget background_current;
	protected BitmapWidget background_next;

	protected BitmapWidget icon_coin;
	protected BitmapWidget icon_crystal;
	protected BitmapWidget icon_energy;
	protected BitmapWidget icon_goods;
	protected BitmapWidget icon_ok;

	protected HTMLTextAreaModel rewardValueText;
	protected TextArea rewardValueView;

	protected HTMLTextAreaModel dayNumberText;
	protected TextArea dayNumberView;

	public RewardWidget(){
	}

	public RewardWidget(String theme)
	{
		setTheme(theme);

		// The three backgrounds overlap at the same spot, and setup leaves exactly one visible.
		background_previous = new BitmapWidget("day_bg_previous");
		addAt(background_previous, 0, 0, 110, 170);
		background_current = new BitmapWidget("day_bg_current");
		addAt(background_current, 0, 0, 110, 170);
		background_next = new BitmapWidget("day_bg_next");
		addAt(background_next, 0, 0, 110, 170);
		icon_coin = new BitmapWidget("icon_coin");
		addAt(icon_coin, 26, 51);
		icon_crystal = new BitmapWidget("icon_crystall");
		addAt(icon_crystal, 10, 35, 90, 73);
		icon_energy = new BitmapWidget("icon_energy");
		addAt(icon_energy, 8, 27);
		icon_goods = new BitmapWidget("icon_goods");
		addAt(icon_goods, 27, 51);
		icon_ok = new BitmapWidget("icon_ok");
		addAt(icon_ok, 24, 58);

		rewardValueText = new HTMLTextAreaModel();
		rewardValueView = new TextArea(rewardValueText);
		rewardValueView.setTheme("item_descr");
		addAt(rewardValueView, 0, 125, 110, 24);

		dayNumberText = new HTMLTextAreaModel();
		dayNumberView = new TextArea(dayNumberText);
		addAt(dayNumberView, 0, 10, 110, 27);
	}

	public RewardWidget setup(int dayNumber, DayType dayType, RewardType rewardType, int value)
	{
		// The day label is the localized greeting string followed by a space and the day number.
		dayNumberText.setHtml("<div style=\"text-align:center\">" + i18n.getString(R.string.greetings_day) + " " + dayNumber + "</div>");

		background_previous.setVisible(DayType.DAY_PREVIOUS == dayType);
		background_current.setVisible(DayType.DAY_CURRENT == dayType);
		background_next.setVisible(DayType.DAY_NEXT == dayType);

		if (RewardType.REWARD_NONE != rewardType)
		{
			// Gold and goods show the plain number, while energy and real format the value into a
			// localized pattern.
			String rew = String.valueOf(value);
			if (rewardType == RewardType.REWARD_ENERGY)
				rew = String.format(i18n.getString(R.string.ic_energy), value);
			else if (rewardType == RewardType.REWARD_REAL)
				rew = String.format(i18n.getString(R.string.ic_real), value);
			rewardValueText.setHtml("<div style=\"text-align:center\">" + rew + "</div>");
		}
		else
		{
			// With REWARD_NONE, the localized "nothing" text is shown and no reward icon matches.
			rewardValueText.setHtml("<div style=\"text-align:center\">" + i18n.getString(R.string.greetings_reward_nothing) +
					"</div>");
		}

		// Example: DAY_PREVIOUS with REWARD_GOLD shows only the previous background, the day label
		// and icon_ok. The value text and coin are hidden.
		rewardValueView.setVisible(DayType.DAY_PREVIOUS != dayType);
		icon_coin.setVisible(DayType.DAY_PREVIOUS != dayType && RewardType.REWARD_GOLD == rewardType);
		icon_crystal.setVisible(DayType.DAY_PREVIOUS != dayType && RewardType.REWARD_REAL == rewardType);
		icon_energy.setVisible(DayType.DAY_PREVIOUS != dayType && RewardType.REWARD_ENERGY == rewardType);
		icon_goods.setVisible(DayType.DAY_PREVIOUS != dayType && RewardType.REWARD_GOODS == rewardType);
		icon_ok.setVisible(DayType.DAY_PREVIOUS == dayType);

		// Returns this so creation and setup can be chained.
		return this;
	}
}
