/*
 * Collects the keys, actions and numbers that BillingReceiver and BillingService use in their
 * exchanges with the Market's billing service. Numbers the Market sends become the two enums by
 * position, which makes the order of their constants part of the protocol.
 */
package com.elravo.enchantedrealm.billing;

/**
 * Constants of the Market in-app billing (version 2) protocol: request methods, bundle keys,
 * broadcast actions and extras, and the response codes and purchase states the Market sends.
 */
public class Consts {
	/** The Market answers with these codes; the ordinal is the number it sends. */
	public enum ResponseCode {
		/**
		 * Declaration order is the wire number, 0 to 6; inserting or moving a constant changes
		 * what every received code means.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** Unknown numbers map to RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// Example: 7 or -1 gives RESULT_ERROR, while 1 gives RESULT_USER_CANCELED.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** The purchaseState of an order; the ordinal is the number in the Market's JSON. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		public static PurchaseState valueOf(int index) {
			// There is no range check here: 0 to 2 map to the three states, and any other number
			// throws ArrayIndexOutOfBoundsException.
			return PurchaseState.values()[index];
		}
	}

	/** The Market's billing service is bound by this action. */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * The bind intent is limited to this package, so only the Market's own service can take it.
	 */
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	// Command the BillingReceiver hands to the BillingService for an IN_APP_NOTIFY.
	public static final String ACTION_GET_PURCHASE_INFORMATION = "com.elravo.enchantedrealm.billing.GET_PURCHASE_INFORMATION";

	// Broadcasts the Market sends to the BillingReceiver.
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	/**
	 * IN_APP_NOTIFY only names a notification. BillingReceiver turns it into the app's own
	 * GET_PURCHASE_INFORMATION command, and the service answers that with a request under the same
	 * method name.
	 */
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Extras of those broadcasts.
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	/**
	 * request_id carries an id the Market returned from sendBillingRequest, the same ids that key
	 * BillingService's sent requests.
	 */
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Keys of the request bundle sent to the Market.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	// Keys of the response bundle.
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * A run that returns this id is not tracked for a later RESPONSE_CODE; any non-negative id is.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	// Request methods.
	public static final String METHOD_CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String METHOD_REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String METHOD_GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String METHOD_CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

	// Keys of the purchase state JSON.
	public static final String JSON_ORDERS = "orders";
	/**
	 * An order may lack notificationId; such orders are reported but not confirmed.
	 */
	public static final String JSON_NOTIFICATION_ID = "notificationId";
	public static final String JSON_ORDER_ID = "orderId";
	public static final String JSON_PRODUCT_ID = "productId";
	public static final String JSON_PURCHASE_TIME = "purchaseTime";
	public static final String JSON_PURCHASE_STATE = "purchaseState";
	public static final String JSON_DEVELOPER_PAYLOAD = "developerPayload";
}
