/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import de.matthiasmann.twl.renderer.Font;
import de.matthiasmann.twl.theme.Theme;

/**
 * A widget showing one text (lines split at '\n') in the theme font with the theme's
 * textAlignment inside its inner area. When the text is empty the theme's "text" is shown.
 */
public class TextWidget extends Widget {

	private String text = "";
	private String themeText;
	private Theme.Select<Font> fontSelect;
	private Alignment alignment = Alignment.TOPLEFT;

	public TextWidget() {
	}

	public void setText(String text) {
		text = text == null ? "" : text;
		if(!text.equals(this.text)) {
			this.text = text;
			invalidateLayout();
		}
	}

	public String getText() {
		return text;
	}

	String getDisplayText() {
		return text.length() == 0 && themeText != null ? themeText : text;
	}

	Font getFont() {
		return fontSelect != null ? fontSelect.get(getAnimationState()) : null;
	}

	@Override
	void applyTheme(Theme t) {
		fontSelect = t != null ? t.font : null;
		alignment = t != null && t.textAlignment != null ? t.textAlignment : Alignment.TOPLEFT;
		themeText = t != null ? t.text : null;
		super.applyTheme(t);
	}

	@Override
	public int getPreferredInnerWidth() {
		Font f = getFont();
		int w = 0;
		if(f != null) {
			String s = getDisplayText();
			for(int start = 0; start <= s.length(); ) {
				int end = s.indexOf('\n', start);
				if(end < 0)
					end = s.length();
				w = Math.max(w, f.computeTextWidth(s, start, end));
				start = end + 1;
			}
		}
		return Math.max(w, super.getPreferredInnerWidth());
	}

	@Override
	public int getPreferredInnerHeight() {
		Font f = getFont();
		int h = 0;
		if(f != null && getDisplayText().length() > 0)
			h = f.getLineHeight() * (getDisplayText().split("\n", -1).length);
		return Math.max(h, super.getPreferredInnerHeight());
	}

	@Override
	protected void paintWidget(GUI gui) {
		Font f = getFont();
		String s = getDisplayText();
		if(f == null || s.length() == 0)
			return;
		String[] lines = s.split("\n", -1);
		int lh = f.getLineHeight();
		int y = getInnerY() + alignment.computePositionY(getInnerHeight() - lh * lines.length);
		for(String line : lines) {
			int w = f.computeTextWidth(line, 0, line.length());
			f.drawText(getInnerX() + alignment.computePositionX(getInnerWidth() - w), y, line, 0, line.length());
			y += lh;
		}
	}
}
