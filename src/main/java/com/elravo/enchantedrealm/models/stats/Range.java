/*
 * Holds an int bounded by a minimum and a maximum; each change goes through onChange, which fires
 * a statChange Trigger event and a collectState channel delta. Mutators pass -1 as the old value,
 * so the events fire unless the new value is itself -1.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;

public class Range {
	protected int maxValue = 1;
	protected int minValue = 0;
	protected int value = 0;
	
	public Range(int min, int max, int current){
		this.maxValue = max;
		this.minValue = min;
		this.value = current;
	}
	
	protected void onChange(int oldValue){
		if(this.value != oldValue) {
			Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
			Channel.delta(Channel.deltaType.collectState, this, this.value);
		}
	}
	
	public boolean canSpend(int amount){
		return (this.value - amount) >= this.minValue;
	}
	
	/**
	 * Spending zero succeeds without events; a shortfall fires statNotEnough and leaves the value
	 * unchanged.
	 */
	public boolean spend(int amount){
		if(amount == 0) return true;
		if(!deltaBy(amount * -1)){
			Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
			return false;
		}
		return true;
	}
	
	public boolean spendAlert(int amount){
		if(this.canSpend(amount)){
			return true;
		} else {
			Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
			return false;
		}
		
	}

	/**
	 * A value already above the maximum may only fall. Otherwise a gain is clamped to the maximum,
	 * e.g. 8 with max 10 plus 5 becomes 10, and any drop below the minimum is refused.
	 */
	public boolean deltaBy(int amount) {
		if(amount == 0) return true;
		if(this.value + amount < this.minValue) return false;
		if(this.value > this.maxValue && amount > 0) return false;
		if(this.value > this.maxValue && amount <= 0 && this.value + amount >= this.minValue){
			this.value += amount;
			this.onChange(-1);
		} else if(this.value + amount <= this.maxValue){
			this.value += amount;
			this.onChange(-1);
		} else if(this.value + amount > this.maxValue){
			this.value += this.maxValue - this.value;
			this.onChange(-1);
		} else {
			return false;
		}
		return true;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public int getMax(){
		return this.maxValue;
	}

	public int getMin() {
		return this.minValue;
	}
	
	/**
	 * The current value is not clamped to the new limit.
	 */
	public void setMax(int newLimit){
		boolean maxChanged = false;
		if(this.maxValue != newLimit) maxChanged = true;
		this.maxValue = newLimit;
		if(maxChanged) this.onChange(-1);
	}
	
	public void setMin(int newLimit){
		boolean minChanged = false;
		if(this.minValue != newLimit) minChanged = true;
		this.minValue = newLimit;
		if(minChanged) this.onChange(-1);
	}
	
	/**
	 * Returns the filled fraction of the span, capped at 1, e.g. min 0, max 50 and value 20 give
	 * 0.4; a zero span gives 0.
	 */
	public float calculateBar(){
		if(this.maxValue - this.minValue == 0) return 0; 
		return Math.min(1, (float)(this.value - this.minValue) / (float)(this.maxValue - this.minValue));
	}
	
	public String getName(){
		return null;
	}
	
	 /**
	  * Skips all bounds checks, so the value can go above the maximum or below the minimum.
	  */
	 public void deltaByWithOverflow(int delta){
		 value = value + delta;
		 onChange(-1);
	 }
}
