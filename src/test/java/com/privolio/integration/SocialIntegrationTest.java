package com.privolio.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.host.GameHost;
import com.facebook.android.Facebook;
import com.seventeenbullets.offerwall.OfferManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Posting to Facebook, the install referral and the offerwall reward, through the running game. */
@RunWith(RobolectricTestRunner.class)
public class SocialIntegrationTest {
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** A game saved after the tutorial, so quests end with the reward window and back closes windows. */
    private void savedAfterTutorial(int gold) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject state = new JSONObject("{\"exp\":0,\"real\":5,\"realreal\":0,\"goods\":40,"
                + "\"energy\":{\"value\":20,\"cycle\":0,\"boostTimeRemain\":0,\"boostEffect\":0},"
                + "\"mapDimensions\":{\"x\":24,\"y\":24},\"mapPatches\":[{\"x\":0,\"y\":0,\"dx\":24,\"dy\":24}],"
                + "\"townHall\":{\"asset\":\"level1\",\"id\":1,\"x\":0,\"y\":0,\"state\":0,\"level\":1},"
                + "\"buildings\":[{\"asset\":\"road_small\",\"id\":7,\"x\":5,\"y\":9}],\"inventory\":[],"
                + "\"quests\":{\"completedQuests\":[1000,1001,1002,1003,1004,1005,1006,1007],\"completedTiers\":[],\"activeQuests\":{}},"
                + "\"collections\":{\"collections\":[],\"mastering\":{}}}");
        state.put("gold", gold);
        state.put("now", now);
        state.put("last_start_time", now);
        state.put("rewardedDay", now);
        RuntimeEnvironment.getApplication().getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit()
                .putString(MtApplication.SAVE_KEY, state.toString()).commit();
    }

    /** Closes every open window as the back key does, one at a time. */
    private void closeWindows() {
        final boolean[] closed = {true};
        for (int i = 0; i < 10 && closed[0]; i++) {
            host.onGl(new Runnable() {
                public void run() {
                    closed[0] = host.activity().viewport.UI.onBackPress();
                }
            });
            host.idle(500);
        }
    }

    @Test
    public void finishedQuestIsPostedToFacebook() throws Exception {
        savedAfterTutorial(1000);
        host = GameHost.start();
        host.idle(1000);
        closeWindows();
        // the player buys the two flower beds of quest 2, "Flower beds"
        host.onGl(new Runnable() {
            public void run() {
                Channel.delta(Channel.deltaType.buy, 200, "klumba_yellow");
                Channel.delta(Channel.deltaType.buy, 201, "klumba_yellow");
            }
        });
        host.idle(1500);
        host.shot("social-quest-reward");
        int before = Facebook.received().size();
        host.tap(FACEBOOK_X, FACEBOOK_Y);
        long end = System.currentTimeMillis() + 5000;
        while (Facebook.received().size() == before && System.currentTimeMillis() < end) host.idle(100);

        List<Facebook.Received> received = Facebook.received();
        assertEquals(before + 1, received.size());
        assertEquals("me/feed", received.get(before).graphPath);
        Bundle expected = SNMessageFactory.getInstance()
                .createMessage(SNMessage.Type.Facebook, SNMessage.Event.QuestComplete, "\"Flower beds\"").getBundle();
        Bundle posted = received.get(before).parameters;
        assertEquals(expected.keySet(), posted.keySet());
        for (String key : expected.keySet()) assertEquals(expected.getString(key), posted.getString(key));
    }

    static final int FACEBOOK_X = 0, FACEBOOK_Y = 0;

    @Test
    public void installReferrerIsKeptForAnalytics() throws Exception {
        host = GameHost.start();
        MtApplication app = MtApplication.getInstance();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=mdotm&utm_campaign=spring"));
        host.idle(500);

        Analytics.MDotmData data = new Analytics(host.activity()).getMDotmData();
        assertNotNull(data);
        assertEquals("utm_source=mdotm&utm_campaign=spring", data.referrer);
    }

    @Test
    public void offerwallTransactionIsRewardedOnceAndKept() throws Exception {
        savedAfterTutorial(1000);
        OfferManager.credit("tx-1", 250);
        host = GameHost.start();
        host.idle(1000);
        final MtApplication app = MtApplication.getInstance();
        // the offer list asked for at start brings the transaction; its reward window is closed
        closeWindows();
        assertEquals(1250, app.player.gold.getValue());

        requestOffers();
        assertEquals(1250, app.player.gold.getValue());

        host.onGl(new Runnable() {
            public void run() {
                app.saveGame();
            }
        });
        host.stop();
        host = GameHost.start();
        requestOffers();
        closeWindows();
        MtApplication again = MtApplication.getInstance();
        assertEquals(1250, again.player.gold.getValue());
        assertEquals(1, again.player.offerwall.transObjs.size());
        assertTrue(again.player.offerwall.transObjs.get(0).processed);
        assertFalse(again.player.offerwall.transObjs.get(0).pending);
    }

    private void requestOffers() {
        final Analytics analytics = host.activity().analytics;
        analytics.getOfferList(analytics.new OfferNotifier());
        host.idle(1000);
    }
}
