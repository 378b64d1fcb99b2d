/*
 * A Factory that raises the player's energy capacity while built and producing. Building
 * completion, production start and production end each call updateEnergyLimit(), which posts a
 * task that sets the energy maximum from the player's current level data. getEnergyBoost() reports
 * the base effect, plus the production income while producing and not broken. The last overrides
 * remove decoration and hint effects from this building.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class EnergyBooster extends Factory {

    public EnergyBooster(ItemSettings itemSettings, MapObjectSettings instanceSettings) {
        super(itemSettings, instanceSettings);
        // Base boost from the item's effect, always counted unless the building is broken.
        this.energyBoost = itemSettings.effect.energy;
    }

    @Override
    protected void onBuildingComplete(){
        super.onBuildingComplete();
        (new MtCountDownTimer(1,1) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs){
                updateEnergyLimit();
            }
        }).start();
    }

    @Override
    protected void onTimeoutComplete(long overshootTicks){
        // Acts only when production was running: returns to empty, pushes an invalidate trigger
        // and refreshes the sprite before recomputing the limit.
        if (productionState == productionStates.producing) {
            productionState = productionStates.empty;
            Trigger.push(TriggerEvent.type.invalidateItem, new TriggerEvent(this));
            this.onSpriteChange();
            updateEnergyLimit();
        }
    }

    @Override
    protected void producingStarted(){
        updateEnergyLimit();
    }


    /**
     * e.g. energyBoost 10 and income 5 give 15 while producing, 10 otherwise, and 0 when broken.
     */
    public int getEnergyBoost() {
        if(this.isBroken()) {
            return 0;
        }
        int value = this.energyBoost;
        if(this.productionState == productionStates.producing){
            value += this.income;
        }
        return value;
    }

    public static void updateEnergyLimit(){
        // Posted through MtApplication, so the maximum is set in the posted task from the current
        // level's energy value, not in the caller.
        MtApplication.post(new Runnable() {
            @Override
            public void run() {
                MtApplication App = MtApplication.getInstance();
                LevelMapEntry dims = App.player.exp.getCurrentDims();
                //----------ENERGY Limit-------------
                App.player.energy.setMax(dims.energy);
            }
        });
    }

    public String getEnergyBoostText()
    {
        // Uses the settings' effect plus income, whatever the current production state.
        return String.format( i18n.getString( R.string.state_label_energy_limit_profit_default ),
                Integer.valueOf( settings.effect.energy + settings.income ) );
    }

    /**
     * e.g. effect 10 and income 5 give "+10" and "+15"; productionTime is multiplied by 1000
     * before formatting, along with capacity.
     */
    public static String getShortInfo( ItemSettings settings ) {
        String defaultEnergy = String.format( "+%1$s", Integer.valueOf( settings.effect.energy ) );

        String energy = String.format( "+%1$s",
                Integer.valueOf( settings.effect.energy + settings.income ) );

        return String.format( i18n.getString( R.string.energy_booster_short_info ),
                defaultEnergy, energy,
                new Integer(settings.capacity),
                TimeFormatter.format( settings.productionTime * 1000 ) );
    }

    @Override
    public float effectiveAffect() {
        return 1.0f;
    }

    @Override
    public void addAffection(Decoration d) {
    }

    @Override
    public boolean getIsAffectedByHint() {
        return false;
    }

    private int energyBoost = 0;

    @Override
    public float effectiveAffectWithCheck() {
        return 1.0f;
    }

}
