/*
 * Maintains the map's woodland: it reads the "forest" asset, restores or scatters ForestTree
 * objects on the world map, and records in a boolean grid (forestArea) which cells tree footprints
 * occupy. The constructor grows the forest for the elapsed time it is given. growForest and
 * forceGrowForest place trees by random sampling against that grid and the map's fill state, and
 * spawnTree both creates new trees and finishes trees loaded from a save. update() ticks trees and
 * removes fully chopped ones, freeing their cells.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.util.ArrayList2d;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forest {

    /**
     * Tree images by growth level: the row is the sprite entry's "level" and the columns are
     * interchangeable variants. Built lazily by getSprites and dropped by clearCache.
     */
    private ArrayList2d<TreeSprite> sprites                     = null;
    private WorldMap                map;
    private boolean                 enabled                     = true;
    /**
     * Cells covered by a tree's basement footprint, true meaning taken. It is 1.5 times
     * dimensions, so footprints at sampled positions fit inside it.
     */
    private ArrayList2d<Boolean>    forestArea;

    public ItemSettings             settings                    = null;
    private int                     spawn_rate;
    private float                   time;
    private int                     max_amount;

    Point                           dimensions;
    private boolean                 spawn_from_min;
    /**
     * When set, growForest fills only up to 70% of max_amount and skips cells inside the active
     * map area. It is set from "active_lock" only when timeDelta is 0, and growForest(..., true)
     * clears it for good.
     */
    private boolean                 dontGrowAtActiveArea        = false;
    private Point                   basement;

    private JSONObject              wood;

    private int                     strength_max;
    private float                   strength_grow_time;
    private float                   chop_time;
    private int                     one_chop_exp;
    private int                     one_chop_gold;
    private Point                   spriteOffset;

    public SpriteTemplate           template;

    int                             levels_count;

    /**
     * Builds the forest from the "forest" asset and grows it by timeDelta, taken as elapsed
     * milliseconds.
     */
    public Forest(WorldMap map, long timeDelta) {
        JSONObject forest;
        this.map = map;
        forest = ItemFactory.getRawAsset("forest");
        if (forest == null) {
            MtLog.e("Can't find forest section");
            return;
        }
        settings = ItemFactory.getAsset("forest");
        enabled = forest.optBoolean("enabled", true);
        // A disabled forest removes every ForestTree already on the map. The trees are gathered
        // first and deleted afterwards, so the render queue isn't changed while it is being
        // iterated.
        if (!enabled) {
            ArrayList<ForestTree> forestTrees = new ArrayList<ForestTree>();
            ArrayList<MapObject> trees = map.getRenderQueue();
            Iterator i = trees.iterator();
            while (i.hasNext()) {
                MapObject item = (MapObject) i.next();
                if (item instanceof ForestTree) {
                    forestTrees.add((ForestTree) item);
                }
            }
            for (ForestTree tree : forestTrees) {
                map.deleteObject(tree);
            }

            return;
        }
        spawn_rate = forest.optInt("spawn_rate");
        time = (float)forest.optDouble("time");
        // A delta of 0 gets one full period: a time of 2 hours gives 7,200,000 ms, so growForest
        // receives 2 hours.
        if (timeDelta == 0) {
            timeDelta = (long) (time * 3600000f);
            if (forest.optBoolean("active_lock", false)) {
                dontGrowAtActiveArea = true;
            }
        }

        dimensions = StorageHelper.pointFromJson(forest, "dimensions");
        spawn_from_min = forest.optBoolean("spawn_from_min");
        max_amount = forest.optInt("max_amount");
        basement = StorageHelper.pointFromJson(forest, "basement");
        try {
            // wood must be assigned before getSprites runs, because getSprites reads its "sprites"
            // array.
            wood = forest.getJSONObject("wood");
            getSprites();

            strength_max = wood.optInt("strength_max");
            strength_grow_time = wood.optInt("strength_grow_time");
            chop_time = wood.optInt("chop_time");
            one_chop_exp = wood.optInt("one_chop_exp");
            one_chop_gold = wood.optInt("one_chop_gold");

            spriteOffset = StorageHelper.pointFromJson(wood, "offset");
            template = new SpriteTemplate(wood);
        }
        catch (JSONException e) {
            MtLog.ex(e);
        }
        // Number of growth levels, which is the row count of the sprite grid.
        levels_count = sprites.getNumRows();

        forestArea = new ArrayList2d<Boolean>();
        // Example: dimensions of 40x30 give a 60x45 grid, with every cell free.
        forestArea.growTo(dimensions.x + dimensions.x / 2, dimensions.y + dimensions.y / 2);
        forestArea.fillWith(false, true);

        float hoursLeft = timeDelta / 3600000f;

        if (hoursLeft < 0) {
            hoursLeft = 0f;
        }

        growForest(hoursLeft, false);
    }

    /**
     * Ticks every tree on the map and deletes the inactive ones (strength chopped to zero) after
     * the loop. Each deleted tree's footprint is cleared in forestArea, so later growth can reuse
     * those cells.
     */
    public void update() {
        if (!enabled) {
            return;
        }
        ArrayList<ForestTree> forestTrees = new ArrayList<ForestTree>();
        ArrayList<MapObject> trees = map.getRenderQueue();
        Iterator i = trees.iterator();
        while (i.hasNext()) {
            MapObject item = (MapObject) i.next();
            if (item instanceof ForestTree) {
                ((ForestTree) item).update();
                if (!((ForestTree) item).isTreeActive()) {
                    forestTrees.add((ForestTree) item);
                }
            }
        }

        for (ForestTree tree : forestTrees) {
            map.deleteObject(tree);
            Point pos = tree.getMapCords();
            for (int j = pos.y; j < pos.y + basement.y; j++) {
                for (int k = pos.x; k < pos.x + basement.x; k++) {
                    forestArea.set(k, j, false);
                }
            }
        }
    }

    /**
     * Advances the existing trees by hoursLeft, then tries to add trees until the count would
     * reach max_amount.
     */
    public void growForest(float hoursLeft, boolean growAll) {
        if (hoursLeft < 0) {
            hoursLeft = 0;
        }
        if (!enabled) {
            return;
        }
        if (growAll) {
            dontGrowAtActiveArea = false;
        }

        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());

        int x, y;
        int k;
        int trees_count = 0;

        ArrayList<MapObject> trees = map.getRenderQueue();
        Iterator i = trees.iterator();
        {
            while (i.hasNext()) {
                MapObject item = (MapObject) i.next();
                if (item instanceof ForestTree) {
                    // Trees restored from a save are not initialized yet. spawnTree finishes them
                    // with the forest values and marks their footprint at their own coordinates,
                    // so the arguments 0,0 are ignored.
                    if (!((ForestTree) item).initialized) {
                        spawnTree(0, 0, (ForestTree) item);
                    }
                    ((ForestTree) item).addTime(hoursLeft);
                    trees_count++;
                }
            }
        }

        // Each pass of the loops below decrements this once, whether or not a tree is placed, so a
        // call adds at most this many trees.
        int need_to_grow = max_amount - trees_count;

        int max_iterations = 10;
        // The x + y < max test cuts off the far corner of the sampling rectangle. With dimensions
        // of 40x30 and a basement of 2x2, maxX = 57, maxY = 42 and max = 61, so x=50, y=20 is
        // rejected.
        int maxX = (int) ((dimensions.x - basement.x) * 1.5f);
        int maxY = (int) ((dimensions.y - basement.y) * 1.5f);
        int max = (int) ((maxX + maxY) / 1.6f);

        // This is compared with a roll in 0..9999. With spawn_rate 5, hoursLeft 1 and time 2 it is
        // 250, a 2.5% chance for each free candidate. With hoursLeft 0 nothing spawns.
        float probability = spawn_rate * 100 * (hoursLeft / time);
        if (dontGrowAtActiveArea) {
            // Example: a max_amount of 20 with 10 trees gives 4 passes.
            need_to_grow = (int) (max_amount * 0.7f - trees_count);
            while (need_to_grow > 0) {
                // Each pass tries up to 10 random candidates, and the first one that is free and
                // wins the roll gets a tree.
                for (int iter = 0; iter < max_iterations; iter++) {
                    x = Math.abs(rnd.nextInt() % (maxX));
                    y = Math.abs(rnd.nextInt() % (maxY));
                    if (x + y >= max) {
                        continue;
                    }
                    if (!getIsCanGrow(x, y)) {
                        continue;
                    }
                    if (map.getIsTileInMap(x, y, 1)) {
                        continue;
                    }

                    k = Math.abs(rnd.nextInt() % 10000);
                    if (k < (int) probability) {
                        spawnTree(x, y, null);
                        break;
                    }
                }
                need_to_grow--;
            }
            return;
        }

        while (need_to_grow > 0) {
            for (int iter = 0; iter < max_iterations; iter++) {
                x = Math.abs(rnd.nextInt() % (maxX));
                y = Math.abs(rnd.nextInt() % (maxY));
                if (x + y >= max) {
                    continue;
                }
                if (!getIsCanGrow(x, y)) {
                    continue;
                }
                k = Math.abs(rnd.nextInt() % 10000);
                if (k < (int) probability) {
                    spawnTree(x, y, null);
                    break;
                }
            }
            need_to_grow--;
        }
    }

    /**
     * True only if every cell of the basement-sized footprint starting at x,y is free.
     */
    private boolean getIsCanGrow(int x, int y) {
        for (int j = y; j < basement.y + y; j++) {
            for (int k = x; k < basement.x + x; k++) {
                if (!getIsPointFree(k, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean getIsPointFree(int x, int y) {
        if (!enabled) {
            return true;
        }
        // Checked before the bounds test because forestArea reaches beyond the map, so an occupied
        // cell blocks growth even off the map.
        if (forestArea.get(x, y)) {
            return false;
        }

        // points outside the map, unfilled or outside the active area count as free
        if (x >= map.dimX || y >= map.dimY || x < 0 || y < 0) {
            return true;
        }

        if (!map.getFillAt(x, y)) {
            return true;
        }
        if (!map.getIsTileInMap(x, y, 1)) {
            return true;
        }
        return false;
    }

    /**
     * With tree null, creates a new tree at x,y and puts it on the map; otherwise it finishes a
     * restored tree in place. Either way, the tree's footprint is then marked in forestArea.
     */
    private void spawnTree(int x, int y, ForestTree tree) {
        Random rnd = new Random();
        ForestTree newtree;

        rnd.setSeed(System.currentTimeMillis());

        TreeObjectSettings settings = new TreeObjectSettings();
        settings.strength_max = strength_max;
        settings.basement = basement;
        settings.strength_grow_time = strength_grow_time;
        settings.grow_level_max = levels_count - 1;
        settings.chop_time = chop_time;
        settings.one_chop_exp = one_chop_exp;
        settings.one_chop_gold = one_chop_gold;
        settings.spriteOffset = spriteOffset;

        if (tree == null) {
            if (spawn_from_min) {
                settings.current_strength = 1;
            }
            else {
                // Random starting strength in the range 1..strength_max.
                settings.current_strength = Math.abs(rnd.nextInt() % strength_max) + 1;
            }
            settings.settings = this.settings;
            settings.origin = new Point(x, y);
            newtree = new ForestTree(settings, sprites, map);
            map.putObject(newtree, settings.origin, true);
        }
        else {
            tree.create(settings, sprites, true, map);
            Point pos = tree.getMapCords();
            x = pos.x;
            y = pos.y;
        }

        for (int j = y; j < basement.y + y; j++) {
            for (int k = x; k < basement.x + x; k++) {
                forestArea.set(k, j, true);
            }
        }
    }

    public ArrayList2d<Boolean> getForestArea() {
        return forestArea;
    }

    /**
     * Places up to treesCount trees at once with no probability roll, and returns how many were
     * placed; a pass whose 10 candidates are all rejected places nothing. onlyActiveArea does the
     * opposite of growForest's restriction and uses only positions inside the active map area.
     */
    public int forceGrowForest(int treesCount, boolean onlyActiveArea) {
        if (!enabled) {
            return 0;
        }
        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());
        int x, y;
        int trees_count = 0;
        int max_iterations = 10;
        int maxX = (int) ((dimensions.x - basement.x) * 1.5f);
        int maxY = (int) ((dimensions.y - basement.y) * 1.5f);
        int max = (int) ((maxX + maxY) / 1.6f);

        if (onlyActiveArea) {
            while (treesCount > 0) {

                for (int iter = 0; iter < max_iterations; iter++) {
                    x = Math.abs(rnd.nextInt() % maxX);
                    y = Math.abs(rnd.nextInt() % maxY);

                    if (x + y >= max) {
                        continue;
                    }
                    if (!getIsCanGrow(x, y)) {
                        continue;
                    }

                    if (map.getIsTileInMap(x, y, 1)) {
                        spawnTree(x, y, null);
                        trees_count++;
                        break;
                    }
                }
                treesCount--;
            }
        }
        else {

            while (treesCount > 0) {
                for (int iter = 0; iter < max_iterations; iter++) {
                    x = Math.abs(rnd.nextInt() % maxX);
                    y = Math.abs(rnd.nextInt() % maxY);
                    if (x + y >= max) {
                        continue;
                    }
                    if (!getIsCanGrow(x, y)) {
                        continue;
                    }

                    spawnTree(x, y, null);
                    trees_count++;
                    break;
                }
                treesCount--;
            }
        }
        return trees_count;
    }

    /**
     * Builds the grid once from wood's "sprites" array. Each entry's "normal" and "chopped" names
     * are resolved through the app's item library and filed in the row given by its "level". A
     * JSON error is logged, and whatever was built is returned.
     */
    public ArrayList2d<TreeSprite> getSprites() {
        JSONArray _sprites;
        JSONObject sprite;
        TreeSprite tree;
        ItemLibrary lib;
        if (sprites == null) {
            try {
                _sprites = wood.getJSONArray("sprites");
                sprites = new ArrayList2d<TreeSprite>();
                for (int i = 0; i < _sprites.length(); i++) {
                    sprite = (JSONObject) _sprites.get(i);
                    tree = new TreeSprite();
                    lib = MtApplication.getInstance().lib;
                    tree.normal = lib.getAtlasSprite(sprite.optString("normal"));
                    tree.chopped = lib.getAtlasSprite(sprite.optString("chopped"));
                    sprites.Add(tree, sprite.optInt("level"));
                }
            }
            catch (JSONException e) {
                MtLog.ex(e);
            }
        }
        return sprites;
    }

    public void clearCache() {
        sprites = null;
    }

}
