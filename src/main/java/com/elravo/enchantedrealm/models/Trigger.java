package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *  Trigger dispatches system-wide events
 *  
 *  Client classes can subscribe (attach) to
 *  receive TriggerEvent's each time some
 *  other code calls Trigger.push().  
 * 
 * Pattern is an implementation of Observer,
 * except targets are Trigger objects and not the
 * actual objects publishing state changes.
  */
public class Trigger {
	

	
	/**
	 * Listeners per event type, in the order they subscribed. A type gets its list on the first
	 * listen and keeps it, possibly empty, after removals.
	 */
	private HashMap<TriggerEvent.type, ArrayList<TriggerListner>> observers;

	public Trigger() {
		this.observers = new HashMap<TriggerEvent.type, ArrayList<TriggerListner>>();
	}

	/**
	 * Subscribe to a trigger by supplying its type and the listener to call;
	 * returns the subscriber.
	 * **/
	public TriggerListner listen(TriggerEvent.type type, TriggerListner subscriber) {

		// Duplicates are not checked, so a listener attached twice to one type is called twice per
		// push.
		if (!observers.containsKey(type)) {
			observers.put(type, new ArrayList<TriggerListner>());
		}
		ArrayList<TriggerListner> typeObservers = observers.get(type);
		typeObservers.add(subscriber);
		return subscriber;
	}

    /**
     * Removes a subscriber from the observers of the given type
     * @param type event type
     * @param subscriber listener to remove
     */
    public static void detach(TriggerEvent.type type,  TriggerListner subscriber) {
        MtApplication App = MtApplication.getInstance();
        App.trigger.remove(type, subscriber);
    }

	/**
	 * remove the subscriber from the observers of all types.
	 * **/
	private void removeAll(TriggerListner subscriber) {

		for (Map.Entry<TriggerEvent.type, ArrayList<TriggerListner>> entry : observers.entrySet()) {
			ArrayList<TriggerListner> typeObservers = entry.getValue();
			// ArrayList.remove drops only the first match, so a listener added twice under one
			// type stays once.
			typeObservers.remove(subscriber);
		}
	}

	/**
	 * remove the subscriber from the observers of all types.
	 * **/
	public static void detachAll( TriggerListner subscriber) {
		MtApplication App = MtApplication.getInstance();
		App.trigger.removeAll(subscriber);
	}
	/**
	 * remove an observer of type
	 * **/
	private boolean remove(TriggerEvent.type type, TriggerListner obs)
	{
		ArrayList<TriggerListner> typeObservers = observers.get(type);
		if (typeObservers != null) {
			// False when the type was never listened to or the listener is not in its list.
			return typeObservers.remove(obs);
		}
		return false;
	}

	/**
	 * notify observers synchronously of TriggerEvent object passed in
	 * **/
	public synchronized void handle(TriggerEvent.type type, TriggerEvent evt) {

		if (this.observers.containsKey(type) == true) {
			// Iterating a copy lets listeners attach or detach during dispatch without a
			// ConcurrentModificationException. Listeners added during dispatch are not called for
			// this event.
			ArrayList<TriggerListner> typeObservers = new ArrayList<TriggerListner>(observers.get(type));
			for(TriggerListner l : typeObservers) {
				l.handleEvent(type, evt);
			}
		}

	}

    /**
     * Static fire method to avoid all the application.getAccesses
     */
	public static void push(TriggerEvent.type type, TriggerEvent evt) {
		MtApplication App = MtApplication.getInstance();
        App.trigger.handle(type, evt);
	}
	/**
	 * Static attach method to avoid all the application.getAccesses
	 */
	public static TriggerListner attach(TriggerEvent.type type, TriggerListner evt) {
		MtApplication App = MtApplication.getInstance();
		return App.trigger.listen(type, evt);
	}

	/**
	 * Static fire method to avoid all the application.getAccesses
	 */
	public static void push(TriggerEvent.type type) {

		// The event has a null sender, so getSender returns null here.
		push(type, new TriggerEvent(null));
	}

	/**
	 * show statistics of trigger observers in console
	 */
	public void showStats() {

		MtLog.e("Trigger stats:");

		int count = 0;
		for (Map.Entry<TriggerEvent.type, ArrayList<TriggerListner>> entry : observers.entrySet()) {

			// Counts subscriptions, so a listener attached to several types is counted once per
			// type.
			int cc = entry.getValue().size();
			count += cc;

		}

		MtLog.e(count + " triggers total");
	}
}
