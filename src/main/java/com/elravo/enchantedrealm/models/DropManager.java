/*
 * Holds the drops on screen, gives each an increasing id and starts them one after another through
 * single-period countdown timers. push, remove, drawAll and getDrop synchronize on the manager;
 * getById, each and droppedItems do not. Hit testing and each walk the list from the end, so the
 * drop pushed last is seen first.
 */
package com.elravo.enchantedrealm.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.types.Drop;
import com.elravo.enchantedrealm.types.EachDropCallback;

import java.util.ArrayList;

public class DropManager {

	private ArrayList<Drop> drops = new ArrayList<Drop>();
	/**
	 * Gap between drop starts, and also the offset of the first drop in each push.
	 */
	private long delay=100;
	private int idCounter=0;

	public DropManager() {
		super();
	}

	/**
	 * Reads the counter without advancing it; push does the increment.
	 */
	public int nextId() {
		return idCounter;
	}

	/**
	 * Looks the drop up at scheduling time, so it must already be in drops; an unknown id
	 * schedules nothing. The timer runs one period of length t and calls start when it finishes.
	 */
	private void queueDrop(int id, long t) {
		final Drop item=getById(id);
		if (item!=null) {
			new MtCountDownTimer(1, t) {
				@Override
				public void onTick(
					long leftms	) {
				}

				@Override
				public void onFinish(
					long leftms, long leftPeriods
				) {
					item.start();
				}
			}.start();
		}
	}

	public void setDelay(long time) {
		this.delay=time;
	}
	
	/**
	 * Start times are staggered: with delay 100, three drops start at 100, 200 and 300 ms. Ids
	 * are assigned in increasing order and are not reused.
	 */
	public synchronized void push(ArrayList<Drop> dropItems) {
		long t=delay;
		for (Drop item:dropItems) {
			int id=nextId();
			item.id=id;
			idCounter++;
			// Must come before queueDrop, which finds the drop by id in this list.
			drops.add(item);
			queueDrop(id, t);
			t+=delay;
		}
	}

	public synchronized void remove(Drop dropItem) {
		if (drops.contains(dropItem)) {
			drops.remove(dropItem);
		}
	}

	public synchronized void drawAll (
		SpriteBatch spriteBatch,
		Transform transform
		) {
		for (Drop item:drops) {
			item.draw(spriteBatch,transform);
		}
	}

	public Drop getById(int id) {
		for (int i=0; i<drops.size(); i++) {
			Drop d = drops.get(i);
			if (d.id==id) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Checks only active drops, newest first, and returns the first one the click hits, or null.
	 */
	public synchronized Drop getDrop(int x, int y, Matrix4 camera, Transform transformer, int dz) {
		int i=drops.size();
		while (--i>=0) {
			Drop d = drops.get(i);
			if (d.isActive()) {
				if (d.testClick(x,y,camera,transformer,dz)) {
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Walks newest to oldest; the callback returns true to stop early.
	 */
	public void each(EachDropCallback eachDropCallback) {
		int i=drops.size();
		while (--i>=0) {
			Drop d = drops.get(i);
			boolean doStop=eachDropCallback.call(d);
			if (doStop) {
				break;
			}
		}
	}

	/**
	 * Counts every drop of the asset, active or not.
	 */
	public int droppedItems(String asset) {
		int dropCnt=0;
		for (Drop item:drops) {
			if (item.asset.equals(asset)) {
				dropCnt++;
			}
		}
		return dropCnt;
	}
}
