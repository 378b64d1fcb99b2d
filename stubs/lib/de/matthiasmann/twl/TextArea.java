/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import de.matthiasmann.twl.renderer.Font;
import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.textarea.TextAreaModel;
import de.matthiasmann.twl.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a TextAreaModel word-wrapped to its inner width, with per-block alignment, margins and
 * fonts (the theme's "fonts" map, key "default" or the theme font otherwise) and inline images
 * (the theme's "images" map) sitting on the line bottom.
 */
public class TextArea extends Widget {

	private TextAreaModel model;
	private final Runnable modelCallback = new Runnable() {
		public void run() {
			invalidateText();
		}
	};
	private Font defaultFont;
	private HashMap<String, Font> fonts = new HashMap<String, Font>();
	private HashMap<String, Image> images = new HashMap<String, Image>();

	/** one laid-out piece: a String with its font, or an Image */
	private static final class Run {
		int x, y, w, h;
		Object content;
		Font font;
		boolean spaceBefore;
	}

	private ArrayList<Run> runs = new ArrayList<Run>();
	private int laidOutWidth = -1, laidOutHeight, unwrappedWidth = -1, lastHeight;

	public TextArea() {
	}

	public TextArea(TextAreaModel model) {
		setModel(model);
	}

	public TextAreaModel getModel() {
		return model;
	}

	public void setModel(TextAreaModel model) {
		if(this.model != null)
			this.model.removeCallback(modelCallback);
		this.model = model;
		if(model != null)
			model.addCallback(modelCallback);
		invalidateText();
	}

	private void invalidateText() {
		laidOutWidth = -1;
		unwrappedWidth = -1;
		invalidateLayout();
	}

	@Override
	void applyTheme(Theme t) {
		fonts = new HashMap<String, Font>();
		images = new HashMap<String, Image>();
		defaultFont = null;
		if(t != null) {
			fonts.putAll(t.fonts);
			images.putAll(t.images);
			defaultFont = t.font != null ? t.font.get(getAnimationState()) : null;
		}
		if(fonts.get("default") != null)
			defaultFont = fonts.get("default");
		laidOutWidth = -1;
		unwrappedWidth = -1;
		super.applyTheme(t);
	}

	private Font font(String family) {
		Font f = family != null ? fonts.get(family) : null;
		return f != null ? f : defaultFont;
	}

	@Override
	public int getPreferredInnerWidth() {
		if(getMaxWidth() > 0) {
			if(unwrappedWidth < 0)
				unwrappedWidth = layoutText(Integer.MAX_VALUE / 4, null);
			return unwrappedWidth;
		}
		return getInnerWidth();
	}

	@Override
	public int getPreferredInnerHeight() {
		int w = getInnerWidth();
		if(w <= 0) {
			w = getPreferredInnerWidth();
			if(getMaxWidth() > 0)
				w = Math.min(w, getMaxWidth() - getBorderHorizontal());
		}
		ensureLayout(w);
		return laidOutHeight;
	}

	@Override
	protected void layout() {
		ensureLayout(getInnerWidth());
	}

	private void ensureLayout(int width) {
		if(laidOutWidth != width) {
			ArrayList<Run> list = new ArrayList<Run>();
			layoutText(width, list);
			runs = list;
			laidOutHeight = lastHeight;
			laidOutWidth = width;
		}
	}

	/**
	 * Lays the model out at the given width into out (when not null); sets lastHeight and
	 * returns the widest line.
	 */
	private int layoutText(int width, ArrayList<Run> out) {
		int y = 0, widest = 0;
		if(model != null) {
			for(TextAreaModel.Block b : model.getBlocks()) {
				y += b.spaceBefore;
				Font f = font(b.fontFamily);
				int avail = Math.max(1, width - b.marginLeft - b.marginRight);
				int spaceW = f != null ? f.getSpaceWidth() : 0;
				int lineH = f != null ? f.getLineHeight() : 0;
				// the block's words and images, each knowing whether a space came before it
				ArrayList<Run> words = new ArrayList<Run>();
				boolean space = false;
				for(Object item : b.items) {
					if(item instanceof TextAreaModel.ImageRef) {
						Image img = images.get(((TextAreaModel.ImageRef) item).name);
						if(img == null) {
							DebugHook.getDebugHook().missingImage(((TextAreaModel.ImageRef) item).name);
							continue;
						}
						Run r = new Run();
						r.content = img;
						r.w = img.getWidth();
						r.h = img.getHeight();
						r.spaceBefore = space;
						words.add(r);
						space = false;
						continue;
					}
					String s = (String) item;
					int i = 0;
					while(i < s.length()) {
						if(s.charAt(i) == ' ') {
							space = true;
							i++;
							continue;
						}
						int e = s.indexOf(' ', i);
						if(e < 0)
							e = s.length();
						Run r = new Run();
						r.content = s.substring(i, e);
						r.font = f;
						r.w = f != null ? f.computeTextWidth(s, i, e) : 0;
						r.h = lineH;
						r.spaceBefore = space;
						words.add(r);
						space = false;
						i = e;
					}
				}
				ArrayList<Run> line = new ArrayList<Run>();
				int lineW = 0;
				for(Run r : words) {
					int add = (r.spaceBefore && !line.isEmpty() ? spaceW : 0) + r.w;
					if(lineW + add > avail && !line.isEmpty()) {
						y = finishLine(line, lineW, avail, b, y, lineH, out);
						widest = Math.max(widest, lineW + b.marginLeft + b.marginRight);
						lineW = 0;
						add = r.w;
					}
					r.x = lineW + add - r.w;
					lineW += add;
					line.add(r);
				}
				if(!line.isEmpty()) {
					y = finishLine(line, lineW, avail, b, y, lineH, out);
					widest = Math.max(widest, lineW + b.marginLeft + b.marginRight);
				}
			}
			y += model.getSpaceAfter();
		}
		lastHeight = y;
		return widest;
	}

	private static int finishLine(ArrayList<Run> line, int lineW, int avail, TextAreaModel.Block b, int y, int fontH, ArrayList<Run> out) {
		int h = fontH;
		for(Run r : line)
			h = Math.max(h, r.h);
		int dx = b.marginLeft;
		if(b.align.equals("center"))
			dx += (avail - lineW) / 2;
		else if(b.align.equals("right"))
			dx += avail - lineW;
		for(Run r : line) {
			r.x += dx;
			r.y = y + h - r.h;
			if(out != null)
				out.add(r);
		}
		line.clear();
		return y + h;
	}

	@Override
	protected void paintWidget(GUI gui) {
		ensureLayout(getInnerWidth());
		int x0 = getInnerX(), y0 = getInnerY();
		for(Run r : runs) {
			if(r.content instanceof Image) {
				((Image) r.content).draw(getAnimationState(), x0 + r.x, y0 + r.y, r.w, r.h);
			} else if(r.font != null) {
				String s = (String) r.content;
				r.font.drawText(x0 + r.x, y0 + r.y, s, 0, s.length());
			}
		}
	}

	@Override
	protected boolean handleEvent(Event evt) {
		if(evt.isMouseEvent())
			return evt.getType() != Event.Type.MOUSE_WHEEL;
		return super.handleEvent(evt);
	}
}
