/*
 * Immediate boost that picks one random piece of its configured effect: with probability
 * usefulProbability a single item entry, otherwise exactly one of gold, goods or energy. The
 * result is shown in a reward window posted to the application; this method does not add it to the
 * player, call onStop or show BoostImmediate's toasts.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.MysteryPackUsedModel;
import com.privolio.ui.windows.QuestRewardWindow;

import java.util.Random;
import java.util.Set;

public class BoostMysteryPack extends BoostImmediate {
    /**
     * Shadows the inherited effect; both are cloned from settings.effect, and apply reads this
     * one.
     */
    public ItemCost effect;
    public float usefulProbability;

    public BoostMysteryPack(ItemSettings settings) {
        super(settings);
        effect = settings.effect.clone();
        usefulProbability = settings.usefulProbability;
    }

    public void apply() {
        Random rnd = new Random(System.currentTimeMillis());
        // Starts from a zeroed copy so that at most one component of the effect survives.
        final ItemCost resultEffect = effect.clone();
        resultEffect.gold = 0;
        resultEffect.energy = 0;
        resultEffect.goods = 0;
        resultEffect.items.clear();

        float volume = rnd.nextFloat();
        // Example: with usefulProbability 0.3, a draw of 0.25 takes the item branch and 0.7 takes
        // the resource branch.
        if (volume <= usefulProbability) {
            if (effect.items != null && effect.items.size() != 0) {
                // The key set is walked to the item_index-th key; with three items, item_index 2
                // copies the third key and its amount.
                int item_index = Math.abs(rnd.nextInt()) % effect.items.size();
                Set<String> keys = effect.items.keySet();
                int i = 0;
                for (String key : keys) {
                    if (i == item_index) {
                        resultEffect.items.put(key, effect.items.get(key));
                        break;
                    }
                    i++;
                }
            }
        } else {
            // 0 keeps gold, 1 keeps goods, 2 keeps energy.
            int value = Math.abs(rnd.nextInt()) % 3;
            if (value == 0) {
                resultEffect.gold = effect.gold;
            } else if (value == 1) {
                resultEffect.goods = effect.goods;
            } else if (value == 2) {
                resultEffect.energy = effect.energy;
            }

        }

        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                MtTycoonActivity App = MtTycoonActivity.current;

	            SpriteBatch batch = App.viewport.UI.getBatch();
	            App.viewport.UI.showWindow(new QuestRewardWindow(new MysteryPackUsedModel(batch, resultEffect)));
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj)
            return true;
        if (!(obj instanceof BoostMysteryPack)) {
            return false;
        }
        BoostMysteryPack bst = (BoostMysteryPack) obj;
        if (!settings.asset.equals(bst.settings.asset)) {
            result = false;
        }
        return result;
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boostimmediate_short_info), settings.descr);
    }
}
