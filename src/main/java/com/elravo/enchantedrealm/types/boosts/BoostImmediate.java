/*
 * One-shot boost with no filter, action or timer. apply shows a toast for the gain, adds the
 * copied effect to the player, then posts onStop to take itself off the player's boost list.
 * onStart and onStop are replaced, so no trigger events are pushed, and serialize returns null.
 */
package com.elravo.enchantedrealm.types.boosts;

import android.widget.Toast;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;

import org.json.JSONObject;

public class BoostImmediate extends Boost {

    /**
     * Copy taken from settings.effect at construction; apply adds this to the player.
     */
    public ItemCost effect;

    public BoostImmediate(ItemSettings settings) {
        super(settings);
        effect = settings.effect.clone();
    }

    public void apply() {
        final PlayerManager p = MtApplication.getInstance().player;
        // Energy takes precedence: when the effect has both energy and items, only the energy
        // toast is shown.
        if (effect.energy != 0) {
            final int energy = effect.energy;
            MtTycoonActivity.current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MtApplication.getInstance().getApplicationContext(), String.format(i18n.getString(R.string.boost_immediate_energy), new Integer(energy)), Toast.LENGTH_LONG).show();
                }
            });
        } else if (effect.items != null && effect.items.size() != 0) {
            MtTycoonActivity.current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MtApplication.getInstance().getApplicationContext(), String.format(i18n.getString(R.string.boost_immediate_items)), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs on the calling thread at once, while the toasts are queued to the UI thread.
        p.addWithOverflow(effect);
        // Removal is posted rather than done inline, so the player's boost list changes after
        // apply returns.
        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                onStop();
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        MtApplication.getInstance().player.boosts.remove(this);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj)
            return true;
        if (!(obj instanceof BoostImmediate)) {
            return false;
        }
        BoostImmediate bst = (BoostImmediate) obj;
        if (!settings.asset.equals(bst.settings.asset)) {
            result = false;
        }
        return result;
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boostimmediate_short_info), settings.descr);
    }

    @Override
    public String getStateReport() {
        return null;
    }

    @Override
    public JSONObject serialize() {
        // Returning null means immediate boosts produce no saved state.
        return null;
    }
}
