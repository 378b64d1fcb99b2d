/*
 * Tests the shipped game data end to end through the running application. One test walks every
 * itemLibrary entry and every region name, building each item through ItemFactory and resolving
 * its art. The others use startPastTutorial, which writes a save built from the new-game asset
 * with the tutorial quests done and extra buildings, then starts the host and waits for textures
 * and the UI. From there they drive the game much as a player would: startPastTutorial's save,
 * taps and triggers pushed on the GL thread with onGl, then polling with idle until the result
 * shows. Windows are found through GameWindows, and tearDown stops whichever host is running.
 */
package com.elravo.enchantedrealm.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.GameWindows;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostFilter;
import com.elravo.enchantedrealm.types.boosts.BoostPack;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.elravo.host.GameHost;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.LevelUpWindow;
import com.privolio.ui.windows.NeedDownloadAssetsWarningWindow;
import com.privolio.ui.windows.OfferWindow;
import com.privolio.ui.windows.QuestRewardWindow;
import com.privolio.ui.windows.QuestTaskWindow;
import com.privolio.ui.windows.StatAlertWindow;

import de.matthiasmann.twl.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped data: every item builds with its art, a new game opens the tutorial, and past the tutorial the jobs the
 * data enables run: trees to chop, the old well's quests, a barn's level kept, the boosts, goals finished for crystals
 * or taken to the shop, the levels up to the offer window.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemLibraryDataTest {
    /** Types that are data only: ItemFactory maps them to no class. */
    private static final List<String> DATA_ONLY = Arrays.asList("collection", "collectable", "currency");
    /**
     * Keys whose string value names an atlas region; checkRegions resolves each one and treats
     * every other key as something to recurse into.
     */
    private static final List<String> REGION_KEYS = Arrays.asList("url", "normal", "chopped", "texture", "texture_buy");

    /**
     * The host the latest start returned, shared by the tests and their helpers; startPastTutorial
     * and startWithHud-style restarts replace it.
     */
    private GameHost host;

    @After
    public void tearDown() {
        // Stays null when a test fails before it starts the game.
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void everyItemBuildsWithItsArt() throws Exception {
        host = GameHost.start();
        // the atlases load frame by frame after the game itself has loaded
        for (int i = 0; i < 100 && MtApplication.getInstance().lib.isLoadingTextures; i++) {
            // Gives the loading up to 100 frames of 100 ms, which is 10 seconds.
            host.idle(100);
        }
        // Failures are collected instead of asserted inside the GL runnable, so one run lists
        // every bad asset and the test thread makes the assertion.
        final List<String> failures = new ArrayList<String>();
        host.onGl(new Runnable() {
            public void run() {
                try {
                    ItemLibrary lib = MtApplication.getInstance().lib;
                    // Entries are keyed by asset name, and each holds that item's settings,
                    // including its type and region names.
                    JSONObject items = lib.getRoot().getJSONObject("itemLibrary");
                    Iterator<String> keys = items.keys();
                    while (keys.hasNext()) {
                        String asset = keys.next();
                        JSONObject raw = items.getJSONObject(asset);
                        String type = raw.optString("type");
                        // Entries with no type and the data-only types are skipped; every other
                        // entry must produce an object from ItemFactory.
                        if (type.length() > 0 && !DATA_ONLY.contains(type) && ItemFactory.create(asset) == null) {
                            failures.add("not built: " + asset);
                        }
                        // Town hall art comes from the castle pack of its own level.
                        TextureAtlas.TextureAtlasData castle = type.equals("townhall")
                                ? new TextureAtlas.TextureAtlasData(Gdx.files.internal("atlases/castle/"
                                        + asset.substring("level".length()) + "/pack"), Gdx.files.internal("atlases"), false)
                                : null;
                        // A null castle means only the shared atlases are searched for this
                        // asset's regions.
                        checkRegions(lib, castle, asset, raw, failures);
                    }
                    // The quests data is checked the same way, with paths starting at "quests".
                    checkRegions(lib, null, "quests", new JSONObject(StorageHelper.loadToString("quests")), failures);
                } catch (Exception e) {
                    // Any exception becomes a single failure entry, so it shows up in the final
                    // list rather than being thrown on the GL thread.
                    failures.add(e.toString());
                }
            }
        });
        // Comparing against an empty list makes a failed assertion print every collected failure.
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void newGameStartsTheTutorialWithQuest1000() throws Exception {
        // a new process starts the tutorial at its first step; earlier games in this JVM moved it
        QuestManager.tutorialStep = QuestManager.Tutorial.step_0;
        host = GameHost.start();
        MtApplication app = MtApplication.getInstance();
        // Quest 1000 must already exist, but not be complete, on a new game.
        Quest first = app.player.qm.getQuest(1000);
        assertNotNull(first);
        assertFalse(first.isComplete());
        assertTrue(app.player.qm.completedQuests.isEmpty());
        // The tutorial must have moved to a known step once the game started.
        assertNotEquals(QuestManager.Tutorial.unknown, QuestManager.tutorialStep);
        // the rest of the chain waits for 1000; the garden bed and the broken house are on the map
        assertEquals(null, app.player.qm.getQuest(1001));
        assertEquals(null, app.player.qm.currentTier);
        // Ids 2 and 46 are the garden bed and the house that the new-game map places.
        assertTrue(WorldMap.getById(2) instanceof GardenBed);
        assertTrue(((House) WorldMap.getById(46)).isBroken());
    }

    @Test
    public void treesGrowOnThePlayersLandAndAChopCostsEnergyAndDropsGoldAndExp() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        // One-element arrays let the lambdas on the GL thread hand results back to the test
        // thread.
        final ForestTree[] tree = new ForestTree[1];
        final int[] before = new int[3];
        host.onGl(() -> {
            // Counts every tree in the render queue; the tree used later is the last one found on
            // the player's own land.
            for (MapObject o : app.map.getRenderQueue()) {
                if (o instanceof ForestTree) before[0]++;
                if (o instanceof ForestTree && ((ForestTree) o).getIsTreeInMap()) tree[0] = (ForestTree) o;
            }
        });
        // the forest grew round the land at the start, and the quest's five trees on it
        assertTrue(before[0] > 5);
        assertNotNull("no tree on the player's land", tree[0]);
        // The stats are read on the GL thread just before the tap, so the changes the tap causes
        // can be measured against them.
        host.onGl(() -> {
            before[0] = app.player.energy.getValue();
            before[1] = app.player.gold.getValue();
            before[2] = app.player.exp.getValue();
        });
        tapOn(tree[0]);
        // Energy is taken as soon as the tap is handled, before the chop finishes.
        assertEquals(before[0] - 1, app.player.energy.getValue());
        // The first goal of quest 36 counts chops.
        Goal chop = app.player.qm.getQuest(36).goals.get(0);
        // Waits up to 10 seconds until the chop is counted, gold and exp have both changed, and
        // the tree has left the render queue.
        for (int i = 0; i < 100 && (chop.getCount() == 0 || app.player.gold.getValue() == before[1]
                || app.player.exp.getValue() == before[2] || app.map.getRenderQueue().contains(tree[0])); i++) {
            host.idle(100);
        }
        assertEquals(1, chop.getCount());
        // One chop gives exactly 5 gold and 1 exp.
        assertEquals(before[1] + 5, app.player.gold.getValue());
        assertEquals(before[2] + 1, app.player.exp.getValue());
        assertFalse(app.map.getRenderQueue().contains(tree[0]));
    }

    @Test
    public void theBoughtWellIsMendedByThreeTapsAfterItsQuest() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        // Id 60 is the old well that startPastTutorial adds in state 0.
        final Questbuilding well = (Questbuilding) WorldMap.getById(60);
        // the buy tool reports the placed well; taking quest 6's reward brings the well to its tap stage
        host.onGl(() -> Channel.delta(Channel.deltaType.buy, well.id, "old_well"));
        tapOn(waitForWindow(QuestRewardWindow.class, null).close);
        // Waits up to 10 seconds for the well to reach building state 1 once the reward window is
        // closed.
        for (int i = 0; i < 100 && well.buildingState != 1; i++) {
            host.idle(100);
        }
        assertEquals(1, well.buildingState);
        // The first goal of quest 7 counts the mending taps.
        Goal mend = app.player.qm.getQuest(7).goals.get(0);
        int energy = app.player.energy.getValue();
        for (int tap = 0; tap < 3; tap++) {
            tapOn(well);
        }
        // the last tap's queued build starts the well growing towards its first collect
        for (int i = 0; i < 100 && well.plantState != Questbuilding.growingStates.growing; i++) {
            host.idle(100);
        }
        assertEquals(Questbuilding.growingStates.growing, well.plantState);
        assertTrue(well.isBuildingComplete());
        // Each of the three taps costs one energy, so 3 are gone in all.
        assertEquals(energy - 3, app.player.energy.getValue());
        assertEquals(3, mend.getCount());
        assertTrue(mend.isComplete());
    }

    @Test
    public void anUpgradedBarnKeepsItsLevelOverTheNextStart() throws Exception {
        startPastTutorial();
        // The upgrade and the save run in the same GL task, so the saved state already holds the
        // new level.
        host.onGl(() -> {
            ((Building) WorldMap.getById(63)).upgrade();
            MtApplication.getInstance().saveGame();
        });
        host.stop();
        host = GameHost.start();
        // The barn was saved at level 1, so level 2 after the restart can only come from the
        // upgrade that was saved.
        assertEquals(2, ((Building) WorldMap.getById(63)).getLevel());
    }

    @Test
    public void eachAddedBoostRunsItsAction() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        final boolean[] applied = new boolean[2];
        host.onGl(() -> {
            // These three boosts act on the whole map, so they are applied with no target.
            for (String asset : new String[] {"harvest_beds", "repair_all", "revive_all"}) {
                ((Boost) ItemFactory.create(asset)).apply();
            }
            // Three of each pack are added, so one use each leaves the 2 checked below.
            app.player.inventory.push("water_pack", 3, false);
            app.player.inventory.push("energizer", 3, false);
            // The water pack goes on the growing bed 61 and the energizer on the broken house 46;
            // applyTo's results are checked after the wait.
            applied[0] = ((BoostPack) ItemFactory.create("water_pack")).applyTo(WorldMap.getById(61));
            applied[1] = ((BoostPack) ItemFactory.create("energizer")).applyTo(WorldMap.getById(46));
        });
        GardenBed ripe = (GardenBed) WorldMap.getById(2), growing = (GardenBed) WorldMap.getById(61),
                withered = (GardenBed) WorldMap.getById(62);
        House broken = (House) WorldMap.getById(46);
        // Polls up to 10 seconds until all four end states hold: bed 2 emptied, house 46 mended,
        // and beds 61 and 62 ready.
        for (int i = 0; i < 100 && !(ripe.stateEqual(GardenBed.growingPlantStates.empty) && !broken.isBroken()
                && withered.stateEqual(GardenBed.growingPlantStates.ready)
                && growing.stateEqual(GardenBed.growingPlantStates.ready)); i++) {
            host.idle(100);
        }
        assertTrue(ripe.stateEqual(GardenBed.growingPlantStates.empty));
        assertFalse(broken.isBroken());
        assertTrue(withered.stateEqual(GardenBed.growingPlantStates.ready));
        assertTrue(applied[0] && growing.stateEqual(GardenBed.growingPlantStates.ready));
        assertTrue(applied[1]);
        assertEquals(2, app.player.inventory.count("water_pack"));
        assertEquals(2, app.player.inventory.count("energizer"));
        // a filter that names an asset takes the items of that asset
        assertTrue(new BoostFilter("plant").check(growing));
        assertFalse(new BoostFilter("plant").check(broken));
    }

    @Test
    public void aGetItemGoalCompleteAtItsStartSpendsTheItems() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        final QuestTemplate water = new QuestTemplate(new JSONObject(
                "{name:Water,preq:{},goals:[{type:getItem,target:water_pack,targetCount:3,autoSpend:true}]}"), 90);
        final Quest[] quest = new Quest[1];
        host.onGl(() -> {
            // Four packs are pushed, so a goal already met at start leaves 4 − 3 = 1 after
            // spending.
            app.player.inventory.push("water_pack", 4, false);
            quest[0] = new Quest(water, null);
            quest[0].start();
        });
        // Gives the quest half a second of frames to check its goal and raise its notification.
        host.idle(500);
        assertTrue(quest[0].hasNotification);
        assertEquals(1, app.player.inventory.count("water_pack"));
    }

    @Test
    public void aBuyGoalGoesToTheShopAndAGoalIsFinishedForItsCrystalsOrRefusedWhenTheyAreShort() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        // The first goal of quest 2 has a button that leads to the shop; its BuyWindow is closed
        // again.
        QuestTaskWindow flowerBeds = openTasks(2, null);
        tapOn(flowerBeds.elementArray.get(0).btn_to_target);
        tapOn(waitForWindow(BuyWindow.class, null).close);

        // The crystal count is taken after the shop visit, so the costs below are measured from
        // here.
        int crystals = app.player.real.getValue();
        QuestTaskWindow busyTown = openTasks(3, flowerBeds);
        // Unlocking the first goal of quest 3 costs 3 crystals and completes it.
        tapOn(busyTown.elementArray.get(0).btn_unlock);
        assertEquals(crystals - 3, app.player.real.getValue());
        assertTrue(app.player.qm.getQuest(3).goals.get(0).isComplete());
        // The second unlock is refused: an alert window opens, the crystals stay at crystals − 3,
        // and the goal stays unfinished.
        tapOn(busyTown.elementArray.get(1).btn_unlock);
        assertNotNull(waitForWindow(StatAlertWindow.class, null));
        assertEquals(crystals - 3, app.player.real.getValue());
        assertFalse(app.player.qm.getQuest(3).goals.get(1).isComplete());
    }

    @Test
    public void theLevelTableReachesTheOfferWindowAndItsIcon() throws Exception {
        startPastTutorial();
        final MtApplication app = MtApplication.getInstance();
        // Adding 1000 exp to the save's exp lifts the player to level 7 according to the level
        // table.
        host.onGl(() -> app.player.exp.deltaBy(1000));
        assertEquals(7, app.player.exp.getLevel());
        tapOn(waitForWindow(LevelUpWindow.class, null).close);
        // Past level 5 without the graphics pack, the level-up brings the modal download alert, which refuses a
        // non-modal window while it is queued; the player closes it first.
        tapOn(waitForWindow(NeedDownloadAssetsWarningWindow.class, null).close);
        host.onGl(() -> Trigger.push(TriggerEvent.type.offerwall_offer_show));
        // The offer window must open with its ok flag set, and the offer it shows must have its
        // icon bytes loaded.
        assertTrue(waitForWindow(OfferWindow.class, null).ok);
        assertNotNull(app.player.offerwall.getOfferToShow().iconBytes);
    }

    /**
     * A player past the tutorial (the new-game state with the tutorial quests done), who has just bought the old well,
     * has a barn and a growing and a withered garden bed; returns once the textures are loaded and the UI is built.
     */
    private void startPastTutorial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The base is the new-game save shipped as the newgame.en.dat asset, read as UTF-8 JSON.
        JSONObject save = new JSONObject(new String(app.getAssets().open("newgame.en.dat").readAllBytes(), "UTF-8"));
        // Marks quests 1000 to 1007 as completed, which puts the player past the tutorial.
        save.getJSONObject("quests").put("completedQuests", new JSONArray("[1000,1001,1002,1003,1004,1005,1006,1007]"));
        // Adds the well in state 0, the barn at level 1, a bed growing wheat with time 300, and a
        // withered bed.
        save.getJSONArray("buildings")
                .put(new JSONObject("{asset:old_well,id:60,x:16,y:10,state:0}"))
                .put(new JSONObject("{asset:ambar,id:63,x:20,y:14,state:2,level:1}"))
                .put(new JSONObject("{asset:plant,id:61,x:18,y:2,level:1,plantState:growing,plantedWith:pshenica,time:300}"))
                .put(new JSONObject("{asset:plant,id:62,x:18,y:6,level:1,plantState:sluggish,plantedWith:pshenica}"));
        // The save is committed before start, so the game's startup reads it.
        app.getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit().putString(MtApplication.SAVE_KEY, save.toString())
                .commit();
        host = GameHost.start();
        // Waits up to 30 seconds until the textures are loaded and the UI desktop exists.
        for (int i = 0; i < 300 && (MtApplication.getInstance().lib.isLoadingTextures
                || host.activity().viewport.UI.getDesktop() == null); i++) {
            host.idle(100);
        }
    }

    /** Opens the task window of quest id as its icon on the map does. */
    private QuestTaskWindow openTasks(int id, QuestTaskWindow previous) {
        final Quest quest = MtApplication.getInstance().player.qm.getQuest(id);
        // Pushes the same trigger a quest icon on the map pushes, with the quest attached to the
        // event.
        host.onGl(() -> Trigger.push(TriggerEvent.type.openWindowQuestStatus, new TriggerEvent(quest)));
        return waitForWindow(QuestTaskWindow.class, previous);
    }

    private <T extends Widget> T waitForWindow(Class<T> type, T previous) {
        T found = GameWindows.waitFor(host, type, previous);
        // Fails with the window's class name when no window of that type appears.
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    /** Taps a map object as the pointer tool gets it, once the object's last action has run. */
    private void tapOn(final MapObject object) {
        // Sends the pointer-up trigger for the object on the GL thread.
        host.onGl(() -> Trigger.push(TriggerEvent.type.pointerUpAt, new TriggerEvent(object)));
        // Waits up to 10 seconds while the building still has a pending intension; the cast means
        // the object must be a Building.
        for (int i = 0; i < 100 && ((Building) object).hasIntension(); i++) {
            host.idle(100);
        }
    }

    private void tapOn(Widget widget) {
        // Widget taps go through GameWindows, unlike map-object taps, which push a trigger.
        GameWindows.tapOn(host, widget);
    }

    /** Every region name the data gives resolves to a real region, not the placeholder. */
    private static void checkRegions(ItemLibrary lib, TextureAtlas.TextureAtlasData castle, String path, Object node,
            List<String> failures) throws Exception {
        // Array elements get their index added to the path, such as "quests[0]", so a failure
        // names its place in the data.
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                checkRegions(lib, castle, path + "[" + i + "]", a.get(i), failures);
            }
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = o.get(key);
                // Each animation entry's url must resolve to at least one frame through
                // findRegions.
                if (key.equals("animations") && value instanceof JSONArray) {
                    JSONArray a = (JSONArray) value;
                    for (int i = 0; i < a.length(); i++) {
                        String url = a.getJSONObject(i).getString("url");
                        List<TextureAtlas.AtlasRegion> frames = lib.findRegions(url);
                        if (frames == null || frames.size() == 0) {
                            failures.add(path + ": no frames " + url);
                        }
                    }
                } else if (REGION_KEYS.contains(key) && value instanceof String) {
                    // The value is turned into a region name by prepUrl; that name is what the
                    // failure message reports.
                    String region = StorageHelper.prepUrl((String) value);
                    boolean found = false;
                    if (castle != null) {
                        for (TextureAtlas.TextureAtlasData.Region r : castle.getRegions()) {
                            // Checks every castle region by name, with no early exit, and marks a
                            // match.
                            found |= r.name.equals(region);
                        }
                    }
                    if (!found) {
                        TextureAtlas.AtlasSprite sprite = lib.getAtlasSprite((String) value);
                        // Counts the region as missing when there is no sprite, or when the lookup
                        // gives back the missing-building placeholder region.
                        if (sprite == null || sprite.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                            failures.add(path + ": no region " + region);
                        }
                    }
                } else {
                    // Every other value is recursed into with "/key" added to the path; plain
                    // values such as numbers end the recursion.
                    checkRegions(lib, castle, path + "/" + key, value, failures);
                }
            }
        }
    }
}
