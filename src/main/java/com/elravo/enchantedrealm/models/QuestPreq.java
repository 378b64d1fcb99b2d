/*
 * Holds a quest's prerequisites read from its JSON: a minimum level, a cost and the ids of quests
 * that must be finished first. check() passes only when the player can spend the cost and every
 * listed quest is in the manager's completed list. The level is compared separately, by
 * QuestManager.upcomingQuests.
 */
package com.elravo.enchantedrealm.models;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestPreq {
    public ItemCost cost;

    public ArrayList<Integer> completed = new ArrayList<Integer>();
    public int level;

    public QuestPreq(JSONObject root) {
        // A missing level reads as 0.
        level = root.optInt("level");

        cost = new ItemCost(root.optJSONObject("cost"));

        try {
            JSONArray acompleted = root.optJSONArray("completed");
            if (acompleted != null) {
                for (int i = 0; i < acompleted.length(); i++) {
                    completed.add(acompleted.getInt(i));
                }
            }
        } catch (JSONException e) {
            MtLog.ex(e);
        }
    }

    public boolean check() {
        MtApplication App = MtApplication.getInstance();

        if(App.player.canSpend(cost, null))
        {
            for(Integer questId: completed)
            {
                if(!App.player.qm.isCompleted(questId))
                    return false;
            }
            return true;
        }
        return false;
    }
 }
