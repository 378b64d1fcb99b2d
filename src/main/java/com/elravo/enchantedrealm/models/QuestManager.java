/*
 * Tracks the player's quests and tiers. The constructor reads completed quest and tier ids from
 * saved JSON. init() rebuilds the active quests from the same state, restores goal counts, relinks
 * tiers to their child quests, and then starts a timer and a stat-change listener. advance()
 * starts each library quest whose level and prerequisites are met, highest priority first;
 * questComplete(), hasBlockers() and the timer all lead back into it. Goals subscribe by action
 * name through the static attach, detach and push, which reach this manager through the
 * application's player, and serialize() writes state in the shape the constructor and init() read
 * back.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.AppSettings;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.QuestTemplate;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestManager {
    /**
     * Running quests and tiers keyed by quest id; questComplete removes plain quests but leaves
     * tiers here.
     */
    public HashMap<Integer, Quest> quests = new HashMap<Integer, Quest>();
    public Tier currentTier;
    /**
     * Ids of finished quests, tiers included; upcomingQuests uses it to exclude quests and
     * QuestPreq.check uses it to unlock them.
     */
    public ArrayList<Integer> completedQuests = new ArrayList<Integer>();
    /**
     * Ids of tiers replaced by a newer tier, in the order they were replaced; init() rebuilds the
     * previousTier/nextTier chain in this order.
     */
    public ArrayList<Integer> completedTiers = new ArrayList<Integer>();
    /**
     * Keeps advance() idle until init() has put the saved active quests in the map; before that
     * they would look new and be started again.
     */
    private boolean initComplete;
    private MtCountDownTimer timer;

    /**
     * Set by the statChange listener and cleared by actualStatus after its advance call, so many
     * stat changes cost one advance per timer tick.
     */
    private boolean statChanged = false;
    /**
     * Saved progress of one goal; -1 in both fields marks an entry that failed to parse.
     */
    public class GoalDataDeser {
        public int id = -1;
        public int count = -1;
    }

    /**
     * Saved state kept from the constructor until init() reads its activeQuests.
     */
    JSONObject initialState;
    /**
     * Reads only the completed lists. getJSONArray throws when a key is missing, which is logged;
     * if completedQuests is missing, completedTiers is not read either.
     */
    public QuestManager(JSONObject state) {
        initialState = state; // kept for init()

        try {
            JSONArray completedQuestsTemplate = state.getJSONArray("completedQuests");
            for(int i =0; i< completedQuestsTemplate.length(); i++) {
                completedQuests.add(completedQuestsTemplate.optInt(i, 0));
            }
            JSONArray completedTiersTemplate = state.getJSONArray("completedTiers");
            for(int i =0; i< completedTiersTemplate.length(); i++) {
                completedTiers.add(completedTiersTemplate.optInt(i, 0));
            }
        } catch (JSONException e) {
            MtLog.ex(e);
        }

        MtLog.d("questManager: init complete");
        // Any completed quest means the save is past the start, so the shared static tutorial step
        // is set to unknown instead of starting at step_0.
        if(completedQuests.size() > 0) {
            tutorialStep = Tutorial.unknown;
        }
    }

    // complete manager initialization (will add quests, setups quests timers, etc)
    public void init() {
        //create all quests
        ArrayList<Quest> tmpVector = new ArrayList<Quest>();
        // Child quests seen before their tier are parked in tmpVector and linked once the tier is
        // built; JSONObject key order is not guaranteed, so both orders have to work.
        JSONObject activeQuests = initialState.optJSONObject("activeQuests");
        if( activeQuests != null) {
            Iterator<String> questIter = activeQuests.keys();
            MtApplication App = MtApplication.getInstance();
            while (questIter.hasNext()) {
                String questId = questIter.next();
                try {
                    // Keys are quest ids as strings, as serialize() writes them; a non-numeric key
                    // throws and the catch below skips that entry.
                    int id = Integer.parseInt(questId);
                    Quest q;
                    QuestTemplate item = App.lib.getQuest(id);

                    JSONArray goalsObj = activeQuests.getJSONObject(questId).optJSONArray("goals");
                    ArrayList<GoalDataDeser> goalData = null;
                    if(goalsObj != null) {
                        goalData = new ArrayList<GoalDataDeser>(goalsObj.length());
                        for(int i = 0; i < goalsObj.length(); ++i) {
                            GoalDataDeser data = new GoalDataDeser();
                            try {
                                // A malformed goal entry does not drop the quest: the entry keeps
                                // id and count -1 and is still added.
                                JSONObject currGoalObj = (JSONObject)goalsObj.get(i);
                                data.id = currGoalObj.getInt("id");
                                data.count = currGoalObj.getInt("count");
                            } catch(JSONException ex) {
                                data.id = -1;
                                data.count = -1;
                            }
                            goalData.add(data);
                        }
                    }
                    // A saved tier becomes the current tier, hidden and its own parent, and picks
                    // up any of its children that were already built.
                    if (item.isTier) {
                        q = ItemFactory.createTier(item);

                        for (int j = 0; j < tmpVector.size(); j++) // setup connections to it's childs
                        {
                            if (q.id == tmpVector.get(j).parentTier) {
                                ((Tier) q).addSubQuestQuest(tmpVector.get(j).id, tmpVector.get(j));
                            }
                        }

                        q.hidden = true;
                        q.parentTier = q.id;
                        currentTier = (Tier) q;
                        currentTier.active = true;
                        ((Tier) q).setupDebuf();

                        if(goalData != null) {
                            // setup progress of goals
                            for(int i = 0; i < q.goals.size(); ++i) {
                                Goal goal = q.goals.get(i);
                                for(int j = 0; j < goalData.size(); ++j) {
                                    GoalDataDeser d = goalData.get(j);
                                    if(goal.getID() == d.id)
                                        goal.count = d.count;
                                }
                            }
                        }

                        Tier prevTier = null; // rebuild the chain of completed tiers from their ids
                        // Each completed tier is rebuilt inactive with its dialogs off and linked
                        // to the one before it; completedTiers [4, 7] with current tier 9 gives
                        // the chain 4 <-> 7 <-> 9.
                        for (int i = 0; i < completedTiers.size(); i++) {
                            Tier completedTier = ItemFactory.createTier(App.lib.getQuest(completedTiers.get(i).intValue()));
                            completedTier.hidden = true;
                            completedTier.active = false;

                            completedTier.needToShowStartDialog = false;
                            completedTier.needToShowRewardDialog = false;
                            completedTier.needToShowEndDialog = false;

                            completedTier.parentTier = completedTier.id;
                            completedTier.previousTier = prevTier;
                            if (prevTier != null) {
                                prevTier.nextTier = completedTier;
                            }
                            prevTier = completedTier;
                        }

                        currentTier.previousTier = prevTier;
                        if (prevTier != null) {
                            prevTier.nextTier = currentTier;
                        }
                    } else {
                        q = ItemFactory.createQuest(item);

                        if(goalData != null) {
                            // setup progress of goals
                            for(int i = 0; i < q.goals.size(); ++i) {
                                Goal goal = q.goals.get(i);
                                for(int j = 0; j < goalData.size(); ++j) {
                                    GoalDataDeser d = goalData.get(j);
                                    if(goal.getID() == d.id)
                                        goal.count = d.count;
                                }
                            }
                        }

                        // Only quests with a parentTier of 0 or more join a tier; if some other
                        // tier is current, the quest still starts but is not linked.
                        if (item.parentTier >= 0) {
                            if (currentTier == null) {
                                tmpVector.add(q);
                            } else if (currentTier.id == q.parentTier) {
                                currentTier.addSubQuestQuest(q.id, q);
                            }
                        }
                    }
                    // Restored quests start here without the QUEST_START notification that
                    // advance() gives new ones.
                    q.start();
                    quests.put(id, q);
                } catch (Exception e) {
                    MtLog.ex(e);
                }
            }
        }
        // Set before advance() so the call below can start newly eligible quests now that the
        // saved ones are in the map.
        initComplete = true;

        advance();

        Trigger.attach(TriggerEvent.type.statChange, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                statChanged = true;
            }
        });

        // Calls actualStatus on each tick, with Long.MAX_VALUE as its length and 2000 as its step;
        // onFinish does nothing.
        timer = new MtCountDownTimer(Long.MAX_VALUE, 2000) {
            @Override
            public void onTick(long deltaMsec) { actualStatus(); }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {}
        }.start();
    }

    /**
     * Runs on each timer tick: first any pending advance, then it completes the current tier once
     * every goal's count equals its target. For example, goals at 3/3 and 5/5 give completedGoals
     * 2 of 2, so the tier is made inactive, marked complete and rewarded; because it is now
     * inactive, it is not checked again.
     */
    public void actualStatus() {
        if(statChanged) {      // advance only when a stat changed since the last tick
            advance();
            statChanged = false;
        }
        if( currentTier == null || !currentTier.isActive())
        {
            return;
        }
        int completedGoals = 0;
        for(int i=0; i<currentTier.goals.size(); i++)
        {
            if(currentTier.goals.get(i).getCount() == currentTier.goals.get(i).getTargetCount())
            {
                completedGoals++;
            }
        }
        if(completedGoals == currentTier.goals.size())
        {
            currentTier.active = false;
            currentTier.isComplete = true;
            currentTier.onQuestReward();
        }
    }

   /**
    * Registers a goal under an action name on the player's manager and returns the list size from
    * before the add, so the first goals under one name get 0, 1 and 2 in turn.
    */
   public static int  attach(String type, Goal subscriber) {
       MtApplication App = MtApplication.getInstance();
       QuestManager qm = App.player.qm;
       if(!qm.observers.containsKey(type ))
       {
           qm.observers.put(type, new ArrayList<Goal>());
       }
       int id = qm.nextId(type);
       qm.observers.get(type).add(subscriber);
       return id;
   }

    /**
     * Removes the goal from that action's list by equality; a name with no list is ignored.
     */
    public static void detach(String type, Goal subscriberId) {
        MtApplication App = MtApplication.getInstance();
        QuestManager qm = App.player.qm;

        if(qm.observers.containsKey(type))
        {
            try {
                qm.observers.get(type).remove(subscriberId);
            } catch (Exception e) {
                MtLog.ex(e);
            }
        }
    }

    /**
     * Returns 0 for a name that has no list yet.
     */
    public int nextId(String type){
        int nextId = 0;
        ArrayList<Goal> os = observers.get(type);
        if(os != null) {
            nextId = os.size();
        }
        return nextId;

    }

    /**
     * Pushes a quest_progress trigger that carries only the quest id.
     */
    public void goalComplete(int questId, final int goalId){
        Trigger.push(TriggerEvent.type.quest_progress, new TriggerEvent(questId));
    }

   /**
    * Goals per action name, filled by attach and read by push.
    */
   public HashMap<String, ArrayList<Goal>> observers= new HashMap<String, ArrayList<Goal>>();

   /**
    * Delivers an action to the goals registered under it on the player's manager; exceptions are
    * logged instead of reaching the caller.
    */
   static public void push(String action, Object subjectId, Object params) {
       // only notify that events that relevant the game state is already created and not changed.
       MtApplication App = MtApplication.getInstance();
       if( App.isLoading ) return;

       QuestManager qm = App.player.qm;

       try {
           if( qm.observers.containsKey(action)) {
               // iterate over a copy, observers may change the list during processing
               ArrayList<Goal> observers = new ArrayList<Goal>(qm.observers.get(action));
               Iterator<Goal> itr = observers.iterator();
               while(itr.hasNext()){
                   Goal listener = itr.next();
                   listener.processEvent(subjectId, params);
               }
           }
       } catch (Exception e) {
           MtLog.ex(e);
       }
   }

    /**
     * Unknown ids are only logged. The id is recorded before advance() so quests that require it
     * can start in the same call; plain quests leave the map and release the channel hold if they
     * are blockers, while tiers stay and drop their child map.
     */
    public void questComplete(int questId) {
        Quest q = quests.get(questId);
        if( q == null) {
            MtLog.d("QuestManager: no quest " + questId + " was running");
            return;
        }
        completedQuests.add(questId);
        if (!q.isTier) {
            MtLog.i("add to completedQuests:" + questId);
            if (q.isBlocker)
                Channel.setHold(false);

            quests.remove(questId);
        } else if (q instanceof Tier) {
            tierComplete((Tier) q);
        }

        advance();
    }

    private void tierComplete(Tier tier) {
        tier.childQuestMap = null;
    }

    /**
     * Candidates are library quests at or below the player's level that are neither running nor
     * completed. They are sorted by descending priority and then filtered by QuestPreq.check(),
     * which keeps the order; priorities 2, 9 and 5 come out as 9, 5, 2.
     */
    private ArrayList<QuestTemplate> upcomingQuests() {
        final ArrayList<QuestTemplate> upcoming = new ArrayList<QuestTemplate>();
        MtApplication App = MtApplication.getInstance();
        int playerLvl = App.player.exp.getLevel();
        for (QuestTemplate qTemplate : App.lib.getQuests()) {
            if ((qTemplate.preq.level <= playerLvl) &&
                (!quests.containsKey(qTemplate.id)) &&
                (!completedQuests.contains(qTemplate.id)))
            {
                upcoming.add(qTemplate);
            }
        }

        Comparator<QuestTemplate> comparator= new Comparator<QuestTemplate>() {
            @Override
            public int compare(QuestTemplate a, QuestTemplate b) {
                return b.priority - a.priority; // higher priority first
            }
        };
        Collections.sort(upcoming, comparator);

        ArrayList<QuestTemplate> upcomingFinal = new ArrayList<QuestTemplate>();
        for (Iterator<QuestTemplate> questIter = upcoming.iterator(); questIter.hasNext(); ) {
            QuestTemplate quest = questIter.next();
            if (quest.preq.check()) {
                upcomingFinal.add(quest);
            }
        }

        return upcomingFinal;
    }

    /**
     * Starts each upcoming quest in priority order. A tier replaces the current one, whose id goes
     * to completedTiers, and the two are linked both ways. A quest with a parent tier joins the
     * current tier if the ids match, or waits in tmpVector for a tier built later in this batch;
     * each started quest is flagged for notification and stored under its template id.
     */
    public void advance() {
        // if too early too process
        if(!initComplete)
            return;

        ArrayList<QuestTemplate> upcoming = upcomingQuests();

        ArrayList<Quest> tmpVector = new ArrayList<Quest>();

        int count = 0;

        Quest q;
        for (Iterator<QuestTemplate> itr = upcoming.iterator(); itr.hasNext(); ) {
            QuestTemplate item = itr.next();
            if (item.isTier) {                      // create a new current tier
                q = ItemFactory.createTier(item);

                for (int j = 0; j < tmpVector.size(); j++) // setup connections to it's childs
                {
                    if (q.id == tmpVector.get(j).parentTier) {
                        ((Tier) q).addSubQuestQuest(tmpVector.get(j).id, tmpVector.get(j));
                    }
                }

                q.hidden = true;
                q.parentTier = q.id;
                if (currentTier != null) {
                    // The replaced tier is expected to be inactive already, as actualStatus leaves
                    // it after completion.
                    assert !currentTier.active;
                    currentTier.nextTier = (Tier) q;
                    completedTiers.add(currentTier.id);
                }

                Tier previousTier = currentTier;
                currentTier = (Tier) q;
                currentTier.active = true;
                if (previousTier!= null)
                {
                    currentTier.previousTier =  previousTier;
                }
                ((Tier) q).setupDebuf();
            } else if (item.parentTier >= 0) {
                q = ItemFactory.createQuest(item);

                if (currentTier == null) {
                    tmpVector.add(q);
                } else if (currentTier.id == q.parentTier) {
                    currentTier.addSubQuestQuest(q.id, q);
                }
            } else {
                q = ItemFactory.createQuest(item);
            }

            q.qNotify = Quest.QNotify.QUEST_START;
            Trigger.push(TriggerEvent.type.questAlterState);
            q.hasNotification = true;

            q.start();
            quests.put(item.id, q);
            count++;
        }

        if (count > 0)
            updateUi();
    }

    /**
     * Starts the quest mapped to a trap in AppSettings.questTraps and returns true, unless the
     * trap is unmapped, the quest is running or done, or it cannot be created. If its progress
     * already equals its goal count on start, it finishes at once: a hidden quest completes and
     * any other goes to its reward.
     */
    public boolean trigger(traps tid) {
        HashMap<traps, Integer> TrapMap = AppSettings.questTraps;
        if (!TrapMap.containsKey(tid)) {
            return false;
        }
        int questid = TrapMap.get(tid);
        if (quests.containsKey(questid) || completedQuests.contains(questid)) {
            return false;
        }

        Quest quest = ItemFactory.createQuest(questid);
        if (quest == null) {
            return false;
        }

        quest.hasNotification = true;
        quests.put(questid, quest);
        quest.start();
        updateUi();

        if( quest.getProgress() == quest.goals.size()) {
            if (quest.hidden) {
                quest.onQuestComplete();
            } else {
                quest.onQuestReward();
            }
        }
        return true;
    }

    private void updateUi() {
    }

    public Quest getQuest(int id) {
        return quests.get(id);
    }

    /**
     * Same lookup as the int overload after unboxing, so a null id throws.
     */
    public Quest getQuest(Integer id) {
        return quests.get(id.intValue());
    }

    /**
     * Runs advance() first so that blockers which have just become eligible are counted.
     */
    public boolean hasBlockers() {
        advance();

        for( Quest q: quests.values()) {
            if (q.isBlocker) {
                return true;
            }
        }
       return false;
    }

    public ArrayList<Quest.QuestStateReport> getStock() {
        return getStock(false);
    }

    /**
     * Reports the visible quests whose isTier equals the flag: false gives plain quests and true
     * gives tiers. Tiers built by init() and advance() are hidden, so those are left out either
     * way.
     */
    public ArrayList<Quest.QuestStateReport> getStock(boolean tiersStock) {
        ArrayList<Quest.QuestStateReport> stock = new ArrayList<Quest.QuestStateReport>();
        Collection<Quest> values = quests.values();
        for (Quest q: values) {
            if (!q.hidden) {
                if (q.isTier == tiersStock) {
                    stock.add(q.reportProgress());
                }
            }
        }
        return stock;
    }

    /**
     * Saves only active quests, each under its id as a string that init() parses back with
     * Integer.parseInt, plus the completed lists for the constructor. A failing put is logged and
     * the rest is still returned.
     */
    public JSONObject serialize()
    {
        JSONObject out = new JSONObject();
        JSONArray completedQuestArr = new JSONArray();
        for(int questID: completedQuests)
        {
            completedQuestArr.put(questID);
        }
        JSONArray completedTierArr = new JSONArray();
        for(int tierID: completedTiers)
        {
            completedTierArr.put(tierID);
        }
        JSONObject activeQuesObj = new JSONObject();
        for(Map.Entry<Integer, Quest> q: quests.entrySet())
        {
            if(q.getValue().isActive())
            {
                try {
                    activeQuesObj.put(q.getKey().toString(), q.getValue().serialize());
                } catch (JSONException e) {
                    MtLog.ex(e);
                }

            }
        }
        JSONArray activeTierArr = new JSONArray();
        if(currentTier != null) {
            activeTierArr.put(currentTier.id);
        }

        try {
            out.put("completedQuests", completedQuestArr);
            out.put("completedTiers", completedTierArr);
            out.put("activeQuests", activeQuesObj);
            out.put("activeTier", activeTierArr);
        } catch (JSONException e) {
            MtLog.ex(e);
        }
        return out;
    }

    /**
     * Lookup by equality in completedQuests; QuestPreq.check relies on it.
     */
    public boolean isCompleted(Integer questId) {
        return completedQuests.indexOf(questId) > -1;
    }

    /**
     * Keys of AppSettings.questTraps that trigger() looks up.
     */
    public enum traps {
        sluggishPlant
    }

    public enum Tutorial {
        unknown,
        step_0,
        step_0_0,
        step_0_1,
        step_0_2,
        step_0_3,
        step_0_3_1,
        step_0_4_0,
        step_0_4,
        step_1,
        step_1_0,
        step_2,
        step_2_0,
        step_3,
        step_3_0,
        step_3_1,
        step_3_2,
        step_4,
        step_4_0,
        step_4_1,
        step_4_2,
        step_4_3,
        step_4_4,
        step_5,
        step_5_0,
        step_6,
        step_6_0
    }

    /**
     * Static, so it is shared by every manager; the constructor sets it to unknown when any quest
     * is already completed.
     */
    public static Tutorial tutorialStep=Tutorial.step_0;
    public static ArrayList<MapObject> tutorialObjArray=new ArrayList<MapObject>();


}
