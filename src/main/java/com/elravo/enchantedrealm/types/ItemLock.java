/*
 * Decides whether the player may build or buy an item and returns the first failing check as a
 * LockType. Checks run in a fixed order: population capacity, town-hall level rules, no cost,
 * explicit unlock, player level, population, completed quests, required items, vouchers, and
 * finally whether the map already holds the item. Player and map state come from the MtApplication
 * singleton.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.PlayerManager;

public class ItemLock {
    private ItemLock() {

    }

    public enum LockType {
        UNLOCKED,
        LEVEL,
        FRIENDS,
        QUEST,
        POPULATION,
        MAX_POPULATION,
        ITEM,
        CASTLE_IS_NOT_BUILT,
        VOUCHER,
        CASTLE_ALREADY_BUILT, CASTLE_NEED_UPGRADE, ALREADY_BUILT
    }

    /**
     * The first failing check wins: an item needing 10 population when the value is 95 of a 100
     * maximum returns MAX_POPULATION even if the player's level is also too low. Capacity and
     * town-hall rules run before the unlocked-items check, so they apply even to unlocked items.
     */
    public static LockType getLockType(ItemSettings item) {
        PlayerManager player = MtApplication.getInstance().player;
        if (item.population != 0 && (player.population.getValue() + item.population) > player.population.getMax()) {
            return LockType.MAX_POPULATION;
        }

        Class<?> runtimeClass = ItemFactory.getClassByType(item.type);
        boolean isTownhall = false;
        // An unknown type yields a null class and is treated as not a town hall.
        if(runtimeClass != null) isTownhall = Townhall.class.isAssignableFrom(runtimeClass);
        if (isTownhall) {
            Townhall townhall = MtApplication.getInstance().map.townHall;
            // If the asset name does not parse, the level stays 0 and the checks below return
            // CASTLE_ALREADY_BUILT whenever the current level is 0 or more.
            int townhallItemLevel = 0;
            try {
                // townhall assets are named "level<N>"
                townhallItemLevel = Integer.valueOf(item.asset.substring("level".length()));
            } catch (Exception ex) {

            }
            if (!townhall.isBuildingComplete())
                return LockType.CASTLE_IS_NOT_BUILT;
            // With the town hall at level 2: "level2" returns already built, "level3" passes, and
            // "level4" needs an upgrade.
            if (townhallItemLevel <= townhall.getLevel())
                return LockType.CASTLE_ALREADY_BUILT;
            if (townhallItemLevel > townhall.getLevel() + 1)
                return LockType.CASTLE_NEED_UPGRADE;
        }

        if (item.cost == null) {
            return LockType.UNLOCKED;
        }
        // An explicitly unlocked asset skips the level, population, quest, item, voucher and
        // uniqueness checks.
        boolean isUnlocked = player.unlockedItems != null && player.unlockedItems.contains(item.asset);
        if (isUnlocked)
            return LockType.UNLOCKED;
        if (player.exp.getLevel() < item.cost.level) {
            return LockType.LEVEL;
        }
        if (player.population.getValue() < item.cost.population) {
            return LockType.POPULATION;
        }
        if (item.cost.completedQuests != null) {
            for (Integer questId : item.cost.completedQuests) {
                if (!player.qm.isCompleted(questId))
                    return LockType.QUEST;
            }
        }
        if (item.cost.items != null) {
            for (String necessaryItem : item.cost.items.keySet()) {
                // Each required item is checked with a count of 1, whatever count the cost map
                // holds.
                if (!player.inventory.has(necessaryItem, 1))
                    return LockType.ITEM;
            }
        }
        if (item.cost.voucher != 0 && !player.inventory.has("voucher", item.cost.voucher))
            return LockType.VOUCHER;
        MtApplication App = MtApplication.getInstance();
        if (App.map.hasUnique(item.asset)) {
            return LockType.ALREADY_BUILT;
        }
        return LockType.UNLOCKED;
    }
}
