/*
 * Connects one activity to billing results. ResponseHandler calls these methods on the registered
 * observer, and a subclass implements the four abstract callbacks. Purchase state changes go
 * through postPurchaseStateChange, which queues the callback on mHandler's thread. The buy page is
 * started from the caller's thread. ResponseHandler invokes the other callbacks directly, so they
 * run on whatever thread delivered the result.
 */
package com.elravo.enchantedrealm.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.elravo.enchantedrealm.util.MtLog;

/**
 * Receives the billing results for one activity. ResponseHandler calls it; purchase state changes
 * are posted to the handler's thread.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** Answer to checkBillingSupported. */
	public abstract void onBillingSupported(boolean supported);

	/** A purchase changed state (PURCHASED, CANCELED or REFUNDED). */
	public abstract void onPurchaseStateChange(String orderId, Consts.PurchaseState purchaseState,
		String itemId, int quantity, long purchaseTime, String developerPayload);

	/** The Market's response code to a purchase request. */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
		Consts.ResponseCode responseCode);

	/** The Market's response code to a restore transactions request. */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
		Consts.ResponseCode responseCode);

	/** Starts the Market's buy page in this observer's activity. */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// intent is the fill-in intent merged into the pending one. The flag mask, flag values
			// and extra flags are all zero, so no flags change.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// A failed start is only logged, and no observer callback reports it.
			MtLog.e(TAG, "error starting the buy page", e);
		}
	}

	void postPurchaseStateChange(final String orderId, final Consts.PurchaseState purchaseState,
		final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
		// Posting moves onPurchaseStateChange onto the handler's thread, so a subclass may touch
		// views there when the handler belongs to the UI thread. The parameters are final so the
		// Runnable can capture them.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(orderId, purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
