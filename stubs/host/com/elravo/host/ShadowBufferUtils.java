// Stand-in (test scope): pure-Java bodies for the native methods of libGDX 0.9.9's BufferUtils that the game's path
// calls. Buffers are plain direct NIO buffers; the copy has memcpy semantics: it writes from the destination's base
// (index 0), into a ByteBuffer in native byte order.
package com.elravo.host;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives libGDX buffer natives Java bodies; freeMemory frees nothing here, unlike libGDX, which
 * releases the native memory.
 */
@Implements(className = "com.badlogic.gdx.utils.BufferUtils", isInAndroidSdk = false)
public class ShadowBufferUtils {

	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes);
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		if (dst instanceof ByteBuffer) {
			ByteBuffer d = ((ByteBuffer) dst).duplicate();
			d.clear();
			d.order(ByteOrder.nativeOrder()).asFloatBuffer().put(src, offset, numFloats);
		} else {
			FloatBuffer d = ((FloatBuffer) dst).duplicate();
			d.clear();
			d.put(src, offset, numFloats);
		}
	}
}
