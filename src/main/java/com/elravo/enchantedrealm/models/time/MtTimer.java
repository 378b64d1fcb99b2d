/*
 * Drives time for the app: each onTick measures wall-clock milliseconds since the previous call
 * and hands that delta to every directly attached listener. Scaled listeners sit behind one
 * TimeInterpolator per scale, which is itself a direct listener, so all callers using the same
 * scale share one proxy. add pushes prevTick back so the next delta grows by that amount.
 */
package com.elravo.enchantedrealm.models.time;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MtTimer{
	
	private ArrayList<TimetListner> listners ;
	private HashMap<Long, TimeInterpolator> proxies = new  HashMap<Long, TimeInterpolator>();
	
	private long delta;
	private long prevTick;
	
	// pending shift (ms) applied to prevTick on the next tick
	private int decrementTime = 0;
	
	public MtTimer(long then){
		listners = new ArrayList<TimetListner>();
		this.prevTick = then;
	}
	
	public void detach(TimetListner listner){
		synchronized (listners) {
			
			// If the listener is not in the direct list, the proxies are searched and the search
			// stops at the first one that removes it.
			if(!listners.remove(listner)){
				for(Long key : proxies.keySet()){
					TimeInterpolator proxy = proxies.get(key);
					if(proxy.detach(listner)){
						return;
					}
				}
			}
		}
	}
	private void attach(TimetListner listner){
		synchronized (listners) {
			listners.add(listner);
		}
	}
	public void attach(TimetListner listner, long scale){
		TimeInterpolator proxy;
		if(proxies.containsKey(scale)){
			proxy = proxies.get(scale);
		}
		else{
			proxy = new TimeInterpolator(scale);
			proxies.put(Long.valueOf(scale), proxy);
			this.attach(proxy);
		}
		proxy.attach(listner);
	}
	public void onTick(){
		
		long currentTime = System.currentTimeMillis();
		
		// apply forced time shift
		if(decrementTime != 0){
			prevTick -= decrementTime;
			decrementTime = 0;
		}
		
		delta = currentTime - prevTick;
		
		// Iterating a copy lets listeners detach during tick, as a finished countdown does,
		// without breaking the loop.
		ArrayList<TimetListner> temp = new ArrayList<TimetListner>(listners);
		synchronized (temp) {
			
			for(TimetListner l : temp)
				l.tick(delta);
		}
		prevTick = currentTime;
	}
	
	// shifts time forward by the given number of seconds on the next tick
	public void add(int seconds){
		decrementTime += seconds*1000;
	}
	
	public static long now(){
		// Returns the time of the last tick, not the current clock.
		return MtApplication.getInstance().time.prevTick; 
	}
	
	public void showStats(){
		MtLog.e("Timer stats:");
		int count = 0;
		for(Map.Entry<Long, TimeInterpolator> entry : this.proxies.entrySet()){
			int cc =  entry.getValue().getCount();
			count += cc;
		}
		
		MtLog.e(count+" timers total");
		
	}

}
