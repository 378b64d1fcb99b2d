/*
 * Plays a libGDX particle effect loaded from the particles folder: construct it once, call spawnAt
 * to place and start it, then call draw each frame until isComplete reports true.
 */
package com.elravo.enchantedrealm.render.gfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Effect {
	private static final String gfxBaseDir = "particles/";
	private ParticleEffect effect;
	private Array<ParticleEmitter> emitters; 
	

	public Effect(String effectUrl){
		effect = new ParticleEffect();
        // The second argument is the folder the effect's images are read from, so effect files and
        // their images sit together under particles/.
        effect.load(Gdx.files.internal(gfxBaseDir + effectUrl), Gdx.files.internal(gfxBaseDir));
        effect.setPosition(0, 0);
        emitters = new Array<ParticleEmitter>(effect.getEmitters());
	}	
	
	public void spawnAt(int x, int y){
		effect.setPosition(x, y);
        effect.start();
	}
	
	/**
	 * Begins and ends the batch itself, so the caller must not already have the batch begun.
	 */
	public void draw(SpriteBatch batch, float delta){
        batch.begin();
        effect.draw(batch, delta);
        batch.end();
    }
	
	public boolean isComplete(){
		return effect.isComplete();
	}
}
