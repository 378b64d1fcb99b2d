/*
 * Timed boost that, while running, registers itself on the player and passes its multiplier to the
 * bank manager, then passes 1f to the bank when it stops. A boost restored with remaining time
 * re-applies itself through a posted runnable, so the countdown and registration begin after
 * construction completes.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.billing.BankManager;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class BoostBank extends BoostTime {

    /**
     * Multiplier handed to the bank; it is assigned only in the constructor when the instance has
     * non-zero remaining time, and otherwise keeps the float default of zero.
     */
    private float effect;

    public BoostBank(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
        if (istance.remaining != 0) {
            effect = settings.boostSettings.mul;
            MtApplication.post(new Runnable() {
                @Override
                public void run() {
                    apply();
                }
            });
        }
    }

    @Override
    public void apply() {
        // BoostTime.apply starts the countdown before onStart registers the boost and sets the
        // bank multiplier.
        super.apply();
        onStart();
    }

    @Override
    public void onStop(long overshootTicks) {
        // Boost.onStop pushes the deactivation event before the boost leaves the player's list.
        super.onStop();
        MtApplication.getInstance().player.boosts.remove(this);
        BankManager bank = MtApplication.getInstance().bank;
        if (bank != null) {
            bank.onBoost(1f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MtApplication.getInstance().player.boosts.add(this);
        BankManager bank = MtApplication.getInstance().bank;
        if (bank != null) {
            bank.onBoost(effect);
        }
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boost_energy_short_info), settings.descr, TimeFormatter.format(settings.boostSettings.energyInc));
    }
}
