/*
 * Base class for an object placed on the world map. It holds the item settings, a tile position, a
 * footprint, a rotation index and a cached sprite with its surface point. Setters that change
 * position, footprint or rotation clear the cache through onSpriteChange, and forceCacheSprite
 * fills it again through RenderManager and Transform. serialize writes the asset, id, rotation and
 * position, and a click clears any notification shown through the player's map notifier.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.Rect;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.RenderManager;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MapObject implements ISerializable {
    
	// ID
    public int id = 0;
    public String name = "";

    // UUID
    protected UUID uniqueId = null;

    // settings
    public ItemSettings settings;

    // Map geometry
    protected Point basement;
    /**
     * Tile position; the hit test treats it as the corner from which basement extends.
     */
    protected Point MapCords;

    public boolean canCollide;

    protected int rotation;

    // caches
    public MtSprite cachedSprite = null;
    public Point    cachedSpriteSurface = null;
    protected boolean highlight = false;

    // if the object is affected by something
    protected boolean isAffected = false;
    
    
    //For messaging on map
    protected NotifyOnMap notify;
    
    public MapObject() {
    }
    
    public MapObject(ItemSettings settings)
    {
        this.settings = settings;
    }

    public MapObject(ItemSettings settings, MapObjectSettings mapObjectSettings) {
        this.settings = settings;
        // Stores the settings' Point itself, not a copy, so mutating this basement also changes
        // settings.basement.
        basement = (settings.basement == null ? new Point(1,1) : settings.basement);
        MapCords = new Point(mapObjectSettings.x, mapObjectSettings.y);
        rotation = mapObjectSettings.rotation;
        canCollide = true;
        name = settings.name;
        id = mapObjectSettings.id;
        // Starts with an empty sprite cache.
        onSpriteChangeMapObject();
    }


    public void onSpriteChange() {
        this.cachedSprite = null;
        this.cachedSpriteSurface = null;
 }
	public void onSpriteChangeMapObject() {
        this.cachedSprite = null;
        this.cachedSpriteSurface = null;		
	}    
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int value) {
        this.rotation = value;
        onSpriteChange();
    }

    /**
     * Always false here, so rotate does nothing unless a subclass overrides this.
     */
    public boolean canRotate() {
        return false;
    }

    public int getNextRotation() {
        // Cycles through sprite indexes: with four sprites, rotation 3 wraps to 0. It reads
        // settings.sprites, so that list must exist whenever canRotate is true.
        if (this.canRotate() && this.rotation < settings.sprites.size() - 1) {
            return this.rotation + 1;
        }
        return 0;
    }

    public void rotate() {
        if (!this.canRotate()) return;
        this.rotation = this.getNextRotation();
        // A Decoration with a non-square footprint calls onPut with a null map, so any override of
        // onPut must accept null.
        if (this instanceof Decoration) {
            Point tmpBasement = this.basement;
            if (tmpBasement.x != tmpBasement.y) {
                this.onPut(null);
            }
        }

        // onRotate reports the new rotation to Channel and then clears the sprite cache.
        this.onRotate();
    }

    public void onPut(WorldMap map) {
        onSpriteChange();
    }

    public void onRotate() {
        Channel.delta(Channel.deltaType.rotate, this.id, this.rotation);
        this.onSpriteChange();
    }

    public Point getBasement() {
        return basement;
    }

    public void setBasement(Point basement) {
        this.basement = basement;
        onSpriteChange();
    }

    public void setMapCords(Point cords) {
        this.MapCords = cords;
        onSpriteChange();
    }

    public Point getMapCords() {
        return MapCords;
    }

    // TODO: remove this func
    public boolean getIsPointInObject(Point p) {
        // Rect.contains includes the left and top edges but not the right and bottom; an object at
        // (2,3) with basement (2,1) contains (3,3) but not (4,3).
        Rect objRect = new Rect(MapCords.x, MapCords.y, MapCords.x + basement.x, MapCords.y + basement.y);
        return objRect.contains(p.x, p.y);
    }

    public String getHint() {
        return "";
    }

    public String lookup() {
        return "";
    }

    public String lookup(WorldMap map) {
        return "";
    }

    /**
     * Method called to serialize this object into Json defined format.
     *
     * @return Jason object
     */
    @Override
    public JSONObject serialize() {
        JSONObject result = new JSONObject();
        // A JSONException is logged and the partly filled object is returned; MapCords must be
        // set, because it is read without a null check.
        try {
            if (settings != null) {
                result.put("asset", this.settings.asset);
            }
            result.put("id",        this.id);
            result.put("rotation",  this.rotation);
            result.put("x",         this.MapCords.x);
            result.put("y",         this.MapCords.y);
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        return result;
    }

    public boolean onClick() {
    	// Clears any shown notification, then reports the click as handled.
    	clearNotify();
        return true;
    }

    @Override
    public String toString(){
        return new StringBuilder(String.valueOf(getClass().getCanonicalName())).append(" #").append(this.id).append(" @").append(this.getMapCords().toString()).toString();
    }

    public boolean isReady(){
    	return false;
    }

    public boolean getIsHighlight() {
        return this.highlight;
    }

    public String getAsset() {
        return getAsset(false);
    }

    /**
     * The flag is ignored here; the result is always the settings asset.
     */
    public String getAsset(boolean childAsset) {
        return this.settings.asset;
    }

    public String getType() {
        return this.settings.type;
    }

    public boolean canConsume(MapObject cursor) {
        return false;
    }

    public void forceCacheSprite(SpriteState spriteState)
    {
        // A null state falls back to NORMAL.
        SpriteState finalState = spriteState == null ? SpriteState.NORMAL : spriteState;
        MtSprite s = RenderManager.getSprite(this, finalState);
        // A null sprite is only logged; it is still cached and passed to correctRegPoint.
        if (s == null) {
            MtLog.e("spite null");
        }
        cachedSprite = s;
        Point p = Transform.mapToSurface(this, getMapCords());
        cachedSpriteSurface = Transform.correctRegPoint(s, this, p);
    }

    
    public void clearNotify(){
    	if(notify != null){
    		notify.hide();
    	}
    	// Drops the reference even when notify was already null, so calling this twice is
    	// harmless.
    	notify = null;
    }
    
    public void showNotification(int time){
    	// Every map notification is hidden before this object's notification is pushed.
    	MtApplication.getInstance().player.mapNotify.hideAll();
    	this.notify = new NotifyOnMap("ma-graph-item-peek", null, null, this, time);
		MtApplication.getInstance().player.mapNotify.push(this.notify);    	
    }
}
