// Stand-in (test scope) for the Market app's in-app billing service, a host that is not here: it answers as the
// Market would for a player who does not pay.
package com.elravo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.elravo.enchantedrealm.billing.BillingService;
import com.elravo.enchantedrealm.billing.Consts;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stand-in for the Market app's in-app billing (version 2) service, a host that is not here. It
 * answers as the Market would for a player who does not pay: billing is supported, a purchase
 * request opens a buy page that ends cancelled, and nothing is purchased. Only a test's own call to
 * {@link #payNext()} makes the next purchase end PURCHASED; its order then comes through
 * IN_APP_NOTIFY, GET_PURCHASE_INFORMATION and PURCHASE_STATE_CHANGED, built from the request.
 * Nothing is signed. Robolectric only records started services, so the stand-in also runs the
 * BillingService commands that BillingReceiver starts, as Android would.
 */
public class MarketStandIn extends IMarketBillingService.Stub {
	public static final String ACTION_BUY_PAGE = "com.elravo.host.MarketStandIn.BUY_PAGE";
	// Keys of the purchase state JSON that the game does not read.
	private static final String JSON_NONCE = "nonce";
	private static final String JSON_PACKAGE_NAME = "packageName";
	private static final MarketStandIn INSTANCE = new MarketStandIn();

	private static Application sApp;
	private static boolean sPayNext;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final Set<Intent> mRunCommands = Collections.newSetFromMap(new WeakHashMap<Intent, Boolean>());
	/** Unconfirmed notifications: id to the order it tells of. */
	private final Map<String, JSONObject> mNotifications = new LinkedHashMap<String, JSONObject>();
	private long mNextId = 1;
	private int mNextStartId = 1;

	/** Makes binding the billing action reach the stand-in; the next purchase is unpaid. */
	public static void install(Application app) {
		synchronized (INSTANCE) {
			sApp = app;
			sPayNext = false;
			INSTANCE.mNotifications.clear();
		}
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName(Consts.MARKET_PACKAGE_NAME, "MarketBillingService"), INSTANCE);
	}

	/** For tests only: the next purchase request ends paid. */
	public static void payNext() {
		synchronized (INSTANCE) {
			sPayNext = true;
		}
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		Bundle response = new Bundle();
		if (Consts.METHOD_CHECK_BILLING_SUPPORTED.equals(method)) {
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_OK.ordinal());
			return response;
		}
		long requestId = mNextId++;
		response.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
		if (Consts.METHOD_REQUEST_PURCHASE.equals(method)) {
			requestPurchase(request, requestId, response);
		} else if (Consts.METHOD_GET_PURCHASE_INFORMATION.equals(method)) {
			purchaseStateChanged(request.getLong(Consts.BILLING_REQUEST_NONCE),
				request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS));
			respond(requestId, Consts.ResponseCode.RESULT_OK);
		} else if (Consts.METHOD_CONFIRM_NOTIFICATIONS.equals(method)) {
			for (String id : request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS)) {
				mNotifications.remove(id);
			}
			respond(requestId, Consts.ResponseCode.RESULT_OK);
		} else {
			response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_DEVELOPER_ERROR.ordinal());
			return response;
		}
		response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_OK.ordinal());
		return response;
	}

	/** Gives the buy page; when it ends, cancelled unless payNext was called. */
	private void requestPurchase(Bundle request, long requestId, Bundle response) {
		Intent buyPage = new Intent(ACTION_BUY_PAGE);
		buyPage.putExtra(Consts.BILLING_REQUEST_ITEM_ID, request.getString(Consts.BILLING_REQUEST_ITEM_ID));
		response.putParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT,
			PendingIntent.getActivity(sApp, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
		if (!sPayNext) {
			// The Market sends this RESPONSE_CODE for a purchase only after the user leaves the
			// buy page; here RESULT_USER_CANCELED is broadcast at once, whether or not the
			// PendingIntent is ever sent.
			respond(requestId, Consts.ResponseCode.RESULT_USER_CANCELED);
			return;
		}
		sPayNext = false;
		String notifyId = String.valueOf(mNextId++);
		JSONObject order = new JSONObject();
		try {
			order.put(Consts.JSON_NOTIFICATION_ID, notifyId);
			order.put(Consts.JSON_ORDER_ID, "standin." + requestId);
			order.put(JSON_PACKAGE_NAME, request.getString(Consts.BILLING_REQUEST_PACKAGE_NAME));
			order.put(Consts.JSON_PRODUCT_ID, request.getString(Consts.BILLING_REQUEST_ITEM_ID));
			order.put(Consts.JSON_PURCHASE_TIME, System.currentTimeMillis());
			order.put(Consts.JSON_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal());
			if (request.containsKey(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD)) {
				order.put(Consts.JSON_DEVELOPER_PAYLOAD, request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mNotifications.put(notifyId, order);
		// RESULT_OK and then IN_APP_NOTIFY are likewise broadcast right away, without the buy page
		// having been shown.
		respond(requestId, Consts.ResponseCode.RESULT_OK);
		Intent notify = new Intent(Consts.ACTION_NOTIFY);
		notify.putExtra(Consts.NOTIFICATION_ID, notifyId);
		broadcast(notify);
	}

	private void purchaseStateChanged(long nonce, String[] notifyIds) {
		JSONObject state = new JSONObject();
		JSONArray orders = new JSONArray();
		try {
			state.put(JSON_NONCE, nonce);
			for (String id : notifyIds) {
				if (mNotifications.containsKey(id)) {
					orders.put(mNotifications.get(id));
				}
			}
			state.put(Consts.JSON_ORDERS, orders);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent changed = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// The Market puts an INAPP_SIGNATURE extra beside this data; none is added here, so
		// reading that extra gives null.
		changed.putExtra(Consts.INAPP_SIGNED_DATA, state.toString());
		broadcast(changed);
	}

	private void respond(long requestId, Consts.ResponseCode code) {
		Intent intent = new Intent(Consts.ACTION_RESPONSE_CODE);
		intent.putExtra(Consts.INAPP_REQUEST_ID, requestId);
		intent.putExtra(Consts.INAPP_RESPONSE_CODE, code.ordinal());
		broadcast(intent);
	}

	/** Sends the broadcast after the current call returns, then runs the commands it started. */
	private void broadcast(final Intent intent) {
		final Application app = sApp;
		intent.setPackage(app.getPackageName());
		mMain.post(new Runnable() {
			public void run() {
				app.sendBroadcast(intent);
				mMain.post(new Runnable() {
					public void run() {
						runBillingCommands(app);
					}
				});
			}
		});
	}

	private void runBillingCommands(Application app) {
		for (Intent command : shadowOf(app).getAllStartedServices()) {
			ComponentName component = command.getComponent();
			if (component == null || !BillingService.class.getName().equals(component.getClassName())
				|| !mRunCommands.add(command)) {
				continue;
			}
			Robolectric.buildService(BillingService.class, command).create().startCommand(0, mNextStartId++);
		}
	}
}
