/*
 * Turns millisecond deltas into whole steps of scale milliseconds and forwards the step count to
 * its own listeners. The remainder stays in the accumulator, so partial time carries over to later
 * ticks.
 */
package com.elravo.enchantedrealm.models.time;

import java.util.ArrayList;

public class TimeInterpolator implements TimetListner{
	private ArrayList<TimetListner> listners ;
	private long accumulator = 0;
	private final long scale;
	
	public TimeInterpolator(long timeScale){
		listners = new ArrayList<TimetListner>();
		scale = timeScale; 
	}
	
	@Override
	public void tick(long delta){
		accumulator += delta;
		// E.g. scale 1000, deltas 600 then 700: the first gives count 0; the second gives
		// accumulator 1300, count 1, leaving 300.
		long count = accumulator/scale;
		
		//Call this only if > 0 or < 0
		if(count >= 1 ||count <= -1) {
			onTick(count);
 		accumulator -= scale*count;
		}
		
	}
	

	
	public boolean detach(TimetListner listner){
		synchronized(listners){
			return listners.remove(listner);
		}
	}
	public void attach(TimetListner listner){
		synchronized(listners){
			listners.add(listner);
		}
	}
	
	public void onTick(long scaledDelta){
		synchronized(listners){
			ArrayList<TimetListner> tmp = new ArrayList<TimetListner>(listners);
			
			for(TimetListner l : tmp){
				l.tick(scaledDelta);
			}
		}
	}
	
	public int getCount(){
		return listners.size(); 
	}
	public long getScale(){
		return scale ;
	}
}
