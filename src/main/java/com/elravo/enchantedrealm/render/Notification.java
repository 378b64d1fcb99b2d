/*
 * Builds a small overlay shown at a map point: a background plate with an optional icon and text,
 * or, once progress is above zero, a looping work animation instead. The constructor picks the
 * animation and its timing from the resource key. setText measures the text and places it on the
 * background, and setProgress switches draw from the plate to the animation. Objects with
 * hasIntension draw nothing while progress is zero.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.SpriteTemplate;

import java.util.List;

public class Notification{

    /** background of this notification */
    public final static SpriteTemplate BACKGROUND = MtApplication.getInstance().lib.getArtSprite("notificationEmpty");

    public MtSprite background;
    private MtSprite icon = null;
    private String text = null;
    private Point surf = new Point();
    /**
     * Zero draws the static plate; any value above zero draws the animation instead. Only
     * setProgress changes it, and only when an animation exists or noAnimanion is set.
     */
    private float valProgress = 0;
    private MtAnimation anim = null;
    
    BitmapFont font = MtApplication.getInstance().lib.font;
    Point textOffset = new Point();

    BitmapFont.TextBounds bounds;

	private boolean noAnimanion = false;

    private boolean	hasIntension;
    
    public Notification(){
    	MtApplication app = MtApplication.getInstance();
        // Cloned so each notification owns its background sprite and can set its surface without
        // touching the sprite getSprite returned.
        background = app.lib.getSprite(BACKGROUND, SpriteState.NORMAL, 0).clone();
        valProgress = 0;
    }
    
    public Notification(String notificationResourceKey, boolean hasIntension) {
        MtApplication app = MtApplication.getInstance();
        background = app.lib.getSprite(BACKGROUND, SpriteState.NORMAL, 0).clone();        

        SpriteTemplate temp = app.lib.getArtSprite(notificationResourceKey);
        if (temp != null) {
            icon = app.lib.getSprite(temp, SpriteState.NORMAL, 0);
            if (icon != null)
                icon = icon.clone();
        }

        String animationResourceName = null;
        Point animationOffsets = new Point();
        // Seconds for one full animation cycle; only the load key raises it to 1.0.
        float duration = 0.4f;
        
        // A key with no mapping leaves animationResourceName null. Unless the object has an
        // intention, that means anim stays null, noAnimanion stays false and setProgress is
        // ignored.
        if (notificationResourceKey.equals("notificationHarvest")) {
            animationResourceName = "ma-graph-anim-kos";
        } else if (notificationResourceKey.equals("notificationPlant")) {
            animationResourceName = "ma-graph-anim-pak";
        } else if (notificationResourceKey.equals("notificationBuild")) {
            animationResourceName = "ma-graph-anim-ham";
            animationOffsets.x = -30;
        } else if (notificationResourceKey.equals("notificationLoad")) {
        	duration = 1.0f;
            animationResourceName = "ma-graph-anim-cra";
        } else if (notificationResourceKey.equals("notificationRepair")) {
            animationResourceName = "ma-graph-anim-saw";
        }else if (notificationResourceKey.equals("notificationAxe")) {
            animationResourceName = "ma-graph-anim-axe";
        }else if (notificationResourceKey.equals("notificationGrab")) {
            animationResourceName = "ma-graph-anim-kos";
        }else if (notificationResourceKey.equals("notificationCollect")) {
            noAnimanion = true;
        }else if(hasIntension){
            noAnimanion = true;
        }
        this.hasIntension =  hasIntension;

        if(animationResourceName != null) {
            List<TextureAtlas.AtlasRegion> regions = MtApplication.getInstance().lib.findRegions(animationResourceName);
            // Per-frame time is the cycle length split over the frames: 0.4 s across 8 regions
            // gives 0.05 s per frame.
            this.anim = new MtAnimation(duration / regions.size(), regions, animationOffsets, false);
        }
    }

    public void setText(String text) {
        this.text = text;

        bounds = font.getBounds(this.text);
        
        // Centered horizontally and placed a third of the way down the free height: background 120
        // x 60 and text 40 x 15 give offset (40, 15).
        textOffset.x =  (int) ((background.src.getWidth() - bounds.width)/2f);
        textOffset.y =  (int) ((background.src.getHeight() - bounds.height)/3f);
    }

    public void draw(SpriteBatch spriteBatch, Point drawAt) {
    	if(valProgress==0){
    		if(!hasIntension){
				background.draw(spriteBatch, drawAt);
		        // The icon anchor is the background anchor moved by +3 on y.
		        surf.set(drawAt.x, drawAt.y + 3);
		        if(icon != null)  icon.draw(spriteBatch, surf);
		        
		        if(text != null){
		        	// The font object comes from the library and may be used elsewhere, so its
		        	// color is restored after drawing white text.
		        	Color old = font.getColor();
		        	font.setColor(Color.WHITE);
		            font.draw(spriteBatch, text, drawAt.x + textOffset.x, drawAt.y - textOffset.y);
		            font.setColor(old);
		        }
    		}
    	} else {
    		if(!noAnimanion) 
    			anim.draw(spriteBatch, drawAt, anim.offset);
		}
    }

    public MtSprite getBackground() {
        return background;
    }

    public MtSprite getIcon() {
        return icon;
    }

    public void removeIcon() {
        icon = null;
    }

    public void setSurface(Point surface) {
        // The surface is stored on the sprites, not here, so getSurface reads it back from the
        // background.
        background.surface = surface;
        if(icon != null) {
            icon.surface = surface;
        }
    }

    public Point getSurface() {
        return background.surface;
    }

	public void setProgress(float f) {
		if(anim != null || noAnimanion)
		{
			valProgress = f;
			// Clamped to 0..1: 1.7 becomes 1 and -0.2 becomes 0.
			valProgress = Math.max(0, Math.min(valProgress, 1));
		}
	}

    
}
