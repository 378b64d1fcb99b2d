/*
 * Counts down a number of ticks by attaching to the application's shared timer at a given
 * resolution in milliseconds per tick (default 1000), subtracting each delivered tick count, and
 * detaching when the count reaches zero or below. Subclasses get onTick per step and onFinish with
 * the overrun in ticks and in milliseconds.
 */
package com.elravo.enchantedrealm.models.time;

import com.elravo.enchantedrealm.MtApplication;

public abstract class MtCountDownTimer implements TimetListner{
	private long duration;
	private long remaining;
	private long resolution = 1000;
	
	public MtCountDownTimer(long duration) {
		this.duration = duration;
		this.remaining = this.duration;
	}
	public MtCountDownTimer(long durationInTicks, long timeResolution){
		this.duration = durationInTicks;
		this.remaining = this.duration;
		this.resolution = timeResolution;
	}
	public MtCountDownTimer start(){
		MtApplication.getInstance().time.attach(this, this.resolution);
		return this;
	}
	@Override
	public void tick(long delta) {
		
		this.remaining -= delta;
		if (this.remaining<=0){
			cancel();
			onFinish(-this.remaining, -this.remaining*this.resolution);
		}else{
			onTick(delta);
		}
		
	}
	
	public long getRemaining(){
		// Converts remaining ticks to seconds, e.g. 5 ticks at resolution 500 gives 2500/1000 = 2.
		return this.remaining*this.resolution/1000;
	}
	public void cancel(){
		MtApplication.getInstance().time.detach(this);
	}
	
	public abstract void onTick(long milliseconds);
	public abstract void onFinish(long overrun, long overrunScaled);
}
