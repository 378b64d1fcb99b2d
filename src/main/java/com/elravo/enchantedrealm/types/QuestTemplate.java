/*
 * Parses one quest or tier definition from JSON into public fields: identity and text, tier-only
 * texts, debuff values, spoiler image and child list, images, prerequisites, rewards, goals and
 * three dialog lists. The id comes from the caller, not the JSON. Everything runs inside one try
 * block, so an exception, such as a missing preq object, is logged and leaves every later field at
 * its initial value. toString uses isTier to label the result as a tier or a quest.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.QuestDialog;
import com.elravo.enchantedrealm.models.QuestPreq;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestTemplate {

    public int id               = 0;
    public int priority         = 0;
    public boolean isHidden;
    public String name;
    public String descr;
    public String icon       = "";
    public String img        = "";
    public boolean isTier       = false;
    /**
     * Initialized to 0, but the constructor sets -1 when parentTier is absent.
     */
    public int parentTier       = 0;

    // Текста в тирах
    public String text1_not_complete;
    public String text2_not_complete;
    public String text1_complete;
    public String text2_complete;
    public String text1_spoiler;
    public String text2_spoiler;

    public boolean isLinear     = false;
    public boolean isBlocker    = false;

    public QuestPreq preq;
    public ArrayList<ItemCost> rewards = new ArrayList<ItemCost>();
    public ArrayList<GoalSettings> goals = new ArrayList<GoalSettings>();

    public ArrayList<QuestDialog> startDialog = new ArrayList<QuestDialog>();
    public ArrayList<QuestDialog> rewardDialog = new ArrayList<QuestDialog>();
    public ArrayList<QuestDialog> endDialog = new ArrayList<QuestDialog>();

    public ArrayList<ChildInfo> childQuest = new ArrayList<ChildInfo>();

    /**
     * Stays 1 for non-tier quests; tiers read it from "debufEffect", also defaulting to 1.
     */
    public float debuffEffect       = 1.f;
    public boolean debuff       = false;
    public String img_spoiler = "";

    /**
     * Tier-only fields are filled only when isTier is true; for other quests the six text fields
     * stay null.
     */
    public QuestTemplate(JSONObject root, int id){
        this.id = id;
        try {
            priority         = root.optInt("priority");
            isHidden         = root.optBoolean("isHidden");
            name             = root.optString("name");
            descr            = root.optString("descr");

            isTier           = root.optBoolean("isTier",false);
            parentTier       = root.optInt("parentTier", -1);


            if (isTier) {
                // Текста в тирах
                text1_not_complete    = root.optString("text1_not_complete");
                text2_not_complete    = root.optString("text2_not_complete");
                text1_complete        = root.optString("text1_complete");
                text2_complete        = root.optString("text2_complete");
                text1_spoiler         = root.optString("text1_spoiler");
                text2_spoiler         = root.optString("text2_spoiler");


                // JSON keys are "debuf" and "debufEffect", not the field names.
                debuff = root.optBoolean("debuf");
                debuffEffect = (float) root.optDouble("debufEffect", 1.f);

                // img_spoiler is stored as an object whose "url" is kept; any other form leaves
                // "".
                if (root.optJSONObject("img_spoiler") != null)
                    img_spoiler  = root.getJSONObject("img_spoiler").optString("url");


                // child_quest
                JSONArray jsonChildArray = root.optJSONArray("childQuest");
                if (jsonChildArray != null) {
                    for (int i = 0; i < jsonChildArray.length(); i++) {
                        // Null entries are skipped, but a non-null entry that is not an object
                        // gives null from optJSONObject, and the next line then throws, ending the
                        // parse.
                        if (jsonChildArray.isNull(i)) continue;
                        JSONObject jsonElement = jsonChildArray.optJSONObject(i);
                        ChildInfo info = new ChildInfo();
                        info.id = jsonElement.optInt("id");
                        // Each child entry must have an icon object; getJSONObject throws
                        // otherwise.
                        info.icon =  jsonElement.getJSONObject("icon").optString("url");
                        childQuest.add(info);
                    }
                }
                // end child_quest

            }

            // img and icon stay "" unless given as objects with a url.
            if (root.optJSONObject("img") != null)
                img  = root.getJSONObject("img").optString("url");

            if (root.optJSONObject("icon") != null)
                icon  = root.getJSONObject("icon").optString("url");

            isLinear = root.optBoolean("isLinear");
            isBlocker = root.optBoolean("isBlocker");
            // preq is required; without it, the rewards, goals and dialogs are not read.
            preq = new QuestPreq(root.getJSONObject("preq"));

            JSONArray arewards = root.optJSONArray("rewards");
            if (arewards != null) {
                for (int i = 0; i < arewards.length(); i++) {
                    if (arewards.isNull(i)) continue;
                    // A reward may be an object or a plain string; each form has its own ItemCost
                    // constructor.
                    JSONObject rew = arewards.optJSONObject(i);
                    if (rew != null)
                        rewards.add(new ItemCost(rew));
                    else
                        rewards.add(new ItemCost(arewards.optString(i)));
                }
            }

            JSONArray agoals = root.optJSONArray("goals");
            if (agoals != null)
                for (int i = 0; i <  agoals.length(); i++)
                    goals.add(new GoalSettings(agoals.getJSONObject(i)));


            JSONArray jsonStartDialog = root.optJSONArray("start_dialog");
            if (jsonStartDialog != null) {
                for (int i = 0; i < jsonStartDialog.length(); i++) {
                    // Null dialog entries are skipped; the three dialog arrays are read the same
                    // way.
                    if (jsonStartDialog.isNull(i)) continue;
                    JSONObject obj = jsonStartDialog.optJSONObject(i);
                    QuestDialog dialog = new QuestDialog(obj);
                    startDialog.add(dialog);
                }
            }

            JSONArray jsonRewardDialog = root.optJSONArray("reward_dialog");
            if (jsonRewardDialog != null) {
                for (int i = 0; i < jsonRewardDialog.length(); i++) {
                    if (jsonRewardDialog.isNull(i)) continue;
                    JSONObject obj = jsonRewardDialog.optJSONObject(i);
                    QuestDialog dialog = new QuestDialog(obj);
                    rewardDialog.add(dialog);
                }
            }

            JSONArray jsonEndDialog = root.optJSONArray("end_dialog");
            if (jsonEndDialog != null) {
                for (int i = 0; i < jsonEndDialog.length(); i++) {
                    if (jsonEndDialog.isNull(i)) continue;
                    JSONObject obj = jsonEndDialog.optJSONObject(i);
                    QuestDialog dialog = new QuestDialog(obj);
                    endDialog.add(dialog);
                }
            }

        } catch (JSONException e) {
            MtLog.ex(e);
        } catch (Exception e) {
            MtLog.ex(e);
        }
    }


    /**
     * Gives, for example, "Tier 3: Forest" for a tier and "Quest 5: Well, parent tier:-1" for a
     * quest.
     */
    public String toString(){
        return isTier ?
                String.format("Tier %d: %s", id, name) :
                String.format("Quest %d: %s, parent tier:%d", id, name, parentTier);
    }

    /**
     * Inner, not static, so each instance belongs to an enclosing QuestTemplate; only the
     * constructor creates them.
     */
    public class ChildInfo{
        // child_quest
        public int id ;
        public String icon ;
        // end child_quest
    }
}
