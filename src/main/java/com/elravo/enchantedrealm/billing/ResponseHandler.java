/*
 * Holds one static PurchaseObserver and routes each billing result to it, dropping the result when
 * none is registered. Purchased orders are the exception: purchaseResponse stores them before it
 * looks for an observer. Each dispatch first copies the observer into a local, so an unregister
 * between the null check and the call cannot cause a null dereference. The call then goes to the
 * observer that was registered when the field was read.
 */
package com.elravo.enchantedrealm.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elravo.enchantedrealm.util.MtLog;

/**
 * Hands the BillingService's results to the registered PurchaseObserver. Purchased orders are
 * stored with OrderManager whether or not an observer is registered, so the bank credits them.
 */
public class ResponseHandler {
	private static final String TAG = "ResponseHandler";
	/**
	 * Shared by all callers. register and unregister write it under the class lock, while the
	 * dispatch methods read it without that lock.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Only the current observer is cleared, so an activity that unregisters late cannot remove an
	 * observer that a newer activity has already registered.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	/** The Market gave a buy page for a purchase request: start it in the observer's activity. */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) {
			MtLog.d(TAG, "no observer to start the buy page");
			return;
		}
		observer.startBuyPageActivity(pendingIntent, intent);
	}

	/** One order of a PURCHASE_STATE_CHANGED broadcast. */
	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
		String productId, String orderId, long purchaseTime, String developerPayload) {
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			OrderManager.addOrder(context, new Order(orderId, purchaseState, productId, purchaseTime, developerPayload));
		}
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			// This method has no quantity parameter, so every order is reported with quantity 1.
			observer.postPurchaseStateChange(orderId, purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}

	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
		Consts.ResponseCode responseCode) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}
}
