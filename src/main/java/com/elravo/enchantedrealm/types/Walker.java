/*
 * Animated figure that wanders along road tiles. The constructor or reborn places it on a random
 * cell of one of the given roads, and nextWaypoint chooses the next adjacent Road cell. update
 * turns tiles into screen points and advances pos by elapsed time times velocity. move snaps to
 * the waypoint once it is passed and asks for the next, and draw plays the current direction's
 * animation at pos. When no next cell exists, the walker respawns elsewhere a bounded number of
 * times or becomes inactive.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.render.Viewport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class Walker extends MapObject {
	
	/**
	 * Caps random direction tries, turning tries and nested respawns.
	 */
	private static int MAX_ITERATIONS = 8;
	private Point waypoint;
	private ArrayList<MtAnimation> animations = new ArrayList<MtAnimation>();
	private MtAnimation curAnimation = null;
	private long time = 0;
	private Point origin = new Point();
	private ArrayList<MapObject> roads = null;
	private Point dimensions = new Point();
	/**
	 * Codes 0 to 3 step y+1, x-1, y-1 and x+1, and they index the down, left, up and right
	 * animations. The value -1 makes the first nextWaypoint pick a direction at random.
	 */
	private int direction = -1;
	/**
	 * Screen offset accumulated from the current tile toward the waypoint; it is reset whenever a
	 * new waypoint is chosen.
	 */
	private float fx = 0.0f;
	private float fy = 0.0f;
	private float lastT = 0.0f;
	public boolean active = false;
	/**
	 * When false, the next step first tries turning to direction+1.
	 */
	private boolean isGoForward = true;
	private Point pos = null;
	private float velocity = 1.0f;
	private TextureAtlas.AtlasSprite spriteShadow = null;
	
	Random rnd = new Random();
	private WalkerInfo info;
	private String shadowName;
	/**
	 * Depth of nested respawns started from nextWaypoint, which bounds the spawn/nextWaypoint
	 * recursion.
	 */
	private int respawns = 0;
	
	public Walker(WalkerInfo settings, ArrayList<MapObject> roads_) {
		super(settings.settings, new MapObjectSettings(""));
		
		rnd.setSeed(System.currentTimeMillis());
		
		info = settings;
		roads = roads_;
		
		// Optional raw asset values: velocity scales elapsed time in update, and shadow names the
		// shadow sprite.
		JSONObject raw = ItemFactory.getRawAsset(settings.name);
		if ( raw != null ) {
			velocity = (float) raw.optDouble("velocity");
			shadowName = raw.optString("shadow");
		}
		
		MtApplication App = MtApplication.getInstance();
		
		// Walkers don't collide with other objects
		this.canCollide = false;
		
		// The walker is put on the map only when spawn found a road cell with a next waypoint.
		if (!this.settings.sprites.isEmpty()) {
			if (this.spawn())
				App.map.putObject(this, this.MapCords, true);
			
			this.time = System.currentTimeMillis();
			this.active = true;
		}
	}
	
	/**
	 * Lazily loads the shadow and the direction animations, skipping directions with no regions.
	 * It does nothing while curAnimation is set; onSpriteChange clears it to force a reload.
	 */
	private void cache() {
		if (curAnimation != null)
			return;
		
		ItemLibrary lib = MtApplication.getInstance().lib;
		
		HashMap<String, AnimationSettings> anims = this.settings.sprites.get(0).animations;
		
		if (shadowName != null)
			spriteShadow = lib.getAtlasSprite(shadowName);
		// The down, left, up, right order matches the direction codes, so
		// animations.get(direction) picks the right one when all four load.
		String[] tmp = { new String("down"), new String("left"), new String("up"), new String("right") };
		for (String name : tmp) {
			AnimationSettings anim = anims.get(name);

			if (anim != null) {
				List<TextureAtlas.AtlasRegion> regions = lib.findRegions(anim.url);

				if (regions.size() == 0)
					continue;
				
				MtAnimation animation = new MtAnimation(anim.durations, regions, anim.offset, false);
				this.animations.add(animation);
			}
		}		
	}
	
	@Override
	public void onSpriteChange() {
		curAnimation = null;
		spriteShadow = null;
		animations.clear();
		super.onSpriteChange();
	}
	
	/**
	 * Switches to another walker type. It rebuilds the animations at once, spawns on a new random
	 * road cell and restarts the animation clock.
	 */
	public void reborn(WalkerInfo info) {
		this.info = info;
		
		this.settings = info.settings;
		ItemLibrary lib = MtApplication.getInstance().lib;
		
		if (this.settings.sprites.isEmpty())
			return;
		this.animations.clear();

		HashMap<String, AnimationSettings> anims = this.settings.sprites.get(0).animations;
		
		String[] tmp = { new String("down"), new String("left"), new String("up"), new String("right") };
		for (String name : tmp) {
			AnimationSettings anim = anims.get(name);

			if (anim != null) {
				List<TextureAtlas.AtlasRegion> regions = lib.findRegions(anim.url);

				if (regions.size() == 0)
					continue;
				
				MtAnimation animation = new MtAnimation(anim.durations, regions, anim.offset, false);
				this.animations.add(animation);
			}
		}
		
		this.spawn();
		this.time = System.currentTimeMillis();
		this.active = true;
	}

	public void draw(SpriteBatch batch, Viewport v) {
		if (!this.active)
			return;
		
		if (curAnimation == null) {
			cache();
			curAnimation = this.animations.get(this.direction);
		}
		
		float st = this.getStateTime();
		
		TextureAtlas.AtlasSprite frame = curAnimation.getKeyFrame(st, true);
		
		if (frame == null)
			return;
		
		int x = pos.x;
		int y = pos.y;

		x += curAnimation.offset.x;
		y -= curAnimation.offset.y;
		y -= frame.getAtlasRegion().originalHeight;
		
		if (spriteShadow != null) {
			// Centres the shadow horizontally under the frame: a 64-wide frame and a 32-wide
			// shadow put it 16 to the right of x.
			spriteShadow.setPosition(x + (frame.getAtlasRegion().originalWidth - spriteShadow.getAtlasRegion().originalWidth) / 2, y);
			spriteShadow.draw(batch);
		}
		
		frame.setPosition(x, y);
		// Culling is given the y from before the frame height was subtracted.
		if (!v.t.cull(frame, x, y + frame.getAtlasRegion().originalHeight))
			frame.draw(batch);
	}
	
	public int update(Viewport v) {
		float t = this.getStateTime();
		
		// Screen point of the current tile, adjusted by the animation's dimensions. pos is this
		// point plus the accumulated fx and fy.
		Point scrPoint = Transform.correctRegPoint(dimensions, this, Transform.mapToSurface(this, this.getMapCords()));
		v.t.surfaceToScreenNoAlloc(scrPoint);
		
		// Seconds since the last update, scaled by velocity.
		float dt = (t - this.lastT) * this.velocity;
		this.lastT = t;
		
		pos = this.move(dt, scrPoint, v);
		return 0;
	}
	
	private float getStateTime() {
		return (System.currentTimeMillis() - this.time) / 1000.0f;
	}
	
	/**
	 * Each call adds a fraction dt of the full tile-to-waypoint screen delta, so the waypoint is
	 * reached once the dt values sum to 1. For example, a delta of (40, 20) with dt 0.5 makes fx
	 * and fy 20 and 10.
	 */
	private Point move(float dt, Point srcPoint, Viewport v) {
		if (waypoint == null)
			return null;
		
		Point pos = new Point(srcPoint);
		boolean finish = false;

		Point dstPoint = Transform.correctRegPoint(dimensions, this, Transform.mapToSurface(this, this.waypoint));
		v.t.surfaceToScreenNoAlloc(dstPoint);
		
		float deltaX = dstPoint.x - srcPoint.x;
		float deltaY = dstPoint.y - srcPoint.y;
		
		fx += deltaX * dt;
		fy += deltaY * dt;
		
		pos.x += fx;
		pos.y += fy;
		
		// Each direction checks whether both coordinates have reached or passed the destination on
		// the side that heading moves toward.
		switch (this.direction) {
		case 0:
			if (pos.x <= dstPoint.x && pos.y <= dstPoint.y)
				finish = true;
			break;
		case 1:
			if (pos.x <= dstPoint.x && pos.y >= dstPoint.y)
				finish = true;
			break;
		case 2:
			if (pos.x >= dstPoint.x && pos.y >= dstPoint.y)
				finish = true;
		case 3:
			if (pos.x >= dstPoint.x && pos.y <= dstPoint.y)
				finish = true;
			break;
		default:
			break;
		}
		
		if (finish) {
			pos.set(dstPoint.x, dstPoint.y);
			// After arrival, MapCords and origin share the waypoint's Point object.
			this.MapCords = this.waypoint;
			this.origin = this.MapCords;
			this.waypoint = this.nextWaypoint(this.origin);
			
			if (this.waypoint == null)
				this.die();
		}
		
		return pos;
	}

	private boolean spawn() {
		if (this.roads.size() == 0)
			return false;
		
		Random rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());
		
		// Math.abs of the remainder keeps the index in range, so five roads give 0 to 4. The cell
		// is then any cell inside that road's basement.
		int nRoadTile = Math.abs(rnd.nextInt() % this.roads.size());
		MapObject road = this.roads.get(nRoadTile);
		this.origin.x = road.getMapCords().x + Math.abs(rnd.nextInt() % road.getBasement().x);
		this.origin.y = road.getMapCords().y + Math.abs(rnd.nextInt() % road.getBasement().y);
		this.MapCords = this.origin;
		this.isGoForward = true;
		
		this.waypoint = this.nextWaypoint(this.origin);
		
		if (this.waypoint == null) {
			this.die();
			return false;
		}

		return true;
	}
	
	private void die() {
		this.active = false;
	}
	
	private Point nextWaypoint(Point origin) {
		Point way;
		Random rnd = new Random();

		// First step: up to nine random directions are tried. Forward mode is kept only if a road
		// also lies on the origin's direction+1 side.
		if (direction == -1) {
			int i = 0;
			do {
				this.direction = Math.abs(rnd.nextInt(4));
				way = this.nextTileCell(origin, direction);
			} while (++i <= MAX_ITERATIONS && way == null);
			
			if (way != null && this.testTileCell(origin, (this.direction + 1) % 4, 1))
				this.isGoForward = true;
			else
				this.isGoForward = false;
		} else {
			int old_dir = this.direction;
			
			// Keeps the heading. If blocked, it turns to direction-1 (0 wraps to 3) up to nine
			// times, and any turn ends forward mode.
			if (this.isGoForward) {
				way = this.nextTileCell(origin, this.direction);

				int i = 0;
				// let's find another way or die
				while (way == null) {
					this.direction--;
					if (this.direction < 0)
						this.direction = 3;

					way = this.nextTileCell(origin, this.direction);
					
					if (++i > MAX_ITERATIONS)
						break;
					
					this.isGoForward = false;
				}
			} else {
				// Tries direction+1 first, but rejects it when the cell beyond also has a road on
				// its own direction+1 side. After a rejection it returns to the old heading and
				// turns toward direction-1 as in forward mode.
				this.direction = (this.direction + 1) % 4;
				way = this.nextTileCell(origin, this.direction);
				
				if (way != null && this.testTileCell(way, (this.direction + 1) % 4, 1))
					way = null;
				
				if (way == null) {
					// let's find other way
					this.direction = old_dir;
					way = this.nextTileCell(origin, this.direction);

					int i = 0;
					while (way == null) {
						this.direction--;
						if (this.direction < 0)
							this.direction = 3;

						way = this.nextTileCell(origin, this.direction);
						
						if (++i > MAX_ITERATIONS)
							break;
					}
				}
			}
		}
		
		// When no cell is found, the walker respawns on a random road unless respawns already
		// exceeds MAX_ITERATIONS, and reuses the waypoint that spawn set. The counter drops again
		// once the nested call returns.
		if (way == null) {
			if (++this.respawns <= MAX_ITERATIONS && this.spawn()) {
				way = this.waypoint;
			} else {
				this.active = false;
				way = null;
			}
			this.respawns--;
		} else {
			// A found cell selects that direction's animation and dimensions and restarts the
			// offset accumulation. If the walker is active, the map then reorders it.
			cache();
			
			this.curAnimation = this.animations.get(this.direction);
			dimensions = this.curAnimation.dimensions;
			this.fy = 0.0f;
			this.fx = 0.0f;
			
			MtApplication App = MtApplication.getInstance();
			if (this.active)
				App.map.reorderObject(this);
		}
		
		return way;
	}
	
	/**
	 * Returns a copy of the adjacent cell in dir only when the map holds a Road there, else null.
	 */
	private Point nextTileCell(Point origin, int dir) {
		Point tmp[] = {
				new Point(origin.x, origin.y + 1),
				new Point(origin.x - 1, origin.y),
				new Point(origin.x, origin.y - 1),
				new Point(origin.x + 1, origin.y) 
			};
		
		MtApplication App = MtApplication.getInstance();
		MapObject obj = App.map.getAt(tmp[dir]);
		Point way = null;
		
		if (obj != null && obj instanceof Road) {
			way = new Point(tmp[dir]);
		}
		
		return way;
	}
	
	/**
	 * Like nextTileCell, but looks depth cells away and only reports whether a Road is there.
	 */
	private boolean testTileCell(Point origin, int dir, int depth) {
		Point tmp[] = {
				new Point(origin.x, origin.y + depth),
				new Point(origin.x - depth, origin.y),
				new Point(origin.x, origin.y - depth),
				new Point(origin.x + depth, origin.y) 
			};
		
		MtApplication App = MtApplication.getInstance();
		MapObject obj = App.map.getAt(tmp[dir]);
		
		if (obj != null && obj instanceof Road)
			return true;
		return false;
	}
}
