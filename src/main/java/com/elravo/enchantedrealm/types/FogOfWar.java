/*
 * A grid of fog cells over the map, sized by the "dimensions" of the "fogofwar" raw asset and
 * stored row by row as FogTile objects. On its first call after construction or after clearCache,
 * draw loads the fog and buy sprites and the label font, and then each tile draws itself.
 * drawButtons runs only once draw has loaded those assets. hitTestBuyExtension turns a screen
 * point into surface coordinates, asks each tile for a button hit, and records the hit cell's map
 * origin for getExtensionRecommend.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.render.PointerTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.elravo.enchantedrealm.util.i18n;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FogOfWar {
	private TextureAtlas.AtlasSprite fogTexture = null;
	private TextureAtlas.AtlasSprite buyTexture = null;
	
	private String spriteName;
	private String spriteBuyName;
	private int view_percent;
	
	private Point recommend = new Point(-1, -1);
	private Point dimensions;
	private ArrayList<FogTile> fogTiles;
	private Viewport viewport;
	
	private BitmapFont font = null;
	private BitmapFont.TextBounds fontDim = null;
	private String text;

	public FogOfWar(Viewport view) {
		viewport = view;
		JSONObject fogofwar = ItemFactory.getRawAsset("fogofwar");
		// If the section is missing, the constructor returns early and fogTiles is left null.
		if (fogofwar == null) {
			MtLog.e("Can't find 'fog of war' section");
			return;
		}
		
		try {
			dimensions = StorageHelper.pointFromJson(fogofwar, "dimensions");
			spriteName = fogofwar.getString("texture");
			spriteBuyName = fogofwar.getString("texture_buy");
			view_percent = fogofwar.getInt("view_percent");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int size = dimensions.x * dimensions.y;
		fogTiles = new ArrayList<FogTile>();
		
		// Row-major order: index i is column i % width and row i / width, so with width 4, index 6
		// is cell (2, 1).
		for(int i = 0; i < size; i++) {
			int x = i % dimensions.x;
			int y = i / dimensions.x;
			fogTiles.add(new FogTile(view, x, y, view_percent));
		}
	}
	
	public void draw(SpriteBatch spriteBatch) {
		// Assets load lazily here, so clearCache makes the next draw fetch the sprites again and
		// build a new font.
		if (fogTexture == null) {
			ItemLibrary lib = MtApplication.getInstance().lib;
			fogTexture = lib.getAtlasSprite(spriteName);
			if (fogTexture == null) MtLog.e("Fog sprite is Null");

			buyTexture = lib.getAtlasSprite(spriteBuyName);
			if (buyTexture == null) MtLog.e("Buy sprite is Null");
			font = new BitmapFont(Gdx.files.internal("data/fonts/small.fnt"), false);
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			text = i18n.getString(R.string.buy_extension);
			fontDim = font.getBounds(text);
			
			font.setColor(Color.BLACK);
		}
		
		FogTile fogTile;
		for(int i = 0; i < fogTiles.size(); i++){
			fogTile = fogTiles.get(i);
			fogTile.draw(spriteBatch, fogTexture);
		}
	}
	
	public void drawButtons(SpriteBatch spriteBatch) {

		// Buttons are skipped until draw has loaded the textures, because each tile needs the fog
		// sprite size and the buy sprite.
		if (fogTexture != null) {
			FogTile fogTile;
			for(int i = 0; i < fogTiles.size(); i++){
				fogTile = fogTiles.get(i);
				fogTile.drawButton(spriteBatch, fogTexture, buyTexture, font, text, fontDim);
			}
		}
	}
	
	public boolean getIsCanPlaceExtension(int mapX, int mapY) {
		// Each fog cell spans 12 map units per axis, so map point (30, 14) falls in cell (2, 1).
		int fX = mapX / 12;
		int fY = mapY / 12;
		
		FogTile fogTile = fogTiles.get(fY * dimensions.x + fX);
		return fogTile.getIsCanPlaceExtension();
	}

	public void updateVisibility()
	{
		for(int i = 0; i < fogTiles.size(); i++){
			fogTiles.get(i).updateVisibility();
		}
	}

	public boolean hitTestBuyExtension(int scrX, int scrY) {
		// Buy buttons react only when the pointer tool is selected; any other tool returns false
		// without changing recommend.
		if (viewport.tool instanceof PointerTool)
		{
			Vector3 pv = new Vector3(scrX, scrY, 0);
			// Applying the inverse of the viewport matrix undoes the view transform before the
			// point is turned into surface coordinates.
			pv.mul(viewport.m.cpy().inv());
			Point surf = viewport.t.screenToSurface(new Point((int)pv.x, (int)pv.y));

			for(int i = 0; i < fogTiles.size(); i++)
			{
				if (fogTiles.get(i).hitTestBuyExtension(surf.x, surf.y))
				{
					// The recommendation is the map origin of the hit cell; with width 4, index 5
					// gives (12, 12).
					recommend.set(i % dimensions.x * 12, i / dimensions.x * 12);
					return true;
				}
			}

			recommend.set(-1, -1);
			return false;
		}

		return false;
	}
	
	public Point getExtensionRecommend() {
		// Returns the shared Point itself; (-1, -1) means no recommendation.
		return  recommend;
	}

    public void resetExtensionRecommend() {
        recommend.set(-1, -1);
    }
	
	public void clearCache() {
		buyTexture = null;
		fogTexture = null;
	}
}
