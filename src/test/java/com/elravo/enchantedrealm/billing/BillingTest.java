/*
 * Drives the crystal bank in a started game. A tapped offer goes through app.billing to
 * MarketStandIn, and the test reads the buy page that was started, OrderManager's stored orders
 * and the reward window. Setup waits for textures, then closes startup windows until the desktop
 * stays quiet for ten checks in a row. Game time is moved on with advanceGameMinutes before the
 * reward window is looked for. The tests cover an unpaid purchase, a paid one credited exactly
 * once and a lost Market connection.
 */
package com.elravo.enchantedrealm.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.host.GameHost;
import com.elravo.host.MarketStandIn;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.BankWindowModel;
import com.privolio.ui.models.PaymentRewardWindowModel;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.MarketAlertWindow;
import com.privolio.ui.windows.ActionStatusWindow;
import com.privolio.ui.windows.Hud;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bank purchases through the game, the billing client and the Market stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private GameHost host;
	private MtApplication app;

	@Before
	public void start() {
		host = GameHost.start();
		app = MtApplication.getInstance();
		// At most 300 rounds of 100 ms, 30 s in all, for the texture atlases.
		for (int i = 0; i < 300 && app.lib.isLoadingTextures; i++) {
			host.idle(100);
		}
		// The player first closes the windows the game opens at start (news, tutorial dialogs).
		int quiet = 0;
		// Ten quiet checks in a row, a second without any window, end the loop; any window found
		// sets the count back to 0.
		for (int i = 0; i < 100 && quiet < 10; i++) {
			host.idle(100);
			final TWindow startup = shown(TWindow.class);
			if (startup == null) {
				quiet++;
				continue;
			}
			quiet = 0;
			host.onGl(new Runnable() {
				public void run() {
					startup.getModel().onClose();
				}
			});
		}
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Opens the crystal bank and taps its first offer, as the player would. */
	private void tapFirstRealOffer() {
		host.onGl(new Runnable() {
			public void run() {
				UIManager ui = host.activity().viewport.UI;
				// The bank is built and shown directly on the GL thread, opened on its "real"
				// section.
				BankWindow bank = new BankWindow(new BankWindowModel("real", ui.getBatch(), host.activity().viewport));
				ui.showWindow(bank, true);
				bank.items.get(0).callback.run();
			}
		});
	}

	/** The last window of the given class (or with a model of it) on the desktop, HUD aside; or null. */
	private TWindow shown(final Class<?> type) {
		final TWindow[] found = new TWindow[1];
		host.onGl(new Runnable() {
			public void run() {
				UIManager ui = host.activity().viewport.UI;
				for (int i = 0; i < ui.getDesktop().getNumChildren(); i++) {
					// The HUD and the action status window are skipped so they never count as an
					// open window; the last match in child order wins.
					if (ui.getDesktop().getChild(i) instanceof TWindow && !(ui.getDesktop().getChild(i) instanceof Hud)
						&& !(ui.getDesktop().getChild(i) instanceof ActionStatusWindow)) {
						TWindow w = (TWindow) ui.getDesktop().getChild(i);
						if (type.isInstance(w) || type.isInstance(w.getModel())) {
							found[0] = w;
						}
					}
				}
			}
		});
		return found[0];
	}

	private void advanceGameMinutes(final int minutes) {
		host.onGl(new Runnable() {
			public void run() {
				// minutes * 60 goes to app.time.add, 300 for five minutes; the 1 s idle gives the
				// game frames to react.
				app.time.add(minutes * 60);
			}
		});
		host.idle(1000);
	}

	/** The Market's buy page the game started, or null. */
	private Intent buyPage() {
		Intent started;
		// Each read takes an intent off the shadow's queue, so activities started before the buy
		// page are dropped, and a second call won't find the page again.
		while ((started = shadowOf(host.activity()).getNextStartedActivity()) != null) {
			if (MarketStandIn.ACTION_BUY_PAGE.equals(started.getAction())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void unpaidOfferReachesTheMarketAndCreditsNothing() {
		int real = app.player.real.getValueReal();

		tapFirstRealOffer();
		host.idle(1500);

		assertTrue(app.billing.requestSent);
		// The item id is the package name plus the offer's suffix, real6 for the first crystal
		// offer.
		assertEquals(app.getPackageName() + ".real6", buyPage().getStringExtra(Consts.BILLING_REQUEST_ITEM_ID));
		assertTrue(OrderManager.getOrders(app).isEmpty());
		// Five game minutes pass with no stored order, so no reward window may show and the
		// crystals must stay unchanged.
		advanceGameMinutes(5);
		assertNull(shown(PaymentRewardWindowModel.class));
		assertEquals(real, app.player.real.getValueReal());
	}

	@Test
	public void paidOfferIsStoredAndCreditedOnce() {
		int real = app.player.real.getValueReal();

		// payNext is called before the tap, so it applies to the purchase that follows.
		MarketStandIn.payNext();
		tapFirstRealOffer();
		host.idle(1500);

		ArrayList<Order> orders = OrderManager.getOrders(app);
		assertEquals(1, orders.size());
		assertEquals(Consts.PurchaseState.PURCHASED, orders.get(0).purchaseState);
		assertEquals(app.getPackageName() + ".real6", orders.get(0).itemId);
		assertEquals("real6", orders.get(0).developerPayload);
		// The amount to expect is the result of the bank entry whose external id is the stored
		// item id.
		int credit = app.bank.getByExternal(orders.get(0).itemId).result;

		advanceGameMinutes(5);
		final TWindow reward = shown(PaymentRewardWindowModel.class);
		assertNotNull(reward);
		host.onGl(new Runnable() {
			public void run() {
				// The crystals and the stored order are checked only after this window is closed.
				reward.getModel().onClose();
			}
		});
		host.idle(500);
		assertEquals(real + credit, app.player.real.getValueReal());
		assertTrue(OrderManager.getOrders(app).isEmpty());

		// A second advance must find nothing left to credit and no new reward window.
		advanceGameMinutes(5);
		assertNull(shown(PaymentRewardWindowModel.class));
		assertEquals(real + credit, app.player.real.getValueReal());
	}

	@Test
	public void withoutTheMarketTheOfferShowsTheMarketAlert() {
		// The Market goes away: its connection drops and it can't be bound again.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		// The disconnect is called directly, and the action declared unbindable above makes a new
		// bind fail, so the tap finds no Market.
		app.billing.mService.onServiceDisconnected(null);

		tapFirstRealOffer();
		host.idle(1500);

		assertNotNull(shown(MarketAlertWindow.class));
		assertFalse(app.billing.requestSent);
		assertNull(buyPage());
	}
}
