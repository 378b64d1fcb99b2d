/*
 * Models one quest built from a shared template plus optional saved JSON state, owning an ordered
 * list of goals whose list index is also each goal's id. Goals are built by reflection from their
 * type name, started all at once or one by one for linear quests, and report back through
 * goalComplete, which starts the next linear goal and, once every goal is done, either opens the
 * reward window or finishes the quest directly. Completion pays out cloned rewards, may advance
 * the tutorial, informs the quest manager, saves the game and fires triggers.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.QuestTemplate;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.goals.ChapTree;
import com.elravo.enchantedrealm.types.goals.Generic;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.MtLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quest {
    public int id = 0;
    public String name;
    public String descr;
    public String icon;
    public QuestPreq prerequisites;
    public ArrayList<Goal> goals = new ArrayList<Goal>();
    public ArrayList<ItemCost> rewards = new ArrayList<ItemCost>();
    public ArrayList<ItemCost> spend = new ArrayList<ItemCost>();
    public int priority;
    public boolean isComplete;
    public boolean hasNotification;
    public boolean isLinear;
    public boolean hidden;
    public boolean isBlocker = false;
    public boolean isTier = false;
    /**
     * Stays -1 only until the constructor copies the template value; toString treats any value of
     * zero or less as having no tier.
     */
    public int parentTier = -1;

    /**
     * Each of these is set in the constructor when the matching dialog list from the template is
     * non-empty.
     */
    public boolean needToShowStartDialog = false;
    public boolean needToShowRewardDialog = false;
    public boolean needToShowEndDialog = false;
    public ArrayList<QuestDialog> startDialog;
    public ArrayList<QuestDialog> rewardDialog;
    public ArrayList<QuestDialog> endDialog;


    public enum QNotify {
        NO_NOTIFICATION,
        QUEST_START,
        QUEST_PROGRESS,
        QUEST_REWARD

    }

    /**
     * Set to QUEST_PROGRESS by goalComplete and QUEST_REWARD by onQuestReward.
     */
    public QNotify qNotify = QNotify.NO_NOTIFICATION;
    public boolean bHaseReward = false;

    public String img;

    public Quest(QuestTemplate settings, JSONObject state) {
        id = settings.id;
        name = settings.name;
        descr = settings.descr;
        icon = settings.icon;
        prerequisites = settings.preq;
        // The template's list object itself is assigned, so onQuestComplete edits only clones of
        // its entries.
        rewards = settings.rewards;
        priority = settings.priority;
        isComplete = false;

        hasNotification = false;
        isLinear = settings.isLinear;
        isBlocker = settings.isBlocker;
        isTier = settings.isTier;
        parentTier = settings.parentTier;
        hidden = settings.isHidden;

        startDialog = settings.startDialog;
        if(startDialog.size()>0) needToShowStartDialog=true;

        rewardDialog = settings.rewardDialog;
        if(rewardDialog.size()>0) needToShowRewardDialog=true;

        endDialog = settings.endDialog;
        if(endDialog.size()>0) needToShowEndDialog=true;

        img = settings.img;

        // A blocking quest puts the channel on hold as soon as it is constructed, before start is
        // called.
        if(isBlocker)
            Channel.setHold(true);

        JSONArray goalsStates = null;
        if(state!=null)
            goalsStates = state.optJSONArray("goals");

        // Local goal index that shadows the field id within the rest of the constructor; it
        // matches both the position in settings.goals and in the saved goals array.
        int id = 0;

        for(GoalSettings g : settings.goals) {
            JSONObject goalState = null;
            if(state != null && goalsStates!=null)
                try {
                    // A missing or non-object entry throws and leaves goalState null, so that goal
                    // is built from its settings alone.
                    goalState = goalsStates.getJSONObject(id);
                } catch (JSONException ignored) {}
            // A null goal from a failed factory call is still added, which keeps later goal
            // indices aligned with their ids.
            Goal goal = goalFactory(g, goalState, id);
            if(goal==null) MtLog.e("null goal");
            goals.add(goal);
            id++;
        }
    }

    public boolean active = false;

    /**
     * Linear quests start only the first goal that is not yet complete, so a quest restored from
     * saved state resumes at the right goal; others start every goal.
     */
    public void start() {
        boolean haveStartedGoal = false;
        for(Goal goal: goals)
            if(isLinear) {
                if(!goal.isComplete() && !haveStartedGoal) {
                    haveStartedGoal = true;
                    goal.start();
                }
            } else {
                goal.start();
            }
        Trigger.push(TriggerEvent.type.quest_start, new TriggerEvent(this));
        active = true;
        // The status window is opened only while a tutorial step is in progress.
        if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown)
            Trigger.push(TriggerEvent.type.openWindowQuestStatus, new TriggerEvent(this));

        onQuestStart();
    }


    public void onQuestStart() {
        MtApplication App = MtApplication.getInstance();
        // Only the quest with id 36 does this: it grows trees to match the last ChapTree goal's
        // target, or 30 if there is none. forceGrowForest returns how many it grew, and a
        // shortfall is retried once, e.g. target 30 and 22 grown asks for 8 more.
        if(id == 36){
            int treeCnt = 30;
            for(Goal goal : goals) {
                if(goal instanceof ChapTree) {
                    treeCnt = goal.targetCount;
                }
            }
            int cnt = App.map.forest.forceGrowForest(treeCnt, true);
            if(cnt < treeCnt){
                App.map.forest.forceGrowForest(treeCnt - cnt, true);
            }

        }
    }

    /**
     * Looks for a constructor taking (Quest, GoalSettings, JSONObject, Integer); id is boxed to
     * match. Any failure, including a class without that constructor, is logged and yields null
     * rather than the Generic fallback.
     */
    private Goal goalFactory(GoalSettings goalSettings, JSONObject goalState, int id) {
        Goal goal = null;
        try {
            Class fc = getClassByType(goalSettings.type);
            Constructor<Goal> ctor = fc.getDeclaredConstructor(Quest.class, GoalSettings.class, JSONObject.class, Integer.class);
            goal = ctor.newInstance(this, goalSettings, goalState, id);
        } catch (Exception e) {
            MtLog.d("goalFactory failed with goal "+id);
            MtLog.ex(e);
        }
        return goal;

    }

    // Goal classes are looked up by capitalized type name; unknown types fall back to Generic
    private Class getClassByType(String type) {
        Class c;
        // A type "chapTree" becomes "ChapTree"; an empty type throws here, which goalFactory's
        // catch turns into a null goal.
        String Type = type.substring(0,1).toUpperCase() + type.substring(1);
        try{
            c = Class.forName("com.elravo.enchantedrealm.types.goals."+Type);
        } catch (ClassNotFoundException e) {
            c = Generic.class;
        }
        return c;
    }

    public boolean isActive() { return active; }

    public boolean canStart() {
        return prerequisites.check();
    }

    /**
     * Computed from live goal state, unlike the isComplete field, which only onQuestComplete sets.
     */
    public boolean isComplete() {
        return getProgress() == goals.size();
    }

    public int getProgress() {
        int completedGoals = 0;
        for(Goal g : goals)
            if(g.isComplete())
                completedGoals++;
        return completedGoals;
    }


    public void onQuestComplete() {
        MtLog.i(String.format("onQuestComplete \"%s\": %s/%s", name, getProgress(), goals.size()));
        isComplete = true;
        active = false;

        MtApplication App = MtApplication.getInstance();

        // Each reward is cloned so the boostPack count replacement below is made on the clone's
        // item map; a boost pack's listed amount is replaced by its boost's targetCount before the
        // player receives it.
        for (Iterator<ItemCost> it = rewards.listIterator(); it.hasNext();) {
            ItemCost reward = it.next().clone();
            if(reward.items!=null && !reward.items.isEmpty())
                for (String asset : reward.items.keySet()) {
                    ItemSettings item = ItemFactory.getAsset(asset);
                    if(item.type.equals("boostPack")){
                        Boost boost = (Boost) ItemFactory.create(asset);
                        reward.items.put(asset, boost.settings.boostSettings.targetCount);
                    }
                }
            App.player.add(reward);
        }

        // Advance the tutorial when its current step's quest is completed
        if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
            if(QuestManager.tutorialStep == QuestManager.Tutorial.step_0_3_1 && id==1000) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_0_4_0;
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_0_4 && id==1001) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_1;
                QuestManager.tutorialObjArray.clear();
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_1_0 && id==1002) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_2;
                QuestManager.tutorialObjArray.clear();
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_2_0 && id==1003) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_3;
                QuestManager.tutorialObjArray.clear();
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_3_2 && id==1004) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_4;
                QuestManager.tutorialObjArray.clear();
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_4_4 && id==1005) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_5;
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_5_0 && id==1006) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_6;
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_6_0 && id==1007) {
                QuestManager.tutorialStep = QuestManager.Tutorial.unknown;
            }
        }

        // Rewards and tutorial changes happen before the save so that the saved game includes
        // them.
        App.player.qm.questComplete(id);
        MtApplication.getInstance().saveGame();

        Trigger.push(TriggerEvent.type.quest_complete, new TriggerEvent(this));
        Channel.delta(Channel.deltaType.questComplete, id, "questComplete");
    }	
	
    /**
     * Does not complete the quest itself; it marks the reward as pending and opens the reward
     * window only when a countdown of 1 finishes, not during this call.
     */
    public void onQuestReward() {
        MtLog.i("onQuestReward "+ name);
        qNotify = QNotify.QUEST_REWARD;
        bHaseReward = true;
        MtCountDownTimer timer = new MtCountDownTimer(1L) {
            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                sendQuestRewardRequest();
            }

            @Override
            public void onTick(long delta) {
            }
        };

        timer.start();

    }

    private void sendQuestRewardRequest(){
        Trigger.push(TriggerEvent.type.openWindowQuestReward, new TriggerEvent(this));
    }

    /**
     * goalId is a list index, so for linear quests the next goal to start is simply goalId+1, if
     * it exists and is not null.
     */
    public void goalComplete(int goalId) {
        MtApplication App = MtApplication.getInstance();
        hasNotification = true;

        if(isLinear && goalId+1 < goals.size() && goals.get(goalId+1) != null) {
            goals.get(goalId+1).start();
        }
        if (getProgress() == goals.size()) {
            // Visible, non-tier quests go through the reward window; hidden or tier quests
            // complete at once with no window.
            if(!(hidden || isTier)){
                onQuestReward();
            } else {
                onQuestComplete();
            }
        } else {

            qNotify = QNotify.QUEST_PROGRESS;
            Trigger.push(TriggerEvent.type.questAlterState);

            MtLog.i(String.format("in quest \"%s\": %s/%s", name, getProgress(), goals.size()));
            App.player.qm.goalComplete(id, goalId);
        }
    }



    public QuestStateReport reportProgress() {
        // Starts at zero and is passed to the report constructor as a placeholder, then
        // overwritten once the loop has counted goals whose report is not hidden.
        int totalShownGoals = 0;
        QuestStateReport report = new QuestStateReport(id, name, descr, isComplete, getProgress(), goals.size(), totalShownGoals, icon);
        for (Goal g : goals) {
            Goal.GoalStateReport areport = g.report();
            report.goals.add(areport);
            if(!areport.isHidden) totalShownGoals++;
        }
        report.totalShownGoals = totalShownGoals;
        return report;
    }

    /**
     * Inner (non-static) class, so each report is tied to a Quest instance; its isComplete comes
     * from the field, not from goal progress.
     */
    public class QuestStateReport {
        public int id;
        public String title;
        public String descr;
        public Boolean isComplete;
        public int progress;
        public int totalGoals;
        public int totalShownGoals;
        public String icon;
        public ArrayList<Goal.GoalStateReport> goals = new ArrayList<Goal.GoalStateReport>();

        public QuestStateReport(int id, String title, String descr, boolean isComplete, int progress, int totalGoals, int totalShownGoals, String icon) {
            this.id = id;
            this.isComplete = isComplete;
            this.progress = progress;
            this.totalGoals = totalGoals;
            this.totalShownGoals = totalShownGoals;
            this.icon = icon;
            this.title = title;
            this.descr = descr;
        }
    }

    /**
     * The cost is charged as real currency; the goal is unlocked only if spend reports success. An
     * out-of-range gid throws from goals.get.
     */
    public void unlockGoal(int gid) {
        Goal g = goals.get(gid);
        ItemCost unlockCost = new ItemCost();
        unlockCost.real = g.getUnlockCost();
        MtApplication App = MtApplication.getInstance();
        if (App.player.spend(unlockCost, null))
            g.unlock();
    }

    /**
     * Goals are written in list order, which is the index order the constructor uses to match
     * saved states back to goal settings. A JSONException is logged and whatever was written so
     * far is returned.
     */
    public JSONObject serialize() {
        JSONObject out = new JSONObject();
        try {
            out.put("id", id);
            JSONArray serializedGoals = new JSONArray();
            for (Goal g: this.goals)
                serializedGoals.put(g.serialize());
            out.put("goals", serializedGoals);
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        return out;
    }

    @Override
    public String toString() {
        // For example id 12, name "Harvest", parentTier 3 gives "12 Harvest at Tier#3"; a null
        // name falls back to Object.toString.
        if(this.name!=null)
            if(parentTier>0)
                return this.id + " " + this.name + " at Tier#"+this.parentTier;
            else
                return this.id + " " + this.name;
        return super.toString();
    }

    /**
     * Returns 0 for null, completed, or any quest with a goal whose unlock cost is 0; otherwise
     * the sum over all goals, e.g. costs 5 and 3 give 8, but 5 and 0 give 0.
     */
    public static int canBeUnlocked(Quest q) {
        if(q==null) return 0;
        if(q.isComplete()) return 0;
        int unlockCost = 0;
        for (Goal g : q.goals) {
            int cost = g.getUnlockCost();
            if (cost == 0) return 0;
            unlockCost += cost;
        }
        return unlockCost;

    }
}
