/*
 * Callback run for each map object, returning a boolean to the caller.
 */
package com.elravo.enchantedrealm.util;

import com.elravo.enchantedrealm.types.MapObject;

public interface EachCallback
{
    public boolean call(MapObject item);
}
