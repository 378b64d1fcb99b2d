/*
 * Timed boost that speeds up the player's energy: apply starts the countdown, hands energyInc and
 * targetCount to the player's energy model, logs the increment speed before and after, and pushes
 * the activation event.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class BoostEnergy extends BoostTime {

    public BoostEnergy(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
        // A restored boost waits for a one-tick countdown and then, if a player exists, starts
        // only the BoostTime countdown and fires onStart; the energy model's applyBoost is not
        // called on this path.
        if (istance.remaining != 0) {
            new MtCountDownTimer(1, 1) {

                @Override
                public void onTick(long rest) {
                }

                @Override
                public void onFinish(long overshootTicks, long overshootMillisecs) {
                    if (MtApplication.getInstance().player != null) {
                        BoostEnergy.super.apply();
                        BoostEnergy.this.onStart();
                    }
                }
            }.start();
        }
    }

    @Override
    public void apply() {
        super.apply();
        PlayerManager p = MtApplication.getInstance().player;
        // With no player the energy change is skipped, yet the countdown has already started and
        // the activation event still fires.
        if (p != null) {
            MtLog.i("energy inc was in: " + p.energy.getIncrementSpeed());
            p.energy.applyBoost(getTimeDecrement(), settings.boostSettings.targetCount);
            MtLog.i("and now energy inc in: " + p.energy.getIncrementSpeed());
        }
        onStart();
    }

    public int getTimeDecrement() {
        return settings.boostSettings.energyInc;
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boost_energy_short_info), settings.descr, TimeFormatter.format(settings.boostSettings.energyInc));
    }
}
