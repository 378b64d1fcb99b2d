/*
 * Models a map building that is built in paid stages, can rise in level, loses health until broken
 * and is repaired, and earns a bonus from nearby decorations. Placement through onPut starts the
 * first stage for free. Each later onClick charges the next stage cost or the repair cost through
 * the player and queues build or repair on ActionStack, with hasIntension blocking a second queued
 * action. The affectedBy and affectedInCost maps track which decorations boost the building and
 * which of them count toward the income of a running House or Factory. Resource drops are pushed
 * to the player's drop manager and skipped while the app is loading. The notification and its
 * screen position are built lazily and cleared by onSpriteChange, so any state change must end in
 * that call for the icon to refresh.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.ActionStack;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.Notification;
import com.elravo.enchantedrealm.render.RenderManager;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Building extends MapObject implements TimeMeta {
    protected int buildingSize = 0; // 0-small, 1-medium, 2-big, 3-tiny
    /**
     * Cost of each construction stage. The build is complete once buildingState passes the last
     * index. With 3 stages, state 0 is not started, 1 and 2 are in progress and 3 is complete. An
     * empty array makes a building complete at state 0.
     */
    protected ItemCost[] buildingStages = {};
    public int buildingState = 0;

    /**
     * Decorations that currently boost this building, keyed by decoration id.
     */
    private HashMap<Integer, Decoration> affectedBy = new HashMap<Integer, Decoration>();
    /**
     * Per decoration id, whether that decoration's effect is counted in the gold of the current
     * House growth or Factory run; effectiveAffectWithCheck sums only the true entries.
     */
    protected HashMap<Integer, Boolean> affectedInCost = new HashMap<Integer, Boolean>();
    /**
     * When non-null, getHint and getAffectionHint describe this decoration's bonus instead of the
     * building state.
     */
    protected Decoration activeAffector;
    /**
     * Set by addEffect and reset to null by its timer after the effect finishes.
     */
    public MtAnimation anim;

    /**
     * True while a build or repair action is queued; queueAction ignores new actions until it is
     * cleared by clearIntension, setIntension(false) or repair.
     */
    protected boolean hasIntension = false;
    public boolean tinted = false;
    protected int maxLvlReward = 0;
    protected int health = 100;
    /**
     * A value of 0 or less turns health off: hasHealth is false, so the building never breaks and
     * health and level are not serialized.
     */
    protected int maxHealth = 100;
    protected int level = 1;
    protected LevelMeta levelMeta;

    /**
     * shapeMap, sizeMap and rotationMap are indexed by shape, buildingSize and rotation to form
     * the key of the shared construction sprite in getSprite.
     */
    protected transient String[] shapeMap = {"round", "square"};
    protected transient String[] sizeMap = {"small", "medium", "big", "tiny"};
    protected transient String[] rotationMap = {"w", "e", "s", "n"};
    public int shape;

    /**
     * Null when the item has no level table, which makes canUpgrade false and leaves levelMeta
     * unset.
     */
    private LevelSettings levelSettigns;

    /**
     * Static, so it is shared by every building: it counts showDropEnergy calls across the whole
     * map to pace the energy refund.
     */
    public static int spendEnergyCounter = 0;


    public Building(ItemSettings itemSettings, MapObjectSettings instanceSettings) {
        super(itemSettings, instanceSettings);
        buildingSize = itemSettings.size;
        maxLvlReward = 0;
        health = instanceSettings.health;
        maxHealth = itemSettings.maxHealth;
        // A stored health of -1 means full health, so it is replaced by maxHealth.
        if (health == -1) {
            health = maxHealth;
        }
        // Copies the stage list into an array. Without stages, the array stays empty and the
        // building counts as complete.
        if (itemSettings.buildingStages != null) {
            int bstates = itemSettings.buildingStages.size();
            buildingStages = new ItemCost[bstates];
            for (int i = 0; i < bstates; i++)
                buildingStages[i] = itemSettings.buildingStages.get(i);
        }
        shape = itemSettings.shape;
        levelSettigns = itemSettings.levelSettings;

        // The stored level must be set before onUpgrade so that levelMeta matches the saved level
        // rather than level 1.
        level = instanceSettings.level;
        onUpgrade();

        buildingState = instanceSettings.state;
    }

    public int getLevel() {
        return level;
    }

    public boolean hasHealth() {
        return maxHealth > 0;
    }

    public boolean canUpgrade() {
        // Allowed only below the top level reported by the level table, so upgrade never steps
        // past it.
        return levelSettigns == null ? false : level < levelSettigns.getMaxLevel();
    }

    /**
     * Raises the level by one and reloads levelMeta; returns false and changes nothing at the top
     * level or without a level table.
     */
    public boolean upgrade() {
        boolean success = false;
        if (canUpgrade()) {
            level++;
            onUpgrade();
            success = true;
        }
        return success;
    }

    protected void onUpgrade() {
        if (levelSettigns != null) {
            levelMeta = levelSettigns.get(level);
        }
    }

    /**
     * Returns the change from the current level's meta to the next level's meta, or null at the
     * top level or when the next level has no entry.
     */
    public LevelMeta getUpgradeDeltas() {
        if (canUpgrade()) {
            LevelMeta nextMeta = levelSettigns.get(level + 1);
            if (nextMeta != null) {
                return levelMeta.getDelta(nextMeta);
            }
        }
        return null;
    }

    /**
     * The cost of the next level comes from that level's meta. It is null when no upgrade is
     * possible.
     */
    public ItemCost getUpgradeCost() {
        ItemCost cost = null;
        if (canUpgrade()) {
            LevelMeta nextMeta = levelSettigns.get(level + 1);
            if (nextMeta != null) {
                cost = nextMeta.cost;
            }
        }
        return cost;
    }

    /**
     * Removes one health point per call while health is enabled and the building is not broken.
     * When health reaches 0, the building becomes broken and onSpriteChange drops the cached
     * notification so that the repair icon is built next time.
     */
    protected void spendHealth() {
        if (hasHealth() && !isBroken()) {
            health--;
            MtLog.d(String.format("%1$s %2$d: health=%3$d", settings.asset, id, health));
        }
        // Checked after the decrement, so the call that takes health from 1 to 0 already runs the
        // broken branch.
        if (isBroken()) {
            MtLog.d(String.format("%1$s %2$d: broken", settings.asset, id));
            MtApplication App = MtApplication.getInstance();
            App.player.population.getMax();
            onSpriteChange();
        }
    }

    public boolean isActive() {
        return !isBroken() && isBuildingComplete();
    }

    /**
     * Complete means the state has passed the last stage index, for example state 3 with 3 stages;
     * an empty stage array gives 0 > -1, so it is complete at once.
     */
    public boolean isBuildingComplete() {
        return buildingState > buildingStages.length - 1;
    }

    /**
     * Sets the state to the last index so that build's increment lands exactly on completion.
     * Passing first and skipNotification avoids the exp drop and the gold refund; only the
     * completion effect is shown.
     */
    public void upbuild() {
        buildingState = buildingStages.length - 1;
        build(true, true);
    }

    /**
     * True only between the first stage and the last one, such as states 1 and 2 for 3 stages;
     * state 0 and completion are both excluded.
     */
    public boolean isBuildingProgress() {
        return buildingState > 0 && buildingState <= buildingStages.length - 1;
    }

    public ItemCost[] getBuildingStages() {
        return buildingStages;
    }

    /**
     * A newly added decoration starts as not counted in cost; setAffectorsAffectedToCost marks all
     * current ones as counted.
     */
    public void addAffection(Decoration affector) {
        affectedBy.put(affector.id, affector);
        affectedInCost.put(affector.id, false);
    }

    public void clearAffections() {
        // Passes removeFromHash false because removing from affectedBy while iterating its values
        // would throw ConcurrentModificationException; both maps are cleared after the loop
        // instead.
        Iterator<Decoration> itr = affectedBy.values().iterator();
        while (itr.hasNext()) {
            Decoration item = itr.next();
            clearAffection(item, true, false);
        }
        affectedBy.clear();
        affectedInCost.clear();
    }

    public boolean getIsAffectedByHint() {
        return isAffected;
    }

    /**
     * Removes one decoration's bonus. If this is a growing House or a producing Factory,
     * recalcCost is set and that decoration was counted, it is marked uncounted and gold is
     * recomputed from the remaining counted bonuses. Example: income 100, one other counted
     * decoration with effect 0.1 and no super bonus gives round(100 * 1.1) = 110.
     */
    public void clearAffection(Decoration affector, boolean recalcCost, boolean removeFromHash) {
        // Clears the hint flag even when this decoration was not in the map.
        isAffected = false;
        if (affectedBy.containsKey(affector.id)) {
            if (removeFromHash) {
                affectedBy.remove(affector.id);
            }
            if (this instanceof House) {
                House me = ((House)this);
                if (
                    me.plantState == House.growingStates.growing
                    && recalcCost == true
                    && affectedInCost.get(affector.id)
                ) {
                    affectedInCost.put(affector.id, false);
                    me.gold = Math.round(me.income * effectiveAffectWithCheck());
                    MtLog.d("clearAffection " + me.gold);
                }
            } else if (this instanceof Factory) {
                Factory me = ((Factory)this);
                if (
                    me.productionState == Factory.productionStates.producing
                    && recalcCost == true
                    && affectedInCost.get(affector.id)
                ) {
                    affectedInCost.put(affector.id, false);
                    me.gold = Math.round(me.income * effectiveAffectWithCheck());
                    MtLog.d("clearAffection " + me.gold);
                }
            }
        }
    }

    /**
     * Multiplier of 1 plus every listed decoration's effect plus the map-wide super decoration
     * bonus. Example: effects 0.05 and 0.1 with a super bonus of 0.02 give 1.17.
     */
    public float effectiveAffect() {
        float mul = 1.0f;
        Iterator<Decoration> itr = affectedBy.values().iterator();
        while (itr.hasNext()) {
            Decoration item = itr.next();
            mul += item.getEffect();
        }
        MtApplication App = MtApplication.getInstance();

        return mul + App.map.getSuperDecorEffect();
    }

    /**
     * Same as effectiveAffect, but adds only the decorations flagged in affectedInCost, so the
     * value matches the bonus already built into a running income.
     */
    public float effectiveAffectWithCheck() {
        float mul = 1.0f;
        Iterator<Decoration> itr = affectedBy.values().iterator();
        while (itr.hasNext()) {
            Decoration item = itr.next();
            if (affectedInCost.get(item.id)) {
                mul += item.getEffect();
            }
        }

        MtApplication App = MtApplication.getInstance();

        return mul + App.map.getSuperDecorEffect();
    }

    /**
     * Marks every current decoration as counted, so a later clearAffection with recalcCost will
     * take its effect back out of gold.
     */
    protected void setAffectorsAffectedToCost() {
        Iterator<Decoration> itr = affectedBy.values().iterator();
        while (itr.hasNext()) {
            Decoration item = itr.next();
            affectedInCost.put(item.id, true);
        }
    }


    /**
     * Scans every tile within 3 tiles of the footprint, with bounds inclusive, and adds each
     * decoration's effect once. The affectors map stops a decoration that covers several tiles
     * from being counted again, and exclude is left out. Example: a building at (10,10) with a 2x2
     * basement scans x and y from 7 to 14, an 8x8 area.
     */
    public float lookupAffection(final Decoration exclude) {
        float mul = 1.0f;
        Point p = getMapCords();
        int lookupRange = 3;
        Rect base = new Rect(
                p.x - lookupRange,
                p.y - lookupRange,
                p.x + basement.x - 1 + lookupRange,
                p.y + basement.y - 1 + lookupRange
        );
        HashMap<Integer, Boolean> affectors = new HashMap<Integer, Boolean>();

        MtApplication App = MtApplication.getInstance();
        for (int y = base.top; y <= base.bottom; ++y) {
            for (int x = base.left; x <= base.right; ++x) {
                MapObject item = App.map.getAt(new Point(x, y));
                if (item != null && item instanceof Decoration && !affectors.containsKey(item.id)) {
                    if (exclude != null) {
                        if (exclude != item) {
                            mul += ((Decoration) item).getEffect();
                            affectors.put(item.id, true);
                        }
                    } else {
                        mul += ((Decoration) item).getEffect();
                        affectors.put(item.id, true);
                    }
                }
            }
        }
        return mul + App.map.getSuperDecorEffect();
    }

    /**
     * Checks every map object as if this building stood at p. The hint is drawn for each
     * decoration that reaches it, and isAffected is set so that getIsAffectedByHint reports the
     * result.
     */
    public void showAffected(final Point p, final RenderManager renderer, final SpriteBatch batch, final Viewport v) {
        MtApplication App = MtApplication.getInstance();
        isAffected = false;
        final Building building = this;
        App.map.each(new EachCallback() {
            @Override
            public boolean call(MapObject item) {
                if (item instanceof Decoration && ((Decoration)item).getIsAffected(building, p)) {
                    renderer.drawHint(building, batch, v);
                    building.isAffected = true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the affectedBy map from the decorations that reach the building's current map
     * position. Each decoration that is found goes through addAffection, which sets its cost flag
     * to false.
     */
    public void rebuildAffectionList() {
        MtApplication App = MtApplication.getInstance();
        final Point p = getMapCords();
        affectedBy.clear();
        final Building building = this;
        App.map.each(new EachCallback() {
            @Override
            public boolean call(MapObject item) {
                if (item instanceof Decoration && ((Decoration)item).getIsAffected(building, p)) {
                    addAffection((Decoration) item);
                }
                return false;
            }
        });
    }

    /**
     * Shows the cost as a single drop with no target from the sprite center. The cost's fields are
     * made positive in place, so the caller's object is changed.
     */
    public void spend(ItemCost cost) {
        MtApplication App = MtApplication.getInstance();
        if (!App.isLoading) {
            ArrayList<Drop> dropItems = new ArrayList<Drop>();
            cost.goods = Math.abs(cost.goods);
            cost.real = Math.abs(cost.real);
            cost.gold = Math.abs(cost.gold);
            cost.energy = Math.abs(cost.energy);
            MtSprite sprite = RenderManager.getSprite(this, SpriteState.NORMAL);
            Point surf = Transform.correctRegPoint(sprite, this, Transform.mapToSurface(this, getMapCords()));
            Point surfaceOrigin = new Point(surf);
            TextureAtlas.AtlasRegion ar = sprite.getAtlasSprite().getAtlasRegion();
            // The sprite's original atlas size moves the origin from the corner to the sprite
            // center.
            surfaceOrigin.x += ar.originalWidth / 2;
            surfaceOrigin.y += ar.originalHeight / 2;
            dropItems.add(new Drop(cost, surfaceOrigin, null));
            App.player.dm.push(dropItems);
        }
    }

    public void drop(ItemCost cost) {
        drop(cost, true);
    }

    /**
     * Adds each collectable listed for this type and asset to cost.items with a quantity of 1,
     * changing the caller's cost. It then makes one drop per positive resource and one per
     * collectable, each with its own random target, and adds any drops from player boosts.
     */
    public void drop(ItemCost cost, boolean throwCollectable) {
        MtApplication App = MtApplication.getInstance();
        if (!App.isLoading) {
            ArrayList<String> collectable = App.lib.getDropped(settings.type, settings.asset);
            if (throwCollectable && collectable != null) {
                for (int k = 0; k < collectable.size(); k++) {
                    if (cost.items == null) {
                        cost.items = new HashMap<String, Integer>();
                    }
                    cost.items.put(collectable.get(k), 1);
                }
            }
            MtSprite sprite = RenderManager.getSprite(this, SpriteState.NORMAL);
            Point surf = Transform.correctRegPoint(sprite, this, Transform.mapToSurface(this, getMapCords()));
            Point surfaceOrigin = new Point(surf);
            TextureAtlas.AtlasRegion ar = sprite.getAtlasSprite().getAtlasRegion();
            surfaceOrigin.x += ar.originalWidth / 2;
            surfaceOrigin.y += ar.originalHeight / 2;
            Point tileDims = Transform.getTileDims();
            // Targets start half the footprint height below the origin, in pixels with integer
            // division. Example: tile height 32 and a basement depth of 2 give y = 32.
            Point surfaceTarget = new Point(0, tileDims.y * basement.y / 2);

            ArrayList<Drop> dropItems = new ArrayList<Drop>();
            if (cost.gold > 0) {
                ItemCost dcost = new ItemCost();
                dcost.gold = cost.gold;
                dropItems.add(new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget)));
            }
            if (cost.exp > 0) {
                ItemCost dcost = new ItemCost();
                dcost.exp = cost.exp;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }
            if (cost.goods > 0) {
                ItemCost dcost = new ItemCost();
                dcost.goods = cost.goods;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }
            if (cost.energy > 0) {
                ItemCost dcost = new ItemCost();
                dcost.energy = cost.energy;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }
            if (throwCollectable && collectable != null) {
                for (int i = 0; i < collectable.size(); i++) {
                    ItemCost dcost = new ItemCost();
                    HashMap<String, Integer> dropItem = new HashMap<String, Integer>();
                    // The quantity read back is always the 1 put above, because put replaces any
                    // earlier count for that key.
                    dropItem.put(collectable.get(i), cost.items.get(collectable.get(i)));
                    dcost.items = dropItem;
                    Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                    dropItems.add(d);
                }
            }

            ArrayList<Drop> boosts = App.player.boosts.onDrop(surfaceOrigin, newTarget(surfaceTarget));
            if (boosts != null) {
                dropItems.addAll(boosts);
            }
            App.player.dm.push(dropItems);
        }
    }

    /**
     * Shows a one-energy drop for the energy a click just spent. Every cnt-th call across all
     * buildings also drops one energy as a reward, without collectables.
     */
    public void showDropEnergy() {
        MtApplication App = MtApplication.getInstance();
        if (!App.isLoading) {
            ArrayList<Drop> dropItems = new ArrayList<Drop>();
            MtSprite sprite = RenderManager.getSprite(this, SpriteState.NORMAL);
            Point surf = Transform.correctRegPoint(sprite, this, Transform.mapToSurface(this, getMapCords()));
            Point surfaceOrigin = new Point(surf);
            TextureAtlas.AtlasRegion ar = sprite.getAtlasSprite().getAtlasRegion();
            surfaceOrigin.x += ar.originalWidth / 2;
            surfaceOrigin.y += ar.originalHeight / 2;

            ItemCost dcost = new ItemCost();
            dcost.energy = 1;
            Drop d = new Drop(dcost, surfaceOrigin, null);
            dropItems.add(d);

            App.player.dm.push(dropItems);
            spendEnergyCounter++;
            // Turns the refund percent into a call count. Example: 0.25 gives round(4.0) = 4, so
            // every fourth call refunds.
            int cnt = Math.round(1.0f / MtApplication.getInstance().player.returnDropEnergyPercent);
            if (spendEnergyCounter == cnt) {
                spendEnergyCounter = 0;
                ItemCost energyCost = new ItemCost();
                energyCost.energy = 1;
                drop(energyCost, false);
            }
        }
    }

    /**
     * Moves the target sideways by a random 0.2 to 1.2 times the footprint width, to the left or
     * right depending on whether the first random value is above 0.5. Example: tile width 64,
     * basement.x 2 and rnd 0.7 give a sign of +1, a factor of 0.9 and +115.2, which the int field
     * truncates to +115.
     */
    public Point newTarget(Point surfaceTarget) {
        Point tileDims = Transform.getTileDims();
        double rnd = Math.random();
        float sign = (float)Math.signum(rnd - 0.5);
        rnd += 0.2;
        float dropSpread = (float)((float)(tileDims.x * basement.x) * rnd) * sign;
        Point target = new Point(surfaceTarget);
        target.x += dropSpread;
        return target;
    }

    /**
     * With an active decoration, the hint shows its own percent and the total percent, which
     * includes it. Example: effect 0.1 and an area multiplier of 1.15 without it give 10 and 25.
     * Otherwise an active building reports activeState, and one under construction reports its
     * stage and the last stage index.
     */
    @Override
    public String getHint() {
        String s;
        if (activeAffector != null) {
            float affection = lookupAffection(activeAffector);
            s = String.format(i18n.getString(R.string.building_affection_hint),
                    activeAffector.getEffect() * 100,
                    activeAffector.getEffect() * 100 + affection * 100 - 100
            );
        } else {
            if (isActive()) {
                s = activeState();
            } else {
                s = String.format(i18n.getString(R.string.building_progress_hint), buildingState, buildingStages.length - 1);
            }
        }
        return s;
    }

    /**
     * Same as the affection text in getHint but with rounded percentages. Without an active
     * decoration it scans the whole area and returns a bonus hint only when the multiplier is
     * above 1, for example 1.2 gives 20; otherwise it returns null.
     */
    public String getAffectionHint() {
        String s;
        if (activeAffector != null) {
            float affection = lookupAffection(activeAffector);
            s = String.format(i18n.getString(R.string.building_affection_hint),
                    Math.round(activeAffector.getEffect() * 100),
                    Math.round(activeAffector.getEffect() * 100 + affection * 100 - 100)
            );
        } else {
            s = null;
            float affection = lookupAffection(activeAffector);
            if (affection > 1.0) {
                s = String.format(i18n.getString(R.string.decoration_hint),
                        Math.round(affection * 100 - 100)
                );
            }
        }
        return s;
    }

    /**
     * True while the building is unfinished or broken.
     */
    public boolean hasNotification() {
        return !(isActive()) || isBroken();
    }

    public String activeState() {
        return "";
    }

    /**
     * Refunds a share of the gold cost, capped at 1000, for buildings that are neither decorations
     * nor garden beds. Example: cost 5000 at 0.1 gives 500, and cost 20000 gives 2000, which is
     * capped at 1000. The completion effect is shown in every case.
     */
    protected void onBuildingComplete() {
        if (settings.cost.gold > 0 && !(this instanceof Decoration) && !(this instanceof GardenBed)) {
            int returnGold = (int)(settings.cost.gold * MtApplication.getInstance().player.returnDropGoldPercent);
            if (returnGold > 1000) {
                returnGold = 1000;
            }
            ItemCost returnCost = new ItemCost();
            returnCost.gold = returnGold;
            drop(returnCost);
        }
        addEffect("build-complete");
    }

    /**
     * Plays a one-off atlas animation for 0.7 seconds. The frames are centered horizontally on the
     * building sprite and aligned to its bottom; example: sprite 128x100 and frame 64x40 give an
     * offset of (32, 60). It returns without animating if the atlas has no frames under url.
     */
    public void addEffect(String url) {
        if (cachedSprite == null) {
            forceCacheSprite(SpriteState.NORMAL);
        }
        List<TextureAtlas.AtlasRegion> regions = MtApplication.getInstance().lib.findRegions(url);
        if (regions == null || regions.size() == 0) {
            return;
        }
        Point offset = new Point();
        offset.x = (cachedSprite.getAtlasSprite().getAtlasRegion().originalWidth - regions.get(0).originalWidth) / 2;
        offset.y = cachedSprite.getAtlasSprite().getAtlasRegion().originalHeight - regions.get(0).originalHeight;
        float duration = 0.7f;
        anim = new MtAnimation(duration / ((float) regions.size()), regions, offset, false);
        MtCountDownTimer t = new MtCountDownTimer((long) (duration * 1000), 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish(long currentTick, long overshootTicks) {
                anim = null;
            }
        };
        t.start();
    }

    /**
     * Sets the intension flag before pushing, so only one action per building waits in the stack
     * at a time.
     */
    public void queueAction(final Action callback) {
        if (!hasIntension) {
            addIntension();
            ActionStack.push(callback, this);
        }
    }

    /**
     * onSpriteChange drops the cached notification, so the next one is built with the new
     * intension flag.
     */
    public void setIntension(boolean intension) {
        hasIntension = intension;
        onSpriteChange();
    }

    public boolean hasIntension() {
        return hasIntension;
    }

    public void addIntension() {
        setIntension(true);
    }

    public void clearIntension() {
        onSpriteChange();
        setIntension(false);
    }

    /**
     * Returned by onClick for a finished building that still has a notification.
     */
    public boolean changeState() {
        return true;
    }

    public int getSpriteIndex() {
        return rotation;
    }

    /**
     * While construction is in progress, a shared scaffold sprite chosen by shape, size and
     * rotation is used. Example: shape 1, size 2 and rotation 3 give "square_big_n". State 0 and
     * finished buildings use the item's own sprite.
     */
    public SpriteTemplate getSprite(SpriteState state) {
        SpriteTemplate sourceSprite;
        if (!isBuildingComplete() && buildingState > 0) {
            String sourcePath = String.format("%s_%s_%s", shapeMap[shape], sizeMap[buildingSize], rotationMap[rotation]);
            MtApplication App = MtApplication.getInstance();
            sourceSprite = App.lib.buildingState(sourcePath);
        } else {
            // finished buildings always use the first sprite
            int rotationFact = 0;
            sourceSprite = settings.sprites.get(rotationFact);
        }
        return sourceSprite;
    }

    /**
     * Returns true when the click did not pay for and queue a repair or build stage. This covers a
     * building with nothing to do, one that already has a queued action and a player who cannot
     * pay. A broken building charges its repair cost with energy set to 1, and an unfinished one
     * charges the cost of the current stage.
     */
    @Override
    public boolean onClick() {
        boolean interacted = false;
        clearNotify();
        if (isBroken()) {
            MtApplication App = MtApplication.getInstance();
            ItemCost repairFull = settings.repairCost.clone();
            repairFull.energy = 1;
            if (!hasIntension() && App.player.spend(repairFull, null)) {
                showDropEnergy();
                Trigger.push(TriggerEvent.type.actionRepair);
                queueAction(new Action() {
                    public void perform() {
                        repair(false);
                    }
                });
            } else {
                interacted = true;
            }
        } else {
            if (hasNotification()) {
                if (isBuildingComplete()) {
                    return changeState();
                } else {
                    // buildingState is the index of the next stage to pay for; onPut has already
                    // moved a new building from 0 to 1, so index 0 is not charged here.
                    ItemCost cost = buildingStages[buildingState];
                    MtApplication App = MtApplication.getInstance();
                    if (!hasIntension() && App.player.spend(cost, settings.asset)) {
                        showDropEnergy();
                        Trigger.push(TriggerEvent.type.actionBuild);
                        queueAction(new Action() {
                            public void perform() {
                                build(false);
                            }
                        });
                    } else {
                        interacted = true;
                    }
                }
            } else {
                interacted = true;
            }
        }

        return interacted;
    }

    @Override
    public void onPut(final WorldMap worldMap) {
        super.onPut(worldMap);
        if (notification != null) {
            notification.setSurface(getNotificationSurface());
        }
        if (!isActive() && !MtApplication.getInstance().isLoading && buildingState == 0 && !isBuildingComplete()) {
            Trigger.push(TriggerEvent.type.actionBuild);
            build(true);
        }
    }

    protected boolean build(boolean first) {
        return build(first, false);
    }

    /**
     * Advances one stage. An exp drop is given unless this is the first stage or the building is
     * broken. Only later stages show the stage counter. On completion, the affection list is
     * rebuilt, the finish delta is sent, and the completion effect is shown, either alone or with
     * the gold refund when skipNotification is false. The return value is always false.
     */
    protected boolean build(boolean first, boolean skipNotification) {
        buildingState++;
        Notification notify = getNotification();
        if (first || skipNotification) {
            isAffected = false;
        } else {
            showBuildStageNotify(notify);
        }
        ItemCost buildReward = new ItemCost();
        buildReward.exp = 1;

        if (!isBroken() && !first) {
            drop(buildReward);
        }

        if (isBuildingComplete()) {
            rebuildAffectionList();
            Channel.delta(Channel.deltaType.finish, id, null);
            if (skipNotification) {
                addEffect("build-complete");
            } else {
                onBuildingComplete();
            }
            highlight = false;
            Trigger.push(TriggerEvent.type.statChange, new TriggerEvent(this));
        }
        if (!isActive()) {
            onSpriteChange();
        }
        return false;
    }

    /**
     * Stages are counted after the free first stage. Example: with 4 stages, state 3 shows "2/3".
     */
    protected void showBuildStageNotify(Notification notify) {
        if (notify != null) {
            notify.removeIcon();
            String strInfo = String.format("%d/%d", buildingState - 1, buildingStages.length - 1);
            notify.setText(strInfo);
        }
    }

    /**
     * Restores full health and clears the queued-action flag. Exp is dropped unless isFree.
     * Returns false when a repair happened and true when the building was not broken.
     */
    public boolean repair(boolean isFree) {
        boolean interaction = true;
        if (isBroken()) {
            MtApplication App = MtApplication.getInstance();
            if (!isFree) {
                ItemCost buildReward = new ItemCost();
                buildReward.exp = 1;
                drop(buildReward);
            }
            Channel.delta(Channel.deltaType.repair, id, null);
            health = maxHealth;
            hasIntension = false;
            onSpriteChange();
            App.player.population.getMax();
            interaction = false;
        }
        return interaction;
    }

    @Override
    public JSONObject serialize() {
        JSONObject out = super.serialize();
        try {
            out.put("state", buildingState);
            // Health and level are written only when health is enabled.
            if (hasHealth()) {
                out.put("health", health);
                out.put("level", level);
            }
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        return out;
    }

    /**
     * "notificationBuild" while unfinished, "notificationRepair" while broken, and null when there
     * is nothing to show.
     */
    public String getNotificationAssetName() {
        String targetFlag =
                !isBuildingComplete()
                ? "notificationBuild"
                : (isBroken() ? "notificationRepair" : null);
        return targetFlag;
    }

    protected Notification notification = null;
    protected Point cachedNotificationSurface = null;
    /**
     * Built lazily and kept until onSpriteChange clears it. Returns null for a finished building
     * that is not broken. Until the second stage has passed, the progress is set to 0; after that,
     * the stage counter is shown.
     */
    public Notification getNotification() {
        if (notification == null) {
            if (cachedSprite == null) {
                forceCacheSprite(null);
            }
            getSprite(SpriteState.NORMAL);
            String targetFlag = getNotificationAssetName();
            if (targetFlag == null) {
                return null;
            }
            notification = new Notification(targetFlag, hasIntension());
            // The field is assigned before getNotificationSurface runs, so that call does not
            // reenter getNotification.
            notification.setSurface(getNotificationSurface());

            if (!isBuildingComplete()) {
                if (buildingState <= 1) {
                    notification.setProgress(0);
                } else {
                    showBuildStageNotify(notification);
                }
            } else {
                notification.setProgress(0);
            }
        }
        return notification;
    }

    /**
     * Places the notification over the building by aligning its background to the building's map
     * position. It then raises the notification by the sprite height minus 5 pixels, so it
     * overlaps the sprite top slightly.
     */
    protected Point getNotificationSurface() {
        if (notification == null) {
            getNotification();
        }
        cachedNotificationSurface = Transform.correctRegPoint(
                notification.getBackground(), this, Transform.mapToSurface(this, getMapCords())
        );
        if (cachedSprite == null) {
            forceCacheSprite(null);
        }
        cachedNotificationSurface.y -= cachedSprite.src.getAtlasRegion().originalHeight - 5;
        return cachedNotificationSurface;
    }

    @Override
    public float getStateTime() {
        return 0;
    }

    public boolean isBroken() {
        return hasHealth() && health <= 0;
    }

    public String getRemainingTime() {
        return "";
    }

    @Override
    public synchronized void onSpriteChange() {
        notification = null;
        cachedNotificationSurface = null;
        super.onSpriteChange();
    }
}
