/*
 * Wraps one libGDX atlas sprite with a screen offset, an optional frame animation and per-sprite
 * drawing modes. Callers set a mode through setState, setRotation, setColor, enableOutline or
 * enablePeek, then call draw each frame with an anchor point. draw derives the corner from the
 * anchor, paints the sprite and then any outline or bobbing peek marker on top. drawAnimation
 * positions the animation's current key frame on its own, so a caller that wants both must call
 * both.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.SpriteTemplate;
import com.elravo.enchantedrealm.util.MtLog;

public class MtSprite {
    /**
     * Alpha passed to the sprite draw in CURSOR state, so a cursor sprite renders half
     * transparent.
     */
    private final static float cursorTransparency = 0.5f;

    public AtlasSprite src;
    public Point offset = new Point(0,0);
    public SpriteState state = SpriteState.NORMAL;
    public MtAnimation animation = null;
    private boolean showOutline = false;
    private boolean showPeek = false;

    /**
     * Start time in ms of the current peek bob and its sign; drawPeek resets born and flips the
     * sign each time the bob passes 50 px.
     */
    private long born = 0;
    private int peekDirection = 1;
    /**
     * Outline geometry, created lazily by enableOutline; drawOutline needs it non-null, and
     * showOutline can only be set through that method.
     */
    private BBox box;
    private float rotation_angle = 0;

    private AtlasSprite peekSprite;

    /**
     * sprite wrapping the given atlas sprite, without offset or animation.
     */
    public MtSprite(AtlasSprite atlasKey) {
        src = atlasKey;
    }

    public MtSprite(SpriteTemplate spriteTemplate, AtlasSprite atlasKey, MtAnimation animation) {
        // Keeps the template's Point itself, not a copy, so a later change to that Point moves
        // this sprite too.
        offset = spriteTemplate.offset;
        if(atlasKey != null) {
            src = atlasKey;
        } else {
            // With a null atlas sprite, src stays null and draw only logs each frame instead of
            // painting.
            MtLog.d("spriteNull " + spriteTemplate.url);
        }
        this.animation = animation;
    }

    public AtlasSprite getAtlasSprite() {
        return src;
    }

    @Override
    public MtSprite clone() {
    	SpriteTemplate temp=new SpriteTemplate();
    	// A fresh Point lets the clone be offset independently. State, outline, peek, rotation and
    	// surface start at their defaults on the clone, and the animation is copied through its
    	// copy constructor when present.
    	temp.offset = new Point(this.offset);
		MtSprite spr = (animation != null)
			? new MtSprite(temp, new AtlasSprite(src.getAtlasRegion()), new MtAnimation(animation))
			: new MtSprite(temp, new AtlasSprite(src.getAtlasRegion()), null);
        return spr;
    }

    public void enableOutline() {
        if(box == null) {
            box = new BBox(src.getVertices(), src.getAtlasRegion());
        }
        showOutline = true;
    }

    public void enablePeek(boolean value) {
    	if(value)
    	{
    		// The lookup runs on every enable; if it fails the method returns before showPeek
    		// changes, so peek keeps its previous mode. A successful enable restarts the bob from
    		// zero.
    		peekSprite = MtApplication.getInstance().lib.getAtlasSprite("ma-graph-item-peek");
    		if(peekSprite == null){
    			MtLog.e("peek sprite is Null");
    			return;
    		}
    		born = System.currentTimeMillis();
    	}
        showPeek = value;
    }

    public void setSprite(AtlasSprite atlasKey) {
        this.src = atlasKey;
    }

    private Point pos = new Point();
    public Point surface = new Point();
    public void draw(SpriteBatch spriteBatch, Point positionOnScreen) {
        if(src!=null){
            // The anchor minus offset is shifted down by the region's original height to get the
            // corner the sprite is drawn from: anchor (200, 300), offset (10, 20) and height 64
            // give (190, 216).
            pos.set(positionOnScreen.x - offset.x,
                    positionOnScreen.y  - offset.y  - getHeight());
            
            // hack
            if(rotation_angle != 0) {
                // Rotation is applied only around this draw and cleared right after, so src
                // carries no rotation between frames.
                src.setRotation(rotation_angle);
            }
            
            src.setPosition(pos.x, pos.y);

            if(state == SpriteState.CURSOR) {
                src.draw(spriteBatch, cursorTransparency);
            } else {
                src.draw(spriteBatch);
            }

            // hack
            if(rotation_angle != 0) {
                src.setRotation(0);
            }
            
            if(showOutline) {
                drawOutline(spriteBatch);
            }


            if(showPeek) {
                drawPeek(spriteBatch, pos);
            }
        }
        else{
            MtLog.d("spriteBitmapNull <generic sprite>");
        }
    }

    /**
     * draws the sprite outline.
     */
    protected void drawOutline(SpriteBatch spriteBatch) {
        // The outline is drawn with raw GL10 calls, so the batch is ended first to flush queued
        // sprites and restarted afterwards for the rest of the frame.
        spriteBatch.end();
        box.update(src.getVertices());
        box.draw(Gdx.gl10);
        spriteBatch.begin();
    }

    public void setState(SpriteState state) {
        this.state = state;
    }

     /**
     * returns the original height of the atlas region
     *
     * @return height, or 0 when there is no sprite
     */
    private int getHeight() {
        // Uses the region's original height rather than the sprite's current height, so trimming
        // does not move the anchor.
        return (src != null )? src.getAtlasRegion().originalHeight : 0;
    }

    public void drawAnimation(SpriteBatch spriteBatch, Point surfaceToScreen, float time2hold, Point screenOffset) {
        // Nothing is drawn in CURSOR state; an exception from the frame lookup or drawing is
        // logged and not rethrown.
        if(animation != null && state != SpriteState.CURSOR) {
            try {
                AtlasSprite b = animation.getKeyFrame(time2hold, true);
                if(b != null) {
                    // x adds the animation and screen offsets; y subtracts the frame height and
                    // both offsets.
                    b.setPosition(
                        surfaceToScreen.x + animation.offset.x + screenOffset.x,
                        surfaceToScreen.y - b.getAtlasRegion().originalHeight - animation.offset.y  - screenOffset.y);
                    b.draw(spriteBatch);
                }
            } catch(Exception ex) {
                MtLog.ex(ex);
            }
        }
    }
    
    public void drawPeek(SpriteBatch spriteBatch, Point pos){
    	// centered above the sprite
    	Point drawingOffset = new Point();
    	// Centers the marker horizontally over the sprite: sprite width 64 and marker width 32
    	// give pos.x + 16; y sits at the sprite's top.
    	drawingOffset.x = (int)(pos.x + (src.getWidth() - peekSprite.getWidth())/2.0f) ;
    	drawingOffset.y = (int)(pos.y + src.getHeight() );
    	
    	// bobbing animation, direction flips past 50 px
    	long now =  System.currentTimeMillis(); // in ms
    	// Elapsed ms over 30 gives the bob distance: after 1500 ms it is 50, at 1530 ms it is 51,
    	// which passes 50, flips the direction and restarts from now. The marker therefore rises
    	// from 0 to 51, snaps back, then runs from 0 to -51.
    	long delta = (now - born) / 30l; 		// ms / 30 = frames
    	float diff = peekDirection*delta;
    	drawingOffset.y += diff;
    	if(Math.abs(diff) > 50){
    		peekDirection *= -1;
    		born = now;
    	}
    	
    	peekSprite.setPosition(drawingOffset.x, drawingOffset.y);
		peekSprite.draw(spriteBatch);
    }
    
    public void setColor(Color color) {
        src.setColor(color);
        if(animation != null) {
            animation.setColor(color);
        }
    }

    /**
     * Zero clears the rotation on src at once; any other value is only stored and applied inside
     * draw.
     */
    public void setRotation(float value) {
        this.rotation_angle = value;
        if(rotation_angle == 0) {
            src.setRotation(0);
        }
    }
    
}
