/*
 * Notification arrow that bobs above a map object. Each frame it is placed from the object's
 * surface point through the transform. When its timer ends, it clears the object's notify and
 * removes itself from the player's map notify list.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.Transform;

public class NotifyOnMap extends Notify {
    public NotifyOnMap(String image, Color col, String txt, MapObject obj, int time) {
        super(image, col, txt, obj, time);
    }

    @Override
    public void draw(SpriteBatch spriteBatch, Transform t) {
        if ((mapObj == null) || (arrowSprite == null) || (duration == 0) || this.hide) {
            return;
        }

        Point pos = getPosition(mapObj, t);
        int offset = 40;
        // The phase advances one degree every 7 ms and wraps at 360. The absolute cosine times 40
        // lifts the arrow 0 to 40 pixels, for example 20 at phase 60, and the motion repeats every
        // 180 degrees, about 1.26 s.
        int alfa = (int) (System.currentTimeMillis() / 7);
        alfa = alfa % 360;
        int delta = (int) (offset * Math.cos(alfa * Math.PI / 180));
        pos.y += Math.abs(delta);
        arrowSprite.setPosition(pos.x, pos.y);
        arrowSprite.draw(spriteBatch);
    }

    /**
     * Forest trees are placed at their original surface point without centering. Other objects
     * need both a cached sprite and a surface point, otherwise 0,0 is returned.
     */
    protected Point getPosition(MapObject obj, Transform t) {
        Point position = new Point(0, 0);
        if (arrowSprite == null) {
            return position;
        } else if (obj instanceof ForestTree) {
            position = t.surfaceToScreen(((ForestTree) obj).originalSurface);
        } else {
            MtSprite objSprite = obj.cachedSprite;
            Point objPoint = obj.cachedSpriteSurface;
            if ((objSprite == null) || (objPoint == null) || (arrowSprite == null))
                return position;

            position = t.surfaceToScreen(objPoint);
            TextureAtlas.AtlasSprite sprt = objSprite.getAtlasSprite();

            // offset to center
            position.x += (sprt.getWidth() - arrowSprite.getWidth()) / 2;
            if (obj instanceof Townhall) {
                position.y -= 80; // townhall is a special case
            }
        }

        return position;
    }

    @Override
    public void onClose() {
        if (mapObj != null) {
            mapObj.clearNotify();
        }
        MtApplication.getInstance().player.mapNotify.remove(this);
    }
}
