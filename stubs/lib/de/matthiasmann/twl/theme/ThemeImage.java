/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.theme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.twl.GdxRenderer;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.renderer.AnimationState;
import de.matthiasmann.twl.renderer.Image;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * An image of the theme: a PNG file, an atlas region or a solid colour, optionally a nine-patch
 * (split = left,right,top,bottom). Sizes are known without loading textures; textures load on the
 * first draw into the renderer's active cache context.
 */
class ThemeImage implements Image {

	private final ThemeManager manager;
	String name;
	FileHandle file;
	String region;
	Color color;
	Color tint = Color.WHITE;
	int[] splits;
	int width = -1, height = -1;
	private Object cachedFor;
	private TextureRegion[] parts;

	ThemeImage(ThemeManager manager) {
		this.manager = manager;
	}

	private ThemeImage copy() {
		ThemeImage i = new ThemeImage(manager);
		i.name = name;
		i.file = file;
		i.region = region;
		i.color = color;
		i.tint = tint;
		i.splits = splits;
		i.width = width;
		i.height = height;
		return i;
	}

	private void computeSize() {
		int w = 0, h = 0;
		try {
			if(file != null && region != null) {
				TextureAtlasData d = manager.atlasData(file);
				for(TextureAtlasData.Region r : d.getRegions()) {
					if(r.name.equals(region)) {
						w = r.width;
						h = r.height;
						break;
					}
				}
			} else if(file != null) {
				// the PNG header holds the size at bytes 16..23
				InputStream in = file.read();
				try {
					DataInputStream din = new DataInputStream(in);
					din.skipBytes(16);
					w = din.readInt();
					h = din.readInt();
				} finally {
					in.close();
				}
			}
		} catch(Exception ex) {
			DebugHook.getDebugHook().missingImage(name);
		}
		if(width < 0)
			width = w;
		if(height < 0)
			height = h;
	}

	@Override
	public int getWidth() {
		if(width < 0 || height < 0)
			computeSize();
		return width;
	}

	@Override
	public int getHeight() {
		if(width < 0 || height < 0)
			computeSize();
		return height;
	}

	@Override
	public Image createTintedVersion(Color c) {
		ThemeImage i = copy();
		i.tint = tint.multiply(c);
		return i;
	}

	@Override
	public void draw(AnimationState as, int x, int y) {
		draw(as, x, y, getWidth(), getHeight());
	}

	/**
	 * The AnimationState argument is ignored in this stub, so the image never changes with widget
	 * state. In TWL an image can pick its look from the state it is drawn with; here any state
	 * choice is made earlier, through Theme.Select.
	 */
	@Override
	public void draw(AnimationState as, int x, int y, int w, int h) {
		GdxRenderer r = manager.renderer;
		if(r == null || w <= 0 || h <= 0)
			return;
		TextureRegion[] p = parts(r);
		if(p.length == 0)
			return;
		SpriteBatch batch = r.getBatch();
		Color c = color != null ? color.multiply(tint) : tint;
		batch.setColor(c.getRedFloat(), c.getGreenFloat(), c.getBlueFloat(), c.getAlphaFloat());
		if(p.length == 1) {
			batch.draw(p[0], x, y, w, h);
		} else {
			int l = Math.min(splits[0], w / 2), rr = Math.min(splits[1], w - l);
			int t = Math.min(splits[2], h / 2), b = Math.min(splits[3], h - t);
			int[] xs = {x, x + l, x + w - rr};
			int[] ws = {l, w - l - rr, rr};
			int[] ys = {y, y + t, y + h - b};
			int[] hs = {t, h - t - b, b};
			for(int row = 0; row < 3; row++)
				for(int col = 0; col < 3; col++)
					if(ws[col] > 0 && hs[row] > 0)
						batch.draw(p[row * 3 + col], xs[col], ys[row], ws[col], hs[row]);
		}
		batch.setColor(1, 1, 1, 1);
	}

	/**
	 * The texture regions for the active cache context, flipped for the y-down projection.
	 */
	private TextureRegion[] parts(GdxRenderer r) {
		if(parts != null && cachedFor == r.cacheStamp())
			return parts;
		TextureRegion base = null;
		try {
			if(color != null && file == null) {
				base = new TextureRegion(r.whiteTexture());
			} else if(region != null) {
				TextureAtlas atlas = r.atlas(file);
				base = atlas.findRegion(region);
			} else if(file != null) {
				base = new TextureRegion(r.texture(file));
			}
		} catch(RuntimeException ex) {
			ex.printStackTrace();
		}
		if(base == null) {
			// reported once per cache context, then drawn as nothing
			DebugHook.getDebugHook().missingImage(name);
			parts = new TextureRegion[0];
			cachedFor = r.cacheStamp();
			return parts;
		}
		TextureRegion[] p;
		if(splits == null || (color != null && file == null)) {
			p = new TextureRegion[] {flipped(new TextureRegion(base))};
		} else {
			int bw = base.getRegionWidth(), bh = base.getRegionHeight();
			int[] xs = {0, splits[0], bw - splits[1]};
			int[] ws = {splits[0], bw - splits[0] - splits[1], splits[1]};
			int[] ys = {0, splits[2], bh - splits[3]};
			int[] hs = {splits[2], bh - splits[2] - splits[3], splits[3]};
			p = new TextureRegion[9];
			for(int row = 0; row < 3; row++)
				for(int col = 0; col < 3; col++)
					p[row * 3 + col] = flipped(new TextureRegion(base, xs[col], ys[row], Math.max(0, ws[col]), Math.max(0, hs[row])));
		}
		parts = p;
		cachedFor = r.cacheStamp();
		return p;
	}

	private static TextureRegion flipped(TextureRegion r) {
		r.flip(false, true);
		return r;
	}
}
