/*
 * A map building that cycles through three production states: empty, producing and ready. From
 * empty, changeState checks the goods cost and queues load, which sets this cycle's gold from
 * income times effectiveAffect, spends goods equal to capacity and starts a countdown. When the
 * countdown finishes, onTimeoutComplete moves the state to ready, pushes an invalidateItem trigger
 * and refreshes the sprite. From ready, changeState spends one energy and queues collect, which
 * drops the gold (and possibly one exp) and returns the state to empty. serialize stores the state
 * in "time" and "gold", and the constructor rebuilds the state from those same two fields.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

import org.json.JSONException;
import org.json.JSONObject;

public class Factory extends Building {
    public enum productionStates {
        empty,
        producing,
        ready
    }
	
	/**
	 * Payout dropped by collect; it is set at load time and zeroed after each collection.
	 */
	public int gold;
	/**
	 * Base gold for one cycle, before load multiplies it by effectiveAffect.
	 */
	public int income;
	private int productionTime;
	/**
	 * Goods spent on every load and shown as the loaded amount.
	 */
	private int capacity = 0;
	/**
	 * Wall-clock milliseconds at the last startTimer call, read by getStateTime.
	 */
	private long time = 0;
    private MtCountDownTimer clock;

    productionStates productionState;

	public Factory(ItemSettings itemSettings, MapObjectSettings InstanceSettings) {
		super(itemSettings, InstanceSettings);
        capacity = itemSettings.capacity;
		income = itemSettings.income;
        // A settings gold of 0 falls back to income; a positive saved instance gold then overrides
        // both.
        gold = (itemSettings.gold != 0) ? itemSettings.gold : income;
		if (InstanceSettings.gold > 0) gold = InstanceSettings.gold;

        productionState = productionStates.empty;
		productionTime = itemSettings.productionTime;
		// A saved time of 0 means empty, a time below productionTime is the remainder of a running
		// cycle, and any larger time means ready. With productionTime 60, a saved 20 resumes
		// producing with 20 left, while a saved 60 (which serialize writes for ready) restores
		// ready.
		if (InstanceSettings.time != 0 && InstanceSettings.time < productionTime) 	productionState = productionStates.producing;
		else if (InstanceSettings.time != 0 && InstanceSettings.time >= productionTime) productionState = productionStates.ready;
        // The countdown resumes only for an active building; an inactive one keeps the producing
        // state without a clock.
        if (isActive() && productionState == productionStates.producing) {
            startTimer(InstanceSettings.time);
        }
        onSpriteChange();
	}

    private void startTimer(int time)
    {
        // A time of 0 means a full cycle of productionTime.
        int t = time == 0 ? productionTime : time;
        // Any previous countdown is cancelled so that only one clock can call onTimeoutComplete.
        if (clock != null) clock.cancel();

        clock = new MtCountDownTimer(t)
        {
            @Override public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish(long remainTick, long remainMs)
            {
                onTimeoutComplete(remainTick);
            }
        }.start();
        // After a resume or speed-up, this restarts the elapsed time used by getStateTime from
        // that moment.
        this.time = System.currentTimeMillis();
        productionState = productionStates.producing;
        producingStarted();
    }

    protected void producingStarted(){};

    @Override
    public float getStateTime()
    {
        // Elapsed seconds in the current run, for example 1500 ms gives 1.5; every other state
        // reports 0.
        if(productionState == productionStates.producing)
            return (System.currentTimeMillis() - time) / 1000.0f;
        return 0f;
    }

    protected void onTimeoutComplete(long remainTick) {
        // Only a producing factory can become ready, so repeated or late calls do nothing.
        if (productionState == productionStates.producing) {
            productionState = productionStates.ready;

            Trigger.push(TriggerEvent.type.invalidateItem, new TriggerEvent(this));
            onSpriteChange();
        }
    }

	public void collect() {
		Channel.delta(Channel.deltaType.harvest, id, null);
		spendHealth();
        ItemCost reward = new ItemCost();
		reward.gold = gold;
        // One exp is granted when maxLvlReward is 0 or the player's level is above it; gold is
        // granted every time.
        if (this.maxLvlReward == 0 || MtApplication.getInstance().player.exp.level > this.maxLvlReward)
        {
            reward.exp = 1;
        }
		drop(reward);
        gold = 0;
        productionState = productionStates.empty;
		hasIntension = false;
        onSpriteChange();
	}

	private void load()	{
		// The payout is fixed here, so the multiplier in effect at loading decides this cycle's
		// gold.
		gold = Math.round(income*effectiveAffect());
		setAffectorsAffectedToCost();
		startTimer(productionTime);

		Channel.delta(Channel.deltaType.load, id, null);
		hasIntension = false;
        onSpriteChange();

        ItemCost cost = new ItemCost();
        cost.goods = capacity;
        spend(cost);
	}

    @Override
    public boolean changeState() {
        boolean res = false;
        PlayerManager p = MtApplication.getInstance().player;
        if(productionState == productionStates.ready && p.spendEnergy()) {
            showDropEnergy();
            queueAction(new Action() {
                public void perform() {
                    Trigger.push(TriggerEvent.type.actionCollect);
                    collect();
                }
            });
        } else if (productionState == productionStates.empty) {
            if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown ||
                    QuestManager.tutorialStep == QuestManager.Tutorial.step_6_0) {
                ItemCost cost = new ItemCost();
                cost.goods = capacity;
                if (p.spend(cost, null)) {
                    queueAction(new Action() {
                        public void perform() {
                            load();
                        }
                    });
                }
            }
        }
        else
        {
            res = true;
        }
        return  res;
    }

    @Override
    public String getRemainingTime() {
        // Empty string when no countdown has been created.
        return  clock != null ? TimeFormatter.formatSeconds(clock.getRemaining()) : "";
    }

    @Override
    @Deprecated
    public String activeState() {
        String s = "";
        switch (productionState) {
            case empty:
                s = String.format(i18n.getString(R.string.factory_click_to_load), capacity);
                break;
            case producing:
                s = String.format(i18n.getString(R.string.factory_status), capacity, TimeFormatter.format(clock.getRemaining()));
                break;
            case ready:
                s = String.format(i18n.getString(R.string.factory_click_to_claim), gold);
                break;
        }
        return s;
    }

    @Override
    public boolean hasNotification()
    {
        // Because && binds tighter than ||, this is: base notification, or ready, or (active and
        // empty).
        return super.hasNotification() || productionState == productionStates.ready || isActive() && productionState == productionStates.empty;
    }

    @Override
    public String getNotificationAssetName() {
        return super.getNotificationAssetName() != null ? super.getNotificationAssetName() :
            productionState == productionStates.ready ? "notificationCollect" :
            isActive() && productionState == productionStates.empty ? "notificationLoad" :
            null;
    }

    @Override
    protected void onBuildingComplete() {
        super.onBuildingComplete();
        // A newly built factory always starts empty.
        productionState = productionStates.empty;
    }

    @Override
    public boolean repair(boolean isFree) {
        boolean res = super.repair(isFree);
        // Repair puts the factory back to empty whatever the base result is.
        productionState = productionStates.empty;
        return res;
    }

    @Override
    public JSONObject serialize() {
		JSONObject out = super.serialize();
		try {
            // The producing state writes the clock's remaining time, and writes nothing when there
            // is no clock. The ready state writes productionTime so that the constructor's >= test
            // restores ready. The empty state writes 0.
            if (productionState == productionStates.producing) {
                if (clock != null) {
                    out.put("time", (int)clock.getRemaining());
                }
			} else if (productionState == productionStates.ready) {
				out.put("time", productionTime);
			} else {
				out.put("time", 0);
			}
			out.put("gold", gold);
		} catch (JSONException e) 	{
			MtLog.ex(e);
		}
		return out;
	}
	
	@Override
	public boolean isReady() { return productionState == productionStates.ready; }
    public productionStates getState() {return productionState;}
    public int getLoadedGoods() { return capacity; }
    public int getIncome() { return gold; }
    public static String getShortInfo(ItemSettings settings) {
        // productionTime from settings is multiplied by 1000 before it is passed to
        // TimeFormatter.format.
        return String.format(i18n.getString(R.string.factory_short_info), new Integer(settings.income), new Integer(settings.capacity),  TimeFormatter.format(settings.productionTime * 1000));
    }

    public long remainingSeconds(){
        // Zero unless a countdown is running.
        return productionState ==  productionStates.producing && clock != null ? clock.getRemaining() : 0L;
    }

    public void speedUpGrowing(long seconds) {
        if(productionState ==  productionStates.producing && clock != null) {
            clock.cancel();
            // The remaining time is reduced by the boost and clamped at 0. For example, 30
            // remaining with a 45 boost gives max(-15, 0) = 0, which completes the cycle at once;
            // with 30 remaining and a 10 boost, the timer restarts with 20.
            int time = Math.max( (int) (clock.getRemaining() - seconds), 0);
            if ( time > 0) {
                startTimer(time);
            } else {
                onTimeoutComplete(0);
            }
        }
    }

    public productionStates getFactoryState() {
        return productionState;
    }
}
