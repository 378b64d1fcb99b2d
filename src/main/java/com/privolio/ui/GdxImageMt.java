/*
 * Lets the TWL UI library draw libgdx sprites through a shared SpriteBatch. The sprite is either
 * given directly or loaded lazily by url from the application's atlas library in getSprite, which
 * also sets the sizes. Sprites are flipped vertically when constructed or loaded. Each draw path
 * sets the tint, then stretches, repeats or tiles the sprite; tiling draws any leftover area
 * squeezed into the remaining boxes.
 */
package com.privolio.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.renderer.AnimationState;
import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.renderer.SupportsDrawRepeat;

// Converts libgdx Sprite/TextureAtlas.AtlasSprite type to Mt version - just draw
public class GdxImageMt implements Image, SupportsDrawRepeat {
	
	
	/**
	 * Atlas region name; null when a plain Sprite was passed in.
	 */
	public String url;
	private Sprite cachedSprite;
	/**
	 * Drawn size and the step used when repeating; oWidth and oHeight hold the region's original
	 * size.
	 */
	private int width;
	private int height;
	public int oWidth;
	public int oHeight;
	private final Color tintColor;
	private final boolean tile;
	/**
	 * Read only by the stretched draw(x, y, width, height).
	 */
	private float alpha = 1f;
	private SpriteBatch batch;
	private boolean shouldFlip = true;
	
	// Load direct sprite
	public GdxImageMt(Sprite sprite, SpriteBatch batch) {
		this.width = (int)sprite.getWidth();
		this.height = (int)sprite.getHeight();
		this.oWidth = (int)sprite.getWidth();
		this.oHeight = (int)sprite.getHeight();
		this.cachedSprite = sprite;
		this.cachedSprite.flip(false, true);
		this.tintColor = Color.WHITE;
		this.tile=false;
		this.batch=batch;
	}
	
	public GdxImageMt(TextureAtlas.AtlasSprite sprite, SpriteBatch batch) {
		this.width = (int)sprite.getWidth();
		this.height = (int)sprite.getHeight();
		// The original size of the atlas region can differ from the sprite's size.
		this.oWidth = sprite.getAtlasRegion().originalWidth;
		this.oHeight = sprite.getAtlasRegion().originalHeight;
		this.url = sprite.getAtlasRegion().name;
		this.cachedSprite = sprite;
		this.cachedSprite.flip(false, true);
		this.shouldFlip = true;
		this.tintColor = Color.WHITE;
		this.tile=false;
		this.batch=batch;
	}

	/**
	 * The tinted copy shares url, and shares the sprite only when url is null. Otherwise its
	 * cachedSprite starts null, so getSprite loads its own sprite by url. Alpha resets to 1.
	 */
	public GdxImageMt(GdxImageMt image, Color color) {
		this.url = image.url;
		this.width = image.width;
		this.height = image.height;
		this.oWidth = image.oWidth;
		this.oHeight = image.oHeight;
		this.tintColor = color;
		this.tile = image.tile;
		this.batch = image.batch;
		if(image.url==null) {
			this.cachedSprite = image.cachedSprite;
		}
	}

	/**
	 * Sizes stay 0 until getSprite first loads the sprite; tile makes the plain draw calls tile
	 * instead of stretch.
	 */
	public GdxImageMt(String url, Color tintColor, boolean tile, SpriteBatch batch) {
		this.batch = batch;
		this.url = url;
		this.tintColor = tintColor != null ? tintColor : Color.WHITE;
		this.tile = tile;

	}
	
	public GdxImageMt(String url, SpriteBatch batch) {
		this(url, null, false, batch);
	}

	private Sprite getSprite() {
		if(this.cachedSprite==null) {
			// A failed lookup zeroes the sizes and leaves the cache null, so the next draw tries
			// again.
			TextureAtlas.AtlasSprite sprite = MtApplication.getInstance().lib.getAtlasSprite(this.url);
			if(sprite!=null) {
				this.width = (int)(Math.abs(sprite.getWidth()));
				this.height = (int)(Math.abs(sprite.getHeight()));
				this.oWidth = Math.abs(sprite.getAtlasRegion().originalWidth);
				this.oHeight = Math.abs(sprite.getAtlasRegion().originalHeight);
				if(this.shouldFlip) {
					sprite.flip(false, true);
				}
			}
			else {
				this.width = 0;
				this.height = 0;
				this.oWidth = 0;
				this.oHeight = 0;
			}
			this.cachedSprite = sprite;
			
		}
		return this.cachedSprite;
	}

	@Override
	public void draw(AnimationState state, int x, int y) {
		Sprite sprite=this.getSprite(); 
		if(sprite!=null) {
			// The tint is set on every draw because a copy with a null url shares this sprite
			// under another tint.
			sprite.setColor(this.tintColor.getRedFloat(),this.tintColor.getGreenFloat(),this.tintColor.getBlueFloat(),this.tintColor.getAlphaFloat());
			if (tile){
				drawTiled(x, y, this.width, this.height);
			} else {
				sprite.setBounds(x, y, this.width, this.height);
				sprite.draw(this.batch);
			}
		}
	}

	@Override
	public void draw(AnimationState state, int x, int y, int width, int height) {
		Sprite sprite=this.getSprite();
		if(sprite!=null) {
			sprite.setColor(this.tintColor.getRedFloat(),this.tintColor.getGreenFloat(),this.tintColor.getBlueFloat(),this.tintColor.getAlphaFloat());
			if (tile){
				drawTiled(x, y, width, height);
			} else {
				sprite.setBounds(x, y, width, height);
				if(this.alpha<1f) {
					sprite.draw(this.batch, this.alpha);
				}
				else {
					sprite.draw(this.batch);
				}
			}
		}
	}

	@Override
	public void draw(AnimationState state, int x, int y, int width, int height, int repeatCountX, int repeatCountY) {
		Sprite sprite = this.getSprite();
		if(sprite!=null) {
			sprite.setColor(this.tintColor.getRedFloat(),this.tintColor.getGreenFloat(),this.tintColor.getBlueFloat(),this.tintColor.getAlphaFloat());
			// E.g. a 32 px sprite repeated 3 times into 96 px takes the fast path; 100 px takes
			// drawRepeatSlow.
			if(this.width * repeatCountX == width && this.height * repeatCountY == height) {
				drawRepeat(x, y, repeatCountX, repeatCountY);
			}
			else {
				drawRepeatSlow(x, y, width, height, repeatCountX, repeatCountY);
			}
		}
	}

	private void drawRepeatSlow(int x, int y, int width, int height, int repeatCountX, int repeatCountY) {
		Sprite sprite = this.getSprite();
		if(sprite!=null) {
			// The remaining height is split over the remaining rows, e.g. 100 over 3 rows gives
			// 33, 33, 34; columns end at (nx+1)*width/count, giving 33, 33, 34 for 100 px.
			for(int ny=repeatCountY ; ny>0 ; ny--) {
				int bh = height / ny;
				int x0 = 0;
				for(int nx=0 ; nx<repeatCountX ; nx++) {
					int x1 = (nx+1)*width / repeatCountX;
					sprite.setBounds(x+x0, y, x1-x0, bh);
					sprite.draw(this.batch);
					x0 = x1;
				}
				y += bh;
				height -= bh;
			}
		}
	}
	
	private void drawRepeat(int x, int y, int repeatCountX, int repeatCountY) {
		Sprite sprite = this.getSprite();
		if(sprite!=null) {
			int dx = width;
			int dy = height;	
			while(repeatCountY-->0) {
				int curX = x;
				int cnt = repeatCountX;
				while(cnt-->0) {
					sprite.setBounds(curX, y, dx, dy);
					sprite.draw(this.batch);
					curX += dx;
				}
				y += dy;
			}
		}
	}
	
	private void drawTiled(int x, int y, int width, int height) {
		Sprite sprite = this.getSprite();
		if(sprite!=null) {
			// E.g. a 32x32 sprite in 100x70 gives 3x2 full tiles with remainders of 4 and 6. That
			// makes a 4x32 strip twice on the right, a 32x6 strip three times at the bottom and a
			// 4x6 corner.
			int repeatCountX = width / this.width;
			int repeatCountY = height / this.height;
			drawRepeat(x, y, repeatCountX, repeatCountY);
			
			int drawnX = repeatCountX * this.width;
			int drawnY = repeatCountY * this.height;
			int restWidth = width - drawnX;
			int restHeight = height - drawnY;
			
			if(restWidth>0 || restHeight>0) {
				if(restWidth>0 && repeatCountY>0) {
					drawClipped(x+drawnX, y, restWidth, this.height, 1, repeatCountY);
				}
				if(restHeight>0) {
					if(repeatCountX>0) {
						drawClipped(x, y+drawnY, this.width, restHeight, repeatCountX, 1);
					}
					if(restWidth>0) {
						drawClipped(x+drawnX, y+drawnY, restWidth, restHeight, 1, 1);
					}
				}
			}
		}
	}
	
	/**
	 * Draws rows of equal boxes of the given size, each with the whole sprite scaled into it.
	 */
	private void drawClipped(int x, int y, int width, int height, int repeatCountX, int repeatCountY) {
		Sprite sprite = this.getSprite();
		if(sprite!=null) {
			while(repeatCountY-->0) {
				int x0 = x;
				int y0 = y;
				int y1 = y0 + height;
				int cnt = repeatCountX;
				while(cnt-->0) {
					int x1 = x0 + width;
					sprite.setBounds(x0, y0, width, height);
					sprite.draw(this.batch);
					x0 = x1;
				}
				y = y1;
			}
		}
	}

	@Override
	public Image createTintedVersion(Color tint) {
		if(tint==null) {
			throw new IllegalArgumentException("color cannot be null.");
		}
		Color color = this.tintColor.multiply(tint);
		// When multiplying leaves the tint unchanged, e.g. by white, the same image is returned.
		return this.tintColor.equals(color) ? this : new GdxImageMt(this, color);
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * The next draw reloads the sprite by url and recomputes the sizes.
	 */
	public void clearCache() {
		this.cachedSprite = null;
	}
}
