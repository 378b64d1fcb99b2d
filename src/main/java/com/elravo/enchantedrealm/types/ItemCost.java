/*
 * Models the price and prerequisites of an item: flat resource amounts, a count of each required
 * item asset, and the quest ids that must be completed. It is filled from a JSON object, shown to
 * the player as localized text by toString and asShortCost, and combined or split by mul, sumCost,
 * clone and divideIntoComponents. The no-argument and JSON constructors create the items map, but
 * the asset-id constructor does not, so readers check items for null. completedQuests stays null
 * unless the JSON has a non-empty "completed" array.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCost {
    public boolean isSoldExternal = false;
    public int gold = 0;
    public int real = 0;
    public int goods = 0;
    public int population = 0;
    public int level = 0;
    public int exp = 0;
    public int energy = 0;
    public int voucher = 0;
    public int unlock = 0;
    public String unlockName = "";
    /**
     * Maps a required asset id to how many are needed; the JSON constructor counts repeats, so
     * ["axe","axe","rope"] becomes axe=2, rope=1.
     */
    public HashMap<String, Integer> items;
    /**
     * Null unless the JSON held a non-empty "completed" array; negative ids are never stored.
     */
    public ArrayList<Integer> completedQuests;
    public String asset = "";
    public String externalId;
    public int clicks;

    public ItemCost() {
        items = new HashMap<String, Integer>();
    }

    /**
     * Does not chain to this(), so items stays null and only asset is set.
     */
    public ItemCost(String assetId) {
        asset = assetId;
    }

    /**
     * Each opt* call yields 0, false or "" for a missing key, so absent fields keep their
     * defaults. A null state leaves a zero cost with an empty items map. externalId becomes ""
     * rather than null when the key is absent.
     */
    public ItemCost(JSONObject state) {
        this();
        if (state == null) return;
        isSoldExternal = state.optBoolean("soldExternal");
        gold = state.optInt("gold");
        energy = state.optInt("energy");
        real = state.optInt("real");
        level = state.optInt("level");
        goods = state.optInt("goods");
        exp = state.optInt("exp");
        population = state.optInt("population");
        voucher = state.optInt("voucher");
        unlock = state.optInt("unlock");
        unlockName = state.optString("unlockName", "");
        externalId = state.optString("externalId", "");

        JSONArray aitems = state.optJSONArray("items");
        if (aitems != null && aitems.length() > 0) {
            for (int i = 0; i < aitems.length(); i++) {
                // Entries are read one at a time, so an entry that getString rejects is logged and
                // skipped while the rest are still counted.
                try {
                    String a = aitems.getString(i);
                    if (!items.containsKey(a)) {
                        items.put(a, 1);
                    } else {
                        items.put(a, items.get(a) + 1);
                    }
                } catch (JSONException ex) {
                    MtLog.ex(ex);
                }
            }
        }
        JSONArray quests = state.optJSONArray("completed");
        if (quests != null && quests.length() > 0) {
            completedQuests = new ArrayList<Integer>();
            for (int i = 0; i < quests.length(); i++) {
                // optInt gives 0 for an entry that is not numeric, and the check below keeps it;
                // only negative values are dropped.
                int q = quests.optInt(i);
                if (q >= 0) {
                    completedQuests.add(q);
                }
            }
        }
        clicks = state.optInt("clicks");
    }

    @Override
    public String toString() {
        // Lists every scalar field even when it is zero, then one line per required item, whose
        // display name comes from the library via ItemFactory.getAsset.
        ArrayList<String> s = new ArrayList<String>();
        s.add(String.format(i18n.getString(R.string.ic_gold), gold));
        s.add(String.format(i18n.getString(R.string.ic_real), real));
        s.add(String.format(i18n.getString(R.string.ic_goods), goods));
        s.add(String.format(i18n.getString(R.string.ic_population), population));
        s.add(String.format(i18n.getString(R.string.ic_level), level));
        s.add(String.format(i18n.getString(R.string.ic_voucher), voucher));
        s.add(String.format(i18n.getString(R.string.ic_energy), energy));
        s.add(String.format(i18n.getString(R.string.ic_unlock), unlock));
        s.add(String.format(i18n.getString(R.string.ic_unlockName), unlockName));
        if (items != null) {
            for (String as : items.keySet()) {
                ItemSettings settings = ItemFactory.getAsset(as);
                s.add(String.format(i18n.getString(R.string.ic_multiply_name), settings.name, items.get(as)));
            }
        }
        // The separator goes only between entries, so entries A, B and C give "A sep B sep C" with
        // none at either end.
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iter = s.iterator();
        while(iter.hasNext()){
            buffer.append(iter.next());
            if (iter.hasNext()) {
                buffer.append(i18n.getString(R.string.ic_field_separator));
            }
        }
        return buffer.toString();
    }

    /**
     * Like toString, but skips zero amounts and adds a sold-externally label at the end;
     * unlockName and exp never appear here.
     */
    public String asShortCost() {
        ArrayList<String> s = new ArrayList<String>();
        if (gold != 0)
            s.add(String.format(i18n.getString(R.string.ic_gold), gold));
        if (real != 0)
            s.add(String.format(i18n.getString(R.string.ic_real), real));
        if (goods != 0)
            s.add(String.format(i18n.getString(R.string.ic_goods), goods));
        if (population != 0)
            s.add(String.format(i18n.getString(R.string.ic_population), population));
        if (level != 0)
            s.add(String.format(i18n.getString(R.string.ic_level), level));
        if (voucher != 0)
            s.add(String.format(i18n.getString(R.string.ic_voucher), voucher));
        if (energy != 0)
            s.add(String.format(i18n.getString(R.string.ic_energy), energy));
        if (unlock != 0)
            s.add(String.format(i18n.getString(R.string.ic_unlock), unlock));

        if (items != null) {
            for (String as : items.keySet()) {
                ItemSettings settings = ItemFactory.getAsset(as);
                s.add(String.format(i18n.getString(R.string.ic_multiply_name), settings.name, items.get(as)));
            }
        }
        if (isSoldExternal) {
            s.add(i18n.getString(R.string.ic_is_sold_external));
        }
        StringBuffer buffer = new StringBuffer();
        Iterator<String> iter = s.iterator();
        while(iter.hasNext()){
            buffer.append(iter.next());
            if (iter.hasNext()) {
                buffer.append(i18n.getString(R.string.ic_field_separator));
            }
        }
        return buffer.toString();
    }

    /**
     * Each int *= float is computed in float and narrowed back to int, which truncates toward
     * zero: gold 15 with number 1.5 gives 22. Population, level, exp and items are left unscaled.
     */
    public void mul(float number) {
        gold *= number;
        real *= number;
        goods *= number;
        energy *= number;
        voucher *= number;
        unlock *= number;
    }

    /**
     * Returns null when cost is null; otherwise a clone of this with the six amounts added, while
     * population, level, exp, items and quests come from this alone. this is not modified.
     */
    public ItemCost sumCost(ItemCost cost) {
        ItemCost sum= null;
        if(cost!=null) {
            sum = this.clone();
            sum.gold += cost.gold;
            sum.real += cost.real;
            sum.goods += cost.goods;
            sum.energy += cost.energy;
            sum.voucher += cost.voucher;
            sum.unlock += cost.unlock;
        }
        return sum;
    }

    /**
     * The items map and quest list are rebuilt as new containers, so changing the copy does not
     * touch the original. If this.items is null, the copy keeps the empty map made by new
     * ItemCost() instead of null.
     */
    @Override
    public ItemCost clone() {
        ItemCost result = new ItemCost();
        result.isSoldExternal = this.isSoldExternal;
        result.externalId = this.externalId;
        result.gold = this.gold;
        result.real = this.real;
        result.goods = this.goods;
        result.population = this.population;
        result.level = this.level;
        result.exp = this.exp;
        result.energy = this.energy;
        result.voucher = this.voucher;
        result.unlock = this.unlock;
        result.unlockName = this.unlockName;
        result.asset = this.asset;

        if (this.items != null) {
            result.items = new HashMap<String, Integer>(items.size());
            for (String item : items.keySet()) {
                result.items.put(item, new Integer(items.get(item)));
            }
        }
        if (this.completedQuests != null) {
            result.completedQuests = new ArrayList<Integer>(this.completedQuests.size());
            for (Integer questId : completedQuests) {
                Integer newQuestId = new Integer(questId);
                result.completedQuests.add(newQuestId);
            }
        }
        return result;
    }
    /**
     * Splits the cost into single-part costs, one for each non-zero gold, real, goods, voucher and
     * energy in that order, then one for each items entry. For example, gold 100, energy 5 and
     * items {axe:2} give three costs. Population, level, exp and unlock are not split out.
     */
    public ArrayList<ItemCost> divideIntoComponents(){
        ArrayList<ItemCost> out = new ArrayList<ItemCost>();
        if (gold != 0){
            ItemCost acost = new ItemCost();
            acost.gold = gold;
            out.add(acost);
        }
        if (real != 0){
            ItemCost acost = new ItemCost();
            acost.real = real;
            out.add(acost);
        }
        if (goods != 0){
            ItemCost acost = new ItemCost();
            acost.goods = goods;
            out.add(acost);
        }
        if (voucher != 0){
            ItemCost acost = new ItemCost();
            acost.voucher = voucher;
            out.add(acost);
        }
        if (energy != 0){
            ItemCost acost = new ItemCost();
            acost.energy = energy;
            out.add(acost);
        }
        if (items != null) {
            for (String as : items.keySet()) {
                ItemCost acost = new ItemCost();
                // acost.items is non-null here because the no-argument constructor creates it.
                acost.items.put(as, items.get(as));
                out.add(acost);
            }
        }
        return out;
    }
}
