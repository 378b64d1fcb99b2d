// Stand-in (test scope): pure-Java bodies for the native methods of libGDX 0.9.9's Gdx2DPixmap (the gdx2d library).
// Images are decoded with javax.imageio into gdx2d's pixel layouts; colours are RGBA8888 ints, drawing blends
// source-over when blending is on, and drawPixmap scales nearest-neighbour.
package com.elravo.host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps each pixmap's pixels in a map under a counted handle, which register writes into
 * nativeData with the size and format. Every draw goes through get and put, which convert between
 * RGBA8888 and the pixmap's own layout, so blending and scaling work the same for all formats.
 */
@Implements(className = "com.badlogic.gdx.graphics.g2d.Gdx2DPixmap", isInAndroidSdk = false)
public class ShadowGdx2DPixmap {

	static final int ALPHA = 1, LUMINANCE_ALPHA = 2, RGB888 = 3, RGBA8888 = 4, RGB565 = 5, RGBA4444 = 6;

	/** A pixmap's memory: what gdx2d's struct holds. */
	static final class Pix {
		final ByteBuffer pixels;
		final int width, height, format;

		Pix(int width, int height, int format) {
			this.width = width;
			this.height = height;
			this.format = format;
			this.pixels = ByteBuffer.allocateDirect(width * height * bytesPerPixel(format)).order(ByteOrder.nativeOrder());
		}
	}

	private static final Map<Long, Pix> pixmaps = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();
	private static volatile boolean blend = true;
	private static volatile String failure = "";

	static int bytesPerPixel(int format) {
		switch (format) {
			case ALPHA: return 1;
			case LUMINANCE_ALPHA: case RGB565: case RGBA4444: return 2;
			case RGB888: return 3;
			default: return 4;
		}
	}

	private static ByteBuffer register(long[] nativeData, Pix p) {
		long handle = handles.incrementAndGet();
		pixmaps.put(handle, p);
		nativeData[0] = handle;
		nativeData[1] = p.width;
		nativeData[2] = p.height;
		nativeData[3] = p.format;
		return p.pixels;
	}

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage img;
		try {
			img = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (Exception e) {
			img = null;
		}
		if (img == null) {
			// A failed decode always reports this one reason, while gdx2d passes on its image
			// decoder's own reason.
			failure = "unknown image format";
			return null;
		}
		int format = requestedFormat != 0 ? requestedFormat : img.getColorModel().hasAlpha() ? RGBA8888 : RGB888;
		Pix p = new Pix(img.getWidth(), img.getHeight(), format);
		for (int y = 0; y < p.height; y++) {
			for (int x = 0; x < p.width; x++) {
				int argb = img.getRGB(x, y);
				put(p, x, y, (argb << 8) | (argb >>> 24));
			}
		}
		return register(nativeData, p);
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		return register(nativeData, new Pix(width, height, format));
	}

	@Implementation
	protected static void free(long pixmap) {
		pixmaps.remove(pixmap);
	}

	@Implementation
	protected static void clear(long pixmap, int color) {
		Pix p = pixmaps.get(pixmap);
		for (int y = 0; y < p.height; y++) {
			for (int x = 0; x < p.width; x++) put(p, x, y, color);
		}
	}

	@Implementation
	protected static int getPixel(long pixmap, int x, int y) {
		Pix p = pixmaps.get(pixmap);
		if (x < 0 || y < 0 || x >= p.width || y >= p.height) return 0;
		return get(p, x, y);
	}

	@Implementation
	protected static void fillCircle(long pixmap, int x, int y, int radius, int color) {
		Pix p = pixmaps.get(pixmap);
		for (int j = -radius; j <= radius; j++) {
			for (int i = -radius; i <= radius; i++) {
				if (i * i + j * j <= radius * radius) plot(p, x + i, y + j, color);
			}
		}
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY,
			int dstWidth, int dstHeight) {
		Pix s = pixmaps.get(src), d = pixmaps.get(dst);
		if (dstWidth <= 0 || dstHeight <= 0) return;
		for (int j = 0; j < dstHeight; j++) {
			int sy = srcY + j * srcHeight / dstHeight;
			for (int i = 0; i < dstWidth; i++) {
				int sx = srcX + i * srcWidth / dstWidth;
				if (sx < 0 || sy < 0 || sx >= s.width || sy >= s.height) continue;
				plot(d, dstX + i, dstY + j, get(s, sx, sy));
			}
		}
	}

	@Implementation
	protected static void setBlend(int blend) {
		ShadowGdx2DPixmap.blend = blend != 0;
	}

	/**
	 * The scale choice is ignored, unlike gdx2d, where it picks nearest or linear filtering for
	 * drawPixmap; here drawing always scales nearest-neighbour.
	 */
	@Implementation
	protected static void setScale(int scale) {
	}

	@Implementation
	protected static String getFailureReason() {
		return failure;
	}

	/** Sets a pixel, blending source-over when blending is on; points off the pixmap are left out. */
	private static void plot(Pix p, int x, int y, int color) {
		if (x < 0 || y < 0 || x >= p.width || y >= p.height) return;
		if (blend) {
			int dst = get(p, x, y);
			int sa = color & 0xff, da = dst & 0xff;
			int r = 0;
			for (int shift = 24; shift >= 8; shift -= 8) {
				int sc = (color >>> shift) & 0xff, dc = (dst >>> shift) & 0xff;
				r |= ((sc * sa + dc * (255 - sa)) / 255) << shift;
			}
			color = r | Math.min(255, sa + da * (255 - sa) / 255);
		}
		put(p, x, y, color);
	}

	/** Reads a pixel as RGBA8888. */
	static int get(Pix p, int x, int y) {
		ByteBuffer b = p.pixels;
		int i = (y * p.width + x) * bytesPerPixel(p.format);
		switch (p.format) {
			case ALPHA:
				return 0xffffff00 | (b.get(i) & 0xff);
			case LUMINANCE_ALPHA: {
				int l = b.get(i) & 0xff;
				return (l << 24) | (l << 16) | (l << 8) | (b.get(i + 1) & 0xff);
			}
			case RGB888:
				return ((b.get(i) & 0xff) << 24) | ((b.get(i + 1) & 0xff) << 16) | ((b.get(i + 2) & 0xff) << 8) | 0xff;
			case RGB565: {
				int v = b.getShort(i) & 0xffff;
				int r = (v >> 11) & 0x1f, g = (v >> 5) & 0x3f, bl = v & 0x1f;
				return ((r * 255 / 31) << 24) | ((g * 255 / 63) << 16) | ((bl * 255 / 31) << 8) | 0xff;
			}
			case RGBA4444: {
				int v = b.getShort(i) & 0xffff;
				return (((v >> 12) & 0xf) * 17 << 24) | (((v >> 8) & 0xf) * 17 << 16) | (((v >> 4) & 0xf) * 17 << 8) | ((v & 0xf) * 17);
			}
			default:
				return ((b.get(i) & 0xff) << 24) | ((b.get(i + 1) & 0xff) << 16) | ((b.get(i + 2) & 0xff) << 8) | (b.get(i + 3) & 0xff);
		}
	}

	/** Writes an RGBA8888 colour in the pixmap's own format. */
	static void put(Pix p, int x, int y, int c) {
		ByteBuffer b = p.pixels;
		int i = (y * p.width + x) * bytesPerPixel(p.format);
		int r = c >>> 24, g = (c >>> 16) & 0xff, bl = (c >>> 8) & 0xff, a = c & 0xff;
		switch (p.format) {
			case ALPHA:
				b.put(i, (byte) a);
				break;
			case LUMINANCE_ALPHA:
				b.put(i, (byte) ((r + g + bl) / 3));
				b.put(i + 1, (byte) a);
				break;
			case RGB888:
				b.put(i, (byte) r);
				b.put(i + 1, (byte) g);
				b.put(i + 2, (byte) bl);
				break;
			case RGB565:
				b.putShort(i, (short) (((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3)));
				break;
			case RGBA4444:
				b.putShort(i, (short) (((r >> 4) << 12) | ((g >> 4) << 8) | ((bl >> 4) << 4) | (a >> 4)));
				break;
			default:
				b.put(i, (byte) r);
				b.put(i + 1, (byte) g);
				b.put(i + 2, (byte) bl);
				b.put(i + 3, (byte) a);
		}
	}
}
