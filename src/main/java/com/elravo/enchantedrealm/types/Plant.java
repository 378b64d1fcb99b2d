/*
 * Holds a plantable map object's data copied from its item settings. The static helper builds a
 * short localized summary from item settings alone, showing the reward goods and the grow time.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class Plant extends MapObject {
    public int lives;
    public int growsIn;

    public String name;
    public String asset;

    public ItemCost cost;
    public ItemCost reward;
    public int maxLvlReward = 0;

    public Plant(ItemSettings item) {
        super(item, new MapObjectSettings());

        lives    = item.lives;
        growsIn  = item.growsIn;
        name     = item.name;
        asset    = item.asset;
        cost     = item.cost;
        // Only the reward is cloned; cost keeps the same object the item settings hold.
        reward   = item.reward.clone();
        maxLvlReward = 0;
    }

    public static String getShortInfo(ItemSettings settings){
        return String.format(
                i18n.getString(R.string.plant_short_info),
                settings.reward.goods,
                TimeFormatter.format(settings.growsIn * 1000));
    }
}
