/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.theme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.twl.GdxRenderer;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.renderer.Font;

/**
 * A BitmapFont (AngelCode .fnt) of the theme, in one colour. Measuring needs only the parsed font
 * file; the flipped BitmapFont is loaded on the first draw.
 */
class ThemeFont implements Font {

	private final ThemeManager manager;
	private final FileHandle file;
	private final Color color;
	private BitmapFontData data;
	private boolean failed, drawFailed;

	ThemeFont(ThemeManager manager, FileHandle file, Color color) {
		this.manager = manager;
		this.file = file;
		this.color = color;
	}

	private BitmapFontData data() {
		if(data == null && !failed) {
			try {
				data = new BitmapFontData(file, true);
			} catch(RuntimeException ex) {
				failed = true;
				DebugHook.getDebugHook().missingImage(file.path());
			}
		}
		return data;
	}

	@Override
	public int getLineHeight() {
		BitmapFontData d = data();
		return d == null ? 0 : Math.round(Math.abs(d.lineHeight));
	}

	@Override
	public int getSpaceWidth() {
		int w = computeTextWidth(" ", 0, 1);
		return w > 0 || data() == null ? w : Math.round(data().spaceWidth);
	}

	@Override
	public int computeTextWidth(CharSequence str, int start, int end) {
		BitmapFontData d = data();
		if(d == null)
			return 0;
		float w = 0;
		Glyph last = null;
		for(int i = start; i < end; i++) {
			char ch = str.charAt(i);
			Glyph g = d.getGlyph(ch);
			if(g == null)
				continue;
			if(last != null)
				w += last.getKerning(ch) * d.scaleX;
			w += g.xadvance * d.scaleX;
			last = g;
		}
		return Math.round(w);
	}

	@Override
	public void drawText(int x, int y, CharSequence str, int start, int end) {
		GdxRenderer r = manager.renderer;
		BitmapFontData d = data();
		if(r == null || d == null || drawFailed || start >= end)
			return;
		BitmapFont font;
		try {
			font = r.font(file);
		} catch(RuntimeException ex) {
			drawFailed = true;
			DebugHook.getDebugHook().missingImage(file.path());
			return;
		}
		font.setColor(color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat());
		// the flipped font draws its cap line at y + ascent; move it so the line box starts at y
		font.draw(r.getBatch(), str, x, y + Math.abs(d.ascent), start, end);
	}
}
