// Stand-in for the 17bullets offerwall SDK's OfferManager and the ad service behind it (a
// proprietary ad SDK, not served). It serves a small list of its own offers, without network
// (their icon is the placeholder that the game-server stand-in serves at AppSettings.serverHost),
// and the transactions credited to this app: the service has no way here to learn that an offer
// was completed, so a test credits one with credit(). Like the service, it answers every request
// with all credited transactions; the app keeps track of which it has rewarded. The answer comes
// on the main thread.
package com.seventeenbullets.offerwall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravo.enchantedrealm.AppSettings;

import java.util.ArrayList;
import java.util.Hashtable;

public class OfferManager {

    private static OfferManager instance;
    private static final ArrayList<TransactionObj> credited = new ArrayList<TransactionObj>();

    private final String appId;
    private final String userId;

    private OfferManager(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public static synchronized void prepare(Context context, String appId, String secretKey, String userId, boolean debug) {
        instance = new OfferManager(appId, userId);
    }

    public static synchronized OfferManager getOfferManagerInstance() {
        return instance;
    }

    /** Test-only: the service credits a completed offer to this app. */
    public static synchronized void credit(String transactionId, int money) {
        TransactionObj t = new TransactionObj();
        t.transactionId = transactionId;
        t.money = money;
        credited.add(t);
    }

    public void getOfferList(Hashtable<String, String> params, final OfferListNotifier notifier) {
        final ArrayList<OfferObj> offers = new ArrayList<OfferObj>();
        final ArrayList<TransactionObj> transactions;
        synchronized (OfferManager.class) {
            transactions = new ArrayList<TransactionObj>(credited);
        }
        final String error = appId == null || userId == null ? "not prepared" : null;
        if (error == null) {
            offers.add(offer("Garden Puzzle", "Match flowers in 50 levels.", 300, "com.example.gardenpuzzle"));
            offers.add(offer("Sky Racer", "Race through the clouds.", 500, "com.example.skyracer"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) notifier.getOfferListResponseFailed(error);
                else notifier.getOfferListResponse(offers, transactions);
            }
        });
    }

    private OfferObj offer(String name, String description, int amount, String pkg) {
        OfferObj o = new OfferObj();
        o.name = name;
        o.description = description;
        o.amount = amount;
        o.cost = "free";
        o.appURL = "market://details?id=" + pkg;
        o.iconURL = "http://" + AppSettings.serverHost + "/icon.png";
        o.buttonText = "Install";
        o.windowTitle = "Get " + amount + " gold";
        o.terms = "Install and open the app to get the gold.";
        o.maxTimesToDisplay = 1;
        return o;
    }
}
