/*
 * Runs queued building actions one at a time on a tick timer. push appends an ActionItem and calls
 * start, which takes the head as current only when nothing is running. The timer's ticks drive the
 * item's notification progress. onFinish performs the callback, removes the head, clears current
 * and calls start again to chain the next item. ForestTree items perform at once and skip the
 * progress display, but they still hold the queue for the timer's length.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.Action;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.ForestTree;

import java.util.ArrayList;

/** 
 * It's an abstraction on Action execution, as it is passed all along the game
 * It's some kind of model relying on MtCountDownTimer to perform 
 * Actions. 
 *
 */
public final class ActionStack {
	private static final long actionDuration = 1000;
	private static final long actionTick = 50;
	/**
	 * 1000 / 50 = 20 ticks for a default action.
	 */
	private static final long actionTickCount = actionDuration / actionTick;	
	
	private static ArrayList<ActionItem> stack = new ArrayList<ActionItem>();
	private static MtCountDownTimer timer = null;
	private static ActionItem current = null;

	public int step;
	
	/**
	 * Copied into each item's duration at push time; 0 keeps the default length of 20 ticks.
	 */
	public static long actionUserDuration = 0;
	/**
	 * Pushes callback to the Action stack. 
	 * If no action is running the timer starts 
	 * 
	 * @param callback
	 * @param sender
	 */
	public static void push(Action callback, Object sender)
	{	
		ActionItem action = new ActionItem(callback, (Building)sender);
		action.duration = actionUserDuration;	
		stack.add(action);		
		
		start();
	}
	
	/**
	 * The head stays in the list while it runs, so index 1 is the first action still waiting.
	 */
	public static ActionItem nextLookup(){
		return (stack.size() > 1) ? stack.get(1) : null;
	}

	protected static synchronized void start(){
		if (stack.size() == 0){
			return;
		}
		
		// While an action is running this returns early, so pushes made in the meantime wait in
		// the list until onFinish calls start again.
		if (current != null){
			return;
		}
		
		current = stack.get(0);
		
		long actionTickCount = ActionStack.actionTickCount;
		if (current.duration != 0){
			// For example, a duration of 2000 ms gives 2000 / 50 = 40 ticks.
			actionTickCount = current.duration / ActionStack.actionTick;
		}
		
		current.item.addIntension();
		
		final boolean immediateExec = (current.item instanceof ForestTree);
		
		timer = new MtCountDownTimer(actionTickCount, ActionStack.actionTick) {
			
			private long time = 0;
			@Override
			public void onTick(long tickCount) {
				time += tickCount;
				if ((current.item.getNotification() != null) && (!immediateExec)){
					// Progress is measured against the default 20 ticks. For an unfinished
					// building it is mapped into the current stage: with 4 stages, buildingState 1
					// and raw progress 0.5, the bar shows 0.25 * 1.5 = 0.375.
					float progress = (float)time / (float)ActionStack.actionTickCount;
					
					if (!current.item.isBuildingComplete()){
						float step = 1.0f / current.item.settings.buildingStages.size();
						progress = step * (current.item.buildingState + progress);
					}																
					
					current.item.getNotification().setProgress(progress);
				}
			}
			
			@Override
			public void onFinish(long millisecs, long milisecsOvershoot) {
				// Captured before perform, so the sprite check below compares the active state
				// before and after the callback.
				Building item = current.item;
				boolean wasActive = item.isActive();
				if (!immediateExec){
					current.callback.perform();
				}
				
				if (item.settings.buildingStages != null){
					if (!item.isActive() || (wasActive != item.isActive())){
						
						if (item.getNotification() != null){
							item.getNotification().setProgress(0.0f);
						}						
					}
				}
				
				if (wasActive != item.isActive()){
					current.item.onSpriteChange();
				}
				current.item.clearIntension();
				
				// The head is removed only here, after the callback, so nextLookup and the start
				// guard stay consistent while the action runs.
				stack.remove(0);
				
				current = null;											

                ActionStack.start();
			}
		}.start();
		
		// Runs right after the timer starts, so a ForestTree callback happens immediately while
		// its timer still holds the queue.
		if (immediateExec){
			// no animation
			Building item = current.item;
			boolean wasActive = item.isActive();
			current.callback.perform();
			if (wasActive != item.isActive()){
				current.item.onSpriteChange();
			}
		}
		
	}
		
}
