/*
 * Arrow that bobs downward onto a widget, centered on the widget's width at its y position; it
 * removes itself from the player's modal notify list when its timer ends.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.render.Transform;

import de.matthiasmann.twl.Widget;

public class NotifyStore extends Notify {

    public NotifyStore(String image, Color col, String txt, Widget wid, int time) {
        super(image, col, txt, wid, time);
        // The arrow is flipped vertically once, at construction, so it points the opposite way.
        if (arrowSprite != null) {
            arrowSprite.flip(false, true);
        }
    }

    @Override
    public void draw(SpriteBatch spriteBatch, Transform t) {
        if ((widget == null) || (arrowSprite == null) || (duration == 0) || this.hide)
            return;

        Point pos = new Point(position);
        if (widget != null) {
            pos.x = widget.getX() + (int) (widget.getWidth() - arrowSprite.getWidth()) / 2;
            pos.y = widget.getY();
        }
        // Nothing is drawn while the computed position has a negative coordinate.
        if ((pos.x < 0) || (pos.y < 0))
            return;
        int offset = 40;
        int alfa = (int) (System.currentTimeMillis() / 7);
        alfa = alfa % 360;
        int delta = (int) (offset * Math.cos(alfa * Math.PI / 180));
        pos.y -= Math.abs(delta);
        arrowSprite.setPosition(pos.x, pos.y);
        arrowSprite.draw(spriteBatch);
    }

    @Override
    public void onClose() {
        MtApplication.getInstance().player.twlModalNotify.remove(this);
    }
}
