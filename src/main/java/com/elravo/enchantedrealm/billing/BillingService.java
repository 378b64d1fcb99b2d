/*
 * Every request is a BillingRequest subclass whose run builds a Bundle, sends it through mService
 * and returns the Market's request id. runRequest sends at once when mService is set. Otherwise it
 * binds and queues the request, and onServiceConnected drains the queue through
 * runPendingRequests. Requests that got a non-negative id wait in mSentRequests until a
 * RESPONSE_CODE command reaches checkResponseCode. purchaseStateChanged parses incoming purchase
 * states, reports each order to ResponseHandler, then confirms them with a CONFIRM_NOTIFICATIONS
 * request.
 */
package com.elravo.enchantedrealm.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.elravo.enchantedrealm.util.MtLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app billing (version 2) client. It binds to the Market's billing service by its action,
 * sends requests to it, and handles the commands BillingReceiver starts it with. The connection
 * and the requests waiting for it are shared by every instance: the one BillingManager creates
 * with setContext, and the ones Android starts for BillingReceiver.
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * Shared by every instance. It is null until onServiceConnected. It is cleared again on
	 * disconnection, on a RemoteException, or when a bound instance is destroyed.
	 */
	private static IMarketBillingService mService;
	/** Requests waiting for the connection to the Market. */
	private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/** Requests sent, by the request id the Market gave; its RESPONSE_CODE broadcast names the id. */
	private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Per instance, so onDestroy unbinds only a connection this instance made.
	 */
	private boolean mBound = false;

	abstract class BillingRequest {
		/**
		 * The start id of the command behind this request, or -1 for requests the app makes
		 * itself; runPendingRequests uses it to stop the service.
		 */
		private final int mStartId;
		protected long mRequestId;

		public BillingRequest(int startId) {
			mStartId = startId;
		}

		public int getStartId() {
			return mStartId;
		}

		/** Runs now if connected, else binds and waits; false if the Market can't be bound. */
		public boolean runRequest() {
			if (runIfConnected()) {
				return true;
			}
			// Each call while disconnected binds again; the queued request runs once
			// onServiceConnected drains the queue.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		public boolean runIfConnected() {
			if (mService != null) {
				try {
					mRequestId = run();
					// Only non-negative ids are recorded. CheckBillingSupported always returns -1
					// and so never gets a response-code callback, and neither does a purchase
					// refused without a purchase intent.
					if (mRequestId >= 0) {
						mSentRequests.put(mRequestId, this);
					}
					return true;
				} catch (RemoteException e) {
					MtLog.e(TAG, "remote billing service crashed", e);
					// Clearing the shared connection makes the next runRequest bind again. This
					// request is not queued and reports false, unless binding succeeds.
					mService = null;
				}
			}
			return false;
		}

		protected abstract long run() throws RemoteException;

		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// getPackageName needs the base context that Android or setContext supplies.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		protected void logResponseCode(String method, Bundle response) {
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(
				response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			MtLog.d(TAG, method + " received " + responseCode);
		}
	}

	class CheckBillingSupported extends BillingRequest {
		public CheckBillingSupported() {
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle(Consts.METHOD_CHECK_BILLING_SUPPORTED));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			// The answer goes straight to ResponseHandler: RESULT_OK, ordinal 0, means supported,
			// and any other code means not.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			super(-1);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.METHOD_REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// Without a purchase intent the Market refused the request. The code is logged, and -1
			// keeps the request out of mSentRequests.
			if (pendingIntent == null) {
				logResponseCode(Consts.METHOD_REQUEST_PURCHASE, response);
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			// ResponseHandler gets the Market's purchase page to start; the request id is then
			// read from the same response.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
		}
	}

	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.METHOD_CONFIRM_NOTIFICATIONS);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode(Consts.METHOD_CONFIRM_NOTIFICATIONS, response);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.METHOD_GET_PURCHASE_INFORMATION);
			// A new SecureRandom value is drawn for every request.
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode(Consts.METHOD_GET_PURCHASE_INFORMATION, response);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	/** Only named by the observer's onRestoreTransactionsResponse, which BillingManager implements. */
	public class RestoreTransactions {
	}

	public BillingService() {
		super();
	}

	/** Lets an instance that Android did not start (BillingManager's) bind and send requests. */
	public void setContext(Context context) {
		// An instance made with new has no base context, so getPackageName, bindService and
		// unbindService can't work until this is called.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it only runs started commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// With START_NOT_STICKY, Android does not restart the service to replay a command if the
		// process dies.
		return START_NOT_STICKY;
	}

	/** Runs a command that BillingReceiver started this service with. */
	public void handleCommand(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
			String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
			// Each IN_APP_NOTIFY gives one request carrying just that notification id.
			new GetPurchaseInformation(startId, new String[] { notifyId }).runRequest();
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
			// An unknown code number becomes RESULT_ERROR through ResponseCode.valueOf.
			checkResponseCode(requestId, Consts.ResponseCode.valueOf(responseCode));
		}
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE_NAME);
			// setPackage limits the bind to the Market's package. A false return or a
			// SecurityException makes runRequest return false.
			if (bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				mBound = true;
				return true;
			}
			MtLog.e(TAG, "could not bind to the Market billing service");
		} catch (SecurityException e) {
			MtLog.e(TAG, "security exception binding the Market billing service", e);
		}
		return false;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	private boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotifications(startId, notifyIds).runRequest();
	}

	/**
	 * Hands each order of the Market's purchase state JSON to ResponseHandler, then confirms the
	 * notifications so that the Market stops sending them. The signature is not verified.
	 */
	private void purchaseStateChanged(int startId, String signedData) {
		ArrayList<String> notifyIds = new ArrayList<String>();
		try {
			JSONObject json = new JSONObject(signedData);
			JSONArray orders = json.optJSONArray(Consts.JSON_ORDERS);
			// A missing orders array counts as no orders, so nothing is reported or confirmed.
			int count = orders == null ? 0 : orders.length();
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				// A state number outside 0 to 2 throws ArrayIndexOutOfBoundsException from
				// PurchaseState.valueOf. That is not a JSONException, so it leaves this method.
				Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(order.getInt(Consts.JSON_PURCHASE_STATE));
				String productId = order.getString(Consts.JSON_PRODUCT_ID);
				long purchaseTime = order.getLong(Consts.JSON_PURCHASE_TIME);
				// orderId and developerPayload are optional. A missing productId, purchaseTime or
				// purchaseState throws and ends the parse.
				String orderId = order.optString(Consts.JSON_ORDER_ID, "");
				String developerPayload = order.optString(Consts.JSON_DEVELOPER_PAYLOAD, null);
				if (order.has(Consts.JSON_NOTIFICATION_ID)) {
					notifyIds.add(order.getString(Consts.JSON_NOTIFICATION_ID));
				}
				ResponseHandler.purchaseResponse(this, purchaseState, productId, orderId, purchaseTime, developerPayload);
			}
		} catch (JSONException e) {
			// On bad JSON nothing is confirmed, though orders reported before the error stay
			// reported.
			MtLog.e(TAG, "bad purchase state JSON", e);
			return;
		}
		// Orders without a notificationId are reported but not confirmed; with none at all, no
		// request is sent.
		if (!notifyIds.isEmpty()) {
			confirmNotifications(startId, notifyIds.toArray(new String[notifyIds.size()]));
		}
	}

	private void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		// remove delivers each response code to its request once. An id of -1, or one sent before
		// the process restarted, finds nothing.
		BillingRequest request = mSentRequests.remove(requestId);
		if (request != null) {
			MtLog.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
			request.responseCodeReceived(responseCode);
		}
	}

	/** Runs the requests that waited for the connection; on failure they wait for the next one. */
	private void runPendingRequests() {
		int maxStartId = -1;
		BillingRequest request;
		// peek comes before remove, so a request that fails stays at the head and the ones behind
		// it wait too.
		while ((request = mPendingRequests.peek()) != null) {
			if (!request.runIfConnected()) {
				return;
			}
			mPendingRequests.remove();
			maxStartId = Math.max(maxStartId, request.getStartId());
		}
		// Example: requests with start ids -1, 3 and 5 give stopSelf(5). App-made requests alone,
		// all -1, never stop the service.
		if (maxStartId >= 0) {
			stopSelf(maxStartId);
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface wraps the Market's binder in a Proxy.
		mService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Queued requests stay in the queue for a later connection.
		mService = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the shared mService makes the next request from any instance bind again.
		if (mBound) {
			mBound = false;
			mService = null;
			try {
				unbindService(this);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
