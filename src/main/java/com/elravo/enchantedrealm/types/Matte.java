/*
 * Draws a tiled background panel on the map. It lays out a grid of cached tile sprites and then a
 * strip of three closing tiles. On top it draws looping atlas animations and quest buildings that
 * switch sprite once a quest completes. drawFrame adds an optional border built from a corner
 * sprite and an edge sprite. The constructor reads offset, dimensions, frame padding and the frame
 * templates from the item's raw JSON, loads the animations, and gives the tile cache one null slot
 * per sprite template. draw fills the cache slots on first use, and onSpriteChange empties the
 * tile cache, the frame sprites and the animations so the next draw and drawFrame rebuild them.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matte extends MapObject {
    private ArrayList<MtAnimation> animations = new ArrayList<MtAnimation>();
    /**
     * Construction time in milliseconds; getStateTime measures animation time from it.
     */
    private long time = 0;
    private Point animationsBase = new Point();
    private Point offset;
    private Point dimensions;
    /**
     * Frame sprites built lazily by drawFrame from entries 0 and 1 of the frame template array;
     * null means not yet built.
     */
    private MtSprite cachedFrameCorner = null;
    private MtSprite cachedFrameLong = null;
    public int framePadding = 0;
    public int frameThikness = 0;
    JSONArray spritesFrameTemplate;
    public Point surface;
    /**
     * One slot per entry of settings.sprites, in the same order, holding the sprite for that tile
     * or null until draw fetches it.
     */
    private final ArrayList<MtSprite> cachedSprites;

    private ArrayList<MatteQuestBuilding> questBuilding = new ArrayList<MatteQuestBuilding>();
    /**
     * Cleared when no animation loads; while it stays true, an empty animation list makes draw
     * call loadAnimations again.
     */
    private boolean animationsEnabled = true;

    public Matte(ItemSettings itemSettings, MapObjectSettings InstanceSettings) {
        super(itemSettings, InstanceSettings);
        offset = StorageHelper.pointFromJson(itemSettings.RAW, "offset");
        dimensions = StorageHelper.pointFromJson(itemSettings.RAW, "dimensions");
        framePadding = itemSettings.RAW.optInt("frame_padding", 0);

        try {
            spritesFrameTemplate = itemSettings.RAW.getJSONArray("frame");
        } catch (JSONException e) {
            MtLog.ex(e);
        }

        // Surface point of the tile corner at the origin, shifted by the JSON offset.
        surface = Transform.tileCornerToSurface(new Point());
        surface.offset(offset.x, offset.y);

        time = System.currentTimeMillis();
        loadAnimations();

        // Filling with nulls, not only reserving capacity, is what lets draw call set(i, ...) on
        // each index without an exception.
        cachedSprites = new ArrayList<MtSprite>();
        cachedSprites.ensureCapacity(settings.sprites.size());
        for (int i = 0; i < settings.sprites.size(); i++) {
            cachedSprites.add(null);
        }

        // Each child item id is resolved through the asset library into its own quest building;
        // the local settings here hides the inherited field.
        for (int i = 0; i < itemSettings.items.size(); i++) {
            ItemSettings settings = MtApplication.getInstance().lib.getAsset(itemSettings.items.get(i));
            MatteQuestBuilding qb = new MatteQuestBuilding(settings);
            questBuilding.add(qb);
        }
    }

    /**
     * Builds one randomized MtAnimation per entry of the "animations" JSON array, taking its
     * frames from the atlas regions found by the entry's url.
     */
    protected void loadAnimations() {
        ItemLibrary lib = MtApplication.getInstance().lib;
        JSONArray aSettings = settings.RAW.optJSONArray("animations");
        try {
            for (int i = 0; aSettings != null && i < aSettings.length(); i++) {
                JSONObject animRaw = aSettings.getJSONObject(i);
                AnimationSettings anim = new AnimationSettings(animRaw);
                List<TextureAtlas.AtlasRegion> regions = lib.findRegions(anim.url);

                // An entry whose url finds no regions ends loading here, so later entries are not
                // read and the empty check at the end is skipped.
                if (regions.size() == 0) {
                    return;
                } else {
                    MtAnimation animation = new MtAnimation(anim.durations, regions, anim.offset, false);
                    animation.randomize();

                    // optInt gives 0 when "dependsOn" is absent, so 0 means no linked quest; if
                    // the linked quest is already completed, the animation is added disabled.
                    int dependsOn = animRaw.optInt("dependsOn");
                    if (dependsOn != 0) {
                        animation.setDependsOn(dependsOn);
                        if (MtApplication.getInstance().player.qm.isCompleted(dependsOn))
                            animation.disable();
                    }
                    animations.add(animation);
                }
            }
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        if (animations.isEmpty())
            animationsEnabled = false;
    }

    /**
     * Seconds since construction as a float, for example 2500 ms elapsed gives 2.5; used as the
     * key-frame time for every animation.
     */
    public float getStateTime() {
        return (System.currentTimeMillis() - time) / 1000.0f;
    }

    /**
     * Tiles are laid row by row from baseScreen, left to right, and each new row moves down, since
     * y decreases downward here. For example, a 2 by 2 basement of 100 by 50 tiles draws row one
     * at x 0 and 100. It then moves x back by the row width of 200 and lowers y by 50 for row two.
     */
    public synchronized void draw(SpriteBatch batch, Point baseScreen) {
        // Opaque tiles are drawn without blending; blending is turned back on before the
        // animations, which need alpha.
        batch.disableBlending();
        Point base = new Point(baseScreen);
        // i walks settings.sprites and the cache together, so the templates must list the tiles
        // row by row, basement.x times basement.y of them, plus one more for the closing strip.
        int i = 0;

        ItemLibrary lib = MtApplication.getInstance().lib;

        int rh = 0;
        MtSprite s = null;
        for (int y = 1; y <= basement.y; y++) {
            int w = 0;
            for (int x = 1; x <= basement.x; x++) {
                try {
                    // If the index is past the cache, the exception is swallowed and s keeps the
                    // sprite of the previous tile.
                    s = cachedSprites.get(i);
                } catch (Exception e) {
                }

                if (s == null) {
                    SpriteTemplate template = settings.sprites.get(i);
                    s = lib.getSprite(template, SpriteState.NORMAL, 0);
                    cachedSprites.set(i, s);
                }
                s.draw(batch, base);

                base.x += s.src.getWidth();
                w += s.src.getWidth();
                rh = (int) s.src.getHeight();
                i++;
            }
            // Rows advance by the height of the last tile drawn in the row, so tiles in one row
            // should share a height.
            base.y -= rh;
            base.x -= w;
        }

        // The template after the grid is drawn three times side by side below the last row.
        try {
            s = cachedSprites.get(i);
        } catch (Exception e) {
        }
        if (s == null) {
            SpriteTemplate template = settings.sprites.get(i);
            s = lib.getSprite(template, SpriteState.NORMAL, 0);
            cachedSprites.set(i, s);
        }

        for (int j = 0; j < 3; j++) {
            s.draw(batch, base);
            base.x += s.src.getWidth();
        }

        batch.enableBlending();
        float t = getStateTime();
        animationsBase.x = baseScreen.x - offset.x;
        animationsBase.y = baseScreen.y - offset.y;

        // reload animations if they were cleared
        if (animations.isEmpty() && animationsEnabled)
            loadAnimations();

        for (MtAnimation a : animations) {
            // Frames loop; each frame's top edge sits offset.y below baseScreen, for example base
            // y 500, offset y 40 and frame height 100 place it at y 360.
            TextureAtlas.AtlasSprite frame = a.getKeyFrame(t, true);
            if (frame != null) {
                int x = baseScreen.x + a.offset.x;
                int y = baseScreen.y - a.offset.y - frame.getAtlasRegion().originalHeight;
                frame.setPosition(x, y);
                frame.draw(batch);
            }
        }

        // matte quest buildings, if available
        for (MatteQuestBuilding qb : questBuilding) {
            qb.draw(batch, baseScreen);
        }
    }

    /**
     * Draws a dimensions.x by dimensions.y border around baseScreen, pushed outward by
     * framePadding on each side. The edge sprite is repeated along the top, bottom, left and
     * right, then the corner sprite is drawn rotated into each corner. The same two sprites serve
     * every edge, so each edge sets its rotation before drawing.
     */
    public void drawFrame(SpriteBatch batch, Point baseScreen) {
        if (cachedFrameCorner == null) {
            ItemLibrary lib = MtApplication.getInstance().lib;
            SpriteTemplate template = null;
            try {
                template = new SpriteTemplate((JSONObject) spritesFrameTemplate.get(0));
            } catch (JSONException e) {
                MtLog.ex(e);
            }
            cachedFrameCorner = lib.getSprite(template, SpriteState.NORMAL, 0);
        }
        if (cachedFrameLong == null) {
            ItemLibrary lib = MtApplication.getInstance().lib;
            SpriteTemplate template = null;
            try {
                template = new SpriteTemplate((JSONObject) spritesFrameTemplate.get(1));
            } catch (JSONException e) {
                MtLog.ex(e);
            }
            cachedFrameLong = lib.getSprite(template, SpriteState.NORMAL, 0);
            // frameThikness takes the unrotated height of the edge sprite, which is the border's
            // width.
            frameThikness = (int) cachedFrameLong.getAtlasSprite().getHeight();
        }

        // The previous call leaves the edge sprite at 270 degrees. Resetting the origin to 0,0
        // also makes the later rotations pivot around the sprite's corner.
        cachedFrameLong.getAtlasSprite().setOrigin(0, 0);
        cachedFrameLong.getAtlasSprite().setRotation(0);

        Point base = new Point(baseScreen);
        base.x -= framePadding;
        base.y += framePadding;
        // The top edge starts after the corner and stops one corner width short of the right end.
        // For example, baseScreen x 0, padding 10, width 500 and corner width 30 give base.x -10
        // and limit 480, so tiles start at x 20.
        int limit = (int) (base.x + dimensions.x - cachedFrameCorner.getAtlasSprite().getWidth() + framePadding * 2);
        base.x += cachedFrameCorner.getAtlasSprite().getWidth();

        while (base.x < limit) {
            cachedFrameLong.draw(batch, base);
            base.x += cachedFrameLong.getAtlasSprite().getWidth();
        }

        // The bottom edge is drawn at 180 degrees around the corner origin, so after dropping by
        // dimensions.y the row is lifted by twice the edge height.
        cachedFrameLong.getAtlasSprite().setRotation(180);
        base = new Point(baseScreen);
        base.x -= framePadding;
        base.y -= framePadding;
        limit = base.x + dimensions.x + framePadding * 2;
        base.x += cachedFrameCorner.getAtlasSprite().getWidth();
        base.y -= dimensions.y;
        base.y += cachedFrameLong.getAtlasSprite().getHeight() * 2;
        while (base.x < limit) {
            cachedFrameLong.draw(batch, base);
            base.x += cachedFrameLong.getAtlasSprite().getWidth();
        }

        // The left edge is drawn at 90 degrees, stepping down by the edge sprite's width; with
        // padding, the limit reaches one sprite width further down.
        cachedFrameLong.getAtlasSprite().setRotation(90);
        base = new Point(baseScreen);
        base.x -= framePadding;
        base.y += framePadding;
        limit = (int) (base.y - dimensions.y - (framePadding > 0 ? cachedFrameLong.getAtlasSprite().getWidth() : 0));
        base.x += cachedFrameLong.getAtlasSprite().getHeight();
        base.y -= cachedFrameCorner.getAtlasSprite().getHeight() / 2 + cachedFrameLong.getAtlasSprite().getWidth();
        while (base.y > limit) {
            cachedFrameLong.getAtlasSprite().setPosition(base.x, base.y);
            cachedFrameLong.getAtlasSprite().draw(batch);
            base.y -= cachedFrameLong.getAtlasSprite().getWidth();
        }

        // The right edge is drawn at 270 degrees, one edge height inside the right boundary,
        // starting one corner height above baseScreen plus padding.
        cachedFrameLong.getAtlasSprite().setRotation(270);
        base = new Point(baseScreen);
        base.x += framePadding;
        base.y += framePadding;
        limit = (int) (base.y - dimensions.y - (framePadding > 0 ? cachedFrameLong.getAtlasSprite().getWidth() : 0));
        base.x += dimensions.x - cachedFrameLong.getAtlasSprite().getHeight();
        base.y += cachedFrameCorner.getAtlasSprite().getHeight();
        while (base.y > limit) {
            cachedFrameLong.getAtlasSprite().setPosition(base.x, base.y);
            cachedFrameLong.getAtlasSprite().draw(batch);
            base.y -= cachedFrameLong.getAtlasSprite().getWidth();
        }

        // corners
        Point f = new Point(baseScreen);
        f.x -= framePadding;
        f.y += framePadding;
        f.y -= cachedFrameCorner.getAtlasSprite().getHeight();

        // The top-left corner is unrotated; the same sprite is then drawn at 270 for top-right, 90
        // for bottom-left and 180 for bottom-right.
        cachedFrameCorner.getAtlasSprite().setRotation(0);
        cachedFrameCorner.getAtlasSprite().setPosition(f.x, f.y);
        cachedFrameCorner.getAtlasSprite().draw(batch);

        f = new Point(baseScreen);
        f.x += framePadding;
        f.y += framePadding;
        f.x += dimensions.x - cachedFrameLong.getAtlasSprite().getHeight();
        f.y -= cachedFrameCorner.getAtlasSprite().getHeight();

        cachedFrameCorner.getAtlasSprite().setRotation(270);
        cachedFrameCorner.getAtlasSprite().setPosition(f.x, f.y);
        cachedFrameCorner.getAtlasSprite().draw(batch);

        f = new Point(baseScreen);
        f.x -= framePadding;
        f.y -= framePadding;
        f.y -= dimensions.y;

        cachedFrameCorner.getAtlasSprite().setRotation(90);
        cachedFrameCorner.getAtlasSprite().setPosition(f.x, f.y);
        cachedFrameCorner.getAtlasSprite().draw(batch);

        f = new Point(baseScreen);
        f.x += framePadding;
        f.y -= framePadding;
        f.x += dimensions.x - cachedFrameLong.getAtlasSprite().getHeight();
        f.y -= dimensions.y;

        cachedFrameCorner.getAtlasSprite().setRotation(180);
        cachedFrameCorner.getAtlasSprite().setPosition(f.x, f.y);
        cachedFrameCorner.getAtlasSprite().draw(batch);
    }

    public float getFrameThickness() {
        return 0f;
    }

    /**
     * Returns the field itself, so a caller that changes it also changes the frame size.
     */
    public Point getDimensions() {
        return dimensions;
    }

    // override to set all to null to recache
    @Override
    public void onSpriteChange() {
        // Every cache slot goes back to null so draw and drawFrame fetch the sprites again; the
        // slot count follows the size of the current settings.sprites.
        super.onSpriteChange();

        // clean up sprite cache after sprite is changed
        cachedSprites.clear();
        cachedSprites.ensureCapacity(settings.sprites.size());
        for (int i = 0; i < settings.sprites.size(); i++) {
            cachedSprites.add(null);
        }
        cachedFrameCorner = null;
        cachedFrameLong = null;

        // Clearing the list makes the next draw call loadAnimations, unless animationsEnabled was
        // turned off because no animation loaded.
        animations.clear();

        for (MatteQuestBuilding qb : questBuilding)
            qb.onSpriteChange();
    }
}
