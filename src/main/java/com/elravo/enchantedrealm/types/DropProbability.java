/*
 * Holds per-asset drop chances and rolls them to decide what an action drops. droppedAsset() gives
 * each entry in probs one roll from getEvenRand() and then applies rules chosen by the asset's
 * ItemSettings type. These rules read the player's level, quests, collections and on-map drops,
 * and the per-asset counters in player.dropCnts, which the method also updates. Plain assets
 * compare their probs value directly, while collections and quest items take their chance from the
 * settings' probData instead.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.types.goals.Goal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class DropProbability {
    /**
     * Asset key to drop chance; for collections and quest items only the keys matter, since their
     * chance comes from probData.
     */
    public HashMap<String,Float> probs = new HashMap<String, Float>();

    /**
     * One Random shared by every instance.
     */
    private static Random rnd = new Random();
    //return random number with uniform distribution in range from 0.0 to 1.0
    public static float getEvenRand(){
		/* use absolute value because rnd.nextInt() may return negative values */
        int currRnd = Math.abs(rnd.nextInt() % 1000);
		/* map the value to range from 0 to 1 */
        return currRnd * 0.001f;
    }

    public DropProbability(){
    }

    public DropProbability(DropProbability obj){
        probs.putAll(obj.probs);
    }

    public DropProbability (JSONObject rawProbs) {
        Iterator<?> itr = rawProbs.keys();
        while (itr.hasNext()) {
            String asset = (String)itr.next();

            // org.json's optDouble yields NaN for a non-numeric value, and a NaN chance fails
            // every >= comparison, so such an entry never drops.
            probs.put(asset, new Float(rawProbs.optDouble(asset)));
        }
    }

    public ArrayList<String> droppedAsset(ItemLibrary itemLib) {
        ArrayList<String> drop = new ArrayList<String>();

        MtApplication App = MtApplication.getInstance();
        QuestManager qm = App.player.qm;

        int playerLvl = App.player.exp.getLevel();

        Set<String> propsSet = probs.keySet();

        for(String asset: propsSet) {
            // One roll per asset, drawn before the skip checks below.
            float prob = getEvenRand();

            ItemSettings settings = itemLib.getAsset(asset);


            if (settings == null) {
                continue;
            }

            //collections
            if (settings.type.equals("collection")) {
                // While any tutorial step is active, collections never drop; they also need a
                // non-empty item list.
                if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown
                        || settings.items == null
                        || settings.items.size() == 0) {
                    continue;
                }
                //lvl requirement
                if (settings.itemReq.reqLevel > 0 && settings.itemReq.reqLevel > playerLvl) {
                    continue;
                }

                //quest requirement
                int reqQuestID = settings.itemReq.reqQuestID;
                // A negative id means no quest requirement; otherwise the quest must be completed,
                // have a completed tier, or be currently active.
                if (reqQuestID >= 0) {
                    boolean unlock = false;
                    if (qm.completedQuests.indexOf(reqQuestID) >= 0)
                        unlock = true;
                    if (!unlock && qm.completedTiers.indexOf(reqQuestID) >= 0)
                        unlock = true;
                    if (!unlock && qm.quests.get(reqQuestID) != null)
                        unlock = true;

                    if (!unlock)
                        continue;
                }

                //set drop probability and avoid dublicated drops
                float dropProb = 0;
                int rareCnt=0;
                // Entries tied to an active quest take priority; if several match, the last one
                // wins.
                for (int i = 0; i < settings.probData.size(); i++) {
                    if(qm.quests.containsKey(settings.probData.get(i).reqQst)){
                        dropProb = settings.probData.get(i).prob;
                        rareCnt = settings.probData.get(i).rareCnt;
                    }
                }
                // Falls back to the entry with the highest reqLvl not above the player's level,
                // later entries winning ties; e.g. entries at levels 0, 5 and 10 with player level
                // 7 pick the level 5 entry.
                if(dropProb == 0){
                    int tmpLvl = 0;
                    for (int i = 0; i < settings.probData.size(); i++) {
                        if(playerLvl >= settings.probData.get(i).reqLvl && settings.probData.get(i).reqLvl >= tmpLvl){
                            dropProb = settings.probData.get(i).prob;
                            rareCnt = settings.probData.get(i).rareCnt;
                            tmpLvl = settings.probData.get(i).reqLvl;
                        }
                    }
                }

                if (dropProb >= prob) {
                    //find the first missing collectable
                    String item = "";
                    for (int i = 0; i < settings.items.size(); i++) {
                        String tmpItem = settings.items.get(i);
                        // Counts pieces already owned and pieces lying on the map, so the same
                        // piece is not dropped twice; if every piece is present, nothing drops.
                        int count = App.player.collections.count(tmpItem) + App.player.dm.droppedItems(tmpItem);
                        if (count == 0) {
                            item = tmpItem;
                            break;
                        }
                    }
                    if (item.length() > 0) {
                        drop.add(item);
                    }
                }

            } else if (settings.type.equals("quiestitem")) {
                if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
                    continue;
                }

                float dropProb = 0;
                int rareCnt = 0;
                Quest quest = null;
                // Takes the first entry whose reqQst is an active quest; if none is active, quest
                // stays null and nothing drops.
                for (int i = 0; i < settings.probData.size(); i++) {
                    quest = qm.quests.get(settings.probData.get(i).reqQst);
                    dropProb = settings.probData.get(i).prob;
                    rareCnt = settings.probData.get(i).rareCnt;
                    if (quest != null)
                        break;
                }

                if (quest != null) {
                    int questCnt = -1;
                    Goal goal = null;
                    // questCnt comes from the last unfinished goal that targets this asset.
                    for (int i = 0; i < quest.goals.size(); i++) {
                        goal = quest.goals.get(i);
                        if (goal !=null && goal.target.equals(asset) && !goal.isComplete()) {
                            questCnt = goal.targetCount;
                        }
                    }
                    if (goal == null || questCnt==-1) {
                        continue;                        
                    }

                    HashMap<String, Integer> dropCnts = App.player.dropCnts;
                    // The counter lives on the player, so it carries over between calls.
                    if (!dropCnts.containsKey(asset))
                        dropCnts.put(asset, new Integer(0));
                    int dropCnt = dropCnts.get(asset).intValue();

                    // The counter only advances on a successful roll.
                    if (dropProb >= prob) {

                        dropCnt += 1;
                        // With questCnt 3 and rareCnt 2, successes 1 and 2 drop, 3 and 4 do not,
                        // the 5th drops and resets to −4; the next three successes (−3, −2, −1)
                        // drop nothing and the fourth (0) drops again.
                        if (dropCnt >=0 && dropCnt < questCnt) {
                            drop.add(asset);
                        } else if (dropCnt >= questCnt + rareCnt) {
                            drop.add(asset);
                            dropCnt = -4;
                        }
                        dropCnts.put(asset, new Integer(dropCnt));                
                    }
                }

            } else {
                // During the tutorial only goods and exp may drop.
                if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown && !asset.equals("goods") && !asset.equals("exp")) {
                    continue;
                }
                // Plain assets use the probs value directly against the roll.
                if (probs.get(asset) >= prob) {
                    drop.add(asset);
                }
            }
        }
        return drop;
    }
}
