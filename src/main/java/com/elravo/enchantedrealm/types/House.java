/*
 * Runs a house that produces gold on a repeating timer: growing while the timer runs, and ready
 * once it finishes. The gold field holds the payout waiting to be collected. It is recalculated as
 * income times effectiveAffect on collect, repair and building completion, each followed by
 * setAffectorsAffectedToCost and a fresh growTime timer. Taps go through changeState, which spends
 * energy and queues collect as an Action. serialize saves the remaining time and the pending gold,
 * and the constructor reads them back.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

import org.json.JSONException;
import org.json.JSONObject;

public class House extends Building {

	public static enum growingStates {
		growing,
		ready,
	}

	public growingStates plantState;
	/**
	 * income is the base per cycle; gold is the current payout, which can differ after affectors
	 * apply.
	 */
	public int income;
	public int gold;
	public int population;

	private int growTime;
	protected MtCountDownTimer clock;
	private long time = 0;

	// ------------------------------------------------------------------
	// CTOR
	// ------------------------------------------------------------------
	public House(ItemSettings itemSettings, MapObjectSettings InstanceSettings) {
		super(itemSettings, InstanceSettings);
		income = itemSettings.income;
		// Gold starts from the settings gold when positive, else from income; a positive saved
		// gold overrides both.
		gold = itemSettings.gold > 0 ? itemSettings.gold : income;
		if(InstanceSettings.gold > 0) {
			gold = InstanceSettings.gold;
		}

		population = itemSettings.population;
		growTime = itemSettings.growTime;

		// Example with growTime 300: a saved time of 120 on an active house resumes growing at
		// 120, while 0, 300 or more, or an inactive house starts ready with no timer.
		plantState = (InstanceSettings.time != 0
					  && InstanceSettings.time < growTime
					  && isActive())
				? growingStates.growing
						: growingStates.ready;
		if(plantState == growingStates.growing
				&& isActive())
			startTimer(InstanceSettings.time);
		onSpriteChange();
	}

	@Override
	public void upbuild() {

		// Upbuilding restarts a full production cycle before the superclass runs.
		plantState = growingStates.growing;
		startTimer(growTime);

		super.upbuild();
	}

	private void startTimer(int t) {
		clock = new MtCountDownTimer(t) {
			@Override
			public void onTick(long delta) {
			}

			@Override
			public void onFinish(long overshoot, long raw) {
				onTimeoutComplete(overshoot);
			}
		}.start();
		// The start time is recorded for getStateTime.
		time = System.currentTimeMillis();
	}

	private void onTimeoutComplete(long overshoot) {
		// Only growing moves to ready; onTick does nothing for houses.
		if(plantState == growingStates.growing) {
			plantState = growingStates.ready;
			onSpriteChange();
		}
	}

	@Override
	public float getStateTime() {
		// Elapsed seconds while growing: a timer started 2500 ms ago gives 2.5; ready gives 0.
		return plantState == growingStates.growing ? (System.currentTimeMillis() - time) / 1000f : 0;
	}

	@Override
	public boolean hasNotification() {
		return super.hasNotification() || plantState == growingStates.ready;
	}

	@Override
	public String getNotificationAssetName() {
		return super.getNotificationAssetName() != null
				? super.getNotificationAssetName()
				: isReady() ? "notificationCollect" : null;
	}

	// ------------------------------------------------------------------
	// Localization
	// ------------------------------------------------------------------
	@Deprecated
	@Override
	public String activeState() {
		String s = "";

		switch(plantState) {
		case growing:
			s = String.format(i18n.getString(R.string.house_status), TimeFormatter.format(clock.getRemaining()));
			break;

		case ready:
			s = String.format(i18n.getString(R.string.house_ready), gold);
			break;
		}

		return s;
	}

	// ------------------------------------------------------------------
	// Actions
	// ------------------------------------------------------------------
	public void collect() {
		Channel.delta(Channel.deltaType.harvest, id, null);

		// The reward is built from the current gold before gold is recomputed for the next cycle.
		// Exp follows the same maxLvlReward rule as garden plots: 0, or a player level above it.
		spendHealth();

		ItemCost reward = new ItemCost();
		reward.gold = gold;
		if(maxLvlReward == 0 ||
				MtApplication.getInstance().player.exp.level > maxLvlReward)
			reward.exp = 1;

		gold = Math.round(income * effectiveAffect());
		setAffectorsAffectedToCost();
		startTimer(growTime);
		drop(reward);

		plantState = growingStates.growing;
		hasIntension = false;
		onSpriteChange();
	}

	@Override
	public boolean changeState() {
		MtApplication App = MtApplication.getInstance();

		boolean result = true;
		// A tap is handled only when the house is ready and energy was spent; a Townhall skips the
		// actionCollect trigger.
		if(plantState == growingStates.ready)
			if(App.player.spendEnergy()) {
				showDropEnergy();
				queueAction(new Action() {
					@Override
					public void perform() {
						if(!(House.this instanceof Townhall))
							Trigger.push(TriggerEvent.type.actionCollect);
						collect();
					}
				});
				result = false;
			}

		return result;
	}

	@Override
	public boolean repair(boolean isFree) {
		// The cycle restarts and the state becomes growing whatever repair returns.
		boolean res = super.repair(isFree);

		gold = Math.round(income * effectiveAffect());
		setAffectorsAffectedToCost();
		startTimer(growTime);

		plantState = growingStates.growing;

		return res;
	}

	@Override
	public void onPut(WorldMap worldMap) {
		super.onPut(worldMap);

		if(MtApplication.getInstance().player != null) {
			MtApplication.getInstance().player.population.getMax();
		}
	}

	@Override
	protected void onBuildingComplete() {
		super.onBuildingComplete();
		gold = Math.round(income * effectiveAffect());
		setAffectorsAffectedToCost();
		startTimer(growTime);

		plantState = growingStates.growing;

		MtApplication App = MtApplication.getInstance();
		App.player.population.getMax();
	}

	@Override
	public String getRemainingTime() {
		String s = "";

		try {
			// A house loaded as ready has a null clock, so the failure is caught and an empty
			// string returned.
			s = TimeFormatter.formatSeconds(clock.getRemaining());
		} catch(Exception e) {
			// ignored, falls back to an empty string
		}

		return s;
	}

	// ------------------------------------------------------------------
	// Serialisation
	// ------------------------------------------------------------------
	@Override
	public JSONObject serialize() {
		JSONObject out = super.serialize();

		try {
			// Time is written only when a timer exists; gold is always saved.
			if(clock != null) out.put("time", (int) clock.getRemaining());
			out.put("gold", gold);
		} catch (JSONException e) {
			MtLog.ex(e);
		}

		return out;
	}

	@Override
	public boolean isReady() {
		return plantState == growingStates.ready;
	}

	public int getIncome() {
		// Returns the pending payout, not the base income.
		return gold;
	}

	public static String getShortInfo(ItemSettings settings) {
		return String.format(i18n.getString(R.string.house_short_info),
				new Integer(settings.population), new Integer(settings.income),
				TimeFormatter.format(settings.growTime * 1000));
	}

	public growingStates getHouseState() {
		return plantState;
	}
}
