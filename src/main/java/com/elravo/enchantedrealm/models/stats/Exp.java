/*
 * Models experience as a range whose bounds are rewritten to the current level's band in the app's
 * level map each time the level is computed. deltaBy adds experience, caps it at the last level's
 * value, and recomputes the level. When the level changes, onLevelUp grants rewards and resets
 * energy from getCurrentDims, which adds bonuses from unique EnergyBooster objects to the level's
 * entry.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.LevelMapEntry;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

/**
 * Exp represents stat exp which goes from 0 to maximum of current level
 */
public class Exp extends Range implements Cloneable{

	public int level = 1;

	public Exp(int start, int value) {
		super(0, start, value);
		calculateLevel(value);

	}
	private Exp(int min, int max, int value) {
		super(min, max, value);

	}

	/**
	 * calculates level by given exp
	 * @param exp exp which determines level, level  which is on hero on this exp
	 * @returns current level
	 **/
	private int calculateLevel(int exp) {
		MtApplication App = MtApplication.getInstance();
		ArrayList<LevelMapEntry> levelMap = App.lib.levelMap;
		// An argument of 0 is replaced by the current value.
		exp = exp == 0 ? getValue() : exp;
		int levelMapSize = levelMap.size();
		// Example: with level-map exp values 0, 100 and 250, an exp of 120 matches the second
		// entry with band 100 to 250. An exp of 300 matches nothing and falls through to the last
		// entry, which gives the top level with min = max = 250.
		for (int i = 0; i < levelMapSize; i++) {
			LevelMapEntry down = levelMap.get(i);
			LevelMapEntry up = (i == levelMapSize -1 ? down : levelMap.get(i+1));
			if (up == down) {
				level = up.level;
				minValue = up.exp;
				maxValue = up.exp;
				break;
			}
			if (
					(down.exp <= exp && exp < up.exp)
					) {
				level = down.level;
				minValue = down.exp;
				maxValue = up.exp;
				break;
			}
		}
		// An entry whose level is 0 is reported as level 1.
		if (level == 0) {
			level = 1;
		}
		return level;
	}

	/**
	 * getCurrentDims returns current level map dimensions which depends on user experience and current booster
	 * @returns LevelMapEntry current dimensions
	 **/
	public LevelMapEntry getCurrentDims() {
		MtApplication App = MtApplication.getInstance();
		ArrayList<LevelMapEntry> levelMap = App.lib.levelMap;
		int level_ = calculateLevel(getValue());
		LevelMapEntry lme;
		// The list is indexed as level minus 1.
		if (levelMap.get(level_ - 1) != null) {
		 	lme = new LevelMapEntry(levelMap.get(level_-1));
		}
		else {
			MtLog.e("cannot get  level map for level " + level_);
			lme = new LevelMapEntry(levelMap.get(0)); // return first lvl
		}
		int boostEffect = 0;
		ArrayList<MapObject> uniqList = App.map.getUnique();
		// Each EnergyBooster among the map's unique objects raises both the energy cap and the
		// level-up energy reward.
		for(MapObject mo : uniqList ) {
			if (mo instanceof EnergyBooster) {
				EnergyBooster eb = (EnergyBooster)mo;
				boostEffect += eb.getEnergyBoost();
				lme.energy  += eb.getEnergyBoost();
			}
		}
		lme.energyRewardOnLvlUp += boostEffect;
		return lme;
	}

	@Override
	public boolean deltaBy(int delta_value) {
		boolean result = true;
		// A change that would drop below the current level's lower bound is rejected unchanged, so
		// experience can never fall back a level.
		if (this.value  + delta_value < this.minValue){
			result = false;
		}
		else {
			int levelOld = this.level;
			this.value += delta_value;
			clampValue();
			calculateLevel(getValue());
			// A jump of several levels still calls onLevelUp only once.
			if (levelOld != this.level) {
				onLevelUp();
			}
			onChange(-1);
		}
		return result;
	}

	private void clampValue() {
		ArrayList<LevelMapEntry> levelMap = MtApplication.getInstance().lib.levelMap;
		int maxLevelValue = levelMap.get(levelMap.size() - 1).exp;
		if (this.value > maxLevelValue) {
			this.value = maxLevelValue;
		}
	}

	public void onLevelUp() {
		// Skipped while the app is loading, so restoring saved experience grants no rewards.
		if (!MtApplication.getInstance().isLoading) {
			PlayerManager player = MtApplication.getInstance().player;
			LevelMapEntry newDims = getCurrentDims();
			player.real.deltaBy(1);
			player.energy.setMax(newDims.energy);
			player.energy.deltaBy(newDims.energyRewardOnLvlUp);
			// This restarts the energy timer and resets its cycle progress.
			player.energy.setIncrementSpeed(newDims.time);
			Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
			Trigger.push(TriggerEvent.type.openLevelUpWindow, new TriggerEvent(this));
		}
	}

	public int getMaxEnergy() {
		return getCurrentDims().energy;
	}
	@Override
	public float calculateBar() {

		// Example: band 100 to 250 and value 175 give 0.5. At the top level the band has zero
		// width, so the bar shows 0.
		return this.maxValue - this.minValue == 0 ? 0.f : (float)(this.value - this.minValue) /  (float)(this.maxValue - this.minValue);
	}

	public int getLevel() {
		// Each call also rewrites minValue and maxValue.
		return calculateLevel(getValue());
	}
	
	@Override
	public Exp clone() {
		// Copies the stored band as it is, without recomputing the level.
		return new Exp(this.minValue, this.maxValue, this.value);
	}
}
