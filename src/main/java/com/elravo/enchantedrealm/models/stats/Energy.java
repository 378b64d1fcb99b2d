/*
 * Models energy that regains one point per interval of seconds, where the interval is the level's
 * time minus any active boost. The constructor restores value, cycle progress and boost from JSON,
 * then replays the time spent offline through shiftTime. After that a countdown timer keeps
 * feeding its ticks to shiftTime. serialize writes the same four keys the constructor reads.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.LevelMapEntry;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Energy represents stat energy which gets +1 every increment interval (depends
 * on level map)
 */
public class Energy extends Range implements Cloneable {

	public boolean canShowAlert = true;
	private int currentCycle = 0;
	private int fullCycles = 0;
	private int boostEffect = 0;
	private long boostedTill = 0;
	private MtCountDownTimer clock;
	private int incInterval;

	public Energy(JSONObject state, long milisecsSinceSerialization) {
		// The starting maximum is the energy cap of the current level, including booster bonuses.
		super(0, MtApplication.getInstance().player.exp.getCurrentDims().energy, 0);
		//set saved value - may overflow current maximum
		int valueAtSerialization = state.optInt("value");
		deltaByWithOverflow(valueAtSerialization);
		currentCycle = state.optInt("cycle");
		int boostTimeRemain = state.optInt("boostTimeRemain");
		boostEffect =  state.optInt("boostEffect");
		LevelMapEntry dims = MtApplication.getInstance().player.exp.getCurrentDims();
		incInterval = dims.time;
		long secondsSinceSerialization = milisecsSinceSerialization / 1000;
		//set time for boost
		boostedTill = boostTimeRemain;
		//execute shiftTime with secondsSinceSerialization
		shiftTime(secondsSinceSerialization);
		// clock is already set if shiftTime ended the boost, because applyBoost restarts the
		// timer. This check stops a second timer from being started.
		if (clock == null) {
			start(); //set up timer for the rest of cycle
		}
	}

	private Energy(int start, int max, int value) {
		super(start,max,value);
	}

	private void shiftTime(long deltaSeconds) { // deltaSeconds - time since serialization
		if (boostedTill > 0 && boostEffect > 0) {
			// Example: interval 300 and boost 100 give 200 s per point. With 500 s of boost left
			// and 900 s elapsed, 2 points are added and 500 s remain at the normal rate.
			if (deltaSeconds >= boostedTill) {
				//apply boost refills to value
				//save remainder of seconds in deltaSeconds
				int boostedIncInterval = Math.max(1, getIncInterval());
				int boostedCycles = (int) (boostedTill / boostedIncInterval);
				deltaBy(boostedCycles);
				deltaSeconds -= boostedIncInterval * boostedCycles;
				boostedTill = 0;
				boostEffect = 0;
				// This also resets currentCycle to 0 and restarts the timer.
				applyBoost(0,0);
			}
			else {
				boostedTill -= deltaSeconds;
			}
		}
		int cycleLength =  Math.max(1, getIncInterval());
		// Example: interval 300, currentCycle 100 and 550 s elapsed give (650/300)=2 points, and
		// currentCycle becomes 650-600=50.
		fullCycles = (int) ((currentCycle + deltaSeconds) / cycleLength);
		currentCycle = (int) (currentCycle + deltaSeconds - fullCycles * getIncInterval());
		if (fullCycles != 0) {
			deltaBy(fullCycles);
		}
		// Once energy reaches the cap, partial progress is dropped, so the next point takes a full
		// interval after spending.
		if (getValue() >= getMax()) {
			currentCycle = 0;
		}
	}


	public void applyBoost(int effect, long remains) {
		// A new boost is ignored while another is active. Passing an effect of 0 always clears the
		// current boost.
		if (boostEffect == 0 || effect == 0) {
			//no boost active yet or we are removing the boost
			boostEffect = effect;
			boostedTill = remains;
			// incInterval keeps the base interval, and getIncInterval subtracts the boost. Calling
			// this restarts the timer so the new rate applies from a fresh cycle.
			this.setIncrementSpeed(incInterval);
		}
		// if current boost remains - do nothing
	}

	public void setIncrementSpeed(int sec) {
		this.incInterval = sec;
		// stop and start each push statChange, so every speed change sends two events.
		stop();
		currentCycle = 0;
		start();
	}
	private int getIncInterval() {
		return incInterval - boostEffect;
	}

	public void start() {
		Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
		MtLog.d("starting energy " + incInterval + " " + currentCycle);
		clock = new MtCountDownTimer(Long.MAX_VALUE) {
			@Override
			public void onTick(long ticks) {
				// Each tick's value is treated as elapsed seconds.
				shiftTime(ticks);
			}
			@Override
			public void onFinish(long ticks, long ms) {
			}
		};
		clock.start();
	}

	public void stop() {
		Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
		if (clock != null) {
			clock.cancel();
			clock = null;
		}
	}

	public String getMoreMsg() {
		String msg;
		if (getMax() > getValue() ) {
			// Example: 125 seconds left is formatted as "02" and "05". Whole hours are dropped by
			// the %3600.
			int mSecondsLeft = getIncInterval() - currentCycle;
			String minutes = "" + mSecondsLeft % 3600 / 60;
			String _minutes = mSecondsLeft % 3600 / 60 < 10 ? "0" : "";
			minutes = "" + _minutes + minutes;

			String seconds = "" + mSecondsLeft % 3600 %60;
			String _seconds = mSecondsLeft % 3600 % 60 < 10 ? "0" : "";
			seconds = "" +  _seconds + seconds;
			msg = String.format(i18n.getString(R.string.more_energy_in), minutes, seconds);
		}
		else {
			msg = i18n.getString(R.string.energy_already_max);
		}
		return msg;
	}

	public int getIncrementSpeed() {
		return incInterval;
	}

	@Override
	public Energy clone() {
		// Copies only min, max and value. Cycle progress, boost and timer are not copied, and this
		// constructor starts no timer.
		return new Energy(this.minValue, this.maxValue, this.value);
	}

	public JSONObject serialize () {
		JSONObject out = new JSONObject();
		try {
			out.put("value", getValue());
			out.put("cycle", currentCycle);
			out.put("boostTimeRemain", boostedTill);
			out.put("boostEffect", boostEffect);
		}
		catch (JSONException e) {
			MtLog.ex(e);
		}

		return out;
	}



}
