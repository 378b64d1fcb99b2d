/*
 * Draws map objects with the libGDX SpriteBatch, together with their tile outlines and basement
 * diamonds, the traced border of the playable map, bobbing peek markers, hint text and a rotating
 * placement mask. Atlas sprites for the markers and the mask are fetched from the item library on
 * first use and cached in fields. Several points, such as tl, peek_origin and peek_pos, are reused
 * scratch values, so these methods are meant to be called from a single render thread. Raw GL
 * drawing, as in drawBasement and drawMapBounds, ends the batch and then begins it again, so
 * callers must already be inside begin/end.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.render.gfx.Polygon;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.types.SpriteTemplate;
import com.elravo.enchantedrealm.types.TimeMeta;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.Walker;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

public class RenderManager {


    /**
     * Lazily loaded sprites: peekSprite, peekSpriteFlip and buildingPeekSprite are the peek
     * markers, and spriteBuildBkg is the placement mask. A null value means the sprite has not
     * been fetched yet.
     */
    TextureAtlas.AtlasSprite peekSprite = null;
    TextureAtlas.AtlasSprite peekSpriteFlip = null;
    TextureAtlas.AtlasSprite spriteBuildBkg = null;
    TextureAtlas.AtlasSprite buildingPeekSprite = null;


    /**
     * Walkers draw themselves. Any other item is drawn from its cached sprite, which is rebuilt
     * when it is missing or was built for a different state. The cached surface point is converted
     * into the shared tl point, so no allocation happens per frame.
     */
    public void drawSprite(SpriteBatch spriteBatch, MapObject item, SpriteState state, Viewport v) {
        try {
            if (item instanceof Walker) {
                Walker walker = (Walker) item;
                walker.draw(spriteBatch, v);
            } else {
                // Re-caching only on a state change keeps the library lookup out of most frames.
                if (item.cachedSprite == null || item.cachedSprite.state !=  state) {
                    item.forceCacheSprite(state);
                }
                MtSprite s = item.cachedSprite;
                Point surf = item.cachedSpriteSurface;
                if (s != null) {
                    tl.set(surf.x, surf.y);
                    v.t.surfaceToScreenNoAlloc(tl);
                    // Sprites that are culled at this screen position are skipped entirely, and so
                    // are their animation overlays.
                    if (!v.t.cull(s, tl)) {
                        s.draw(spriteBatch, tl);
                        // Only buildings that also implement TimeMeta get the timed animation and
                        // the anim overlay. Both are drawn at the same tl and sprite offset as the
                        // base sprite, so they stay aligned with it.
                        if (item instanceof Building && TimeMeta.class.isInstance(item)) {
                            Building b = ((Building)item);
                            if (b.isActive()) {
                                float t = ((TimeMeta)item).getStateTime();
                                s.drawAnimation(spriteBatch, tl, t, s.offset);
                            }
                            if (b.anim != null) {
                                b.anim.draw(spriteBatch, tl, s.offset);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            MtLog.d("Can't draw " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Picks the sprite template for an item by its type. Trees supply their own sprite. A debuffed
     * garden bed is forced to BROKEN whatever state was asked for. Map patches have no sprite and
     * return null. Roads index their sprite list by road tile. Any other item uses entry 0. The
     * library then resolves the template for the state and the item id.
     */
    public static MtSprite getSprite(MapObject item, SpriteState state) {
        MtSprite sprite;
        if (item instanceof ForestTree) {
            sprite = ((ForestTree) item).getSprite();
        } else {
            SpriteTemplate source;
            if (item instanceof Building) {
                Building b = (Building)item;
                if (b instanceof GardenBed) {
                    GardenBed gb = (GardenBed)b;
                    if (gb.isDebuffed()) {
                        state = SpriteState.BROKEN;
                    }
                }
                source = b.getSprite(state);
            } else if (item instanceof MapPatch) {
                return null;
            } else if (item instanceof Road) {
                source = item.settings.sprites.get(((Road) item).getRoadTile());
            } else {
                source = item.settings.sprites.get(0);
            }
            sprite = MtApplication.getInstance().lib.getSprite(source, state, item.id);
        }
        return sprite;
    }



    /**
     * Draws one outline sprite per basement tile. When isCursor is set, placement validity decides
     * first and the hint sprite appears only on valid spots. Otherwise a building affected by a
     * hint always gets the affection outline, even when its placement is invalid.
     */
    public void drawOutline(SpriteBatch spriteBatch, MapObject item, Transform t, boolean placementvalid, boolean isCursor) {

        if (item instanceof Townhall) return;
        if (item instanceof Walker) return;
        if (item instanceof ForestTree && (!((ForestTree)item).getIsTreeInMap())) return;

        Point basement = item.getBasement();
        Point tileDims = Transform.getTileDims();


        Point d = t.mapToScreen(item, item.getMapCords());

        ItemLibrary lib = MtApplication.getInstance().lib;
        TextureAtlas.AtlasSprite src;


        if (isCursor) {
            if (placementvalid) {
                if (item instanceof Building && ((Building)item).getIsAffectedByHint()) {
                    src = lib.outlineAffection;
                } else {
                    src = lib.outlineNormal;
                }
            } else {
                src = lib.outlineCollide;
            }
        } else {
            if (item instanceof Building && ((Building)item).getIsAffectedByHint()) {
                src = lib.outlineAffection;
            } else if (placementvalid) {
                src = lib.outlineNormal;
            } else {
                src = lib.outlineCollide;
            }
        }



        float x, y;
        // Steps through the isometric footprint. With tile dims (64, 32) and ix=0, iy=0, the
        // outline goes to (d.x-32, d.y-32). With ix=1, iy=0 it goes to (d.x, d.y-48). Each step in
        // ix moves half a tile right and up, and each step in iy moves half a tile left and a
        // whole tile down.
        for (int iy = 0; iy < basement.y; iy++) {
            for (int ix = 0; ix < basement.x; ix++) {
                x = d.x + (ix-iy - 1) * (tileDims.x) / 2.0f;
                y = d.y - (ix-iy) * (tileDims.y) / 2.0f - (iy + 1) * tileDims.y;
                src.setPosition(x, y);
                src.draw(spriteBatch);
            }
        }
    }


    /**
     * Fills the item's footprint as a single four-cornered polygon instead of drawing tile by
     * tile.
     */
    public void drawBasement(SpriteBatch spriteBatch, MapObject item, Transform t) {

        if (item instanceof Townhall) return;
        if (item instanceof Road) return;
        if (item instanceof Walker) return;
        if (item instanceof ForestTree && (!((ForestTree)item).getIsTreeInMap())) return;

        Point basement = item.getBasement();
        Point tileDims = Transform.getTileDims();


        Point d = t.mapToScreen(item, item.getMapCords());

        // The corners are the right, bottom, left and top points of the footprint diamond. All
        // operands are ints, so the halving truncates: with tile width 64 and a basement of 3 by
        // 2, the right x is d.x+96.
        float[] points = {
                d.x + tileDims.x*basement.x/2,  d.y - tileDims.y*basement.x/2,
                d.x + tileDims.x*(basement.x-basement.y)/2,  d.y - tileDims.y*(basement.x-basement.y)/2,
                d.x + -tileDims.x*(basement.y)/2, d.y - tileDims.y*basement.y/2,
                d.x + tileDims.x*(basement.x-basement.y)/2, d.y - tileDims.y*(basement.x+basement.y)/2
        };

        PBox pbox = new PBox(points);
        // The polygon is drawn through GL directly, so the batch must be flushed first and
        // reopened afterwards for the caller's later sprite draws.
        spriteBatch.end();
        pbox.draw(Gdx.gl10);
        spriteBatch.begin();
    }



    /**
     * Writes into newOrigin the neighbour of origin in the given direction (0 is +x, 1 is +y, 2 is
     * -x, 3 is -y). Returns true when the map reports that the neighbour lies inside the map,
     * checked with argument 2.
     */
    private boolean getNextCollision(Point origin, int direction, Point newOrigin) {
        Point point = null;
        switch (direction) {
            case 0:
                point = new Point(origin.x + 1, origin.y);
                break;
            case 1:
                point = new Point(origin.x, origin.y + 1);
                break;
            case 2:
                point = new Point(origin.x - 1, origin.y);
                break;
            case 3:
                point = new Point(origin.x, origin.y - 1);
                break;
        }
        newOrigin.set(point.x, point.y);
        if (point != null) {
            MtApplication App = MtApplication.getInstance();
            if (App.map.getIsTileInMap(point, 2)) return true;
        }
        return false;
    }


    /**
     * Turns a 0..3 direction a quarter step. Right adds one modulo 4, so 3 becomes 0. Left
     * subtracts one and wraps, so 0 becomes 3.
     */
    private int getDirection(int direction, boolean bRight) {
        int result;
        if (bRight) {
            result = (direction + 1) % 4;
        } else {
            result = direction - 1;
            if (result < 0) result = 3;
        }
        return result;
    }

    /**
     * mapBoundsPoly holds the border corners in map coordinates, and scrPoints is reused by
     * drawMapBounds for their screen positions.
     */
    ArrayList<Point> mapBoundsPoly = new ArrayList<Point>();
    ArrayList<Point> scrPoints = new ArrayList<Point>();
    /**
     * Traces the outline of the in-map tiles with a wall-following walk and records a corner at
     * each turn. The walk ends when it returns to (0,0).
     */
    public void calculateMapBounds() {
        WorldMap map = MtApplication.getInstance().map;
        int direction = 0;
        mapBoundsPoly.clear();
        Point origin = new Point(0,0);
        Point newOrigin = new Point();
        // When the inactive block has a non-zero size on both axes, its three inner corners are
        // recorded first and the walk starts at its edge (inactive.x, 0) instead of at the origin.
        if (map.inactive.x != 0 && map.inactive.y != 0) {
            mapBoundsPoly.add(new Point(0, map.inactive.y));
            mapBoundsPoly.add(new Point(map.inactive.x, map.inactive.y));
            mapBoundsPoly.add(new Point(map.inactive.x, 0));
            origin.set(map.inactive.x, 0);
        } else {
            mapBoundsPoly.add(new Point(0, 0));
        }

        // At each step the walk tries a left turn first, then going straight, then a right turn,
        // so it hugs the border. Corners are added only on turns, and straight runs add none.
        do {
            if (getNextCollision(origin, getDirection(direction, false), newOrigin)) {
                direction = getDirection(direction, false);
                mapBoundsPoly.add(new Point(origin.x, origin.y));
                origin.set(newOrigin.x, newOrigin.y);
            } else if (getNextCollision(origin, direction, newOrigin)) {
                origin.set(newOrigin.x, newOrigin.y);
            } else if (getNextCollision(origin, getDirection(direction, true), newOrigin)) {
                direction = getDirection(direction, true);
                mapBoundsPoly.add(new Point(origin.x, origin.y));
                origin.set(newOrigin.x, newOrigin.y);
            } else {
                MtLog.e("Can't find direction while walking through collision map");
            }
        } while (origin.x != 0 || origin.y != 0);
    }


    /**
     * Needs at least three corners to form an area. The corners are converted map to surface to
     * screen on every call, so they follow the current transform.
     */
    public void drawMapBounds(SpriteBatch spriteBatch, Transform t) {
        if (mapBoundsPoly.size() < 3) return;
        scrPoints.clear();
        for (Point point:mapBoundsPoly) {
            scrPoints.add(t.surfaceToScreen(Transform.mapToSurface(null, point)));
        }
        Polygon polygon = new Polygon(scrPoints, true);
        spriteBatch.end();
        polygon.draw(Gdx.gl10);
        spriteBatch.begin();
    }



    /**
     * Scratch points shared by every peek method, so calls must not interleave.
     */
    Point peek_origin = new Point();
    Point peek_pos = new Point();
    /**
     * Draws the bouncing building peek marker. It is centred above the CURSOR sprite when one
     * exists, and otherwise above the centre of the item's basement.
     */
    public void drawBuildingPeek(SpriteBatch spriteBatch, MapObject item, Transform t) {

        MtSprite buildingSprite = getSprite(item, SpriteState.CURSOR);

        if (buildingPeekSprite == null) {
            buildingPeekSprite = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-building-peek");
            if (buildingPeekSprite  == null) {
                MtLog.e("Building peek sprite is Null");
            }
        }

        if (buildingSprite != null) {
            TextureAtlas.AtlasSprite src = buildingSprite.getAtlasSprite();
            peek_pos.x = (int)(src.getX());
            peek_pos.y = (int)(src.getY());
            peek_origin.x = (int)(peek_pos.x + (src.getWidth() - buildingPeekSprite .getWidth()) / 2f);
            // The marker sits at the sprite's y plus its height, which puts it on top of the
            // sprite.
            peek_origin.y = (int)(peek_pos.y + (src.getHeight()));
        } else {
            Point p = new Point(item.getMapCords().x + item.getBasement().x/2, item.getMapCords().y + item.getBasement().y/2);
            Point pos = t.surfaceToScreen(Transform.mapToSurface(item, p));
            peek_pos.set(pos.x, pos.y);
            peek_origin.x = (int)(peek_pos.x - buildingPeekSprite .getWidth() / 2f);
            peek_origin.y = peek_pos.y;
        }

        // === === === Draw animation
        final int height = 20;
        // alfa advances one degree every 6 ms. The cast to int can wrap negative, but cos is even,
        // so a negative remainder gives the same offset. Taking abs of 20*cos gives a lift of
        // 0..20 that bounces twice per 2160 ms. At alfa 60 the lift is 10.
        int alfa = (int)(System.currentTimeMillis() / 6);
        alfa %= 360;
        int delta = (int)(height*java.lang.Math.cos(alfa * Math.PI / 180.0));
        peek_origin.y += Math.abs(delta);

        buildingPeekSprite .setPosition(peek_origin.x, peek_origin.y);
        buildingPeekSprite .draw(spriteBatch);
    }


    /**
     * Clears peekSprite and buildingPeekSprite so the next draw fetches them from the library
     * again. peekSpriteFlip and spriteBuildBkg are left as they are.
     */
    public void resetPeekCache() {
        peekSprite = null;
        buildingPeekSprite = null;
    }


    /**
     * The first call, while peekSprite is null, only loads the sprite and draws nothing. Later
     * calls draw it above the item's current cachedSprite, without rebuilding that sprite for
     * spriteState.
     */
    public void drawTutorialPeek(SpriteBatch spriteBatch, MapObject item, Transform t, SpriteState spriteState, boolean flip) {

        if (peekSprite == null) {
            peekSprite = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-item-peek");
            if (peekSprite  == null) {
                MtLog.e("peek sprite is Null");
            }
        } else {
            if (peekSpriteFlip == null) {
                // The flipped marker is a separate atlas sprite, flipped vertically, so peekSprite
                // itself keeps its orientation.
                peekSpriteFlip = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-item-peek");
                peekSpriteFlip.flip(false, true);
                if (peekSpriteFlip == null) {
                    MtLog.e("peek sprite is Null");
                    return;
                }
            }

            TextureAtlas.AtlasSprite sprite = peekSprite;
            if (flip) {
                sprite = peekSpriteFlip;
            }
            MtSprite buildingSprite = item.cachedSprite;



            if (buildingSprite != null) {
                TextureAtlas.AtlasSprite src = buildingSprite.getAtlasSprite();
                peek_pos.x = (int)(src.getX());
                peek_pos.y = (int)(src.getY());
                peek_origin.x = (int)(peek_pos.x + (src.getWidth() - sprite.getWidth()) / 2f);
                peek_origin.y = (int)(peek_pos.y + (src.getHeight()));
            } else {
                Point p = new Point(item.getMapCords().x + item.getBasement().x/2, item.getMapCords().y + item.getBasement().y/2);
                Point pos = t.surfaceToScreen(Transform.mapToSurface(item, p));
                peek_pos.set(pos.x, pos.y);
                peek_origin.x = (int)(peek_pos.x - sprite.getWidth() / 2f);
                peek_origin.y = peek_pos.y;
            }


            // === === === Draw animation
            final int height = 40;
            // The same bounce as the building peek, but with a 40 px height and 7 ms per degree,
            // so one bounce takes 1260 ms.
            int alfa = (int)(System.currentTimeMillis() / 7);
            alfa %= 360;
            int delta = (int)(height*java.lang.Math.cos(alfa * Math.PI / 180.0));
            peek_origin.y += Math.abs(delta);

            sprite.setPosition(peek_origin.x, peek_origin.y);
            sprite.draw(spriteBatch);
        }
    }



    /**
     * Draws the tutorial marker at explicit screen coordinates and loads both marker variants
     * first if needed.
     */
    public void drawTutorialPeek(SpriteBatch spriteBatch,int x, int y,boolean flip) {

        if (peekSprite == null) {
            peekSprite = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-item-peek");
            if (peekSprite  == null) {
                MtLog.e("peek sprite is Null");
                return;
            }
        }

        if (peekSpriteFlip == null) {
            peekSpriteFlip = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-item-peek");
            peekSpriteFlip.flip(false, true);
            if (peekSpriteFlip == null) {
                MtLog.e("peek sprite is Null");
                return;
            }
        }

        TextureAtlas.AtlasSprite sprite = peekSprite;
        if (flip) {
            sprite = peekSpriteFlip;
        }



        peek_origin.x = x;
        peek_origin.y = y;

        // Positions with y below -10 are not drawn.
        if (peek_origin.y < -10) return;


        // === === === Draw animation
        final int height = 40;
        int alfa = (int)(System.currentTimeMillis() / 7);
        alfa %= 360;
        int delta = (int)(height*java.lang.Math.cos(alfa * Math.PI / 180.0));
        peek_origin.y += Math.abs(delta);

        sprite.setPosition(peek_origin.x, peek_origin.y);
        sprite.draw(spriteBatch);
    }


    /**
     * Reusable screen point written by drawSprite for each item.
     */
    private Point tl = new Point();



    /**
     * Writes the building's affection hint, tinted teal-blue, centred horizontally on its cached
     * sprite. A null hint draws nothing.
     */
    public void drawHint(Building item, SpriteBatch spriteBatch, Viewport v) {
        String msg = item.getAffectionHint();
        if (msg == null) return;


        BitmapFont font = MtApplication.getInstance().lib.font;
        // The font is shared through the library, so its colour is saved here and restored after
        // drawing.
        Color tmp = font.getColor();
        font.setColor(getFloatColor(68, 147, 178));
        BitmapFont.TextBounds bounds = font.getBounds(msg);


        // === Local cache
        if (item.cachedSprite == null || item.cachedSpriteSurface == null)
            return;

        Point surf = item.cachedSpriteSurface;
        Point origin = v.t.surfaceToScreen(surf);
        MtSprite buildingSprite = item.cachedSprite;
        TextureAtlas.AtlasSprite src = buildingSprite.getAtlasSprite();
        // Centring shifts by half the difference between the sprite width and the text width. A
        // 100 px sprite with 60 px text moves the text 20 px right.
        origin.x = (int)(origin.x + (src.getWidth() - bounds.width) / 2f);
        font.draw(spriteBatch, msg, origin.x, origin.y);
        font.setColor(tmp);
    }





    /**
     * Converts 0..255 channel values to libGDX's 0..1 floats with full opacity. For example, 68
     * becomes about 0.267. A new Color is created on each call.
     */
    private Color getFloatColor(int r, int g, int b) {
        Color color = new Color();
        color.set((float)(r/255.0),(float)(g/255.0),(float)(b/255.0),1);
        return color;
    }



    /**
     * Draws the building mask centred on the item's basement centre, rotating at one degree every
     * 30 ms, which is a full turn every 10.8 s.
     */
    public void drawCursorBackground(MapObject item, SpriteBatch spriteBatch, Transform t) {
        if (spriteBuildBkg == null) {
            spriteBuildBkg = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-building-mask");
            if (spriteBuildBkg == null) {
                MtLog.e("spriteBuildBkg sprite is Null");
            }
        }

        Point p = new Point(item.getMapCords().x + item.getBasement().x/2, item.getMapCords().y + item.getBasement().y/2);
        Point pos = t.surfaceToScreen(Transform.mapToSurface(item, p));

        pos.x = (int)(pos.x - spriteBuildBkg.getWidth() / 2f);
        pos.y = (int)(pos.y - spriteBuildBkg.getHeight() / 2f);

        int alpha = (int)(System.currentTimeMillis() / 30);
        // The int cast of the time can wrap negative, and Java's remainder keeps the sign, so abs
        // keeps the angle within 0..359.
        alpha = Math.abs(alpha % 360);

        spriteBuildBkg.setPosition(pos.x, pos.y);
        spriteBuildBkg.setRotation(alpha);
        spriteBuildBkg.draw(spriteBatch);
    }


}
