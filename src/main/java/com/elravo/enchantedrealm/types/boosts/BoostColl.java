/*
 * Timed boost that keeps BoostTime's countdown and removal unchanged and adds only its own summary
 * text, showing the description and energyInc formatted as a time.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.i18n;

public class BoostColl extends BoostTime {

    public BoostColl(ItemSettings settings, BoostInstanceSettings istance) {
        super(settings, istance);
    }

    public static String getShortInfo(ItemSettings settings) {
        return String.format(i18n.getString(R.string.boost_coll_short_info), settings.descr, TimeFormatter.format(settings.boostSettings.energyInc));
    }
}
