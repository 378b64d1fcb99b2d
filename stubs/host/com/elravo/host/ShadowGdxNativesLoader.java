// Stand-in (test scope): libGDX 0.9.9's natives loader does nothing, since the native methods it would load are
// given pure-Java bodies by the other shadows here (Matrix4, BufferUtils, Gdx2DPixmap).
package com.elravo.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Loading returns at once, unlike libGDX, which extracts and loads its native library.
 */
@Implements(className = "com.badlogic.gdx.utils.GdxNativesLoader", isInAndroidSdk = false)
public class ShadowGdxNativesLoader {

	@Implementation
	protected static void load() {
	}
}
