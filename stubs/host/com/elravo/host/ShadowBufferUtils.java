// Stand-in (test scope): pure-Java bodies for the native methods of libGDX 0.9.9's BufferUtils. Buffers are plain
// direct NIO buffers; the copies have memcpy semantics: they write from the destination's base (index 0), and the
// five-argument forms take byte offsets.
package com.elravo.host;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
	protected static long getBufferAddress(Buffer buffer) {
		return System.identityHashCode(buffer);
	}

	@Implementation
	protected static void clear(ByteBuffer buffer, int numBytes) {
		for (int i = 0; i < numBytes; i++) buffer.put(i, (byte) 0);
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		copyJni(src, offset << 2, dst, 0, numFloats << 2);
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		write(dst, dstOffset, ByteBuffer.wrap(src, srcOffset, numBytes).slice());
	}

	@Implementation
	protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asCharBuffer().put(src, srcOffset >> 1, numBytes >> 1);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asShortBuffer().put(src, srcOffset >> 1, numBytes >> 1);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asIntBuffer().put(src, srcOffset >> 2, numBytes >> 2);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asLongBuffer().put(src, srcOffset >> 3, numBytes >> 3);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asFloatBuffer().put(src, srcOffset >> 2, numBytes >> 2);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		b.asDoubleBuffer().put(src, srcOffset >> 3, numBytes >> 3);
		write(dst, dstOffset, b);
	}

	@Implementation
	protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer b = bytes(numBytes);
		read(src, srcOffset, b);
		b.clear();
		write(dst, dstOffset, b);
	}

	private static ByteBuffer bytes(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.nativeOrder());
	}

	/** Writes all of data (native byte order) into dst at a byte offset from dst's base, as memcpy would. */
	static void write(Buffer dst, int byteOffset, ByteBuffer data) {
		data = data.duplicate().order(ByteOrder.nativeOrder());
		if (dst instanceof ByteBuffer) {
			ByteBuffer d = ((ByteBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset);
			d.put(data);
		} else if (dst instanceof FloatBuffer) {
			FloatBuffer d = ((FloatBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 2);
			d.put(data.asFloatBuffer());
		} else if (dst instanceof ShortBuffer) {
			ShortBuffer d = ((ShortBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 1);
			d.put(data.asShortBuffer());
		} else if (dst instanceof IntBuffer) {
			IntBuffer d = ((IntBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 2);
			d.put(data.asIntBuffer());
		} else if (dst instanceof CharBuffer) {
			CharBuffer d = ((CharBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 1);
			d.put(data.asCharBuffer());
		} else if (dst instanceof LongBuffer) {
			LongBuffer d = ((LongBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 3);
			d.put(data.asLongBuffer());
		} else if (dst instanceof DoubleBuffer) {
			DoubleBuffer d = ((DoubleBuffer) dst).duplicate();
			d.clear();
			d.position(byteOffset >> 3);
			d.put(data.asDoubleBuffer());
		}
	}

	/** Fills out (native byte order) with the bytes of src from a byte offset of src's base. */
	static void read(Buffer src, int byteOffset, ByteBuffer out) {
		int n = out.remaining();
		if (src instanceof ByteBuffer) {
			ByteBuffer s = ((ByteBuffer) src).duplicate();
			s.clear();
			s.position(byteOffset).limit(byteOffset + n);
			out.put(s);
		} else if (src instanceof FloatBuffer) {
			FloatBuffer s = ((FloatBuffer) src).duplicate();
			s.clear();
			s.position(byteOffset >> 2).limit((byteOffset + n) >> 2);
			out.asFloatBuffer().put(s);
		} else if (src instanceof ShortBuffer) {
			ShortBuffer s = ((ShortBuffer) src).duplicate();
			s.clear();
			s.position(byteOffset >> 1).limit((byteOffset + n) >> 1);
			out.asShortBuffer().put(s);
		} else if (src instanceof IntBuffer) {
			IntBuffer s = ((IntBuffer) src).duplicate();
			s.clear();
			s.position(byteOffset >> 2).limit((byteOffset + n) >> 2);
			out.asIntBuffer().put(s);
		} else if (src instanceof CharBuffer) {
			CharBuffer s = ((CharBuffer) src).duplicate();
			s.clear();
			s.position(byteOffset >> 1).limit((byteOffset + n) >> 1);
			out.asCharBuffer().put(s);
		}
	}
}
