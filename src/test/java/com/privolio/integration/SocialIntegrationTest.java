/*
 * Drives the running game under Robolectric through three flows: a finished quest posted to
 * Facebook from its reward window, the Play Store install referrer broadcast kept for Analytics,
 * and an offerwall transaction that pays its gold once, even after a save and reload. Two tests
 * write a saved game into the shared preferences before GameHost.start, so the game opens on that
 * town. Work that touches game state is pushed to the GL thread with host.onGl, and host.idle lets
 * frames run between steps. tearDown stops the host that each test started.
 */
package com.privolio.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.OfferwallManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.PlayerState;
import com.elravo.host.GameHost;
import com.seventeenbullets.offerwall.OfferManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Posting to Facebook, the install referral and the offerwall reward, through the running game. */
@RunWith(RobolectricTestRunner.class)
public class SocialIntegrationTest {
    /**
     * Set by each test; it stays null when a test fails before starting the game, which tearDown
     * checks.
     */
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** A game saved after the tutorial, so quests end with the reward window and back closes windows. */
    private void savedAfterTutorial(int gold) throws Exception {
        long now = System.currentTimeMillis();
        // The completed quests 1000 to 1007 mark the tutorial as done. A single 24x24 map patch, a
        // level-1 town hall and one road give the game a minimal town to load.
        JSONObject state = new JSONObject("{\"exp\":0,\"real\":5,\"realreal\":0,\"goods\":40,"
                + "\"energy\":{\"value\":20,\"cycle\":0,\"boostTimeRemain\":0,\"boostEffect\":0},"
                + "\"mapDimensions\":{\"x\":24,\"y\":24},\"mapPatches\":[{\"x\":0,\"y\":0,\"dx\":24,\"dy\":24}],"
                + "\"townHall\":{\"asset\":\"level1\",\"id\":1,\"x\":0,\"y\":0,\"state\":0,\"level\":1},"
                + "\"buildings\":[{\"asset\":\"road_small\",\"id\":7,\"x\":5,\"y\":9}],\"inventory\":[],"
                + "\"quests\":{\"completedQuests\":[1000,1001,1002,1003,1004,1005,1006,1007],\"completedTiers\":[],\"activeQuests\":{}},"
                + "\"collections\":{\"collections\":[],\"mastering\":{}},\"news\":\"1.0\"}");
        // Gold is the only value a caller chooses; the offerwall test starts from 1000 and expects
        // 1250 after a 250 reward.
        state.put("gold", gold);
        // now, last_start_time and rewardedDay share one timestamp, so the save is as fresh as the
        // test run.
        state.put("now", now);
        state.put("last_start_time", now);
        state.put("rewardedDay", now);
        // commit() writes synchronously, so the save is in place before GameHost.start; callers
        // must call this before starting the host.
        RuntimeEnvironment.getApplication().getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit()
                .putString(MtApplication.SAVE_KEY, state.toString()).commit();
    }

    /** Closes every open window as the back key does, one at a time. */
    private void closeWindows() {
        // closed starts true so the loop runs at least once. Each pass sends one back press on the
        // GL thread, and the loop stops at the first press that closed nothing, or after 10
        // passes.
        final boolean[] closed = {true};
        for (int i = 0; i < 10 && closed[0]; i++) {
            host.onGl(new Runnable() {
                public void run() {
                    closed[0] = host.activity().viewport.UI.onBackPress();
                }
            });
            // Gives the game frames to handle the close before the next press.
            host.idle(500);
        }
    }

    @Test
    public void finishedQuestIsPostedToFacebook() throws Exception {
        savedAfterTutorial(1000);
        host = GameHost.start();
        host.idle(1000);
        closeWindows();
        // Written by the listener and polled here; the one-element array lets the anonymous class
        // set it.
        final boolean[] shown = {false};
        // Attached after the start-up windows are closed, so only a reward window shown from here
        // on sets the flag.
        Trigger.attach(TriggerEvent.type.quest_reward_window_shown, new TriggerListner() {
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                shown[0] = true;
            }
        });
        // the player buys the two flower beds of quest 2, "Flower beds"
        host.onGl(new Runnable() {
            public void run() {
                Channel.delta(Channel.deltaType.buy, 200, "klumba_yellow");
                Channel.delta(Channel.deltaType.buy, 201, "klumba_yellow");
            }
        });
        // Waits up to 10 s for the reward window. If it never shows, the loop just ends and the
        // toast assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (!shown[0] && System.currentTimeMillis() < end) host.idle(100);
        // A further second lets the window finish appearing before it is tapped.
        host.idle(1000);
        // Read from resources so the expected text matches the one the game shows.
        String posted = MtApplication.getInstance().getString(R.string.sn_posted_to_facebook);
        // the Facebook button of the quest reward window
        host.tap(475, 437);
        // Polls up to 5 s for the latest toast to match. The assertion repeats the comparison, so
        // a timeout reports both strings.
        end = System.currentTimeMillis() + 5000;
        while (!posted.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) host.idle(100);
        assertEquals(posted, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installReferrerIsKeptForAnalytics() throws Exception {
        host = GameHost.start();
        MtApplication app = MtApplication.getInstance();
        // setPackage sends the broadcast only to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=mdotm&utm_campaign=spring"));
        // Lets the main looper deliver the broadcast.
        host.idle(500);

        // A new Analytics instance reads the value back, so the test passes only if the referrer
        // was kept beyond the receiver that got it.
        Analytics.MDotmData data = new Analytics(host.activity()).getMDotmData();
        assertNotNull(data);
        assertEquals("utm_source=mdotm&utm_campaign=spring", data.referrer);
    }

    @Test
    public void offerwallTransactionIsRewardedOnceAndKept() throws Exception {
        savedAfterTutorial(1000);
        host = GameHost.start();
        host.idle(1000);
        closeWindows();
        // Final so the GL-thread tasks below can reach it.
        final MtApplication app = MtApplication.getInstance();
        // the player completed an offer: the next offer list brings the transaction, whose reward
        // is paid when its window is closed
        OfferManager.credit("tx-1", 250);
        requestOffers();
        closeWindows();
        // The first offer list carried tx-1, and closing its window paid 250 on top of the saved
        // 1000: 1000 + 250 = 1250.
        assertEquals(1250, app.player.gold.getValue());

        // A second delivery of the same transaction must pay nothing, so gold stays at 1250.
        requestOffers();
        closeWindows();
        assertEquals(1250, app.player.gold.getValue());

        // Saving runs on the GL thread, like the other changes to game state.
        host.onGl(new Runnable() {
            public void run() {
                app.saveGame();
            }
        });
        // the offerwall comes back from the save as PlayerManager loads it
        final String saved = app.getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).getString(MtApplication.SAVE_KEY, null);
        host.onGl(new Runnable() {
            public void run() {
                // Replacing the live manager means the third request is checked against the
                // processed flag as read from the save.
                app.player.offerwall = new OfferwallManager(new PlayerState(saved).offerwall);
            }
        });
        requestOffers();
        closeWindows();
        assertEquals(1250, app.player.gold.getValue());
        // The repeated deliveries of tx-1 did not add entries.
        assertEquals(1, app.player.offerwall.transObjs.size());
        assertTrue(app.player.offerwall.transObjs.get(0).processed);
    }

    /**
     * OfferNotifier is an inner class of Analytics, hence analytics.new. The one-second idle lets
     * the answer and any reward window arrive before the caller closes windows.
     */
    private void requestOffers() {
        final Analytics analytics = host.activity().analytics;
        analytics.getOfferList(analytics.new OfferNotifier());
        host.idle(1000);
    }
}
