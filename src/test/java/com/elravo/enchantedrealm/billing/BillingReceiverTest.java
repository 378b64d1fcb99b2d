/*
 * Sends BillingReceiver a purchase-state broadcast carrying three orders, runs the service the
 * receiver starts, then reads what OrderManager stored. MarketStandIn.install is called on the
 * application before the broadcast arrives.
 */
package com.elravo.enchantedrealm.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elravo.host.MarketStandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules BillingReceiver and BillingService keep whatever the Market sends. */
@RunWith(RobolectricTestRunner.class)
public class BillingReceiverTest {

	@Test
	public void onlyPurchasedOrdersOfAStateChangeAreStored() {
		Application app = RuntimeEnvironment.getApplication();
		MarketStandIn.install(app);
		String orders = "{\"nonce\":1,\"orders\":["
			+ "{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"p.real6\",\"purchaseTime\":1,\"purchaseState\":1},"
			+ "{\"notificationId\":\"n2\",\"orderId\":\"o2\",\"productId\":\"p.real7\",\"purchaseTime\":2,\"purchaseState\":2},"
			+ "{\"notificationId\":\"n3\",\"orderId\":\"o3\",\"productId\":\"p.gold1\",\"purchaseTime\":3,\"purchaseState\":0,\"developerPayload\":\"gold1\"}]}";
		// Orders n1 and n2 carry purchase states 1 and 2. Only o3, with state 0 and a developer
		// payload, is expected to be stored, as PURCHASED.
		Intent changed = new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).putExtra(Consts.INAPP_SIGNED_DATA, orders);

		new BillingReceiver().onReceive(app, changed);
		// The receiver only starts BillingService; the service is built from that intent and given
		// one start command before the orders are read.
		Robolectric.buildService(BillingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		ArrayList<Order> stored = OrderManager.getOrders(app);
		assertEquals(1, stored.size());
		assertEquals("o3", stored.get(0).orderId);
		assertEquals(Consts.PurchaseState.PURCHASED, stored.get(0).purchaseState);
		assertEquals("p.gold1", stored.get(0).itemId);
	}
}
