/*
 * Boost that runs for targetCount units on a countdown timer started by apply, subtracting each
 * tick's delta until the count reaches zero or the timer finishes, then stops and leaves the
 * player's boost list. The remaining count is saved so that a restored instance resumes from it.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostTime extends Boost {

    protected MtCountDownTimer timer;
    /**
     * Field initializers run after the Boost constructor, so settings is already set here; the
     * constructor then replaces the value with a positive saved remaining.
     */
    private long targetCount = settings.boostSettings.targetCount;

    public BoostTime(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
        if (istance.remaining > 0) {
            targetCount = istance.remaining;
        }
    }

    public void apply() {
        timer = new MtCountDownTimer(targetCount) {

            @Override
            public void onTick(long delta) {
                // Example: targetCount 300 with ticks of 100 reaches 0 on the third tick, which
                // stops the boost with zero overshoot and cancels the timer.
                targetCount -= delta;
                if (targetCount <= 0) {
                    BoostTime.this.onStop(0);
                    cancel();
                }
            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                BoostTime.this.onStop(overshootTicks);
            }
        }.start();
    }

    public void onStop(long overshootTicks) {
        super.onStop();
        MtApplication.getInstance().player.boosts.remove(this);
    }

    @Override
    public String getStateReport() {
        return TimeFormatter.formatSeconds(timer.getRemaining());
    }

    public JSONObject serialize() {
        JSONObject result = null;
        // An expired boost serializes to null; otherwise the output holds the asset plus the
        // remaining count.
        if (targetCount > 0) {
            result = super.serialize();
            try {
                result.putOpt("remaining", targetCount);
            } catch (JSONException e) {
                MtLog.ex(e);
            }
        }
        return result;
    }
}
