/*
 * Holds one particle effect per EffectType and spawns it at requested positions; the two render
 * hooks do nothing.
 */
package com.elravo.enchantedrealm.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.render.gfx.Effect;

import java.util.HashMap;

public class ParticleManager{
	
	public enum EffectType{
		click, 
		highlight, 
		flash
	}

	private HashMap<EffectType, Effect> fx = new HashMap<EffectType, Effect>(3);
	private Viewport view;
	
	public ParticleManager(Viewport v){
		view = v;
    	fx.put(EffectType.click, new Effect("explosion.p"));
    	fx.put(EffectType.flash, new Effect("flash.p"));
    	fx.put(EffectType.highlight, new Effect("burn.p"));
	}
	
	public void setClick(int x, int y){
    	// Touch coordinates are scaled by the view and moved to a screen-centered origin with y
    	// flipped: on an 800x480 screen at scale 1, touch (500, 100) gives (100, 140).
    	float sx = (x*view.scale) - Gdx.graphics.getWidth() / 2;
    	float sy = Gdx.graphics.getHeight() - (y*view.scale) - Gdx.graphics.getHeight() / 2;
    	
		fx.get(EffectType.click).spawnAt((int)sx, (int)sy);
	}
	
	public void setFlash(int x, int y){
		// Flash and burn take coordinates as given, with no conversion.
		fx.get(EffectType.flash).spawnAt(x, y);
	}
	
	public void setBurn(int x, int y){
		fx.get(EffectType.highlight).spawnAt(x, y);
	}

    public void onRenderTycoon() {
    }

    public void onRenderGui(SpriteBatch spriteBatch) {
    }
}
