/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

public interface CallbackWithReason<T extends Enum<T>> {

	void callback(T reason);
}
