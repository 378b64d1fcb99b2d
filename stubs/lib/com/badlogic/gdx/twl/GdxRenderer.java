/*
 * Replaces the libGDX-TWL bridge for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package com.badlogic.gdx.twl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;

import de.matthiasmann.twl.Rect;
import de.matthiasmann.twl.renderer.CacheContext;
import de.matthiasmann.twl.renderer.Renderer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the widgets on the project's SpriteBatch (y-down projection, UI scale in the batch's
 * transform). Clip rectangles are turned into GL scissor boxes in physical pixels.
 */
public class GdxRenderer implements Renderer {

	private final SpriteBatch batch;
	private final ArrayList<Rect> clipStack = new ArrayList<Rect>();
	private Context active = new Context();

	public GdxRenderer(SpriteBatch batch) {
		this.batch = batch;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	/**
	 * Changes whenever the active cache context changes or is destroyed, so that regions cut from
	 * its textures are cut again.
	 */
	public Object cacheStamp() {
		return active.stamp;
	}

	@Override
	public void clipEnter(Rect rect) {
		Rect r = new Rect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		if(!clipStack.isEmpty())
			r.intersect(clipStack.get(clipStack.size() - 1));
		clipStack.add(r);
		applyClip(r);
	}

	@Override
	public void clipLeave() {
		if(clipStack.isEmpty())
			return;
		clipStack.remove(clipStack.size() - 1);
		applyClip(clipStack.isEmpty() ? null : clipStack.get(clipStack.size() - 1));
	}

	/**
	 * Drops any clip left over at the end of a frame.
	 */
	void endFrame() {
		if(!clipStack.isEmpty()) {
			clipStack.clear();
			applyClip(null);
		}
	}

	private void applyClip(Rect r) {
		batch.flush();
		if(r == null) {
			Gdx.gl.glDisable(GL10.GL_SCISSOR_TEST);
			return;
		}
		float[] m = batch.getTransformMatrix().val;
		float sx = m[Matrix4.M00], sy = m[Matrix4.M11];
		int x0 = Math.round(r.getX() * sx + m[Matrix4.M03]);
		int y0 = Math.round(r.getY() * sy + m[Matrix4.M13]);
		int x1 = Math.round((r.getX() + r.getWidth()) * sx + m[Matrix4.M03]);
		int y1 = Math.round((r.getY() + r.getHeight()) * sy + m[Matrix4.M13]);
		int screenH = Gdx.graphics.getHeight();
		Gdx.gl.glEnable(GL10.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(x0, screenH - y1, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
	}

	@Override
	public CacheContext createNewCacheContext() {
		return new Context();
	}

	@Override
	public void setActiveCacheContext(CacheContext cc) {
		active = (Context) cc;
	}

	@Override
	public CacheContext getActiveCacheContext() {
		return active;
	}

	public Texture texture(FileHandle file) {
		Texture t = (Texture) active.objects.get("t:" + file.path());
		if(t == null) {
			t = new Texture(file);
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			active.objects.put("t:" + file.path(), t);
		}
		return t;
	}

	public TextureAtlas atlas(FileHandle file) {
		TextureAtlas a = (TextureAtlas) active.objects.get("a:" + file.path());
		if(a == null) {
			a = new TextureAtlas(file);
			active.objects.put("a:" + file.path(), a);
		}
		return a;
	}

	public BitmapFont font(FileHandle file) {
		BitmapFont f = (BitmapFont) active.objects.get("f:" + file.path());
		if(f == null) {
			f = new BitmapFont(file, true);
			active.objects.put("f:" + file.path(), f);
		}
		return f;
	}

	public Texture whiteTexture() {
		Texture t = (Texture) active.objects.get("white");
		if(t == null) {
			Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			p.setColor(1, 1, 1, 1);
			p.fill();
			t = new Texture(p);
			p.dispose();
			active.objects.put("white", t);
		}
		return t;
	}

	public void dispose() {
		active.destroy();
		batch.dispose();
	}

	/**
	 * The textures, atlases and fonts loaded while it was active.
	 */
	static class Context implements CacheContext {
		final HashMap<String, Disposable> objects = new HashMap<String, Disposable>();
		Object stamp = new Object();

		@Override
		public void destroy() {
			stamp = new Object();
			for(Disposable d : objects.values()) {
				try {
					d.dispose();
				} catch(RuntimeException ex) {
					ex.printStackTrace();
				}
			}
			objects.clear();
		}
	}
}
