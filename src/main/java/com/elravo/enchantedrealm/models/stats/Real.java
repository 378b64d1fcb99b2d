/*
 * A Range whose total is split between the inherited value and a separate realreal amount, and
 * getValue reports their sum. Its deltaBy checks only that the total stays at zero or above. Gains
 * go to value, while spending drains value first and takes the rest from realreal.
 */
package com.elravo.enchantedrealm.models.stats;

import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;

public class Real extends Range implements Cloneable{
	private int realreal = 0;
	
	public Real(int current) {
		super(0, Integer.MAX_VALUE, current);
	}
	@Override
	public Real clone(){
		Real r = new Real(value);
		r.addReal(realreal);
		return r;
	}
	
	/**
	 * Adds delta to value without bounds checks and deltareal to realreal.
	 */
	public void deltaByWithOverflow(int delta, int deltareal){
		 deltaByWithOverflow(delta);
		 realreal += deltareal;
		 onChange(-1);
	 }
	
	public int getValueReal(){
		return this.realreal;
	}
	@Override
	public boolean canSpend(int amount)
	{
		return getValue()- amount >= 0;
	}
	
	@Override
	public boolean spend(int amount)
	{
		if(amount == 0) return true;
		if(!deltaBy(amount * -1))
		{
			Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(this));
			return false;
		}
		return true;
	}
	
	@Override
	public boolean deltaBy(int amount){
		if(amount == 0) return true;
		int val = getValue();
		if(amount + val < 0) return false;
		if(amount > 0)
		{
			value += amount;
			this.onChange(-1);
		}
		else if(amount < 0)
		{
			// E.g. value 5, realreal 10 and amount -8: value becomes 0 and spendReal(-3) leaves
			// realreal at 7, for a total of 7.
			int oldVal = value;
			if(value <= -amount)
			{
				value = 0;
				spendReal(amount + oldVal);
			}
			else
			{
				value += amount;
			}
			this.onChange(-1);
		}
		else return false;
		return true;
	}
	
	private void spendReal(int amount)
	{
		realreal += amount;
		this.onChange(-1);
	}
	
	@Override
	public int getValue()
	{
		return value + realreal;
	}
	
	public void addReal(int delta)
	{
		realreal += delta;
		this.onChange(-1);
	}
}
