/*
 * Runs a building that is first raised by clicks or by a completed quest, then yields a reward
 * repeatedly on a timer. Construction advances either through onClick, charging energy per click
 * until the stage's click count is reached, or through the quest_complete trigger when the quest
 * matches the stage's first required quest. Once built, plantState moves from growing to ready
 * when the countdown ends; a click while ready spends energy and queues collect, which drops the
 * reward and restarts the timer. serialize saves the click count and remaining timer time, which
 * the constructor reads back to resume.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.Notification;
import com.elravo.enchantedrealm.render.RenderManager;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Transform;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Questbuilding extends Building {
    /**
     * Wall-clock millis when the current timer started; getStateTime measures from it.
     */
    private long time;

    public enum growingStates{
        growing,
        ready
    }
    /**
     * Restored from the saved click_cnt and written back by serialize.
     */
    private int clickCnt = 0;
    private int growTime;
    public growingStates plantState;

    /**
     * Null until startTimer first runs with a positive time.
     */
    protected MtCountDownTimer clock;

    /**
     * Every instance attaches its own quest_complete listener, which reacts to completed quests
     * and passes them to buildByQuest.
     */
    public Questbuilding(ItemSettings itemSettings, MapObjectSettings instanceSettings) {
        super(itemSettings, instanceSettings);

        Trigger.attach(TriggerEvent.type.quest_complete, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type eventType, TriggerEvent e) {
                if (e.getSender() instanceof  Quest)
                    buildByQuest((Quest)e.getSender());
            }
        });

        clickCnt = instanceSettings.click_cnt;
        growTime = itemSettings.growTime;
        // Saved time is the remaining countdown; e.g. growTime 600 with saved 120 on an active
        // building means growing with 120 left, while saved 0 or 600 means ready.
        plantState = instanceSettings.time == 0 || (instanceSettings.time >= growTime || !isActive()) ?
                growingStates.ready : growingStates.growing;

        // Resumes the countdown from the saved remaining time, not from growTime.
        if (plantState == growingStates.growing && isActive())
            startTimer(instanceSettings.time);
    }


    /**
     * Finishing construction starts the first growth cycle.
     */
    @Override
    protected void onBuildingComplete() {
        super.onBuildingComplete();
        startTimer(growTime);
        plantState = growingStates.growing;
    }

    /**
     * Builds only when the current stage's first required quest id equals the completed quest's id
     * and the stage cost can be paid.
     */
    private void buildByQuest(Quest q){
        if (!isBuildingComplete()) {
            // onClick and forceBuild set buildingState to the stage count, one past the last
            // index, so it is clamped before indexing.
            if (buildingState > buildingStages.length -1)
                buildingState = buildingStages.length -1;
            ItemCost cost = buildingStages[buildingState];
            if (cost.completedQuests != null &&
                cost.completedQuests.size() != 0 &&
                cost.completedQuests.get(0) == q.id) {
                MtApplication App = MtApplication.getInstance();
                // If spending fails, the quest completion is ignored for this stage.
                if (App.player.spend(cost, settings.asset)) {
                    Trigger.push(TriggerEvent.type.actionBuild);
                    queueAction(new Action(){
                        public void perform() {
                            Questbuilding.this.build(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the build icon only for stages advanced by clicks, and the collect icon once built and
     * ready.
     */
    @Override
    public String getNotificationAssetName() {
        if (!isBuildingComplete()) {
            ItemCost cost = buildingStages[buildingState];
            if (cost.clicks > 0)
                return "notificationBuild";
        }
        else if (isReady())
                return "notificationCollect";

        return null;
    }

    @Override
    public boolean isReady(){
        return plantState == growingStates.ready;
    }

    @Override
    protected void showBuildStageNotify(Notification notify) {
        if (notify != null && !isBuildingComplete()) {
            notify.removeIcon();
            ItemCost cost = buildingStages[buildingState];
            // Shows progress such as "3/10" for three clicks of ten.
            String strInfo = String.format("%d/%d", clickCnt, cost.clicks);
            notify.setText(strInfo);
        }
    }

    @Override
    public void onPut(WorldMap worldMap){

    }
    @Override
    public boolean canRotate()  { return false; }

    @Override
    public float getStateTime(){
        // Seconds since the last timer start once built, e.g. 2500 ms gives 2.5; otherwise 0.
        return isBuildingComplete() ? (System.currentTimeMillis() - time) / 1000.0f : 0;
    }

    /**
     * Returns false when a collect was queued and true otherwise, including when spendEnergy
     * fails.
     */
    @Override
    public boolean changeState() {
        MtApplication App = MtApplication.getInstance();
        // collect
        if (plantState == growingStates.ready
                && App.player.spendEnergy())
        {
            showDropEnergy();
            queueAction(new Action(){
                public void perform() {
                    Questbuilding.this.collect();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Records the harvest, spends health, drops the reward, then restarts growth and refreshes the
     * sprite.
     */
    public void collect(){
        Channel.delta(Channel.deltaType.harvest, id, null);

        spendHealth();
        dropForce(settings.reward);

        startTimer(growTime);
        plantState = growingStates.growing;
        hasIntension = false;
        onSpriteChange();
    }

    /**
     * After building, buildingState is set past the last stage, which buildByQuest clamps back.
     */
    public void forceBuild(){
        Trigger.push(TriggerEvent.type.actionBuild);
        queueAction(new Action(){
            public void perform() {
                Questbuilding.this.build(false);
                Questbuilding.this.buildingState = Questbuilding.this.buildingStages.length;
            }
        });
    }


    /**
     * Returns false when the click was consumed by construction; otherwise the result of
     * changeState, or true.
     */
    @Override
    public boolean onClick(){
        MtApplication App = MtApplication.getInstance();

        if (!isBuildingComplete()) {
            ItemCost cost = buildingStages[buildingState];
            // Stages without clicks are advanced only by quests, so the click counter resets and
            // the click is passed on.
            if (cost.clicks <= 0) {
                clickCnt = 0;
                return true;
            }
            // Each click is charged through the stage cost with its energy set to 1.
            cost.energy = 1;

            if (App.player.spend(cost, null)) {
                ++clickCnt;
                Channel.delta(Channel.deltaType.chargeBuilding, this, clickCnt);
                // With clicks 5, clicks one to four only refresh the counter; the fifth jumps
                // buildingState past the last stage and queues the build.
                if (clickCnt >= cost.clicks) {
                    buildingState = buildingStages.length;
                    Trigger.push(TriggerEvent.type.actionBuild);
                    queueAction(new Action(){
                        public void perform() {
                            Questbuilding.this.build(false);
                        }
                    });
                }
                else
                    queueAction(new Action(){
                        public void perform() {
                            // Clearing the cached notification forces the counter text to be
                            // redrawn with the new count.
                            notification = null;
                            cachedNotificationSurface = null;
                            onSpriteChange();
                        }
                    });
                return false;
            }
        }
        // Once built, a click only acts when there is something to notify.
        return hasNotification() && isBuildingComplete() ? changeState() : true;
    }

    @Override
    public boolean hasNotification(){
        // Being ready counts as a notification even when the base class has none.
        return super.hasNotification() || plantState == growingStates.ready;
    }

    @Override
    public String getRemainingTime(){
        String s = "";
        try {
            // With no clock yet, the exception is swallowed and an empty string is returned.
            s = TimeFormatter.formatSeconds(clock.getRemaining());
        }
        catch (Exception e){

        }
        return s;
    }

    /**
     * A time of 0 or less starts nothing, leaving the old clock and time in place.
     */
    private void startTimer(int t) {
        if (t > 0){
            clock = new MtCountDownTimer(t){
                @Override
                public void onTick(long delta) {

                }

                @Override
                public void onFinish(long overshootTicks, long overshootMillisecs) {
                    // Only a growing building becomes ready, so a late finish does not override
                    // another state.
                    if (plantState == growingStates.growing) {
                        plantState = growingStates.ready;
                        onSpriteChange();
                    }
                }
            }.start();
            time = System.currentTimeMillis();

            onSpriteChange();
        }
    }


    /**
     * Spawns one Drop for each positive currency and one per item type, all from the sprite's
     * center toward a point below it; nothing is dropped while the app is loading.
     */
    private void dropForce(ItemCost cost){
        MtApplication App = MtApplication.getInstance();
        if (!App.isLoading) {
            MtSprite sprite = RenderManager.getSprite(this, SpriteState.NORMAL);
            Point correctedPoint = Transform.mapToSurface(this, getMapCords());
            Point surf = Transform.correctRegPoint(sprite, this, correctedPoint);

            // compute origin
            Point surfaceOrigin = new Point(surf);
            TextureAtlas.AtlasRegion ar = sprite.getAtlasSprite().getAtlasRegion();
            // The origin is the sprite's center, half its original atlas size from the corrected
            // corner point.
            surfaceOrigin.x += ar.originalWidth / 2;
            surfaceOrigin.y += ar.originalHeight / 2;

            // compute target
            Point tileDims = Transform.getTileDims();
            // Target y is half the footprint height in pixels; a tile height of 32 and basement.y
            // of 2 give 32.
            Point surfaceTarget = new Point(0, tileDims.y * basement.y / 2);

            ArrayList<Drop> dropItems = new ArrayList<Drop>();

            // gold
            if (cost.gold > 0) {
                ItemCost dcost = new ItemCost();
                dcost.gold = cost.gold;
                dropItems.add(new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget)));
            }

            // exp
            if (cost.exp > 0) {
                ItemCost dcost = new ItemCost();
                dcost.exp = cost.exp;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }

            // goods
            if (cost.goods > 0) {
                ItemCost dcost = new ItemCost();
                dcost.goods = cost.goods;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }

            // energy
            if (cost.energy > 0) {
                ItemCost dcost = new ItemCost();
                dcost.energy = cost.energy;
                Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                dropItems.add(d);
            }

            // items
            if (!cost.items.isEmpty()) {
                // Each item type gets a separate Drop carrying its full count.
                for (String key : cost.items.keySet()) {
                    ItemCost dcost = new ItemCost();
                    HashMap<String, Integer> dropItem = new HashMap<String, Integer>();
                    dropItem.put(key, cost.items.get(key));
                    dcost.items = dropItem;
                    Drop d = new Drop(dcost, surfaceOrigin, newTarget(surfaceTarget));
                    dropItems.add(d);
                }
            }
            // All drops are pushed together in one call.
            App.player.dm.push(dropItems);
        }
    }

    @Override
    public JSONObject serialize(){
        JSONObject out = super.serialize();
        try {
            out.put("click_cnt", clickCnt);
            // Time is stored as remaining time, which the constructor reads back as
            // instanceSettings.time.
            if (clock != null)
                out.put("time", (int)clock.getRemaining());
        }
        catch (JSONException e){MtLog.ex(e);}
        return out;
    }

    @Override
    public SpriteTemplate getSprite(SpriteState state){
        int pos = buildingState;
        // Stages beyond the sprite list reuse the last sprite, which covers buildingState equal to
        // the stage count.
        if (pos >= settings.sprites.size())
            pos = settings.sprites.size()-1;

        SpriteTemplate sourceSprite = settings.sprites.get(pos);

        return sourceSprite;
    }


    @Override
    protected boolean build(boolean first){
        // Смотрим туда, где зропится
        MtTycoonActivity.getCurrent().viewport.lookAt(this, true);
        return super.build(first);
    }
}
