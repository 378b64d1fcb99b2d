/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

/**
 * Holds the textures and fonts that the renderer loaded; destroy releases them.
 */
public interface CacheContext {

	void destroy();
}
