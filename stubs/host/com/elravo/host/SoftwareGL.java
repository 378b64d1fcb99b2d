// Stand-in (test scope) for the device's GPU: an OpenGL ES 1.0 GL10 (a dynamic proxy) that rasterizes in software
// into an ARGB colour buffer: client-array triangles and lines, the matrix stacks, textures (nearest, MODULATE),
// blending, scissor and clear. glReadPixels returns the drawn pixels (bottom-left origin) and a frame can be written
// to PNG. It covers the calls that libGDX 0.9.9's GL10 path (SpriteBatch, Texture, BitmapFont) and the game make,
// and counts any other call as unhandled.
package com.elravo.host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every GL10 call on the proxy lands in invoke, which either updates state fields (a matrix stack
 * per mode, client pointers, bound texture, blend and scissor) or, for glDrawArrays and
 * glDrawElements, turns indices into window-space vertices and rasterizes them into color.
 * snapshot flips color to a top-left origin; nothing here takes a lock, so the render loop calls
 * it between frames on its own thread.
 */
public class SoftwareGL implements InvocationHandler {

	/** A client array as glXxxPointer left it: the buffer and its position at the time of the call. */
	private static final class Pointer {
		Buffer buffer;
		int base, size, type, stride;
	}

	private static final class Texture {
		int width, height;
		int[] argb = new int[0];
		boolean repeatS = true, repeatT = true;
	}

	public final int width, height;
	/** The colour buffer, ARGB, row 0 at the bottom as in GL. */
	final int[] color;
	public final AtomicLong calls = new AtomicLong();
	public final Set<String> unhandled = ConcurrentHashMap.newKeySet();
	private final GL10 proxy;

	private int clearColor;
	private float[] current = {1, 1, 1, 1};
	private int vpX, vpY, vpW, vpH;
	private int scX, scY, scW, scH;
	private boolean blend, texturing, scissor;
	private int srcFactor = GL10.GL_ONE, dstFactor = GL10.GL_ZERO;
	private boolean vertexArray, colorArray, texCoordArray;
	private final Pointer vertex = new Pointer(), colors = new Pointer(), texCoords = new Pointer();
	private final Map<Integer, Texture> textures = new HashMap<>();
	private int nextTexture = 1, bound;
	private int unpackAlignment = 4;
	private final Map<Integer, Deque<float[]>> stacks = new HashMap<>();
	private int matrixMode = GL10.GL_MODELVIEW;

	public SoftwareGL(int width, int height) {
		this.width = width;
		this.height = height;
		this.color = new int[width * height];
		vpW = scW = width;
		vpH = scH = height;
		for (int mode : new int[] {GL10.GL_MODELVIEW, GL10.GL_PROJECTION, GL10.GL_TEXTURE}) {
			Deque<float[]> stack = new ArrayDeque<>();
			stack.push(identity());
			stacks.put(mode, stack);
		}
		proxy = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	}

	public GL10 gl() {
		return proxy;
	}

	/** The colour buffer as ARGB with a top-left origin, as a screen shows it. */
	public int[] snapshot() {
		int[] out = new int[width * height];
		for (int y = 0; y < height; y++) System.arraycopy(color, (height - 1 - y) * width, out, y * width, width);
		return out;
	}

	/** Writes ARGB pixels (top-left origin) of a width x height screen as an opaque PNG. */
	public static void writePng(int[] argb, int width, int height, File file) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, width, height, argb, 0, width);
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
	}

	@Override
	public Object invoke(Object p, Method method, Object[] a) {
		calls.incrementAndGet();
		String name = method.getName();
		switch (name) {
			case "glGetString":
				return string((Integer) a[0]);
			case "glGetError":
				// Always reports no error, unlike GL, which records errors such as a stack
				// underflow or an unknown enum.
				return GL10.GL_NO_ERROR;
			case "glViewport":
				vpX = (Integer) a[0];
				vpY = (Integer) a[1];
				vpW = (Integer) a[2];
				vpH = (Integer) a[3];
				return null;
			case "glScissor":
				scX = (Integer) a[0];
				scY = (Integer) a[1];
				scW = (Integer) a[2];
				scH = (Integer) a[3];
				return null;
			case "glEnable":
			case "glDisable":
				enable((Integer) a[0], name.equals("glEnable"));
				return null;
			case "glEnableClientState":
			case "glDisableClientState":
				clientState((Integer) a[0], name.equals("glEnableClientState"));
				return null;
			case "glBlendFunc":
				srcFactor = (Integer) a[0];
				dstFactor = (Integer) a[1];
				return null;
			case "glClearColor":
				clearColor = argb((Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]);
				return null;
			case "glClear":
				if ((((Integer) a[0]) & GL10.GL_COLOR_BUFFER_BIT) != 0) clear();
				return null;
			case "glColor4f":
				current = new float[] {(Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3]};
				return null;
			case "glColor4ub":
				current = new float[] {((Byte) a[0] & 0xff) / 255f, ((Byte) a[1] & 0xff) / 255f, ((Byte) a[2] & 0xff) / 255f,
						((Byte) a[3] & 0xff) / 255f};
				return null;
			case "glVertexPointer":
				pointer(vertex, a);
				return null;
			case "glColorPointer":
				pointer(colors, a);
				return null;
			case "glTexCoordPointer":
				pointer(texCoords, a);
				return null;
			case "glMatrixMode":
				matrixMode = (Integer) a[0];
				return null;
			case "glLoadIdentity":
				set(identity());
				return null;
			case "glLoadMatrixf":
				set(matrix(a));
				return null;
			case "glMultMatrixf":
				set(mul(top(), matrix(a)));
				return null;
			case "glPushMatrix":
				stacks.get(matrixMode).push(top().clone());
				return null;
			case "glPopMatrix":
				// Popping the last matrix is ignored silently; GL would also keep it but set
				// GL_STACK_UNDERFLOW.
				if (stacks.get(matrixMode).size() > 1) stacks.get(matrixMode).pop();
				return null;
			case "glOrthof":
				set(mul(top(), ortho((Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3], (Float) a[4], (Float) a[5])));
				return null;
			case "glTranslatef": {
				float[] m = identity();
				m[12] = (Float) a[0];
				m[13] = (Float) a[1];
				m[14] = (Float) a[2];
				set(mul(top(), m));
				return null;
			}
			case "glScalef": {
				float[] m = identity();
				m[0] = (Float) a[0];
				m[5] = (Float) a[1];
				m[10] = (Float) a[2];
				set(mul(top(), m));
				return null;
			}
			case "glGenTextures":
				for (int i = 0; i < (Integer) a[0]; i++) {
					int id = nextTexture++;
					textures.put(id, new Texture());
					if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2] + i] = id;
					else ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position() + i, id);
				}
				return null;
			case "glDeleteTextures":
				for (int i = 0; i < (Integer) a[0]; i++) {
					textures.remove(a[1] instanceof int[] ? ((int[]) a[1])[(Integer) a[2] + i]
							: ((IntBuffer) a[1]).get(((IntBuffer) a[1]).position() + i));
				}
				return null;
			case "glBindTexture":
				bound = (Integer) a[1];
				textures.computeIfAbsent(bound, k -> new Texture());
				return null;
			case "glTexParameterf":
			case "glTexParameterx":
			case "glTexParameteri":
				texParameter((Integer) a[1], ((Number) a[2]).intValue());
				return null;
			case "glPixelStorei":
				if ((Integer) a[0] == GL10.GL_UNPACK_ALIGNMENT) unpackAlignment = (Integer) a[1];
				return null;
			case "glTexImage2D":
				// Only level 0 is stored: mipmap levels are dropped, and the internal format and
				// border are ignored, unlike GL.
				if ((Integer) a[1] == 0) {
					Texture t = textures.computeIfAbsent(bound, k -> new Texture());
					t.width = (Integer) a[3];
					t.height = (Integer) a[4];
					t.argb = new int[t.width * t.height];
					upload(t, 0, 0, t.width, t.height, (Integer) a[6], (Integer) a[7], (Buffer) a[8]);
				}
				return null;
			case "glTexSubImage2D":
				if ((Integer) a[1] == 0) {
					upload(textures.get(bound), (Integer) a[2], (Integer) a[3], (Integer) a[4], (Integer) a[5], (Integer) a[6],
							(Integer) a[7], (Buffer) a[8]);
				}
				return null;
			case "glDrawArrays": {
				int first = (Integer) a[1], count = (Integer) a[2];
				int[] idx = new int[count];
				for (int i = 0; i < count; i++) idx[i] = first + i;
				draw((Integer) a[0], idx);
				return null;
			}
			case "glDrawElements":
				draw((Integer) a[0], indices((Integer) a[1], (Integer) a[2], (Buffer) a[3]));
				return null;
			case "glReadPixels":
				readPixels((Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3], (Integer) a[4], (Buffer) a[6]);
				return null;
			case "glGetIntegerv": {
				// Only GL_MAX_TEXTURE_SIZE is answered, with 2048; every other query writes 0 into
				// the first slot, unlike GL, which fills in the real values.
				int value = (Integer) a[0] == GL10.GL_MAX_TEXTURE_SIZE ? 2048 : 0;
				if (a[1] instanceof int[]) ((int[]) a[1])[(Integer) a[2]] = value;
				else ((IntBuffer) a[1]).put(((IntBuffer) a[1]).position(), value);
				return null;
			}
			// Accepted and ignored: texturing always modulates whatever glTexEnv sets, lines stay
			// one pixel wide, only one texture unit exists, and there is no depth buffer.
			case "glDepthMask":
			case "glClientActiveTexture":
			case "glActiveTexture":
			case "glTexEnvf":
			case "glTexEnvx":
			case "glTexEnvi":
			case "glLineWidth":
			case "glFlush":
			case "glFinish":
			case "glHint":
			case "glShadeModel":
				return null;
			case "toString":
				return "SoftwareGL " + width + "x" + height;
			case "hashCode":
				return System.identityHashCode(p);
			case "equals":
				return p == a[0];
			// An unhandled call only records its name and returns false, 0 or null, instead of
			// taking GL's effect.
			default:
				unhandled.add(name);
				Class<?> type = method.getReturnType();
				if (type == boolean.class) return false;
				if (type == int.class) return 0;
				if (type == float.class) return 0f;
				return null;
		}
	}

	private static String string(int name) {
		switch (name) {
			case GL10.GL_VERSION: return "OpenGL ES-CM 1.0";
			case GL10.GL_VENDOR: return "com.elravo.host";
			case GL10.GL_RENDERER: return "SoftwareGL";
			// GL_EXTENSIONS falls here too, so no extension is advertised.
			default: return "";
		}
	}

	private void enable(int cap, boolean on) {
		if (cap == GL10.GL_BLEND) blend = on;
		else if (cap == GL10.GL_TEXTURE_2D) texturing = on;
		else if (cap == GL10.GL_SCISSOR_TEST) scissor = on;
	}

	private void clientState(int array, boolean on) {
		if (array == GL10.GL_VERTEX_ARRAY) vertexArray = on;
		else if (array == GL10.GL_COLOR_ARRAY) colorArray = on;
		else if (array == GL10.GL_TEXTURE_COORD_ARRAY) texCoordArray = on;
	}

	/**
	 * Only wrap modes are kept; the min and mag filters are ignored and sample always takes the
	 * nearest texel, where GL would honour GL_LINEAR.
	 */
	private void texParameter(int pname, int value) {
		Texture t = textures.get(bound);
		if (t == null) return;
		if (pname == GL10.GL_TEXTURE_WRAP_S) t.repeatS = value == GL10.GL_REPEAT;
		else if (pname == GL10.GL_TEXTURE_WRAP_T) t.repeatT = value == GL10.GL_REPEAT;
	}

	private static void pointer(Pointer ptr, Object[] a) {
		ptr.size = (Integer) a[0];
		ptr.type = (Integer) a[1];
		ptr.buffer = (Buffer) a[3];
		ptr.base = ptr.buffer.position() * elementBytes(ptr.buffer);
		int stride = (Integer) a[2];
		ptr.stride = stride != 0 ? stride : ptr.size * typeBytes(ptr.type);
	}

	private static int elementBytes(Buffer b) {
		if (b instanceof ByteBuffer) return 1;
		if (b instanceof ShortBuffer) return 2;
		return 4;
	}

	private static int typeBytes(int type) {
		switch (type) {
			case GL10.GL_BYTE: case GL10.GL_UNSIGNED_BYTE: return 1;
			case GL10.GL_SHORT: case GL10.GL_UNSIGNED_SHORT: return 2;
			default: return 4;
		}
	}

	/** Reads the unsigned byte at a byte address of any buffer, as the memory holds it (native order). */
	private static int byteAt(Buffer b, int addr) {
		if (b instanceof ByteBuffer) return ((ByteBuffer) b).get(addr) & 0xff;
		int word;
		int shift;
		if (b instanceof ShortBuffer) {
			word = ((ShortBuffer) b).get(addr >> 1);
			shift = (addr & 1) * 8;
		} else {
			word = b instanceof FloatBuffer ? Float.floatToRawIntBits(((FloatBuffer) b).get(addr >> 2)) : ((IntBuffer) b).get(addr >> 2);
			shift = (addr & 3) * 8;
		}
		if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) shift = (b instanceof ShortBuffer ? 8 : 24) - shift;
		return (word >>> shift) & 0xff;
	}

	/** Component k of element i of a client array, as a float (unsigned bytes normalized to 0..1). */
	private static float component(Pointer p, int i, int k) {
		int addr = p.base + i * p.stride + k * typeBytes(p.type);
		Buffer b = p.buffer;
		switch (p.type) {
			case GL10.GL_FLOAT:
				return b instanceof FloatBuffer ? ((FloatBuffer) b).get(addr >> 2) : ((ByteBuffer) b).getFloat(addr);
			case GL10.GL_UNSIGNED_BYTE:
				return byteAt(b, addr) / 255f;
			case GL10.GL_BYTE:
				return (byte) byteAt(b, addr);
			case GL10.GL_SHORT:
				return b instanceof ShortBuffer ? ((ShortBuffer) b).get(addr >> 1) : ((ByteBuffer) b).getShort(addr);
			case GL10.GL_FIXED:
				return (b instanceof IntBuffer ? ((IntBuffer) b).get(addr >> 2) : ((ByteBuffer) b).getInt(addr)) / 65536f;
			default:
				return 0;
		}
	}

	private static int[] indices(int count, int type, Buffer b) {
		int[] idx = new int[count];
		int pos = b.position();
		for (int i = 0; i < count; i++) {
			if (type == GL10.GL_UNSIGNED_BYTE) idx[i] = byteAt(b, pos * elementBytes(b) + i);
			else if (b instanceof ShortBuffer) idx[i] = ((ShortBuffer) b).get(pos + i) & 0xffff;
			else idx[i] = ((ByteBuffer) b).getShort(pos + i * 2) & 0xffff;
		}
		return idx;
	}

	// ---- matrices (column-major, as GL) ----

	private static float[] identity() {
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		return m;
	}

	private float[] top() {
		return stacks.get(matrixMode).peek();
	}

	private void set(float[] m) {
		Deque<float[]> stack = stacks.get(matrixMode);
		stack.pop();
		stack.push(m);
	}

	private static float[] matrix(Object[] a) {
		float[] m = new float[16];
		if (a[0] instanceof float[]) System.arraycopy((float[]) a[0], (Integer) a[1], m, 0, 16);
		else {
			FloatBuffer b = (FloatBuffer) a[0];
			for (int i = 0; i < 16; i++) m[i] = b.get(b.position() + i);
		}
		return m;
	}

	private static float[] mul(float[] a, float[] b) {
		float[] r = new float[16];
		for (int c = 0; c < 4; c++) {
			for (int row = 0; row < 4; row++) {
				float s = 0;
				for (int k = 0; k < 4; k++) s += a[k * 4 + row] * b[c * 4 + k];
				r[c * 4 + row] = s;
			}
		}
		return r;
	}

	private static float[] ortho(float l, float r, float b, float t, float n, float f) {
		float[] m = identity();
		m[0] = 2 / (r - l);
		m[5] = 2 / (t - b);
		m[10] = -2 / (f - n);
		m[12] = -(r + l) / (r - l);
		m[13] = -(t + b) / (t - b);
		m[14] = -(f + n) / (f - n);
		return m;
	}

	// ---- rasterizing ----

	/** A vertex after transformation: window x, y, then r, g, b, a, s, t. */
	private float[] vertex(int i, float[] mvp) {
		float x = component(vertex, i, 0), y = vertex.size > 1 ? component(vertex, i, 1) : 0;
		float z = vertex.size > 2 ? component(vertex, i, 2) : 0;
		float cx = mvp[0] * x + mvp[4] * y + mvp[8] * z + mvp[12];
		float cy = mvp[1] * x + mvp[5] * y + mvp[9] * z + mvp[13];
		float cw = mvp[3] * x + mvp[7] * y + mvp[11] * z + mvp[15];
		float[] v = new float[8];
		v[0] = vpX + (cx / cw + 1) * vpW / 2;
		v[1] = vpY + (cy / cw + 1) * vpH / 2;
		for (int k = 0; k < 4; k++) v[2 + k] = colorArray ? (k < colors.size ? component(colors, i, k) : 1) : current[k];
		if (texCoordArray) {
			v[6] = component(texCoords, i, 0);
			v[7] = component(texCoords, i, 1);
		}
		return v;
	}

	private void draw(int mode, int[] idx) {
		if (!vertexArray || idx.length == 0) return;
		float[] mvp = mul(stacks.get(GL10.GL_PROJECTION).peek(), stacks.get(GL10.GL_MODELVIEW).peek());
		float[][] v = new float[idx.length][];
		for (int i = 0; i < idx.length; i++) v[i] = vertex(idx[i], mvp);
		Texture tex = texturing && texCoordArray ? textures.get(bound) : null;
		if (tex != null && tex.argb.length == 0) tex = null;
		switch (mode) {
			case GL10.GL_TRIANGLES:
				for (int i = 0; i + 2 < v.length; i += 3) triangle(v[i], v[i + 1], v[i + 2], tex);
				break;
			case GL10.GL_TRIANGLE_STRIP:
				for (int i = 0; i + 2 < v.length; i++) triangle(v[i], v[i + 1], v[i + 2], tex);
				break;
			case GL10.GL_TRIANGLE_FAN:
				for (int i = 1; i + 1 < v.length; i++) triangle(v[0], v[i], v[i + 1], tex);
				break;
			case GL10.GL_LINES:
				for (int i = 0; i + 1 < v.length; i += 2) line(v[i], v[i + 1]);
				break;
			case GL10.GL_LINE_STRIP:
			case GL10.GL_LINE_LOOP:
				for (int i = 0; i + 1 < v.length; i++) line(v[i], v[i + 1]);
				if (mode == GL10.GL_LINE_LOOP && v.length > 2) line(v[v.length - 1], v[0]);
				break;
			case GL10.GL_POINTS:
				for (float[] p : v) fragment((int) Math.floor(p[0]), (int) Math.floor(p[1]), p[2], p[3], p[4], p[5]);
				break;
			default:
				break;
		}
	}

	private static float edge(float[] a, float[] b, float x, float y) {
		return (b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]);
	}

	/** Whether an edge of a counter-clockwise triangle owns the pixels that lie exactly on it (a fill rule). */
	private static boolean owns(float[] a, float[] b) {
		float dy = b[1] - a[1];
		return dy < 0 || (dy == 0 && b[0] - a[0] < 0);
	}

	private void triangle(float[] v0, float[] v1, float[] v2, Texture tex) {
		float area = edge(v0, v1, v2[0], v2[1]);
		// Without a depth buffer, triangles are painted in submission order whatever their z.
		if (area == 0 || Float.isNaN(area)) return;
		if (area < 0) {
			float[] s = v1;
			v1 = v2;
			v2 = s;
			area = -area;
		}
		int minX = Math.max(clipX0(), (int) Math.floor(Math.min(v0[0], Math.min(v1[0], v2[0]))));
		int maxX = Math.min(clipX1(), (int) Math.ceil(Math.max(v0[0], Math.max(v1[0], v2[0]))));
		int minY = Math.max(clipY0(), (int) Math.floor(Math.min(v0[1], Math.min(v1[1], v2[1]))));
		int maxY = Math.min(clipY1(), (int) Math.ceil(Math.max(v0[1], Math.max(v1[1], v2[1]))));
		boolean o0 = owns(v1, v2), o1 = owns(v2, v0), o2 = owns(v0, v1);
		for (int y = minY; y < maxY; y++) {
			float py = y + 0.5f;
			for (int x = minX; x < maxX; x++) {
				float px = x + 0.5f;
				float w0 = edge(v1, v2, px, py), w1 = edge(v2, v0, px, py), w2 = edge(v0, v1, px, py);
				if (w0 < 0 || w1 < 0 || w2 < 0) continue;
				if ((w0 == 0 && !o0) || (w1 == 0 && !o1) || (w2 == 0 && !o2)) continue;
				w0 /= area;
				w1 /= area;
				w2 /= area;
				float r = w0 * v0[2] + w1 * v1[2] + w2 * v2[2];
				float g = w0 * v0[3] + w1 * v1[3] + w2 * v2[3];
				float b = w0 * v0[4] + w1 * v1[4] + w2 * v2[4];
				float al = w0 * v0[5] + w1 * v1[5] + w2 * v2[5];
				if (tex != null) {
					int texel = sample(tex, w0 * v0[6] + w1 * v1[6] + w2 * v2[6], w0 * v0[7] + w1 * v1[7] + w2 * v2[7]);
					r *= ((texel >> 16) & 0xff) / 255f;
					g *= ((texel >> 8) & 0xff) / 255f;
					b *= (texel & 0xff) / 255f;
					al *= (texel >>> 24) / 255f;
				}
				fragment(x, y, r, g, b, al);
			}
		}
	}

	/**
	 * Lines are Bresenham steps one pixel wide, coloured flat from the first vertex, where GL in
	 * smooth shading interpolates colour along the line.
	 */
	private void line(float[] a, float[] b) {
		int x0 = (int) Math.floor(a[0]), y0 = (int) Math.floor(a[1]), x1 = (int) Math.floor(b[0]), y1 = (int) Math.floor(b[1]);
		int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0), sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
		for (int n = 0; n < 100000; n++) {
			if (x0 >= clipX0() && x0 < clipX1() && y0 >= clipY0() && y0 < clipY1()) fragment(x0, y0, a[2], a[3], a[4], a[5]);
			if (x0 == x1 && y0 == y1) break;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
	}

	private int clipX0() {
		return scissor ? Math.max(0, scX) : 0;
	}

	private int clipX1() {
		return scissor ? Math.min(width, scX + scW) : width;
	}

	private int clipY0() {
		return scissor ? Math.max(0, scY) : 0;
	}

	private int clipY1() {
		return scissor ? Math.min(height, scY + scH) : height;
	}

	private static int sample(Texture t, float s, float u) {
		int x = (int) Math.floor(s * t.width), y = (int) Math.floor(u * t.height);
		x = t.repeatS ? Math.floorMod(x, t.width) : Math.max(0, Math.min(t.width - 1, x));
		y = t.repeatT ? Math.floorMod(y, t.height) : Math.max(0, Math.min(t.height - 1, y));
		return t.argb[y * t.width + x];
	}

	private void fragment(int x, int y, float r, float g, float b, float a) {
		int i = y * width + x;
		if (blend) {
			int d = color[i];
			float dr = ((d >> 16) & 0xff) / 255f, dg = ((d >> 8) & 0xff) / 255f, db = (d & 0xff) / 255f, da = (d >>> 24) / 255f;
			float[] s = {r, g, b, a}, dst = {dr, dg, db, da};
			float[] out = new float[4];
			for (int k = 0; k < 4; k++) {
				out[k] = s[k] * factor(srcFactor, k, s, dst) + dst[k] * factor(dstFactor, k, s, dst);
			}
			r = out[0];
			g = out[1];
			b = out[2];
			a = out[3];
		}
		color[i] = argb(r, g, b, a);
	}

	private static float factor(int f, int k, float[] s, float[] d) {
		switch (f) {
			case GL10.GL_ZERO: return 0;
			case GL10.GL_ONE: return 1;
			case GL10.GL_SRC_COLOR: return s[k];
			case GL10.GL_ONE_MINUS_SRC_COLOR: return 1 - s[k];
			case GL10.GL_DST_COLOR: return d[k];
			case GL10.GL_ONE_MINUS_DST_COLOR: return 1 - d[k];
			case GL10.GL_SRC_ALPHA: return s[3];
			case GL10.GL_ONE_MINUS_SRC_ALPHA: return 1 - s[3];
			case GL10.GL_DST_ALPHA: return d[3];
			case GL10.GL_ONE_MINUS_DST_ALPHA: return 1 - d[3];
			case GL10.GL_SRC_ALPHA_SATURATE: return k == 3 ? 1 : Math.min(s[3], 1 - d[3]);
			default: return 0;
		}
	}

	private static int argb(float r, float g, float b, float a) {
		return (channel(a) << 24) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
	}

	private static int channel(float v) {
		return Math.max(0, Math.min(255, Math.round(v * 255)));
	}

	private void clear() {
		for (int y = clipY0(); y < clipY1(); y++) {
			for (int x = clipX0(); x < clipX1(); x++) color[y * width + x] = clearColor;
		}
	}

	/** Unpacks client pixels (rows from the bottom, as GL) into a texture's ARGB texels. */
	private void upload(Texture t, int ox, int oy, int w, int h, int format, int type, Buffer pixels) {
		if (t == null || pixels == null) return;
		int bpp = type != GL10.GL_UNSIGNED_BYTE ? 2 : format == GL10.GL_RGBA ? 4 : format == GL10.GL_RGB ? 3
				: format == GL10.GL_LUMINANCE_ALPHA ? 2 : 1;
		int row = (w * bpp + unpackAlignment - 1) / unpackAlignment * unpackAlignment;
		int base = pixels.position() * elementBytes(pixels);
		boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int at = base + y * row + x * bpp;
				int r, g, b, a;
				if (type != GL10.GL_UNSIGNED_BYTE) {
					int v = little ? byteAt(pixels, at) | (byteAt(pixels, at + 1) << 8) : (byteAt(pixels, at) << 8) | byteAt(pixels, at + 1);
					if (type == GL10.GL_UNSIGNED_SHORT_5_6_5) {
						r = ((v >> 11) & 0x1f) * 255 / 31;
						g = ((v >> 5) & 0x3f) * 255 / 63;
						b = (v & 0x1f) * 255 / 31;
						a = 255;
					} else if (type == GL10.GL_UNSIGNED_SHORT_4_4_4_4) {
						r = ((v >> 12) & 0xf) * 17;
						g = ((v >> 8) & 0xf) * 17;
						b = ((v >> 4) & 0xf) * 17;
						a = (v & 0xf) * 17;
					} else {
						r = ((v >> 11) & 0x1f) * 255 / 31;
						g = ((v >> 6) & 0x1f) * 255 / 31;
						b = ((v >> 1) & 0x1f) * 255 / 31;
						a = (v & 1) * 255;
					}
				} else if (format == GL10.GL_RGBA || format == GL10.GL_RGB) {
					r = byteAt(pixels, at);
					g = byteAt(pixels, at + 1);
					b = byteAt(pixels, at + 2);
					a = format == GL10.GL_RGBA ? byteAt(pixels, at + 3) : 255;
				} else if (format == GL10.GL_ALPHA) {
					r = g = b = 255;
					a = byteAt(pixels, at);
				} else {
					r = g = b = byteAt(pixels, at);
					a = format == GL10.GL_LUMINANCE_ALPHA ? byteAt(pixels, at + 1) : 255;
				}
				int tx = ox + x, ty = oy + y;
				// Texels that fall outside the texture are skipped, where GL would reject the
				// upload with GL_INVALID_VALUE.
				if (tx < t.width && ty < t.height) t.argb[ty * t.width + tx] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
	}

	private void readPixels(int x, int y, int w, int h, int format, Buffer out) {
		int pos = out.position();
		boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		int bpp = format == GL10.GL_RGB ? 3 : 4;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int px = x + i, py = y + j;
				// Pixels outside the colour buffer read as 0 here, where GL leaves them undefined;
				// GL_RGB gives 3 bytes a pixel and every other format 4 as RGBA.
				int c = px >= 0 && py >= 0 && px < width && py < height ? color[py * width + px] : 0;
				int[] bytes = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, c >>> 24};
				int n = j * w + i;
				if (out instanceof ByteBuffer) {
					for (int k = 0; k < bpp; k++) ((ByteBuffer) out).put(pos + n * bpp + k, (byte) bytes[k]);
				} else if (out instanceof IntBuffer) {
					int v = little ? (bytes[3] << 24) | (bytes[2] << 16) | (bytes[1] << 8) | bytes[0]
							: (bytes[0] << 24) | (bytes[1] << 16) | (bytes[2] << 8) | bytes[3];
					((IntBuffer) out).put(pos + n, v);
				}
			}
		}
	}
}
