/*
 * Bare MapObject subclass that ItemFactory uses to hold plant items.
 */
package com.elravo.enchantedrealm.types;

public class ItemHolder extends MapObject    {
    public ItemHolder(ItemSettings itemSettings, MapObjectSettings mapObjectSettings) {
        super(itemSettings, mapObjectSettings);
    }
}
