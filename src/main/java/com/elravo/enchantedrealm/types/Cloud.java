/*
 * Holds one drifting cloud: its sprite is fetched lazily from the item library by url and cached
 * until clearCache drops it, after which the next getSprite fetches it again.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.PointF;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;

public class Cloud {
	public PointF position;
	private String url;
	public int width = 0;
	private TextureAtlas.AtlasSprite sprite;

	public Cloud(String url, Point origin) {
		this.url = url;
		// Reading the width already triggers the first library lookup.
		this.width = (int) getSprite().getWidth();
		this.position = new PointF();
		this.position.set(origin.x, origin.y);
	}
	
	public TextureAtlas.AtlasSprite getSprite() {
		if (sprite == null) {
			ItemLibrary lib = MtApplication.getInstance().lib;
			sprite = lib.getAtlasSprite(url);
		}
		return sprite;
	}

	public void clearCache() {
		sprite = null;
	}
}
