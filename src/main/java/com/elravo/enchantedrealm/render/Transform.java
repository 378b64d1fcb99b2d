/*
 * Converts points between three spaces used to draw the isometric map. Map space is tile
 * coordinates. Surface space is world pixels, with tiles fixed at 30 by 15. Screen space is
 * surface plus the viewport pan and view center, with y negated. The static methods work in
 * surface space alone. Instance methods read the viewport's pan, its Matrix4, and the center that
 * setViewport stores. Hit tests and culling run corners through that matrix, then flip y by the
 * view height to get Android-style coordinates. prepCulling must run before cull, because cull
 * reads the matrix and rect it caches and reuses shared temporary vectors.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.Townhall;

public class Transform {

	/**
	 * Created on first use and then shared: each caller gets the same Point, so changing it
	 * changes the tile size everywhere.
	 */
	private static Point tileDims = null;
	// Not thread-safe
	private Matrix4 m;
	// Cam's view center
	public int viewCenterX = 0, viewCenterY = 0;
	/**
	 * View rectangle that prepCulling fills and cull tests against.
	 */
	private Rect viewRect = new Rect();
	/**
	 * Both stay 1 until setViewport stores the real size.
	 */
	private int height = 1, width = 1;
	/**
	 * Scratch vectors reused by cull so it allocates nothing per sprite.
	 */
	private Vector3 tlTmp = new Vector3(), brTmp = new Vector3();

	Viewport v;

	public Transform(Viewport v) {
		this.v = v;
	}

	public static Point getTileDims() {
		if (tileDims == null) {  
			// A 30 by 15 tile gives the 2:1 isometric diamond that every conversion here divides
			// by.
			tileDims = new Point(3 * 10, 3 * 5);
		}
		return tileDims;
	}

	public static Point mapToSurface(MapObject item, Point place) {
		Point tc = tileCornerToSurface(place);
		// Town halls move by -105 x and +105 y, that is -30 times 3.5 and 15 times 7. The compound
		// assignment truncates the float result to int.
		if (item instanceof Townhall) {
			Point tileDims = getTileDims();
			tc.x += -tileDims.x * 3.5f;
			tc.y += tileDims.y * 7;
		}
		return tc;
	}
	
	public static Point tileCornerToSurface(Point p) {
		float x = p.x, y = p.y;
		Point tileDims = getTileDims();
		float tileDimsX = tileDims.x;
		float tileDimsY = tileDims.y;
		// For example, tile (2,1) gives dx = 15 * (2-1-1) = 0 and dy = 15*1 + 7.5*1 + 7.5 = 30, so
		// the result is (0,30).
		float dx = tileDimsX / 2 * (x - y - 1);
		float dy = tileDims.y * y + tileDimsY / 2 * (x - y) + tileDimsY / 2;
		Point d = new Point((int)dx, (int)dy);
		return d;
	}

	public Point tileCornerToScreen(Point p) {
		return surfaceToScreen(tileCornerToSurface(p));
	}

	public Point surfaceToMap(Point surfaceXY, int snap) {
		// A snap of 0 is treated as 1. Both axes are rounded to the nearest multiple of snap.
		if (snap == 0) snap = 1;
		Point point;
		if (surfaceXY != null) {
			float x0 = surfaceXY.x;
			float y0 = surfaceXY.y;
			Point tileDims = getTileDims();
			float tx = tileDims.x;
			float ty = tileDims.y;
			// For example, surface (30,15) with snap 1 gives x = round(1+1) = 2 and y = round(1-1)
			// = 0. With snap 2, a raw value of 3 becomes round(1.5) * 2 = 4. A null input yields
			// (0,0).
			float x = Math.round( (x0 / tx + y0 / ty ) / snap ) * snap;
			float y =  Math.round((y0 / ty - x0 / tx) / snap)   * snap;
			point = new Point((int)x, (int)y);
		} else {
			point = new Point(0, 0);
		}
		return point;			
	}

	/**
	 * For example, surface (10,20) with no pan and center (240,400) becomes (250,420), then
	 * (250,-420) after y is negated.
	 */
	public Point surfaceToScreen(Point surfaceXY) {
		Point out = new Point(surfaceXY);
		out.offset(v.viewPan.x + viewCenterX, 
				   v.viewPan.y + viewCenterY);
		out.y = -out.y;
		return out;
	}

	/**
	 * Same mapping as surfaceToScreen, applied to p itself so no Point is allocated.
	 */
	public void surfaceToScreenNoAlloc(Point p) {
		p.offset(v.viewPan.x + viewCenterX,
				v.viewPan.y + viewCenterY);
		p.y = -p.y ;
	}

	/**
	 * Subtracts pan and center but, unlike surfaceToScreen, leaves y unnegated.
	 */
	public Point screenToSurface(Point screenXY) {		
		Point out = new Point(screenXY);
		out.x = out.x - v.viewPan.x - viewCenterX;
		out.y = out.y - v.viewPan.y - viewCenterY;
		
		return out;
	}

	public Point screenToSurfaceEx(Point screenXY) {		
		Point out = new Point(screenXY);
		// Subtracts twice the view center, not once.
		out.x = out.x - v.viewPan.x - viewCenterX*2;
		out.y = out.y - v.viewPan.y - viewCenterY*2;
		
		return out;
	}

	public Point mapToScreen(MapObject item, Point place) {
		Point surfaceXY = mapToSurface(item, place);
		Point basement = item.getBasement();
		Point tileDims = getTileDims();
		// Non-square basements shift one tile width and one tile height on the surface, but only
		// at even rotations.
		if (basement.x != basement.y) {
			// Correct horizontal rectanges
			int w = tileDims.x;
			int h = tileDims.y;
			if ((item.getRotation() % 2) == 0) {
				surfaceXY.x += w;
				surfaceXY.y += h;
			}
		}
		Point screenXY = surfaceToScreen(surfaceXY);
		// Correct townhall
		if (item instanceof Townhall) {
			screenXY.x += -tileDims.x * 3.5f;
			screenXY.y += tileDims.y * 7;

		}
		return screenXY;			
	}

	public Point screenToMap(Point screenXY, int snap) {		
		Point surfaceXY = screenToSurface(screenXY);
		return surfaceToMap(surfaceXY, snap);		
	}

	/**
	 * Moves d from the anchor to the sprite's top-left: half the width to the left, and the height
	 * minus basement.y times 15. For a 100 by 120 region with basement.y 2, the offset is
	 * (-50,-90). Non-town-hall objects use the region's original size, town halls use the sprite's
	 * current size, and a null sprite leaves d unchanged.
	 */
	public static Point correctRegPoint(MtSprite s, MapObject item, Point d) {
		if (s != null) {
			Point basement = item.getBasement();
			Point tileDims = getTileDims();
			TextureAtlas.AtlasSprite bitmap = s.getAtlasSprite();			
			if (!(item instanceof Townhall)) {
					TextureAtlas.AtlasRegion r = bitmap.getAtlasRegion();
					float h = r.originalHeight; 
					float w = r.originalWidth; 
					d.offset((int)(-w / 2),(int)(-h + basement.y * tileDims.x / 2));
			} else {
					float h = bitmap.getHeight(); 
					float w = bitmap.getWidth();
					d.offset((int)(-w / 2),(int)(-h + basement.y * tileDims.x / 2));
			}
		}
		return d;
	}
	
	public static Point correctRegPoint(Point size, MapObject item, Point d) {
		Point basement = item.getBasement();
		Point tileDims = getTileDims();
		float h = size.y; 
		float w = size.x;
		d.offset((int)(-w / 2),(int)(-h + basement.y * tileDims.x / 2));
		
		return d;
		
	}
	
	public static Point correctRegPointCenter(Point size, MapObject item, Point d) {
		Point basement = item.getBasement();
		Point tileDims = getTileDims();
		float h = size.y; 
		float w = size.x;
		// Integer division: basement.y 2 gives (3/2)*15 = 15, and basement.y 3 gives 30.
		d.offset((int)(-w / 2),(int)(-h + ((basement.y + 1) / 2) * tileDims.x / 2));
		
		return d;
		
	}
	public static Point correctNotifyPoint(MtSprite s, MapObject item, Point d) {
		if (s != null) {
			TextureAtlas.AtlasSprite bitmap = s.getAtlasSprite();			

			Point tileDims = getTileDims();
			float w = bitmap.getWidth();
			// Centers the notification horizontally, then shifts it right by basement.x tile
			// widths; y is left unchanged.
			d.offset(-(int)(w / 2) + item.getBasement().x * tileDims.x,
					 0);
		}
		return d;
	}
	// Stores the view size and recomputes the view matrix
	public void setViewport(int width, int height) {
		// The center is used by surfaceToScreen. Twice viewCenterY is also the height that hit
		// tests flip y against.
		viewCenterX = width / 2;
		viewCenterY = height / 2;
		this.width = width;
		this.height = height;
		v.computeMatrix();
	}

	public boolean hitTest(MapObject item, int x, int y) {
		boolean hit = false;
		
		// Objects with a cached sprite are tested against its image, with an extra town hall
		// offset. A MapPatch without one falls back to its basement tiles. Any other object
		// without a cached sprite never hits.
		if (item.cachedSprite != null && item.cachedSpriteSurface != null) {
			Point tl = surfaceToScreen(item.cachedSpriteSurface);
			if (item instanceof Townhall) {
				Point tileDims = getTileDims();
				tl.x += tileDims.x * 5.5f; // 3.5f+2=5.5
				tl.y -= tileDims.y * 9; // 7+2=9;
			}
			hit = hitTestSprite(item.cachedSprite, tl, x, y);
		} else if (item instanceof MapPatch) { 
			hit = hitTestBasement(item, x, y);
		}
		return hit;
	}

	
	public boolean hitTestNotification(MapObject item, int x, int y) {
		boolean result = false;
		if (item instanceof Building) {
			Building bld = (Building)item;
			if (bld.hasNotification()) {
				Notification notification = bld.getNotification();
				if (notification != null) {
					result = 
						hitTestSprite(notification.getBackground(),
							surfaceToScreen(notification.getSurface()),
							x, y);
				}
			}
		}
		return result;

	}
	public boolean hitTestSprite(MtSprite s, Point tl, int x, int y) {
		if (s == null) {
			return false;
		}
		TextureAtlas.AtlasSprite src = s.src;

		return hitTestAtlasSprite(src, tl, x, y);
	}
	
	public boolean hitTestAtlasSprite(TextureAtlas.AtlasSprite src, Point tl, int x, int y) {
		if (src == null) {
			return false; 
		}
		
		Matrix4 m = v.getTransform();
		// The top-left and bottom-right corners go through the viewport matrix. The bottom is tl.y
		// minus the height because y points up here.
		Vector3 tl0 = new Vector3(tl.x, tl.y, 0).mul(m);
		TextureAtlas.AtlasRegion reg = src.getAtlasRegion();
		Vector3 br0 = new Vector3(tl.x + reg.originalWidth, tl.y - reg.originalHeight, 0).mul(m);
		// Android points measures from upperleft, but LibGDX from down left, so correct on screen height 
		int height = viewCenterY * 2;
		// The height is rebuilt from the center, so an odd height such as 801 becomes 800.
		Rect r = new Rect((int)tl0.x, (int)(height - tl0.y), (int)br0.x, (int)(height - br0.y));

		return r.contains(x, y);
	}

	/**
	 * Get the screen rectangle of the object's sprite
	 * @param item
	 * @return the rectangle, or null if it can't be computed
	 */
	public Rect mapToRealScreen(MapObject item) {
		Rect rect = null;
		// Any failure, such as an object with no cached sprite, leaves the result null. No
		// basement or town hall correction is applied here.
		try {
			Point tl = surfaceToScreen(mapToSurface(item, item.getMapCords()));

			Matrix4 m = v.getTransform();
			Vector3 tl0 = new Vector3(tl.x, tl.y, 0).mul(m);
			TextureAtlas.AtlasRegion reg = item.cachedSprite.src.getAtlasRegion();
			Vector3 br0 = new Vector3(tl.x + reg.originalWidth, tl.y - reg.originalHeight, 0).mul(m);

			// Android points measures from upperleft, but LibGDX from down left, so correct on screen height 
			int height = viewCenterY * 2;
			rect = new Rect((int)tl0.x, (int)(height - tl0.y), (int)br0.x, (int)(height - br0.y));
		} catch (Exception e) {
			
		}
		
		return rect;
	}

	public void prepCulling() {
		// The matrix is captured once here, so cull results use it until prepCulling runs again.
		m = v.getTransform();
		
		int w = width;
		int h = height;
		viewRect.set(0, 0, w, h);
	}

	public boolean cull(MtSprite s, Point tl) {
		return cull(s.src, tl.x, tl.y);
	}

	public boolean cull(TextureAtlas.AtlasSprite src, int x, int y) {
		Vector3 tl0 = tlTmp.set(x, y, 0).mul(m);
		TextureAtlas.AtlasRegion reg = src.getAtlasRegion();
		Vector3 br0 = brTmp.set(x + reg.originalWidth, y - reg.originalHeight, 0).mul(m);
		// True means the sprite lies fully outside the view and can be skipped. The flip uses the
		// stored height field, not the doubled center.
		return !viewRect.intersects((int)tl0.x, (int)(height - tl0.y), (int)br0.x, (int)(height - br0.y));			
	}

	public boolean hitTestBasement(MapObject item, int x, int y) {
		Vector3 pv = new Vector3(x, y, 0);
		// Undoes the viewport matrix on the touch point, then snaps it to a tile; snap 0 becomes
		// 1. Rect.contains excludes the right and bottom edges, so only the basement's own tiles
		// count.
		pv.mul(v.m.cpy().inv());
		Point point = screenToMap(new Point((int)pv.x, (int)pv.y), 0);			
		Rect rect = new Rect(item.getMapCords().x, 
							 item.getMapCords().y, 
							 item.getMapCords().x + item.getBasement().x, 
							 item.getMapCords().y + item.getBasement().y);
		return rect.contains(point.x, point.y);
	}

	// Helper function to correct obj on surface
	public void correctObjectInSurface(MapObject item, Point place) {
		// Clamps the object's surface position to the background, inset by twice framePadding.
		// Only if a clamp happened is place rewritten, with the position snapped to multiples of 2
		// tiles.
		Point surface = mapToSurface(item, place);
		boolean changed = false;
		Point origin = v.getBackground().surface;
		int padding = v.getBackground().framePadding * 2;
		Point dim = v.getBackground().getDimensions();
		if (origin.x + padding > surface.x) {
			surface.x = origin.x + padding;
			changed = true;
		}
		if (origin.y + padding > surface.y) {
			surface.y = origin.y + padding;
			changed = true;
		}
		if (origin.x + dim.x - padding < surface.x) {
			surface.x = origin.x + dim.x - padding;
			changed = true;
		}
		if (origin.y + dim.y - padding < surface.y) {
			surface.y = origin.y + dim.y - padding;
			changed = true;
		}
		if (changed) {
			Point correct = surfaceToMap(surface, 2);
			place.set(correct.x, correct.y);
		}
	}
	
	public void checkSurfaceBounds(PointF place) {
		Point origin = v.getBackground().surface;
		Point dim = v.getBackground().getDimensions();		

		// Clamps place to the background bounds in place, with no padding or snapping.
		if (origin.x > place.x)
			place.x = origin.x;
		if (origin.y > place.y)
			place.y = origin.y;
		if (origin.x + dim.x < place.x) {
			place.x = origin.x + dim.x;
		}
		if (origin.y + dim.y < place.y) {
			place.y = origin.y + dim.y;
		}
	}

}
