/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.renderer;

import de.matthiasmann.twl.Rect;

public interface Renderer {

	/**
	 * Narrows the clip to the rectangle (absolute UI coordinates) until the matching clipLeave.
	 */
	void clipEnter(Rect rect);

	void clipLeave();

	CacheContext createNewCacheContext();

	void setActiveCacheContext(CacheContext cc);

	CacheContext getActiveCacheContext();
}
