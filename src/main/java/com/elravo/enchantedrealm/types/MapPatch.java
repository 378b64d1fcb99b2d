package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.i18n;

/**
 * Map expansion block
 *
 */
public class MapPatch extends MapObject {
    /**
     * Constructor
     *
     * @param settings  map expansion item
     * @param from      expansion instance settings
     */

    public MapPatch(ItemSettings settings, MapPatchSettings from) {
        super(settings, from);
        // The footprint comes from this patch's dx/dy in a new Point, replacing the one super took
        // from settings.
        this.basement = new Point(from.dx, from.dy);
        this.MapCords = new Point(from.x, from.y);
    }

    /**
     * Returns short info about cost of expansion construction
     *
     * @param settings  ItemSettings
     * @return          String containing short info
     */
    public static String getShortInfo(ItemSettings settings) {
        String info;
        // settings.cost must be non-null. With no voucher cost only the size is shown. Otherwise
        // the player's voucher count and the required count are shown too.
        if (settings.cost.voucher == 0) {
            info = String.format(
                i18n.getString(R.string.expansion_short_info),
                settings.basement.x,
                settings.basement.y
            );
        }
        else {
            info = String.format(
                i18n.getString(R.string.expansion_short_info_vouchers),
                settings.basement.x,
                settings.basement.y,
                MtApplication.getInstance().player.inventory.count("voucher"),
                settings.cost.voucher
            );
        }
        return info;
    }
}
