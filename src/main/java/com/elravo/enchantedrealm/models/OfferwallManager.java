/*
 * Holds offers that can be shown and the transactions reported for them. Only transactions are
 * saved, under the "offers" key, and the constructor reads them back. Offers arrive at runtime and
 * are de-duplicated by app URL; transactions are de-duplicated by id. updateDecisions picks an
 * offer at random and sends every new transaction in one reward trigger. It marks each one pending
 * so that later calls do not send it again.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.server.DrawableManager;
import com.privolio.integration.OfferObject;
import com.privolio.integration.OfferwallReward;
import com.privolio.integration.TransactionObject;

import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferwallManager {

	private static final String TRANSACTS = "transacts";
	private DrawableManager drawManager = new DrawableManager();
	private static final String OFFERS = "offers";
	private static final int LEVEL_SHOWTIME = 7;
	public Vector<OfferObject> offerObjs = new Vector<OfferObject>();
	public Vector<TransactionObject> transObjs = new Vector<TransactionObject>();
	public OfferObject offerToShow = null;

	public OfferwallManager(JSONObject json) {

		if (json!=null) loadFromJson(json);

	}
	
	/**
	 * Any error ends loading without a message; transactions parsed before it stay, and the rest
	 * are skipped.
	 */
	private void loadFromJson(JSONObject json) {
		
		JSONArray offersJson;
		try {
			offersJson = json.getJSONArray(OFFERS); 
			int len =offersJson.length();
			for (int i=0; i<len; i++){
				JSONObject offerJson = offersJson.getJSONObject(i);
				transObjs.add(new TransactionObject(offerJson));
			}
		} catch (Exception e) {
		}
		
	}
	
	
	
	/**
	 * If anything fails, the returned object has no "offers" array.
	 */
	public JSONObject serialize() {
		
		JSONObject json = new JSONObject();
		try {
			JSONArray jsonArr=new JSONArray();
			for (TransactionObject transact: transObjs){
				jsonArr.put(transact.toJson());
			}
			json.put(OFFERS, jsonArr);
		} catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * Returns true only when no stored offer has the same app URL and this one was added.
	 */
	public boolean addOfferObject(OfferObject offer) {
		
		boolean present=false;
		for (OfferObject offObj: this.offerObjs){
			if (offObj.obj.appURL.equals(offer.obj.appURL)) {
				present=true;
				break;
			}
		}
		if (!present) {
			this.offerObjs.add(offer);
			return true;
		}
		return false;
		
	}
	
	/**
	 * Returns true only when no stored transaction has the same id and this one was added.
	 */
	public boolean addTransactionObject(TransactionObject trans) {
		
		boolean present=false;
		for (TransactionObject transact: this.transObjs){
			if (transact.obj.transactionId.equals(trans.obj.transactionId)) {
				present=true;
				break;
			}
		}
		if (!present) {
			this.transObjs.add(trans);
			return true;
		}
		return false;
		
	}

	
	
	public void updateDecisions() {
		
		// Seeded from the clock on each call, so repeated calls pick offers independently.
		Random random = new Random(System.currentTimeMillis());
		Vector<OfferObject> tempOffers = new Vector<OfferObject>();
		for (OfferObject offer: this.offerObjs){
			tempOffers.add(offer);
		}
		
		int lentmp = tempOffers.size();
		// With no offers, offerToShow keeps whatever value it had before.
		if (lentmp==1) {
			offerToShow = tempOffers.get(0);	
		} else if (lentmp>1) {
			int index = random.nextInt(lentmp);
			offerToShow = tempOffers.get(index);
		}
		
		
		Vector<TransactionObject> tempTrans = new Vector<TransactionObject>();
		
		for (TransactionObject trans: this.transObjs){
			// Only transactions neither processed nor already pending are collected. Setting
			// pending here keeps the next call from rewarding them twice; this class never clears
			// it.
			if (trans.processed==false && trans.pending==false) {
				trans.pending=true;
				tempTrans.add(trans);
			}
			
		}
		if (tempTrans.size()>0) {
			OfferwallReward reward = new OfferwallReward(tempTrans);
			Trigger.push(TriggerEvent.type.offerwall_was_used, new TriggerEvent(reward));
		}
		
	}
	
	public OfferObject getOfferToShow() {
		return offerToShow;
	}

	/**
	 * True once the player's level is 7 or higher.
	 */
	public static boolean isShowTime() {
		return MtApplication.getInstance().player.exp.getLevel()>=LEVEL_SHOWTIME;
	}
}
