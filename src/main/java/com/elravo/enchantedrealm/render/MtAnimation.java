/*
 * Plays a sprite animation from atlas regions, where each frame has its own duration in seconds.
 * Elapsed wall-clock time since construction selects the frame, looping by default. draw places
 * that frame relative to a point and offset. The static getDurations helpers turn a single value
 * or a start-index map into the per-frame array. The animation can be switched off directly or
 * when a chosen quest completes.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MtAnimation
{
    public float fullDuration = 0;
	public Point offset;		// beginning at draw point
	public Point dimensions = new Point();
	/**
	 * Per-frame times in seconds. fullDuration is their sum.
	 */
	public float frameDurations[];
	final TextureAtlas.AtlasSprite[] keyFrames;
	/**
	 * The start time in milliseconds. getStateTime measures from it.
	 */
	private long time;
	public static transient float DEFAULT_DURATION = 1f/5f;
    private int dependsOn = 0;

    private TriggerListner questStopListner;
    private TriggerListner questStartListner;
    private boolean isDisabled = false;

    /**
     * Sprites and points are copied, but the durations array is the same reference. The color is
     * reset to white. dependsOn and the listeners are not carried over.
     */
    public MtAnimation( MtAnimation orig )
	{
		this.offset = new Point( orig.offset );
		this.frameDurations = orig.frameDurations;
		this.fullDuration = orig.fullDuration;
		this.time = orig.time;
		this.dimensions = new Point( orig.dimensions );
		keyFrames = new TextureAtlas.AtlasSprite[ orig.keyFrames.length ];
		int i = 0;
		for ( TextureAtlas.AtlasSprite src : orig.keyFrames )
			keyFrames[i++] = new TextureAtlas.AtlasSprite( src );
		setColor( Color.WHITE );
	}

	public MtAnimation( float frameDurations[], List<TextureAtlas.AtlasRegion> keyFrames, Point offset, boolean flipped )
	{
		this.offset = offset;
		this.frameDurations = frameDurations;
		this.keyFrames = new TextureAtlas.AtlasSprite[ keyFrames.size() ];
		for( float duration : frameDurations ) fullDuration += duration;
		int i = 0;
		for( TextureAtlas.AtlasRegion r : keyFrames ) {
			this.keyFrames[i] = new TextureAtlas.AtlasSprite( r );
			// The flipped flag mirrors each frame horizontally only.
			this.keyFrames[i].flip( flipped, false );
			i++;
		}
		if( keyFrames != null && keyFrames.size() > 0 ) {
			// The size is taken from the first region's original width and height.
			dimensions.x = keyFrames.get( 0 ).originalWidth;
			dimensions.y = keyFrames.get( 0 ).originalHeight;
		} else MtLog.e("animation missing");
		time = System.currentTimeMillis();
	}
        
	public MtAnimation( HashMap<Integer, Float> frameDurations, List<TextureAtlas.AtlasRegion> keyFrames, Point offset, boolean flipped )
	{
		this( getDurations( frameDurations, keyFrames.size() ), keyFrames, offset, flipped );
	}

	public MtAnimation( float frameDuration, List<TextureAtlas.AtlasRegion> keyFrames, Point offset, boolean flipped )
	{
		this( getDurations( Float.valueOf( frameDuration ), keyFrames.size() ), keyFrames, offset, flipped );
	}

    /**
     * With durations [0.2, 0.2, 0.4], fullDuration is 0.8. In a loop, a state time of 1.1 leaves
     * 0.3, which steps past frame 0 and lands on frame 1. At exactly 0.2 the frame stays at 0
     * because the test is strict. Without looping, any time after one cycle returns the last
     * frame.
     */
    public TextureAtlas.AtlasSprite getKeyFrame( float stateTime, boolean playLoop )
    {
        TextureAtlas.AtlasSprite ret = null;
        if( keyFrames.length != 0 && !isDisabled ) {
            int done = (int)( stateTime/fullDuration );
            if( playLoop || done <=0 ) {
                stateTime -= done*fullDuration;
                int i = 0;
                while( frameDurations.length > i && stateTime - frameDurations[i] > 0 ) {
                    stateTime -= frameDurations[i++];
                }
                i %= keyFrames.length;
                ret = keyFrames[i];
            } else ret = keyFrames[ frameDurations.length-1 ];
        }
        return ret;
    }

	public void setColor( Color color )
	{
		for( TextureAtlas.AtlasSprite s : keyFrames ) {
			s.setColor( color );
		}
	}

	public static float[] getDurations( final Float val, int size )
	{
		// A single value becomes {0: val}, so every frame gets that duration.
		return getDurations( new HashMap<Integer, Float>(){{put( 0, val );}}, size );
	}

	/**
	 * Keys are starting frame indices, and each value holds until the next key. A sentinel key of
	 * size is added to the caller's map. For size 5 with {0: 0.2, 3: 0.5}, frames 0 to 2 get 0.2
	 * and frames 3 to 4 get 0.5. Without a key 0, the leading frames get 0.1.
	 */
	public static float[] getDurations( HashMap<Integer, Float> durations, int size ) {
		float[] res = new float[size];
		float item = 0.1f;
		int lastKey = 0;
		durations.put( size, 0F );
		List<Integer> list = new ArrayList<Integer>(durations.keySet());
		Collections.sort( list );
		for( Integer key : list ) {
			if( key == 0 ) item = durations.get( key );
			else {
				for( int j = lastKey; j < key; j++ ) try { res[j] = item; }
				catch( ArrayIndexOutOfBoundsException e ) { MtLog.ex( e ); }
				lastKey = key;
				item = durations.get( key );
			}
		}
		return res;
	}


	public float getStateTime()
	{
		return ( System.currentTimeMillis()-time )/1000F;
	}

	public void draw( SpriteBatch spriteBatch, Point point, Point offset2 )
	{
        if( isDisabled ) return;
		float stateTime = getStateTime();
		try {
			TextureAtlas.AtlasSprite frame = getKeyFrame( stateTime, true );
			if( frame != null ) {
				// For example, a point of (100, 200), a frame height of 50 and an offset of (5,
				// 10) put the frame at (105, 140).
				frame.setPosition( point.x + this.offset.x, point.y - frame.getAtlasRegion().originalHeight - this.offset.y );
				frame.draw( spriteBatch );
			}
		}catch(Exception e){MtLog.ex( e );}
	}

	public void randomize()
	{
		// Moves the start time back by a random part of one cycle, so animations randomized
		// separately start at different phases.
		time -= Math.random()*fullDuration*1000;
	}

    public void setDependsOn( int dependsOn )
    {
        // Any previous quest listener is replaced. Completing the quest with this id disables the
        // animation, and nothing in this class turns it back on.
        this.dependsOn = dependsOn;
        if( questStopListner != null ) Trigger.detach( TriggerEvent.type.quest_complete, questStopListner );
        questStopListner = Trigger.attach( TriggerEvent.type.quest_complete, new TriggerListner() { public void handleEvent( TriggerEvent.type event, TriggerEvent e ){
            if( ( (Quest) e.getSender() ).id == MtAnimation.this.dependsOn ) MtAnimation.this.isDisabled = true;
        }
        });
    }

    public void disable() {
        isDisabled = true;
    }
}
