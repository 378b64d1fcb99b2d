/*
 * One cell of the fog grid. On its first draw, the cell works out its surface position from the
 * fog sprite size and marks itself inactive if too little of it lies over the background surface.
 * Visibility (the cell is not yet part of the map) and readiness to buy are computed once and
 * cached until updateVisibility clears them. drawButton and hitTestBuyExtension rely on the
 * position and readiness that draw has already set.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.render.Viewport;

public class FogTile {
	/**
	 * Whether visibility and readyToUnlock are up to date.
	 */
	private boolean cachedVisibility;
	private boolean readyToUnlock;
	private boolean visibility;
	/**
	 * False once the cell is found to lie mostly or wholly outside the background surface; it
	 * never returns to true.
	 */
	private boolean active;

	private Point position = null;
	private Point scrPosition = new Point();
	private Point btn_position = new Point();
	/**
	 * Map-tile origin of the cell, null until getPosition first runs.
	 */
	private Point tilePosition = null;

	private Viewport viewport;
	private MtApplication App = MtApplication.getInstance();

	private int mapX;
	private int mapY;
	/**
	 * Map tiles covered by the fog sprite on each axis, set in getPosition.
	 */
	private int tileCX = 0;
	private int tileCY = 0;
	private int btnWidth = 0;
	private int btnHeight = 0;
	private int view_percent;

	public FogTile(Viewport view, int x, int y, int view_percent) {
		visibility = true;
		cachedVisibility = false;
		readyToUnlock =  false;
		viewport = view;
		active = true;
		mapX = x;
		mapY = y;
		this.view_percent = view_percent;
	}
	
	public void draw(SpriteBatch spriteBatch, TextureAtlas.AtlasSprite fogTexture) {
		// getPosition has to run before getIsVisible, because the visibility test reads
		// tilePosition and tileCX/tileCY.
		Point position = getPosition(fogTexture.getAtlasRegion().originalWidth, fogTexture.getAtlasRegion().originalHeight);
		if (getIsVisible()) {
			scrPosition.set(position.x, position.y);
			scrPosition.offset(viewport.viewPan.x + viewport.t.viewCenterX, viewport.viewPan.y + viewport.t.viewCenterY);
			// The surface y is negated to place the sprite in the batch's coordinates.
			scrPosition.y = -scrPosition.y;
			fogTexture.setPosition(scrPosition.x, scrPosition.y);
			fogTexture.draw(spriteBatch);
		}
	}
	
	public void drawButton(SpriteBatch spriteBatch, TextureAtlas.AtlasSprite fogTexture, TextureAtlas.AtlasSprite buyTexture, BitmapFont font, String text, BitmapFont.TextBounds textDim) {
		// The flag is only set by getIsVisible during draw, so a cell shows no button until it has
		// been drawn.
		if (getIsReadyToUnlock()) {
			btnWidth = buyTexture.getAtlasRegion().originalWidth;
			btnHeight = buyTexture.getAtlasRegion().originalHeight;
			// Centres the button in the fog sprite. For example, a fog sprite 200 wide and a
			// button 80 wide shifts x by 60; the y shift is negative because surface y runs the
			// other way.
			btn_position.set(position.x + (fogTexture.getAtlasRegion().originalWidth - btnWidth)/2,
					position.y - (fogTexture.getAtlasRegion().originalHeight - btnHeight)/2);
			
			// Draw bg
			scrPosition.set(btn_position.x, btn_position.y);
			scrPosition.offset(viewport.viewPan.x + viewport.t.viewCenterX, viewport.viewPan.y + viewport.t.viewCenterY);
			scrPosition.y = -scrPosition.y;
			buyTexture.setPosition(scrPosition.x, scrPosition.y);
			buyTexture.draw(spriteBatch);
			
			// Draw Text
			int x = (int) (btn_position.x + (btnWidth - textDim.width) / 2.0f);
			// The label is centred horizontally in the button and placed near its lower edge.
			int y = btn_position.y - btnHeight + (int) (textDim.height / 2.0f);
			scrPosition.set(x, y);
			scrPosition.offset(viewport.viewPan.x + viewport.t.viewCenterX, viewport.viewPan.y + viewport.t.viewCenterY);
			scrPosition.y = -scrPosition.y;
			font.draw(spriteBatch, text, scrPosition.x, scrPosition.y);
		}
	}
	
	public boolean getIsVisible() {
		if (!cachedVisibility)
		{
			// A cell is visible while its tiles are not in the map. It is ready to unlock only if
			// it is active, visible, and the map allows buying its area.
			visibility = !App.map.getIsTileInMap(tilePosition, 0);
			readyToUnlock = false;
			if (active)
			{
				readyToUnlock = App.map.getIsCanBuyExtension(new Point(mapX * tileCX, mapY * tileCY), tileCX, tileCY) && visibility;
			}

			cachedVisibility = true;
		}

		return visibility;
	}

	public void updateVisibility()
	{
		cachedVisibility = false;
		// Clearing readyToUnlock at once hides the buy button until the next draw recomputes it.
		readyToUnlock = false;
	}
	
	public boolean getIsCanPlaceExtension() {
		return active;
	}
	
	public boolean getIsReadyToUnlock() {
		return readyToUnlock;
	}

	private Point getPosition(int tileWidth, int tileHeight) {
		if (position == null) {
			Point tileDims = Transform.getTileDims();
			tileCX = tileWidth / tileDims.x;
			tileCY = tileHeight / tileDims.y;
			
			tilePosition = new Point(mapX * tileCX, mapY * tileCY);
			position = Transform.tileCornerToSurface(tilePosition);
			
			// The surface point is shifted left by half the sprite width and down by half the
			// sprite's tile span.
			position.offset(-tileWidth/2, (tileCX * tileDims.x)/2);
			
			Point surfOrigin = viewport.getBackground().surface;
			Point surfDimensions = viewport.getBackground().getDimensions();
			
			// The surface rectangle is extended downward by one tile height before testing
			// containment.
			Rect rectSurf = new Rect(surfOrigin.x, surfOrigin.y, surfOrigin.x + surfDimensions.x, surfOrigin.y + surfDimensions.y + tileHeight);
			Rect rectSprite = new Rect(position.x, position.y, position.x + tileWidth, position.y + tileHeight);
			if (!rectSurf.contains(rectSprite)) {
				// Rect.intersect turns rectSurf into the overlap, so the fractions below are the
				// overlap's share of the sprite. For example, an overlap 50 wide on a 200-wide
				// sprite gives 0.25, and the smaller axis fraction decides. Against a view_percent
				// of 30, a fraction of 0.25 makes the cell inactive.
				boolean isIntersect = rectSurf.intersect(rectSprite);
				if (isIntersect) {
					float fPartX = (float)(rectSurf.right - rectSurf.left) / tileWidth;
					float fPartY = (float)(rectSurf.bottom - rectSurf.top) / tileHeight;
					
					float percent = fPartX < fPartY ? fPartX : fPartY;
					if (percent < ((float)view_percent/100.0f)) {
						active = false;
					}
				}
				else {
					active = false;
				}
			}
		}
		
		return position;
	}
	
	// it used only for Pointer
	public boolean hitTestBuyExtension(int surfX, int surfY) {
		// The hit box runs from btn_position.x to btn_position.x plus btnWidth, and from
		// btn_position.y down to btn_position.y minus btnHeight in surface y. It can only hit
		// while the button is ready to show.
		return readyToUnlock && surfX >= btn_position.x && surfY <= btn_position.y && surfX < btn_position.x + btnWidth && surfY > btn_position.y - btnHeight;
	}
}
