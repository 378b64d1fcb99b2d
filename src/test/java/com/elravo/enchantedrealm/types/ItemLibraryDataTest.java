package com.elravo.enchantedrealm.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.elravo.host.GameHost;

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

/** The shipped data: every item builds with its art, and a new game opens the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ItemLibraryDataTest {
    /** Types that are data only: ItemFactory maps them to no class. */
    private static final List<String> DATA_ONLY = Arrays.asList("collection", "collectable", "currency");
    private static final List<String> REGION_KEYS = Arrays.asList("url", "normal", "chopped", "texture", "texture_buy");

    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void everyItemBuildsWithItsArt() throws Exception {
        host = GameHost.start();
        // the atlases load frame by frame after the game itself has loaded
        for (int i = 0; i < 100 && MtApplication.getInstance().lib.isLoadingTextures; i++) {
            host.idle(100);
        }
        final List<String> failures = new ArrayList<String>();
        host.onGl(new Runnable() {
            public void run() {
                try {
                    ItemLibrary lib = MtApplication.getInstance().lib;
                    JSONObject items = lib.getRoot().getJSONObject("itemLibrary");
                    Iterator<String> keys = items.keys();
                    while (keys.hasNext()) {
                        String asset = keys.next();
                        JSONObject raw = items.getJSONObject(asset);
                        String type = raw.optString("type");
                        if (type.length() > 0 && !DATA_ONLY.contains(type) && ItemFactory.create(asset) == null) {
                            failures.add("not built: " + asset);
                        }
                        // Town hall art comes from the castle pack of its own level.
                        TextureAtlas.TextureAtlasData castle = type.equals("townhall")
                                ? new TextureAtlas.TextureAtlasData(Gdx.files.internal("atlases/castle/"
                                        + asset.substring("level".length()) + "/pack"), Gdx.files.internal("atlases"), false)
                                : null;
                        checkRegions(lib, castle, asset, raw, failures);
                    }
                    checkRegions(lib, null, "quests", new JSONObject(StorageHelper.loadToString("quests")), failures);
                } catch (Exception e) {
                    failures.add(e.toString());
                }
            }
        });
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void newGameStartsTheTutorialWithQuest1000() throws Exception {
        // a new process starts the tutorial at its first step; earlier games in this JVM moved it
        QuestManager.tutorialStep = QuestManager.Tutorial.step_0;
        host = GameHost.start();
        MtApplication app = MtApplication.getInstance();
        Quest first = app.player.qm.getQuest(1000);
        assertNotNull(first);
        assertFalse(first.isComplete());
        assertTrue(app.player.qm.completedQuests.isEmpty());
        assertNotEquals(QuestManager.Tutorial.unknown, QuestManager.tutorialStep);
        // the rest of the chain waits for 1000; the garden bed and the broken house are on the map
        assertEquals(null, app.player.qm.getQuest(1001));
        assertEquals(null, app.player.qm.currentTier);
        assertTrue(WorldMap.getById(2) instanceof GardenBed);
        assertTrue(((House) WorldMap.getById(46)).isBroken());
    }

    /** Every region name the data gives resolves to a real region, not the placeholder. */
    private static void checkRegions(ItemLibrary lib, TextureAtlas.TextureAtlasData castle, String path, Object node,
            List<String> failures) throws Exception {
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
                    String region = StorageHelper.prepUrl((String) value);
                    boolean found = false;
                    if (castle != null) {
                        for (TextureAtlas.TextureAtlasData.Region r : castle.getRegions()) {
                            found |= r.name.equals(region);
                        }
                    }
                    if (!found) {
                        TextureAtlas.AtlasSprite sprite = lib.getAtlasSprite((String) value);
                        if (sprite == null || sprite.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                            failures.add(path + ": no region " + region);
                        }
                    }
                } else {
                    checkRegions(lib, castle, path + "/" + key, value, failures);
                }
            }
        }
    }
}
