/*
 * A quest that groups child quests and can slow garden beds while it is active. The constructor
 * copies display texts and debuff settings from the template and seeds childQuestMap with the
 * child icons; QuestManager later attaches the live child quests to the same entries. start()
 * begins the goals and applies the debuff factor, and onQuestComplete() resets the factor to 1.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.QuestTemplate;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.HashMap;

import org.json.JSONObject;

public class Tier extends Quest {
    public String text1_not_complete, text2_not_complete, text1_complete, text2_complete, text1_spoiler, text2_spoiler;
    public String img_spoiler;
    public Tier nextTier, previousTier;
    /**
     * One entry per child id; the icon and the quest are set by separate calls, in either order.
     */
    public HashMap<Integer, TierSubQuest> childQuestMap = new HashMap<Integer, TierSubQuest>();

    private boolean debuff = false;
    private float debuffEffect = 1;

    public Tier(QuestTemplate settings, JSONObject state){
        super(settings, state);

        text1_not_complete = settings.text1_not_complete;
        text2_not_complete = settings.text2_not_complete;
        text1_complete = settings.text1_complete;
        text2_complete = settings.text2_complete;
        text1_spoiler = settings.text1_spoiler;
        text2_spoiler = settings.text2_spoiler;
        img_spoiler = settings.img_spoiler;

        debuff = settings.debuff;
        debuffEffect = settings.debuffEffect;

        for(int k=0; k<settings.childQuest.size(); k++) {
            QuestTemplate.ChildInfo info = settings.childQuest.get(k);
            addSubQuestImg(info.id, info.icon);
        }
    }

    public void addSubQuestImg(Integer key, String img) {
        try {
            TierSubQuest subQuest = this.childQuestMap.get(key);
            if (subQuest == null) {
                subQuest = new TierSubQuest();
                this.childQuestMap.put(key, subQuest);
            }
            subQuest.iconName = img;
        } catch (Exception e) {
            MtLog.ex(e);
        }
    }

    /**
     * Creates the entry if the template listed no icon for this id, in which case iconName stays
     * empty.
     */
    public void addSubQuestQuest(Integer key, Quest q) {
        try {
            TierSubQuest subQuest = this.childQuestMap.get(key);
            if (subQuest == null) {
                subQuest = new TierSubQuest();
                this.childQuestMap.put(key, subQuest);
            }
            subQuest.quest = q;
        } catch (Exception e) {
            MtLog.ex(e);
        }
    }

    @Override
    public void start() {
        boolean haveStartedGoal = false;
        for (Goal goal : goals) {
            if (!isLinear) {
                goal.start();
            } else if (!goal.isComplete() && !haveStartedGoal) {
                haveStartedGoal = true;
                goal.start();
            }
        }

        active = true;
        Trigger.push(TriggerEvent.type.tier_start, new TriggerEvent(this));
        if( debuff)
            GardenBed.setDebufFactor(debuffEffect);
    }

    @Override
    public void onQuestComplete() {
        super.onQuestComplete();
        GardenBed.setDebufFactor(1.0F);
        Trigger.push(TriggerEvent.type.tier_complete, new TriggerEvent(this));
    }

    /**
     * Unlike start(), applies the factor through MtApplication.post rather than directly;
     * QuestManager calls this on the tiers it builds.
     */
    public void setupDebuf() {
        if( debuff) {
            MtApplication.post(new Runnable() {
                @Override
                public void run() {
                    GardenBed.setDebufFactor(debuffEffect);
                }
            });
        }
    }

    /**
     * Pairs a child's icon name with its quest; toString shows the quest when one is set.
     */
    public class TierSubQuest {
        public String iconName = "";
        public Quest quest = null;

        @Override
        public String toString() {
            if (quest != null)
                return quest.toString();
            else return super.toString();

        }
    }
}
