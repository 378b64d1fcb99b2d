/*
 * Base for timed notification arrows. It holds an arrow sprite loaded by name from the asset
 * library, a color, optional text, a position and a countdown timer. Every constructor ends in
 * init, which starts the timer. When the timer finishes it calls onClose, which is empty here, as
 * is draw; subclasses override both.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.MtLog;

import de.matthiasmann.twl.Widget;

public class Notify {
    protected Point position = new Point();
    protected Color color;

    public int duration = 0;
    protected MtCountDownTimer timer;
    protected TextureAtlas.AtlasSprite arrowSprite = null;
    protected String text = "";
    protected boolean hide = false;

    protected MapObject mapObj;
    protected Widget widget;

    public Notify(String image, Color col, String txt, MapObject obj, int time) {
        mapObj = obj;
        init(image, col, txt, obj, time);
    }

    public Notify(String image, Color col, String txt, Widget wid, int time) {
        widget = wid;
        Point pos = new Point();
        // The widget's coordinates are copied once here; subclasses that follow the widget read
        // them again in draw.
        pos.x = wid.getX();
        pos.y = wid.getY();
        init(image, col, txt, pos, time);
    }

    public Notify(String image, Color col, String txt, Point pos, int time) {
        init(image, col, txt, pos, time);
    }

    /**
     * Centers the arrow horizontally above the object's cached sprite and returns 0,0 when either
     * sprite is missing. For example, a sprite at 100,200 of size 80 by 60 and an arrow 20 wide
     * give 130,260.
     */
    protected Point getPosition(MapObject obj) {
        Point position = new Point(0, 0);
        if (arrowSprite == null)
            return position;

        MtSprite objSprite = obj.cachedSprite;
        if (objSprite != null) {
            TextureAtlas.AtlasSprite sprt = objSprite.getAtlasSprite();
            position.x = (int) sprt.getX();
            position.y = (int) sprt.getY();

            // offset to center
            position.x += (sprt.getWidth() - arrowSprite.getWidth()) / 2;
            position.y += sprt.getHeight();
        }

        return position;
    }

    protected void init(String image, Color col, String txt, MapObject obj, int time) {
        // The arrow must be loaded before getPosition runs, because without it getPosition returns
        // 0,0.
        if (arrowSprite == null) {
            arrowSprite = MtApplication.getInstance().lib.getAtlasSprite(image);
            if (arrowSprite == null) {
                MtLog.e("!!! New quest arrow is NULL");
            }
        }
        init(image, col, txt, getPosition(obj), time);
    }

    protected void init(String image, Color col, String txt, Point pos, int time) {
        if (arrowSprite == null) {
            arrowSprite = MtApplication.getInstance().lib.getAtlasSprite(image);
            if (arrowSprite == null) {
                MtLog.e("!!! New quest arrow is NULL");
            }
        }

        position = pos;
        duration = time;
        // A null text keeps the empty default, so subclasses can safely test text.length().
        if (txt != null) {
            text = txt;
        }
        color = col;

        // duration is passed as the countdown length and 1 as the tick interval; onTick does
        // nothing.
        timer = new MtCountDownTimer(duration, 1) {
            @Override
            public void onTick(long millisecs) {
            }

            @Override
            public void onFinish(long undershootTicks, long undershootMillisecs) {
                Notify.this.onClose();
            }
        }.start();
    }

    public void onClose() {

    }

    public void draw(SpriteBatch spriteBatch, Transform t) {
    }

    public void hide() {
        this.hide = true;
    }
}
