/*
 * Animates one resource drop on the map and credits it to the player. The constructor reads an
 * ItemCost. With no destination it becomes a spending drop that only shows rising negative
 * amounts. Otherwise it picks one resource and sets up its HUD bar target, sprite and label.
 * start() must run before anything is drawn: it either collects at once, for spending, or arms a
 * timer that auto-collects unless a tap reaches onClick() first. draw() runs each frame and moves
 * through a bounce-in, a landed idle state and the collection flight, all timed from the shared
 * born timestamp; onCollected() then pays out and removes the drop from the player's drop manager.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.audio.SoundManager;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.UIManager;
import com.privolio.ui.widgets.BarWidget;
import com.privolio.ui.windows.Hud;

import java.util.ArrayList;

public class Drop {

    /**
     * Height in pixels that the collection label climbs above the origin over the whole flight;
     * tween() eases toward it.
     */
    private static final int maxElevation = 150;
    public int id;
    /**
     * Replaced by start() and again by collect(), so onClick() cancels whichever wait is currently
     * pending.
     */
    private MtCountDownTimer timer;

    /**
     * 4000 ms, used both as the wait before auto-collection and as the length of the collection
     * animation, and as the divisor in collectionProgress().
     */
    private float flytime = 2000*2;
    /**
     * Set only by start(); draw() renders nothing before that.
     */
    private boolean isLive = false;
    /**
     * Label for reward drops; when no currency matched, it is filled from the item's name, which
     * also sets other_name so the amount is prefixed.
     */
    private String msg = null;
    protected boolean isCollecting = false;

    /**
     * Set when the timer fires instead of a tap, so onClick() skips pushing the costDrop trigger.
     */
    protected boolean isAutocollecting = false;
    /**
     * True during the initial bounce; draw() clears it once dropProgress() reaches 1.
     */
    private boolean isAnimating = true;
    /**
     * Length in ms of the bounce-in, the divisor in dropProgress().
     */
    private float droptime = 300;
    /**
     * HUD bar position, divided by the UI scale, that the sprite flies to while being collected.
     */
    private Point destination = new Point();
    private SoundManager.sound soundType = null;

    public SoundManager.sound getSoundType(){
        return this.soundType;
    }

    /**
     * Own copy of the spawn point; draw() shifts it to the landed spot when the bounce ends, and
     * testClick() reads it.
     */
    private Point origin;
    /**
     * Start time of the current phase, reset by start() and again by collect() so each progress
     * value counts from zero.
     */
    private long born;

    private Color myColor;
    /**
     * Copy of the constructor's dest, used as x and y offsets for the bounce, not as an absolute
     * position.
     */
    private Point target = null;
    private int amount = 1;

    /**
     * Converts 0–255 channels to 0–1 in place, e.g. 255 → 1.0 and 204 → 0.8, with full opacity.
     */
    private void setColor(int r,int g,int b){
        myColor.set((float) (r / 255.0), (float) (g / 255.0), ((float) (b / 255.0)), 1.00f);
    }

    /**
     * Returns a new Color so each spending line keeps its own colour in flyColors.
     */
    private Color getColor(int r, int g, int b){
        return new Color((float) (r / 255.0), (float) (g / 255.0), ((float) (b / 255.0)), 1.00f);
    }
    /**
     * True when no destination was given; such drops show text only and never pay out.
     */
    private boolean spending = false;
    /**
     * Guards rewardPlayer() so the flight in draw() and onCollected() credit the player once
     * between them.
     */
    private boolean rewarded = false;
    /**
     * Parallel to flyColors: draw() reads both lists by the same index.
     */
    private ArrayList<String> flyLines = new ArrayList<String>();
    private ArrayList<Color> flyColors = new ArrayList<Color>();

    public Drop(ItemCost src, Point origin, Point dest) {
        this.origin = new Point(origin);
        born = System.currentTimeMillis();
        ItemLibrary lib = MtApplication.getInstance().lib;
        // A null destination selects spending mode.
        if (dest == null){spending = true;};
        myColor = new Color();
        UIManager ui = MtTycoonActivity.getCurrent().viewport.UI;
        Hud hud = ui.getHud();
        String resource = null;
        BarWidget bar = null;


        // Default colour, kept for item drops that match no currency.
        this.setColor(49,204,255);

        // Every nonzero currency adds its own line, while asset and amount end as the last nonzero
        // one; e.g. gold 10 and exp 5 give two lines with asset "exp" and amount 5.
        if (spending == true){
            String txt;

            if (src.gold != 0){
                asset = "gold";
                this.amount = src.gold;
                // Passes the negated amount, so a cost of 10 is formatted as -10.
                txt = String.format(i18n.getString(R.string.ic_gold), -this.amount);
                this.flyLines.add(txt);
                int r = 253, g = 204, b = 42;
                this.flyColors.add(this.getColor(r,g,b));
            }

            if (src.exp != 0){
                asset = "exp";
                this.amount = src.exp;
                txt = String.format(i18n.getString(R.string.ic_experience), -this.amount);
                this.flyLines.add(txt);
                int r = 243, g = 225, b = 99;
                this.flyColors.add(this.getColor(r,g,b));
            }


            if (src.goods != 0){
                asset = "goods";
                this.amount = src.goods;
                txt = String.format(i18n.getString(R.string.ic_goods), -this.amount);
                this.flyLines.add(txt);
                int r = 130, g = 235, b = 29;
                this.flyColors.add(this.getColor(r,g,b));
            }
            if (src.energy != 0){
                asset = "energy";
                this.amount = src.energy;
                txt = String.format(i18n.getString(R.string.ic_energy),-this.amount);
                this.flyLines.add(txt);
                int r = 6, g = 220, b = 233;
                this.flyColors.add(this.getColor(r,g,b));

            }
            if (src.real != 0){
                asset = "real";
                this.amount = src.real;
                txt = String.format(i18n.getString(R.string.ic_real),- this.amount);
                this.flyLines.add(txt);
                int r = 47, g =136, b = 212;
                this.flyColors.add(this.getColor(r,g,b));

            }

        } else {
            // Reward mode shows only the first nonzero field in the order gold, exp, goods,
            // energy, real; the whole ItemCost is still paid later.
            if (src.gold != 0) {
                this.soundType = SoundManager.sound.dropGold;
                this.setColor(253, 204, 42);
                bar = hud.gold_bar;
                this.asset = "gold";
                this.amount = src.gold;
                this.msg = String.format(i18n.getString(R.string.ic_gold), this.amount);
            } else if (src.exp != 0) {
                this.soundType = SoundManager.sound.dropExp;
                this.setColor(243, 225, 99);
                bar = hud.exp_bar;

                this.asset = "exp";
                this.amount = src.exp;
                this.msg = String.format(i18n.getString(R.string.ic_experience), this.amount);
            } else if (src.goods != 0) {
                this.soundType = SoundManager.sound.dropGoods;
                this.setColor(130, 235, 29);
                bar = hud.goods_bar;

                this.asset = "goods";
                this.amount = src.goods;
                this.msg = String.format(i18n.getString(R.string.ic_goods), this.amount);
            } else if (src.energy != 0) {
                bar = hud.energy_bar;
                this.setColor(6, 220, 233);

                this.asset = "energy";
                this.amount = src.energy;
                this.msg = String.format(i18n.getString(R.string.ic_energy), this.amount);

            } else if (src.real != 0) {
                // real has no HUD bar and no sound, so bar stays null and the destination falls
                // back to the population bar below.
                this.setColor(47, 136, 212);

                this.asset = "real";
                this.amount = src.real;
                this.msg = String.format(i18n.getString(R.string.ic_real), this.amount);

            } else {
                // With no currency set, takes whichever key the items map yields first and its
                // count; msg stays null here and is filled from the item name.
                this.asset = (String) src.items.keySet().toArray()[0];
                this.amount = src.items.get(this.asset);
            }

        }

        ItemSettings srcAsset = lib.getAsset(asset);
        // The item name only replaces msg when no currency label was set.
        if (srcAsset != null && this.msg == null){
            this.msg = srcAsset.name;
            this.other_name = true;
        }


        if (spending == false) {

            // Stores the whole ItemCost, so rewardPlayer() credits every field, not just the one
            // displayed.
            this.reward = src;
            if (bar != null) {
                // Divides by the UI scale so the bar position matches the coordinates later passed
                // to screenToSurfaceEx().
                this.destination.x = (int) (bar.getX() / ui.getScale());
                this.destination.y = (int) (bar.getY() / ui.getScale());
            } else {
                this.destination.x = (int) (hud.population_bar.getX() / ui.getScale());
                this.destination.y = (int) (hud.population_bar.getHeight() + hud.population_bar.getY() / ui.getScale());


            }



            //get asset

            if (srcAsset.type.equals("collectable")) {
                resource = srcAsset.icon.url;
                dimensions = new Point(80, 87);

            } else {
                if (srcAsset.RAW == null) {
                    MtLog.e("NOT FOUND: " + srcAsset.asset);
                    resource = srcAsset.icon.url;
                    dimensions = new Point(25, 26);
                } else {
                    resource = srcAsset.RAW.optString("url");
                    dimensions = StorageHelper.pointFromJson(srcAsset.RAW.optJSONObject("dimensions"));
                }
            }


            this.sprite = lib.getAtlasSprite(resource);

            this.target = new Point(dest);
        }


    }



    public void start() {
        this.born = System.currentTimeMillis();
        this.isLive = true;
        // Spending drops skip the waiting timer and go straight into the rising-text animation.
        if (this.spending == true){
            this.collect();
        } else {
        //when to autocollect
        this.timer = new MtCountDownTimer((long) flytime, 1){

            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                // Fires only if no tap has started collection yet; otherwise collect() has already
                // replaced this timer.
                if (isCollecting == false) {
                    isAutocollecting = true;
                    Drop.this.onClick();
                }
            }

        }.start();
        }
    }

    /**
     * Reached from a tap or from the start() timer; cancels the pending wait so it cannot trigger
     * a second collection.
     */
    public void onClick(){
        this.timer.cancel();
        if (!isAutocollecting) {
            Trigger.push(TriggerEvent.type.costDrop, new TriggerEvent(this.getSoundType()));
        }
        this.collect();
    }

    /**
     * Restarts born so collectionProgress() runs from 0 to 1 over flytime, then calls
     * onCollected().
     */
    private void collect(){
        this.born = System.currentTimeMillis();
        this.isCollecting = true;
        this.timer = new MtCountDownTimer((long) flytime, 1){

            @Override
            public void onTick(long arg0) {

            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                Drop.this.onCollected();
            }

        }.start();
    }

    /**
     * True only after the bounce has finished and before collection starts, i.e. while the drop
     * waits on the ground.
     */
    public boolean isActive(){
        return this.isCollecting == false && this.isAnimating == false;
    }

    /**
     * rewardPlayer() does nothing here if draw() already paid when the sprite reached the bar.
     */
    private void onCollected(){
        PlayerManager player = MtApplication.getInstance().player;
        if (this.spending == false) {
            this.rewardPlayer();
        }
        // Removes this drop from the player's drop manager, ending its drawing and counting.
        player.dm.remove(this);
    }

    /**
     * Quadratic ease-out: max 150 at progress 0.5 gives 150 − 150·0.25 = 112.5, and progress 1
     * gives 150.
     */
    private float tween(int max, float progress){
        return (max - (max*(1.0f-progress)*(1.0f-progress)) );
    }

    private double tweenDrop(int max, float progress) {
        // Normalised time equals progress, so the curve starts at −50 at progress 0 and, in the
        // last bounce segment, reaches c·1.0 + b = max at progress 1; the clamp holds values past
        // the end at max.
        double y = ease(0.0f, progress*this.droptime, -50.0f, max + 50, this.droptime);
        if (y > max) {
            y = max;
        }
        return y;
    }

    // bounce easing
    private double ease(float x, float t, float b, float c, float d)
    {
        // Bounce-out curve: t is normalised by d, then one of four parabolic segments is picked,
        // each settling near c times 1, 0.75, 0.9375 or 0.984375 plus b.
        if ((t/=d) < (1/2.75))
        {
            return c*(7.5625*t*t) + b;
        }
        else if (t < (2/2.75))
        {
            return c*(7.5625*(t-=(1.5/2.75))*t + 0.75) + b;
        }
        else if (t < (2.5/2.75))
        {
            return c*(7.5625*(t-=(2.25/2.75))*t + 0.9375) + b;
        }
        else
        {
            return c*(7.5625*(t-=(2.625/2.75))*t + 0.984375) + b;
        }
    }

    /**
     * Elapsed bounce time over droptime, e.g. 150 ms gives 0.5; 0 once the bounce has ended.
     */
    private float dropProgress(){
        float n = 0;
        if (this.isAnimating){
        long now = System.currentTimeMillis();
        n = (now - this.born) /this.droptime;
        }
        return n;
    }


    public void draw(SpriteBatch SB, Transform t) {
        if (this.isLive) {
            float progress;
            Point org;

            if (this.spending == true) {
                progress = this.collectionProgress();
                // Negative y lifts the text up the surface as progress grows.
                Point elevation = new Point(0, (int) (-1.0f * this.tween(maxElevation, progress)));
                Point newOrigin = new Point(this.origin.x + elevation.x, this.origin.y + elevation.y);
                Point screenCords = t.surfaceToScreen(newOrigin);
                BitmapFont font = MtApplication.getInstance().lib.fontDrop;

                ///start text flow
                SB.end();

                // Keeps the map transform so the text position can be mapped through it and the
                // batch restored afterwards.
                Matrix4 oldM = new Matrix4(SB.getTransformMatrix());
                Matrix4 tmpM = new Matrix4();

                Vector3 sc = new Vector3(screenCords.x, screenCords.y, 0);
                // Applies the current transform to the point, then draws with an identity matrix,
                // so the text sits at the right spot but is not scaled by the map transform.
                sc.mul(oldM);

                SB.setTransformMatrix(tmpM);
                // The font is shared, so its colour is saved here and put back after drawing.
                Color tmp = font.getColor();

                SB.begin();
                for (int i = 0; i < this.flyLines.size(); i += 1){
                    font.setColor(this.flyColors.get(i));
                    // Each further line is placed one cap height higher in y than the previous
                    // one.
                    font.draw(SB, this.flyLines.get(i),sc.x, sc.y + i * font.getCapHeight());
                }
                SB.end();

                font.setColor(tmp);

                // Restores the transform and reopens the batch so the caller's drawing continues
                // unchanged.
                SB.setTransformMatrix(oldM);
                /// end text flow
                SB.begin();




            } else {

                if (this.isCollecting) {



                    progress = this.collectionProgress();
                    Point elevation = new Point(0, (int) (-1.0f * this.tween(maxElevation, progress)));
                    Point newOrigin = new Point(this.origin.x + elevation.x, this.origin.y + elevation.y);
                    Point screenCords = t.surfaceToScreen(newOrigin);

                    // f is computed from the same eased progress.
                    float f = 1.0f - this.tween(1, progress);


                    // Half the sprite width, so the label's right edge lines up with the sprite's
                    // centre after subtracting the text width.
                    int xOffset = this.dimensions.x / 2;

                    String title;
                    // A name label needs the amount prepended, while currency labels already
                    // contain it from their format string.
                    if (this.other_name == true){
                        title = String.format("+%d %s",this.amount,this.msg);
                    } else{
                        title = String.format("+%s",this.msg);
                    }


                    BitmapFont font = MtApplication.getInstance().lib.fontDrop;

                    ///start text flow
                    SB.end();

                    Matrix4 oldM = new Matrix4(SB.getTransformMatrix());
                    Matrix4 tmpM = new Matrix4();

                    Vector3 sc = new Vector3(screenCords.x + xOffset - font.getBounds(this.msg).width, screenCords.y , 0);
                    sc.mul(oldM);

                    SB.setTransformMatrix(tmpM);
                    Color tmp = font.getColor();

                    font.setColor(this.myColor);
                    SB.begin();
                    font.draw(SB, title, sc.x, sc.y);
                    SB.end();

                    font.setColor(tmp);

                    SB.setTransformMatrix(oldM);
                    /// end text flow
                    SB.begin();

                    // The sprite flight uses only the first sixth of flytime, about 667 ms of
                    // 4000, while the label keeps rising for the rest.
                    progress = progress * 6;
                    if (progress < 1) {
                        // fly the sprite towards the HUD bar
                        org = t.screenToSurfaceEx(this.destination);
                        Point tos = new Point(0,0);
                        // Quadratic ease-in toward the bar: at scaled progress 0.5 the sprite has
                        // covered 25% of the distance.
                        tos.x = (int) (this.origin.x + (org.x - this.origin.x)*progress*progress);
                        tos.y = (int)(this.origin.y + (org.y - this.origin.y)*progress*progress);
                        screenCords = t.surfaceToScreen(tos);

                        this.sprite.setPosition(screenCords.x, screenCords.y);
                        // Fades the sprite out as it approaches the bar.
                        this.sprite.draw(SB, 1.0f-progress);
                    }
                    if (progress >= 1) {
                        // Credits the player as soon as the sprite arrives; the rewarded flag
                        // keeps onCollected() from paying again.
                        this.rewardPlayer();
                    }

                } else {
                    //dropping animation here
                    org = t.surfaceToScreen(origin);
                    if (this.isAnimating){
                        progress = this.dropProgress();
                        // x moves linearly toward target.x while y follows the bounce toward
                        // target.y.
                        Point offset = new Point((int)(this.target.x*progress), (int) this.tweenDrop(target.y,progress));
                        org.x+=offset.x;
                        org.y-=offset.y;
                        // On landing, the final offset is added to origin so later frames,
                        // collection and testClick() use the landed position.
                        if (progress >= 1){
                            this.isAnimating = false;
                            this.origin.x+=offset.x;
                            this.origin.y+=offset.y;
                        }

                    }

                    this.sprite.setPosition(org.x, org.y);
                    this.sprite.draw(SB);
                }
            }
        }

    }

    /**
     * Pays at most once, and skips adding when the displayed amount is not positive.
     */
    private void rewardPlayer(){
        if (this.rewarded == false){
        PlayerManager player = MtApplication.getInstance().player;

        if (this.amount > 0){
            player.add(this.reward);
        }
        this.rewarded = true;
        }
    }

    /**
     * Elapsed collection time over flytime, e.g. 2000 ms gives 0.5; 0 while not collecting.
     */
    private float collectionProgress() {
        float n = 0;
        if (this.isCollecting){
            long now = System.currentTimeMillis();
            n = (now - this.born) / this.flytime;
        }
        return n;
    }

    private ItemCost reward;

    private TextureAtlas.AtlasSprite sprite;
    private Point dimensions;
    public String asset = null;

    /**
     * Builds the hit box from the sprite's original region size at its screen origin, maps both
     * corners through m, then flips y using height h so it matches touch coordinates measured from
     * the top.
     */
    public boolean testClick(int x, int y, Matrix4 m, Transform t, int h) {
        Point tl = t.surfaceToScreen(this.origin);
        Vector3 tl0 = new Vector3(tl.x,tl.y,0).mul(m);
        Vector3 br0 = new Vector3(tl.x + this.sprite.getAtlasRegion().originalWidth,tl.y + this.sprite.getAtlasRegion().originalHeight,0).mul(m);
        Rect r = new Rect((int)tl0.x,(int)(h - br0.y),(int)br0.x, (int)(h - tl0.y));
        return (r.contains(x,y));
    }

    public ItemCost getReward(){
        return this.reward;
    }

    /**
     * Set when msg holds an item name, so draw() prefixes the amount to the label.
     */
    boolean other_name = false;

}
