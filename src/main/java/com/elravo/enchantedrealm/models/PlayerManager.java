/*
 * Holds the live player: resource stats, inventory and sub-managers, restored from a PlayerState
 * in the constructor and written back by serialize under the keys the loader reads. Costs flow
 * through add, canSpend and spend, which check and change the stats together with the inventory
 * and collections; shortages surface as statNotEnough triggers. Daily rewards, news and version
 * checks rely on persisted fields (rewardedDay, newsWereShownForVersion, versionCheckedAt), so
 * serialize must keep writing them. The constructor sets App.player before building the managers,
 * so code they run can reach this object.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.stats.Energy;
import com.elravo.enchantedrealm.models.stats.Exp;
import com.elravo.enchantedrealm.models.stats.Gold;
import com.elravo.enchantedrealm.models.stats.Goods;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.models.stats.Population;
import com.elravo.enchantedrealm.models.stats.Real;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.PlayerState;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.NewsWindowModel;
import com.privolio.ui.windows.NewsWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player: stats, inventory and managers, built from a PlayerState and serialized back into
 * the same format.
 */
public class PlayerManager {
    /**
     * One day in milliseconds. It is both the day length that dayOf divides by and the version
     * check interval.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long VERSION_CHECK_INTERVAL_MS = DAY_MS;

    public Gold gold;
    public Real real;
    public Energy energy;
    public Exp exp;
    public Goods goods;
    public Population population;
    public Inventory inventory;
    public DropManager dm;
    public NotifyManager mapNotify;
    public NotifyManager twlNotify;
    public NotifyManager twlModalNotify;
    public QuestManager qm;
    public BoostManager boosts;
    public CollectionManager collections;
    public IntegrationManager integration;
    public OfferwallManager offerwall;
    public HashMap<String, Integer> dropCnts;
    public ArrayList<String> unlockedItems;
    public boolean alreadyRated;
    public boolean alreadyPurchased;
    public boolean enableSound;
    public int rewardDay;
    public float returnDropEnergyPercent;
    public float returnDropGoldPercent;

    /**
     * Time of the last daily reward in epoch milliseconds; dayOf turns it into a local calendar
     * day.
     */
    private long rewardedDay;
    private String newsWereShownForVersion;
    private String createdWithVersion;
    private long versionCheckedAt;
    private boolean invalidTimeChecked;
    /**
     * This session's start in epoch milliseconds, as loaded. Zero makes serialize store the
     * current time instead.
     */
    private long currentStartTime;
    /**
     * The save's time in epoch milliseconds; the time away is measured from it.
     */
    private long then;

    /**
     * Needs App.lib, App.time and App.map. The time away since the save reaches the buildings and
     * the energy through the first tick of the clock (MtTimer(then)); only the boosts, which skip
     * that tick, are given it here.
     */
    public PlayerManager(PlayerState ps) {
        MtApplication App = MtApplication.getInstance();
        // Energy and the quests read App.player while they are built.
        App.player = this;

        alreadyRated = ps.alreadyRated;
        alreadyPurchased = ps.alreadyPurchased;
        enableSound = ps.enableSound;
        rewardDay = ps.rewardDay;
        rewardedDay = ps.rewardedDay;
        returnDropEnergyPercent = ps.returnDropEnergyPercent;
        returnDropGoldPercent = ps.returnDropGoldPercent;
        newsWereShownForVersion = ps.newsWereShownForVersion;
        createdWithVersion = ps.createdWithVersion;
        versionCheckedAt = ps.versionCheckedAt;
        invalidTimeChecked = ps.invalidTimeChecked;
        currentStartTime = ps.currentStartTime;
        then = ps.then;
        dropCnts = ps.dropCnts;
        unlockedItems = ps.unlockedItems;

        exp = new Exp(0, ps.exp);
        gold = new Gold(ps.gold);
        real = new Real(ps.real);
        // The purchased part of real is loaded separately and added on top, mirroring serialize.
        // serialize stores the total minus getValueReal under "real" and the purchased part under
        // "realreal". E.g. 120 in total with 20 purchased is saved as 100 and 20, then rebuilt as
        // 100 plus 20.
        real.addReal(ps.realreal);
        goods = new Goods(0, 300, ps.goods);
        population = new Population(0, 0, 0);
        inventory = new Inventory(ps.inventory);
        dm = new DropManager();
        mapNotify = new NotifyManager();
        twlNotify = new NotifyManager();
        twlModalNotify = new NotifyManager();
        // When the library has no root or no "collections" array, an empty array is passed, so
        // CollectionManager always gets a list.
        JSONArray collectionNames = App.lib.getRoot() == null ? null : App.lib.getRoot().optJSONArray("collections");
        collections = new CollectionManager(collectionNames != null ? collectionNames : new JSONArray(), ps.collections);
        integration = new IntegrationManager(ps.integration);
        offerwall = new OfferwallManager(ps.offerwall);

        // A missing energy object is replaced by an empty one rather than passed as null.
        energy = new Energy(ps.energy != null ? ps.energy : new JSONObject(), 0);
        // The time away is clamped at zero, so a clock set back before the save gives the boosts
        // no negative time. E.g. then 10:00 and now 09:30 give 0.
        boosts = new BoostManager(ps.boosts, ps.hasBankBoost, Math.max(0, System.currentTimeMillis() - then));

        qm = new QuestManager(ps.quests != null ? ps.quests : new JSONObject());
        // init runs only after construction, when the stats, inventory and boosts it may touch
        // already exist.
        qm.init();

        goods.getMax();
        population.getMax();
    }

    /** Credits c, capped at the maxima. */
    public void add(ItemCost c) {
        add(c, false);
    }

    /** Credits c; gold, real, goods and energy may pass their maxima. */
    public void addWithOverflow(ItemCost c) {
        add(c, true);
    }

    /**
     * Does the work of add and addWithOverflow, and ignores a null cost. Exp takes the same
     * deltaBy in both modes; only gold, real, goods and energy behave differently with overflow.
     */
    private void add(ItemCost c, boolean overflow) {
        if (c == null) {
            return;
        }
        goods.getMax();
        // With overflow, a stat is touched only when its amount is non-zero. The capped branch
        // calls deltaBy even for zero amounts.
        if (overflow) {
            if (c.gold != 0) gold.deltaByWithOverflow(c.gold);
            if (c.real != 0) real.deltaByWithOverflow(c.real);
            if (c.goods != 0) goods.deltaByWithOverflow(c.goods);
            if (c.energy != 0) energy.deltaByWithOverflow(c.energy);
        } else {
            gold.deltaBy(c.gold);
            real.deltaBy(c.real);
            goods.deltaBy(c.goods);
            energy.deltaBy(c.energy);
        }
        exp.deltaBy(c.exp);
        // Vouchers go into the inventory as the "voucher" item, and only a positive count is
        // pushed.
        if (c.voucher > 0) {
            inventory.push("voucher", c.voucher, false);
        }
        if (c.items != null) {
            for (String asset : c.items.keySet()) {
                ItemSettings settings = ItemFactory.getAsset(asset);
                // Items of type "collectable" go to the collections. Everything else, including
                // assets that ItemFactory does not know, goes to the inventory with the given
                // count.
                if (settings != null && "collectable".equals(settings.type)) {
                    collections.add(asset, c.items.get(asset));
                } else {
                    inventory.push(asset, c.items.get(asset), false);
                }
            }
        }
    }

    /** True when the player holds everything c asks for. Pushes nothing. */
    public boolean canSpend(ItemCost c, String subject) {
        // Delegates to getMissing, so a null cost, or one the player fully covers, returns true.
        return getMissing(c) == null;
    }

    /**
     * All or nothing: when something is missing, statNotEnough is pushed for the first missing
     * part and nothing is spent.
     */
    public boolean spend(ItemCost c, String subject) {
        // The whole cost is checked before any stat changes, so a shortage leaves gold, real,
        // goods, energy and the inventory as they were.
        if (!canSpend(c, subject)) {
            describeAvailability(c, subject);
            return false;
        }
        // A null cost passed the check, because getMissing treats it as affordable, and it costs
        // nothing.
        if (c == null) return true;
        gold.spend(c.gold);
        real.spend(c.real);
        goods.spend(c.goods);
        energy.spend(c.energy);
        if (c.voucher > 0) {
            inventory.spend("voucher", c.voucher);
        }
        inventory.spend(c.items);
        return true;
    }

    /** Pushes statNotEnough for the first part of c the player lacks. */
    public void describeAvailability(ItemCost c, String subject) {
        Object missing = getMissing(c);
        if (missing != null) {
            Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(missing));
        }
    }

    /** The stat that cannot pay its part of c (the alert's sender), or null. */
    private Object getMissing(ItemCost c) {
        // Checks in a fixed order (gold, real, goods, energy, vouchers, items) and returns the
        // first one that falls short, so the alert names only that one. E.g. a cost lacking both
        // gold and energy reports gold.
        if (c == null) return null;
        if (!gold.canSpend(c.gold)) return gold;
        if (!real.canSpend(c.real)) return real;
        if (!goods.canSpend(c.goods)) return goods;
        if (!energy.canSpend(c.energy)) return energy;
        if (c.voucher > 0 && !inventory.has("voucher", c.voucher)) return inventory;
        if (c.items != null) {
            for (String asset : c.items.keySet()) {
                // Any missing item returns the inventory itself, without saying which asset is
                // short.
                if (!inventory.has(asset, c.items.get(asset))) return inventory;
            }
        }
        return null;
    }

    /** Spends one energy; on a shortage the energy alert is pushed. */
    public boolean spendEnergy() {
        return energy.spend(1);
    }

    /** Pays the item's unlock price in real and unlocks it. */
    public boolean unlock(String asset) {
        ItemSettings settings = ItemFactory.getAsset(asset);
        // Unknown assets, assets without a cost, and assets with a zero or negative unlock price
        // cannot be unlocked this way.
        if (settings == null || settings.cost == null || settings.cost.unlock <= 0) {
            return false;
        }
        // When real.spend refuses, nothing is added to unlockedItems.
        if (!real.spend(settings.cost.unlock)) {
            return false;
        }
        // The list may be null when the save had none, so it is created on the first unlock.
        if (unlockedItems == null) {
            unlockedItems = new ArrayList<String>();
        }
        unlockedItems.add(asset);
        return true;
    }

    /**
     * Daily reward: on the first start of a new day the reward day advances (back to the first
     * one when a day was missed) and the greetings window opens; it pays the reward.
     */
    public void checkRevard() {
        MtApplication App = MtApplication.getInstance();
        String version = MtApplication.getVersion();
        // On the first run of a save, the current version is recorded without a trigger. Any later
        // change of version pushes revardVersionUpdate once and records the new version.
        if (createdWithVersion == null || createdWithVersion.length() == 0) {
            createdWithVersion = version;
        } else if (!createdWithVersion.equals(version)) {
            createdWithVersion = version;
            Trigger.push(TriggerEvent.type.revardVersionUpdate);
        }

        long now = System.currentTimeMillis();
        // Both times become local calendar days, so the reward follows the device's midnight
        // rather than 24 hours since the last one.
        long today = dayOf(now);
        long last = dayOf(rewardedDay);
        // The same day, or a clock set back before the last reward, gives nothing.
        if (today <= last) {
            return;
        }
        // With no rewards in the library, the day is not recorded, so the check repeats on the
        // next call.
        int size = App.lib.daylyReward.size();
        if (size == 0) {
            return;
        }
        // The next day advances the reward day up to the last entry, where it stays; any gap
        // restarts at 0. E.g. with 5 rewards, rewardDay 4 on the next day stays 4, and rewardDay 2
        // after a missed day becomes 0.
        rewardDay = today == last + 1 ? Math.min(rewardDay + 1, size - 1) : 0;
        // rewardedDay is set before the window opens, so a second call on the same day returns
        // early.
        rewardedDay = now;
        Trigger.push(TriggerEvent.type.openGreetingsWindow);
    }

    private static long dayOf(long ms) {
        // Adds the zone offset at that instant, daylight saving included, before dividing, which
        // gives a day index on local time. E.g. at UTC+3, 22:30 UTC is 01:30 local and counts as
        // the next day.
        return (ms + TimeZone.getDefault().getOffset(ms)) / DAY_MS;
    }

    /** Shows the news of this version once. */
    public void showNews() {
        String version = MtApplication.getVersion();
        // The version is recorded before the window is shown, so the news appear once per version
        // even if the window is closed at once.
        if (version.equals(newsWereShownForVersion)) {
            return;
        }
        newsWereShownForVersion = version;
        // Needs a current MtTycoonActivity with its viewport; the window is built with that UI's
        // batch.
        UIManager ui = MtTycoonActivity.getCurrent().viewport.UI;
        ui.showWindow(new NewsWindow(new NewsWindowModel(ui.getBatch(), version)));
    }

    /** The player's whole state, in the format PlayerState(String) reads. */
    public JSONObject serialize() {
        MtApplication App = MtApplication.getInstance();
        JSONObject out = new JSONObject();
        try {
            out.put("exp", exp.getValue());
            out.put("news", newsWereShownForVersion);
            out.put("now", System.currentTimeMillis());
            out.put("energy", energy.serialize());
            out.put("energyIncIn", energy.getIncrementSpeed());
            out.put("goods", goods.getValue());
            out.put("gold", gold.getValue());
            // The total minus the purchased part; the constructor adds "realreal" back.
            out.put("real", real.getValue() - real.getValueReal());
            out.put("realreal", real.getValueReal());
            out.put("return_energy_percent", returnDropEnergyPercent);
            out.put("return_gold_percent", returnDropGoldPercent);
            // The start of this session; the next start measures the time between the two.
            out.put("last_start_time", currentStartTime != 0 ? currentStartTime : System.currentTimeMillis());
            JSONObject dims = new JSONObject();
            dims.put("x", App.map.dimX);
            dims.put("y", App.map.dimY);
            out.put("mapDimensions", dims);
            out.put("mapPatches", App.map.serializePatches());
            out.put("buildings", App.map.serialize());
            out.put("inventory", inventory.serialize());
            out.put("townHall", App.map.townHall.serialize());
            out.put("quests", qm.serialize());
            out.put("boosts", boosts.serialize());
            out.put("collections", collections.serialize());
            out.put("alreadyRated", alreadyRated);
            out.put("alreadyPurchased", alreadyPurchased);
            out.put("invalidTimeChecked", invalidTimeChecked);
            out.put("enableSound", enableSound);
            out.put("rewardDay", rewardDay);
            out.put("rewardedDay", rewardedDay);
            out.put("integration", integration.serialize());
            out.put("offerwall", offerwall.serialize());
            out.put("createdWithVersion", createdWithVersion);
            out.put("versionCheckedAt", versionCheckedAt);
            // A null list is written as an empty array, so the loader always sees one.
            out.put("unlockedItems", new JSONArray(unlockedItems != null ? unlockedItems : new ArrayList<String>()));
            out.put("dropCnts", new JSONObject(dropCnts));
            // The flag comes from boosts.hadBankBoost and is passed back to BoostManager on load.
            out.put("hasBankBoost", boosts.hadBankBoost());
        } catch (JSONException e) {
            // A JSON failure is logged, and the object is returned with only the keys put so far,
            // so such a save is partial.
            MtLog.ex(e);
        }
        return out;
    }

    /** Resets the game: the local save is dropped and the game restarts with a new one. */
    public void wipe() {
        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                MtApplication App = MtApplication.getInstance();
                // commit writes synchronously, so the save key is gone before restart runs and the
                // new game cannot read the old save.
                App.getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit()
                        .remove(MtApplication.SAVE_KEY).commit();
                App.restart();
            }
        });
    }

    public boolean isVersionCheckNeeded() {
        // True when more than a day has passed since the last recorded check. A time of 0 that was
        // never set always needs a check, while a clock set back before the recorded time gives
        // false.
        return System.currentTimeMillis() - versionCheckedAt > VERSION_CHECK_INTERVAL_MS;
    }

    public void setVersionCheckTime(long ms) {
        // Takes epoch milliseconds; the caller decides when a check counts as done.
        versionCheckedAt = ms;
    }
}
