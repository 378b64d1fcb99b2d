/*
 * Dims the screen except for a circular hole, used to draw attention to one point. The hole is one
 * cached sprite: a square of the dimming colour with a fully transparent circle cut into it. The
 * rest of the screen is covered by four rectangles that stretch a one-pixel overlay sprite.
 * Changing alpha or radius discards the sprites and draw rebuilds them lazily. Changing position
 * or radius recomputes the four rectangles. Unless noscale is set, positions and sizes are divided
 * by the current scale so the overlay matches unscaled drawing.
 */
package com.elravo.enchantedrealm.render.gfx;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.elravo.enchantedrealm.render.Viewport;

public class FadeHole {
	private boolean isEnabled = false;
	private Point holePoint = null;
	private Sprite surface = null;
	private Sprite surfaceOverlay = null;
	private float alpha = 0.5f;
	private int radius = 100;
	/**
	 * Radius as last passed in; radius itself may hold the scaled value, so comparisons use this
	 * one.
	 */
	private int originalRadius = radius;
	/**
	 * Four bands tiling the screen around the hole's bounding square, computed in updateFadeAreas.
	 */
	private Rect fadeAreas[] = new Rect[4]; 
	private Viewport viewport;
	private float scale = 1f;
	private boolean noscale = false;
	
	public FadeHole(Viewport view){
		this.viewport = view;
	}	

	public void enableHole(boolean enabled){
		isEnabled = enabled;		
	}
	
	public boolean getIsEnable(){
		return isEnabled;
	}
	
	public void setPosition(Point screenPos, boolean noscale) {
		// Fade areas are rebuilt only for a new point, and the noscale flag is stored only then
		// too.
		if (holePoint==null || !screenPos.equals(holePoint.x, holePoint.y)){ // position not set or new one  
			holePoint = new Point(screenPos);
			this.noscale = noscale;
			updateFadeAreas();
		}		
	}

	/**
	 * The alpha is the opacity of the overlay sprite. 0 - fully transparent; 
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		// The cached sprites carry the alpha in their pixels, so they must be rebuilt.
		updateSurface();
	}

	public void setHoleRadius(int radius) {
		if(this.originalRadius!=radius){
			this.originalRadius = radius;
			// With noscale the radius is used as given; otherwise radius 100 at scale 2 becomes
			// 50.
			if(noscale)
				this.radius = radius;
			else
				this.radius = Math.round(radius/scale);
			updateSurface();
			updateFadeAreas();
		}
	}

	public void draw(SpriteBatch spriteBatch) {
		if (!isEnabled || holePoint == null) return; // currently disabled or position not yet set
		// Rebuilds the sprites after construction or after updateSurface discarded them.
		if (surface == null) cacheSurface();
		if (noscale)
			surface.setPosition(holePoint.x - radius, holePoint.y-radius);
		else
			surface.setPosition(Math.round(holePoint.x/scale) - radius, Math.round(holePoint.y/scale)-radius);
		
		surface.draw(spriteBatch);
		
		/* Draw overlay */
		for(int i=0; i < 4; i++) {
			surfaceOverlay.setPosition(fadeAreas[i].left, fadeAreas[i].top);
			surfaceOverlay.setSize(fadeAreas[i].right - fadeAreas[i].left, fadeAreas[i].bottom - fadeAreas[i].top);
			surfaceOverlay.draw(spriteBatch);
		}
	}

	private void cacheSurface() {
		/* Cache sprite surface */
		Point dimScr = new Point(radius*2+1, radius*2+1);
		Point dimTex = this.calcTexureDimensions(dimScr);
		Pixmap holePixmap = new Pixmap(dimTex.x, dimTex.y, Pixmap.Format.RGBA8888);
		if (holePixmap != null) {
			/* Drawing filled rectangle with semi-transparency and a transparent circle */
			Pixmap.setBlending(Pixmap.Blending.None);
			Pixmap.setFilter(Pixmap.Filter.BiLinear);
			holePixmap.setColor(0f, 0f, 0f, alpha);
			holePixmap.fill();
			holePixmap.setColor(0f, 0f, 0f, 0f);
			// Circle centre (radius, radius) is the middle of the 2*radius+1 square the sprite
			// shows.
			holePixmap.fillCircle(radius, radius, radius);
			/* Generate texture with linear filtering */
			Texture texture = new Texture(holePixmap);
			if (texture != null) {
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				// The texture is padded to a power of two, so the sprite takes only the top-left
				// square: radius 100 gives 201x201 out of a 256x256 texture.
				surface = new Sprite(texture, 0,0, dimScr.x, dimScr.y);
			}
			
			holePixmap.dispose();
		}
		
		/* Create overlay sprite */
		Pixmap overlayPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		if (overlayPixmap != null) {
			Pixmap.setBlending(Pixmap.Blending.None);
			Pixmap.setFilter(Pixmap.Filter.BiLinear);
			overlayPixmap.setColor(0f, 0f, 0f, alpha);
			overlayPixmap.fill();
			
			/* Generate texture with linear filtering */
			Texture texture = new Texture(overlayPixmap);
			if (texture != null) {
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				surfaceOverlay = new Sprite(texture);
			}
			
			overlayPixmap.dispose();
		}
	}

	public void updateSurface(){
		if (surface!=null) {
			// Frees both GPU textures before dropping the sprites; draw recreates them on next
			// use.
			surface.getTexture().dispose();
			surfaceOverlay.getTexture().dispose();
			surface = null;
			surfaceOverlay = null;
		}
	}
	
	private Point calcTexureDimensions(Point screenDimensions) {
		int x = MathUtils.nextPowerOfTwo(screenDimensions.x);
		int y = MathUtils.nextPowerOfTwo(screenDimensions.y);

		return new Point(x, y);
	}

	public boolean hitTest(Point hit) {
		if(holePoint != null) {
			int dx = this.holePoint.x - hit.x;
			int dy = this.holePoint.y - hit.y;
			double len = Math.sqrt(dx * dx + dy * dy);
			
			// Compares unscaled screen distance with the possibly scaled radius, and a point
			// exactly on the edge misses.
			if (len < this.radius) {
				return true;
			}
		}
		
		return false;
	}
		
	private void updateFadeAreas() { 
		if (this.holePoint!=null){
			/* Calculate the four rects surrounding the hole */
			Point dim = viewport.getDimensions();
			dim.x = Math.round(dim.x/scale);	// focus area should be calculated for non scalled image
			dim.y = Math.round(dim.y/scale);
			int holeX = this.holePoint.x;
			int holeY = this.holePoint.y;
			if(!noscale){
				holeX = Math.round(holeX/scale);
				holeY = Math.round(holeY/scale);
			}
			// Pinwheel layout: with radius 100, hole (300,200), screen 800x600, the bands are
			// (0,0,401,100) top, (401,0,800,301) right, (200,301,800,600) bottom, (0,100,200,600)
			// left, leaving exactly the square x 200..400, y 100..300 uncovered.
			fadeAreas[0] = new Rect(0, 0, this.radius + holeX + 1, holeY - this.radius);
			fadeAreas[1] = new Rect(this.radius + holeX + 1, 0, dim.x, this.radius + holeY + 1);
			fadeAreas[2] = new Rect(holeX - this.radius, this.radius + holeY + 1, dim.x, dim.y);
			fadeAreas[3] = new Rect(0, holeY - this.radius, holeX - this.radius, dim.y);
		}	
	}

	/**
	 * Only stored: current radius and fade areas are not recomputed until the position or radius
	 * changes.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		
	}
	
}
