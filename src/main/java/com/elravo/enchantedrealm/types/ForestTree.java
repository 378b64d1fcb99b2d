/*
 * A choppable tree that Forest places on the world map. It gains strength over elapsed hours and
 * takes its image from the forest's sprite grid by growth level. Each click removes one strength
 * point: onClick spends energy and queues an action, then chopTree runs a timed chop with a
 * shaking sprite and drops experience and gold. At zero strength the tree turns inactive, so
 * Forest.update removes it. Trees restored from a save stay uninitialized until Forest calls
 * create with restore set.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ActionItem;
import com.elravo.enchantedrealm.models.ActionStack;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.Notification;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.ArrayList2d;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ForestTree extends Building {

    private ArrayList2d<TreeSprite> sprites;
    private TreeSprite              treeSprite          = null;

    public boolean                  initialized         = false;
    long                            time;
    /**
     * Full strength at the last growth, used as the denominator of the progress text.
     */
    private int                     tree_strength;
    /**
     * Growth hours not yet turned into strength.
     */
    private float                   hours               = 0;
    private int                     current_strength;
    private boolean                 chopped             = false;
    private boolean                 chopping            = false;
    private int                     bounce_effect       = 3;
    private boolean                 active              = true;
    private float                   strength_grow_time;
    private int                     strength_max;
    private int                     grow_level_max;
    private float                   chop_time;
    private int                     one_chop_exp;
    private int                     one_chop_gold;
    private Point                   spriteOffset;
    public Point                    originalSurface     = new Point();
    private boolean                 is_bounce           = false;
    private WorldMap                map;
    /**
     * Growth level, which is a row of the sprite grid.
     */
    private int                     grow;
    /**
     * Column of the chosen image variant, -1 until one is picked; it is saved with the tree.
     */
    private int                     cur_tree_sprite     = -1;
    /**
     * Chops queued by onClick but not yet performed.
     */
    private int                     actionsCount        = 0;
    Random                          random              = new Random();
    private String                  notifyText          = null;
    private Point                   notifyPoint         = null;

    /**
     * Restores a tree from saved instance settings. initialized stays false, so growForest later
     * calls create with restore set. Example: tree_strength 5 and current_strength 3 give the text
     * "2/5".
     */
    public ForestTree(ItemSettings itemSettings, MapObjectSettings InstanceSettings) {
        super(itemSettings, InstanceSettings);
        basement = settings.basement;
        canCollide = true;
        current_strength = InstanceSettings.current_strength;
        tree_strength = InstanceSettings.tree_strength;
        hours = InstanceSettings.hours;
        chopped = InstanceSettings.chopped;
        cur_tree_sprite = InstanceSettings.cur_tree_sprite;
        notifyText = String.format("%d/%d", tree_strength - current_strength, tree_strength);
        // A tree saved with no strength left is inactive, and Forest.update removes it.
        if (current_strength == 0) {
            active = false;
        }
    }

    public ForestTree(TreeObjectSettings settings, ArrayList2d<TreeSprite> sprites, WorldMap map) {
        super(settings.settings, settings);
        basement = settings.basement;
        canCollide = true;
        create(settings, sprites, false, map);
    }

    /**
     * chopTree calls this after setting chopped, so the next cache uses the chopped image.
     */
    @Override
    public synchronized void onSpriteChange() {
        super.onSpriteChange();
        sprites = null;
        treeSprite = null;
    }

    /**
     * Copies the forest-wide growth and chop values. Only when restore is false does it also take
     * the position and starting strength, so a restored tree keeps its saved strength. Example:
     * strength_max 10, grow_level_max 3 and current_strength 5 give grow = round(1.5) = 2.
     */
    public void create(TreeObjectSettings settings, ArrayList2d<TreeSprite> sprites, boolean restore, WorldMap map) {
        this.sprites = sprites;
        this.map = map;
        strength_grow_time = settings.strength_grow_time;
        strength_max = settings.strength_max;
        grow_level_max = settings.grow_level_max;
        chop_time = settings.chop_time;
        one_chop_exp = settings.one_chop_exp;
        one_chop_gold = settings.one_chop_gold;
        spriteOffset = settings.spriteOffset;
        if (!restore) {
            MapCords = settings.origin;
            current_strength = settings.current_strength;
            tree_strength = current_strength;
        }
        grow = Math.round(current_strength * (grow_level_max / (float) strength_max));
        random.setSeed(System.currentTimeMillis());
        time = System.currentTimeMillis();
        initialized = true;
    }

    /**
     * Makes sure an image is chosen. While is_bounce is set, it rotates the sprite about its
     * bottom centre by a random value in -2..2 on each call, so the tree shakes around its base.
     */
    public void update() {
        if (treeSprite == null) {
            treeSprite = getTreeSprite(grow);
        }
        if (is_bounce) {
            float bounce = (random.nextInt() % bounce_effect);

            if (cachedSprite != null) {
                float x = cachedSprite.src.getWidth() / 2;
                float y = 0;
                cachedSprite.src.setOrigin(x, y);
                cachedSprite.setRotation(bounce);
            }
        }
    }

    /**
     * Repeats a 200 ms shake and then a 500 ms pause for as long as chopping stays true. Once
     * chopTree's timer clears chopping, the next round resets the rotation and stops.
     */
    private void bounceAnim() {
        if (!chopping) {
            is_bounce = false;
            if (cachedSprite != null) {
                cachedSprite.setRotation(0);
            }
            return;
        }
        is_bounce = true;

        new MtCountDownTimer(200, 1) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish(long mSecs, long ticks) {
                is_bounce = false;
                if (cachedSprite != null) {
                    cachedSprite.setRotation(0);
                }
                new MtCountDownTimer(500, 1) {

                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish(long mSecs, long ticks) {
                        bounceAnim();
                    }
                }.start();
            }
        }.start();
    }

    /**
     * Falls back to the forest's grid when the cache was dropped. The variant column is kept while
     * it exists in the level's row and is otherwise picked at random; callers pass grow, which is
     * the row read.
     */
    public TreeSprite getTreeSprite(int level) {
        int n_sprites;

        if (level < 0) {
            level = 0;
        }

        if (sprites == null) {
            sprites = MtApplication.getInstance().map.forest.getSprites();
        }
        n_sprites = sprites.getNumCols(level);

        if (cur_tree_sprite == -1 || cur_tree_sprite >= n_sprites) {
            cur_tree_sprite = Math.abs(random.nextInt() % n_sprites);
        }
        treeSprite = sprites.get(grow, cur_tree_sprite);
        return treeSprite;
    }

    public boolean isTreeActive() {
        return active;
    }

    /**
     * Turns whole strength_grow_time periods into strength and keeps the remainder: with a
     * strength_grow_time of 4, 9 hours add 2 points and leave 1 hour. A tree that is chopped or at
     * strength_max doesn't grow, but its hours keep piling up.
     */
    public void addTime(float hoursLeft) {
        hours += hoursLeft;
        int strength_add = (int) (hours / strength_grow_time);

        if (strength_add > 0 && current_strength < strength_max && !chopped) {
            current_strength += strength_add;
            if (current_strength > strength_max) {
                current_strength = strength_max;
            }
            tree_strength = current_strength;

            hours -= strength_add * strength_grow_time;
            grow = Math.round(current_strength * (grow_level_max / (float) strength_max));
            treeSprite = getTreeSprite(grow);
        }
    }

    /**
     * Adds the tree's own state to the base object: the five values the restoring constructor
     * reads from its instance settings.
     */
    public JSONObject serialize() {
        JSONObject out = super.serialize();
        try {
            out.put("tree_strength", tree_strength);
            out.put("current_strength", current_strength);
            out.put("hours", hours);
            out.put("chopped", chopped);
            out.put("cur_tree_sprite", cur_tree_sprite);
        }
        catch (JSONException e) {
            MtLog.ex(e);
        }
        return out;
    }

    public boolean getIsTreeInMap() {
        return map.getIsMapObjectInMap(this, getMapCords(), true);
    }

    /**
     * Queues one chop if the tree is on the map, has strength left beyond the chops already
     * queued, and the player can pay 1 energy. It returns false on every path.
     */
    public boolean onClick() {

        Notification notify;
        ItemCost cost;

        if (!getIsTreeInMap()) {
            return false;
        }

        clearNotify();
        // Taken before queuing: if a chop is already running, the progress bar restarts for the
        // new one.
        boolean is_chopping_progress = chopping;

        // Queued chops count as already spent, so clicks beyond the remaining strength are
        // ignored.
        if (current_strength - actionsCount <= 0) {
            return false;
        }

        if (cachedSpriteSurface == null) {
            forceCacheSprite(SpriteState.NORMAL);
        }

        cost = new ItemCost();
        cost.energy = 1;

        MtApplication app = MtApplication.getInstance();

        if (app.player.spend(cost, null)) {
            showDropEnergy();
        }
        else {
            return false;
        }

        // Holds the chop time in ms plus 100 only while this action is queued, then goes back to
        // 0.
        ActionStack.actionUserDuration = (long) (chop_time * 1000 + 100);

        queueAction(new Action() {

            public void perform() {
                Trigger.push(TriggerEvent.type.actionCutTree);
                chopTree();
                actionsCount--;
                setIntension(false);
                getNotification().setProgress(1);
            }
        });
        ActionStack.actionUserDuration = 0;

        setIntension(false);
        actionsCount++;

        notify = getNotification();
        // Queued chops count as done: tree_strength 5, current_strength 4 and 2 queued give "3/5".
        notifyText = String.format("%d/%d", (tree_strength - (current_strength - actionsCount)), tree_strength);
        notify.setText(notifyText);
        tinted = true;
        if (is_chopping_progress) {
            notify.setProgress(0);
        }
        return false;
    }

    public boolean isActive() {
        return chopping;
    }

    /**
     * Takes one strength point and runs the chop for chop_time seconds. The image switches to
     * chopped and the shake starts, and when the timer ends the reward drops and the tree
     * deactivates at zero strength.
     */
    private void chopTree() {
        if (current_strength > 0) {
            chopping = true;
            chopped = true;
            onSpriteChange();
            bounceAnim();
            current_strength--;
            final ForestTree currentTree = this;
            new MtCountDownTimer((int) (chop_time * 1000), 1) {

                @Override
                public void onTick(long arg0) {
                }

                @Override
                public void onFinish(long mSecs, long ticks) {
                    ItemCost cost;
                    Notification notify;
                    ActionItem item;

                    // Clearing this ends the bounceAnim loop.
                    chopping = false;
                    if (cachedSpriteSurface == null) {
                        forceCacheSprite(SpriteState.NORMAL);
                    }
                    // Puts back the position saved in forceCacheSprite.
                    cachedSpriteSurface.x = originalSurface.x;
                    cachedSpriteSurface.y = originalSurface.y;

                    if (current_strength == 0) {
                        active = false;
                        Channel.delta(Channel.deltaType.chapTree, "Tree", 1);
                    }
                    cachedSprite.setRotation(0);
                    cost = new ItemCost();
                    cost.exp = one_chop_exp;
                    cost.gold = one_chop_gold;
                    drop(cost);
                    // The progress bar resets when no chop is pending, or when the next queued
                    // action belongs to another object.
                    if (actionsCount == 0) {
                        notify = getNotification();
                        notify.setProgress(0);
                        tinted = false;
                    }
                    else {
                        item = ActionStack.nextLookup();
                        if (item != null) {
                            if (item.item != currentTree) {
                                notify = getNotification();
                                notify.setProgress(0);
                            }
                        }
                    }
                }
            }.start();
        }
    }

    public void onPut(WorldMap worldMap) {

    }

    /**
     * Creates the axe notification once, centred over the sprite: a sprite width of 100 and a
     * background width of 40 put it 30 px right of the sprite's x. The sprite is cached first
     * because the position needs its size.
     */
    public Notification getNotification() {
        if (cachedSpriteSurface == null) {
            forceCacheSprite(SpriteState.NORMAL);
        }
        if (notification == null) {
            notification = new Notification("notificationAxe", false);
            notifyPoint = new Point(
                (int) (cachedSpriteSurface.x + (cachedSprite.src.getWidth() - notification.getBackground().src
                    .getWidth())
                    / 2), (int) (cachedSpriteSurface.y - (cachedSprite.src.getHeight() - notification.getBackground().src
                    .getHeight())
                    / 2));
            notification.setSurface(notifyPoint);
            if (notifyText != null) {
                notification.setText(notifyText);
            }

        }
        return notification;
    }

    /**
     * A notification is kept while chops are queued or once the tree has been chopped.
     */
    public boolean hasNotification() {
        return actionsCount != 0 || chopped;
    }

    public float getStateTime() {
        return (System.currentTimeMillis() - time) / 1000f;
    }

    /**
     * Builds the display sprite from the normal or chopped image with the chop animation, and
     * computes its screen position from the map coordinates. originalSurface keeps that position
     * for chopTree to restore. The cache is left untouched if no image is available.
     */
    @Override
    public void forceCacheSprite(SpriteState state) {
        if (treeSprite == null) {
            treeSprite = getTreeSprite(grow);
        }
        if (treeSprite != null) {
            if (chopped) {
                cachedSprite = new MtSprite(treeSprite.chopped);
            }
            else {
                cachedSprite = new MtSprite(treeSprite.normal);
            }
            cachedSprite.offset = spriteOffset;
            cachedSprite.animation = getChopAnim();

            Point dimensions = new Point((int) cachedSprite.src.getWidth(), (int) cachedSprite.src.getHeight());
            Point scrPoint = Transform.correctRegPointCenter(dimensions, this, Transform.mapToSurface(this, getMapCords()));
            cachedSpriteSurface = scrPoint;
            originalSurface.set(cachedSpriteSurface.x, cachedSpriteSurface.y);
            cachedSprite.state = state;
        }
    }

    /**
     * Looks up "chop" in the forest's sprite template. It returns null when the animation is
     * missing or its frames are not in the library.
     */
    private MtAnimation getChopAnim() {
        Forest f = MtApplication.getInstance().map.forest;
        SpriteTemplate template = f.template;

        AnimationSettings anim = template.animations.get("chop");
        if (anim == null) {
            return null;
        }
        List<TextureAtlas.AtlasRegion> frames = MtApplication.getInstance().lib.findRegions(anim.url);

        if (frames == null || frames.size() == 0) {
            return null;
        }

        return new MtAnimation(anim.durations, frames, anim.offset, false);
    }

    /**
     * Builds the sprite in its normal state on first use.
     */
    public MtSprite getSprite() {
        if (cachedSprite == null) {
            forceCacheSprite(SpriteState.NORMAL);
        }
        return cachedSprite;
    }
}
