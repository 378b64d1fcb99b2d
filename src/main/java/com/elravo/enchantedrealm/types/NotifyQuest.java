/*
 * Arrow that points at a widget from its right side and bobs horizontally, with optional colored
 * text beside it; it removes itself from the player's twl notify list when its timer ends.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.render.Transform;

import de.matthiasmann.twl.Widget;

public class NotifyQuest extends Notify {

    public NotifyQuest(String image, Color col, String txt, Widget wid, int time) {
        super(image, col, txt, wid, time);
    }

    @Override
    public void draw(SpriteBatch spriteBatch, Transform t) {
        if ((hide) || (arrowSprite == null) || (duration == 0))
            return;

        // With a widget, the stored position is replaced each frame by the widget's right edge at
        // half its height, so the arrow follows the widget.
        Point point = new Point(position);
        if (widget != null) {
            point.x = widget.getX() + widget.getWidth();
            point.y = widget.getY() + widget.getHeight() / 2;
        }

        int offset = 40;
        int alfa = (int) (System.currentTimeMillis() / 7);
        alfa = alfa % 360;
        int delta = (int) (offset * Math.cos(alfa * Math.PI / 180));
        point.x += Math.abs(delta);
        arrowSprite.setPosition(point.x, point.y - arrowSprite.getHeight() / 2);
        arrowSprite.draw(spriteBatch);

        // The text is drawn in the notify font, 45 pixels right of the arrow point and 10 below
        // it.
        if (text.length() > 0) {
            BitmapFont font = MtApplication.getInstance().lib.fontNotify;
            font.setColor(color);
            font.draw(spriteBatch, text, point.x + 45, point.y - 10);
        }
    }

    @Override
    public void onClose() {
        MtApplication.getInstance().player.twlNotify.remove(this);
    }
}
