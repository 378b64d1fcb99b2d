/*
 * Starts the real application through GameHost in a Robolectric test and checks three ways into
 * the game: a fresh install, a save written to SharedPreferences before start, and an unreadable
 * save. Each test seeds the save preferences first if it needs to, then calls GameHost.start,
 * which makes startup read them. Work on game objects is sent to the GL thread with onGl, and idle
 * lets frames run while a test polls for a result. The host field is shared by the tests and their
 * helper, and tearDown stops whatever host the last start left behind.
 */
package com.elravo.enchantedrealm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtTimer;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.PlayerState;
import com.elravo.host.GameHost;
import com.privolio.ui.windows.Hud;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game starts through the real application: a new game, and a saved one coming back. */
@RunWith(RobolectricTestRunner.class)
public class CoreGameTest {
    /**
     * The running host, set by each test; tearDown stops it so the next test's start does not find
     * a game still running.
     */
    private GameHost host;

    @After
    public void tearDown() {
        // Stays null when a test fails before it reaches GameHost.start.
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void newGameStartsAndIsSaved() throws Exception {
        host = GameHost.start();
        final MtApplication app = MtApplication.getInstance();
        assertFalse(app.isLoading);
        assertTrue(app.justInstalled);
        assertNotNull(app.map.townHall);
        assertNotNull(app.bank);

        // The save runs on the GL thread, and the preference read just below expects it to be
        // finished by then.
        host.onGl(new Runnable() {
            public void run() {
                app.saveGame();
            }
        });
        String saved = app.getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).getString(MtApplication.SAVE_KEY, null);
        assertNotNull(saved);
        // Parsing the saved string back checks that the save round-trips: town hall, gold and one
        // building entry for each element of the serialized map.
        PlayerState state = new PlayerState(saved);
        assertNotNull(state.townHall);
        assertFalse(state.getIsFirstLaunch());
        assertEquals(app.player.gold.getValue(), state.gold);
        assertEquals(app.map.serialize().length(), state.buildings.size());
    }

    @Test
    public void savedGameComesBackWithStatsAndBuildings() throws Exception {
        long now = System.currentTimeMillis();
        // Saved ten minutes ago at level 2, where a point of energy takes 290 s: two points
        // come back for the time away, once. The last daily reward was yesterday's.
        JSONObject state = new JSONObject("{\"exp\":20,\"gold\":4321,\"real\":7,\"realreal\":2,\"goods\":40,"
                + "\"energy\":{\"value\":15,\"cycle\":0,\"boostTimeRemain\":0,\"boostEffect\":0},"
                + "\"mapDimensions\":{\"x\":24,\"y\":24},\"mapPatches\":[{\"x\":0,\"y\":0,\"dx\":24,\"dy\":24}],"
                + "\"townHall\":{\"asset\":\"level1\",\"id\":1,\"x\":0,\"y\":0,\"state\":0,\"level\":1},"
                + "\"buildings\":[{\"asset\":\"house_small\",\"id\":46,\"x\":10,\"y\":2,\"state\":3,\"level\":1,\"gold\":10},"
                + "{\"asset\":\"road_small\",\"id\":7,\"x\":5,\"y\":9}],"
                + "\"inventory\":[\"speed_pack\",\"speed_pack\"],"
                + "\"quests\":{\"completedQuests\":[1000,1001,1002,1003,1004,1005,1006,1007],\"completedTiers\":[],\"activeQuests\":{}},"
                + "\"collections\":{\"collections\":[],\"mastering\":{}}}");
        // Timestamps are set relative to the test's own clock, so the ten minutes away and the day
        // since the last reward hold whenever the test runs.
        state.put("now", now - 600 * 1000);
        state.put("last_start_time", now - 3600 * 1000);
        state.put("rewardedDay", now - 24 * 3600 * 1000);
        state.put("rewardDay", 2);
        RuntimeEnvironment.getApplication().getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit()
                .putString(MtApplication.SAVE_KEY, state.toString()).commit();

        host = GameHost.start();
        // The clock's first tick carries the time away.
        long end = System.currentTimeMillis() + 60000;
        // Polls in 50 ms steps until MtTimer.now() is within a minute of the wall clock, giving up
        // after a minute of real time.
        while (System.currentTimeMillis() - MtTimer.now() > 60000 && System.currentTimeMillis() < end) {
            host.idle(50);
        }
        MtApplication app = MtApplication.getInstance();
        assertFalse(app.justInstalled);
        assertEquals(4321, app.player.gold.getValue());
        // The saved real of 7 reads back as 9 through getValue, while getValueReal gives back the
        // saved realreal of 2.
        assertEquals(9, app.player.real.getValue());
        assertEquals(2, app.player.real.getValueReal());
        assertEquals(20, app.player.exp.getValue());
        assertEquals(40, app.player.goods.getValue());
        assertEquals(2, app.player.inventory.count("speed_pack"));
        // 15 saved plus 600 s away divided by 290 s per point, which is 2 whole points, gives 17.
        assertEquals(17, app.player.energy.getValue());
        MapObject house = WorldMap.getById(46);
        assertNotNull(house);
        assertEquals("house_small", house.settings.asset);
        assertNotNull(WorldMap.getById(7));
        assertEquals("level1", app.map.townHall.settings.asset);
        // The saved rewardDay of 2 moves on to 3 because the last reward was a day ago.
        assertEquals(3, app.player.rewardDay);
    }

    @Test
    public void aGameStartedAgainInTheSameProcessLeavesTheOldHudBehind() {
        // The gold label text is kept so it can be checked again after the second game has changed
        // the gold.
        Hud old = startWithHud().activity().viewport.UI.getHud();
        String gold = old.gold_bar.getlabel().getText();
        // Stopping the first host leaves its HUD object alive, so the test can still read it after
        // the second start.
        host.stop();
        final MtApplication app = MtApplication.getInstance();
        Hud hud = startWithHud().activity().viewport.UI.getHud();
        host.onGl(() -> app.player.gold.deltaBy(7));
        // Only the HUD of the second start follows the change of 7 gold; the first HUD must still
        // show its old text.
        assertEquals("" + app.player.gold.getValue(), hud.gold_bar.getlabel().getText());
        assertEquals(gold, old.gold_bar.getlabel().getText());
    }

    private GameHost startWithHud() {
        host = GameHost.start();
        // Polls for up to 300 frames of 100 ms, which is 30 seconds, until the HUD exists.
        for (int i = 0; i < 300 && host.activity().viewport.UI.getHud() == null; i++) {
            host.idle(100);
        }
        return host;
    }

    @Test
    public void unreadableSaveStartsANewGame() {
        // The JSON is cut off before its closing brace, so it cannot be parsed; startup then falls
        // back to a fresh game with a town hall.
        RuntimeEnvironment.getApplication().getSharedPreferences(MtApplication.SAVE_PREFERENCES, 0).edit()
                .putString(MtApplication.SAVE_KEY, "{\"gold\":5").commit();
        host = GameHost.start();
        assertTrue(MtApplication.getInstance().justInstalled);
        assertNotNull(MtApplication.getInstance().map.townHall);
    }
}
