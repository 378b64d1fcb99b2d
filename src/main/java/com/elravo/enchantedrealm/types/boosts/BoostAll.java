/*
 * Boost that, when applied, walks every object on the application's map and runs the configured
 * action on each object the filter accepts.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class BoostAll extends Boost {

    public BoostAll(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
    }

    public void apply() {
        super.apply();
        MtApplication.getInstance().map.each(new EachCallback() {
            @Override
            public boolean call(MapObject item) {
                if (filter.check(item)) {
                    action.call(item);
                }
                // The callback returns false for each object, whether or not the action ran.
                return false;
            }
        });
    }

    public static String getShortInfo(ItemSettings settings) {
        // Fills the localized summary with the description and energyInc formatted as a time.
        return String.format(i18n.getString(R.string.boostall_short_info), settings.descr, TimeFormatter.format(settings.boostSettings.energyInc));
    }
}
