/*
 * Decides which map objects a boost affects, using a filter string parsed once into one of three
 * matching modes.
 */
package com.elravo.enchantedrealm.types.boosts;

import com.elravo.enchantedrealm.types.MapObject;

public class BoostFilter {

    private String asset = null;
    private String type = null;
    private boolean all = false;

    public BoostFilter(String filter) {
        // null or "*" matches everything; a string containing ">" matches by type, keeping it
        // minus its first character and last two; any other string matches one asset exactly.
        if (filter == null || filter.equals("*")) {
            all = true;
        } else if (filter.indexOf(">") > -1) {
            this.type = filter.substring(1, filter.length() - 2);
        } else {
            asset = filter;
        }
    }

    public boolean check(MapObject item) {
        return all ||
                type != null && item.settings.type.equals(type) ||
                asset != null && item.settings.asset.equals(asset);
    }
}
