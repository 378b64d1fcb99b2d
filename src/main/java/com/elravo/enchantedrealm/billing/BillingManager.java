/*
 * Wraps in-app billing for the game. The constructor builds a BillingService bound to the activity
 * and a private PurchaseObserver subclass, registers that observer with ResponseHandler, and
 * checks whether billing is supported. buy checks availability again, then posts the purchase
 * request to the UI thread of the current MtTycoonActivity. Results come back through the
 * observer, which turns purchase state changes into Trigger events: bill, then either
 * bill_purchased and bankResultSuccess, or bankResultFail. The host activity must call onPause,
 * onResume and onDestroy so the observer registration and the service follow its lifecycle.
 */
package com.elravo.enchantedrealm.billing;

import android.app.Activity;
import android.os.Handler;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

public class BillingManager{
	public PurchaseObserver mObserver;
	public BillingService mService;
	private static final String TAG = "Mta Billing";
	
	/**
	 * Set to true by buy once the availability check passes; nothing in this class sets it back to
	 * false.
	 */
	public boolean requestSent = false;

	public Handler mHandler;
	
	public BillingManager(Activity activity, Handler handler) {
		this.mHandler =  handler;
		
		mObserver = new MtaPurchaseObserver(activity, mHandler);
        mService = new BillingService();
        mService.setContext(activity);

        // Check if billing is supported.
        ResponseHandler.register(mObserver);
        // Here a failed support check is only logged and construction still completes; buy checks
        // again through isBillingAvailable.
        if (!mService.checkBillingSupported()) {
        	MtLog.e(TAG, "CANNOT CONNECT");
        }		
	}
	
	 /**
	  * Runs a fresh support check on every call. When it fails, it pushes a billing_unaivalable
	  * trigger with the localized message, so every caller that gets false has also notified the
	  * listeners.
	  */
	 public boolean isBillingAvailable(){
    	boolean billingAvailable = mService.checkBillingSupported();
		if (!billingAvailable){
			Trigger.push(TriggerEvent.type.billing_unaivalable, new TriggerEvent(i18n.getString(R.string.billing_unavailable))); 
		}     	
    	return billingAvailable;    	
    }	
	
	/**
	 * Pairs with onResume: the observer is removed from ResponseHandler while the activity is
	 * paused and added back when it resumes.
	 */
	public void onPause(){
		ResponseHandler.unregister(mObserver);
	}
	
	public void onResume(){
        ResponseHandler.register(mObserver);    		
	}
	
	public void onDestroy(){
        mService.onDestroy();
	}	
	
		
	private class MtaPurchaseObserver extends PurchaseObserver {
		public MtaPurchaseObserver(Activity activity, Handler handler) {
		    super(activity, handler);
		}
		
		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported){
			
				Trigger.push(TriggerEvent.type.billing_unaivalable, new TriggerEvent(i18n.getString(R.string.billing_unavailable))); 
			}
		} 

		@Override
		public void onPurchaseStateChange(String orderId,
			Consts.PurchaseState purchaseState, String itemId,
		    int quantity, long purchaseTime, String developerPayload) {
			
		    MtLog.i(TAG, "onPurchaseStateChange() itemId: " + itemId + "*" 
		        + quantity + " " + purchaseState + " playload:" + developerPayload);
		    
		    // Listeners of all three triggers below receive this array in this order: itemId,
		    // state, payload, quantity, orderId, time. Reordering it changes the indices every
		    // consumer reads.
		    Object[] data = new Object[] {
		    		itemId, 
		    		purchaseState,
		    		developerPayload,
		    		quantity,
		    		orderId, 
		    		purchaseTime
		    };
			// The generic bill event fires for every state change, before the state-specific
			// success or failure event.
			Trigger.push(TriggerEvent.type.bill, new TriggerEvent(data));
		        	           	 
		    if (purchaseState == Consts.PurchaseState.PURCHASED) {
		    	
		        MtLog.d(TAG, String.format("Purchased: id: %1$s, state: %2$s, quantity: %3$d, payload: %4$s orderId: %5$s time %6$s", 
		            itemId, purchaseState, quantity, developerPayload, orderId, Long.valueOf(purchaseTime)));		    	
		        
		        Trigger.push(TriggerEvent.type.bill_purchased, new TriggerEvent(data));
		        
				
				Trigger.push(TriggerEvent.type.bankResultSuccess, new TriggerEvent(data));		        
		    } else {
		    	Trigger.push(TriggerEvent.type.bankResultFail, new TriggerEvent(data));
		    }

		}

		/**
		 * Only logs the response and pushes no trigger, so game state changes only through
		 * onPurchaseStateChange.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		    MtLog.d(TAG, request.mProductId + ": " + responseCode);
		    if (responseCode == Consts.ResponseCode.RESULT_OK) {
		        MtLog.i(TAG, "purchase was successfully sent to server");
		        MtLog.i(TAG, "sending purchase request " + request.mProductId + " " + request.mDeveloperPayload);
		    } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
		        MtLog.i(TAG, "user canceled purchase");
		        MtLog.i(TAG, "dismissed purchase dialog " + request.mProductId);
		    } else {
		        MtLog.i(TAG, "purchase failed");
		        MtLog.i(TAG, "request purchase returned " + responseCode + " for " + request.mProductId);
		    }				
		}
		
		
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				MtLog.d(TAG, "completed RestoreTransactions request");
		    } else {
		        MtLog.d(TAG, "RestoreTransactions error: " + responseCode);
		    }
		}
	}
		
	

  
	/**
	 * ItemName is used only in the log line; Sku and asset are passed to requestPurchase. When
	 * billing is unavailable it returns at once and leaves requestSent unchanged. Otherwise the
	 * request runs on the UI thread, and a false result is only logged.
	 */
	public void buy(String ItemName, final String Sku, final String asset){
		if (!this.isBillingAvailable()) {
			return;
		}
		requestSent = true;
		
  	  MtTycoonActivity.getCurrent().runOnUiThread(new Runnable() {
  		  public void run() {
  			  MtLog.d(TAG, "buying: " + ItemName + " sku: " + Sku + " /" + asset);
  			  try {
					if (!mService.requestPurchase(Sku, asset)) {
						MtLog.d(TAG, "Some billing error");
						
					}
				} catch (Exception e) {
					
				}
  			
  		  }
  	  });    				
	}
	
	
}
