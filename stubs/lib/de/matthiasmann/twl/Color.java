/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

/**
 * An immutable ARGB colour.
 */
public final class Color {
	public static final Color WHITE = new Color(0xFFFFFFFF);
	public static final Color BLACK = new Color(0xFF000000);
	public static final Color GRAY = new Color(0xFF808080);

	private final int argb;

	public Color(int argb) {
		this.argb = argb;
	}

	public Color(int r, int g, int b, int a) {
		this(((a & 255) << 24) | ((r & 255) << 16) | ((g & 255) << 8) | (b & 255));
	}

	/**
	 * Parses #RGB, #ARGB, #RRGGBB or #AARRGGBB; returns null for anything else.
	 */
	public static Color parserColor(String s) {
		// A colour name such as "white" gives null here, while TWL's parserColor looks names up.
		if(s == null || !s.startsWith("#"))
			return null;
		String h = s.substring(1);
		if(h.length() == 3 || h.length() == 4) {
			StringBuilder sb = new StringBuilder();
			for(char c : h.toCharArray())
				sb.append(c).append(c);
			h = sb.toString();
		}
		try {
			long v = Long.parseLong(h, 16);
			if(h.length() == 6)
				return new Color((int) v | 0xFF000000);
			if(h.length() == 8)
				return new Color((int) v);
		} catch(NumberFormatException ex) {
		}
		return null;
	}

	public int getAlpha() { return (argb >>> 24) & 255; }
	public int getRed() { return (argb >> 16) & 255; }
	public int getGreen() { return (argb >> 8) & 255; }
	public int getBlue() { return argb & 255; }
	public float getAlphaFloat() { return getAlpha() / 255f; }
	public float getRedFloat() { return getRed() / 255f; }
	public float getGreenFloat() { return getGreen() / 255f; }
	public float getBlueFloat() { return getBlue() / 255f; }

	public Color multiply(Color c) {
		return new Color(getRed() * c.getRed() / 255, getGreen() * c.getGreen() / 255,
				getBlue() * c.getBlue() / 255, getAlpha() * c.getAlpha() / 255);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Color && ((Color) o).argb == argb;
	}

	@Override
	public int hashCode() {
		return argb;
	}

	@Override
	public String toString() {
		return String.format("#%08X", argb);
	}
}
