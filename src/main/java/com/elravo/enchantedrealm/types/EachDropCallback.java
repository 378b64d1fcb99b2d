/*
 * Callback applied to one Drop, returning a boolean to its caller.
 */
package com.elravo.enchantedrealm.types;

public interface EachDropCallback {
    boolean call(Drop drop);
}
