/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.theme;

import de.matthiasmann.twl.Alignment;
import de.matthiasmann.twl.ParameterMap;
import de.matthiasmann.twl.ThemeInfo;
import de.matthiasmann.twl.renderer.AnimationState;
import de.matthiasmann.twl.renderer.AnimationState.StateKey;
import de.matthiasmann.twl.renderer.Font;
import de.matthiasmann.twl.renderer.Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One theme of the theme file: the parameters a widget takes from it and its child themes.
 * Unset numbers are -1, unset objects null.
 */
public class Theme implements ThemeInfo, ParameterMap {

	final String path;
	final LinkedHashMap<String, Theme> children = new LinkedHashMap<String, Theme>();
	public Select<Image> background, overlay;
	public Select<Font> font;
	/** top, left, bottom, right */
	public int[] border;
	public int minWidth = -1, minHeight = -1, maxWidth = -1, maxHeight = -1;
	public Alignment textAlignment;
	public String text;
	public final HashMap<String, Font> fonts = new HashMap<String, Font>();
	public final HashMap<String, Image> images = new HashMap<String, Image>();

	Theme(String path) {
		this.path = path;
	}

	@Override
	public String getThemePath() {
		return path;
	}

	public Theme getChild(String name) {
		return children.get(name);
	}

	/**
	 * Copies the parameters and child themes of another theme into this one (for ref=).
	 */
	void copyFrom(Theme o) {
		background = o.background;
		overlay = o.overlay;
		font = o.font;
		border = o.border;
		minWidth = o.minWidth;
		minHeight = o.minHeight;
		maxWidth = o.maxWidth;
		maxHeight = o.maxHeight;
		textAlignment = o.textAlignment;
		text = o.text;
		fonts.putAll(o.fonts);
		images.putAll(o.images);
		for(String k : o.children.keySet())
			if(!children.containsKey(k))
				children.put(k, o.children.get(k));
	}

	@Override
	public String toString() {
		return path;
	}

	/**
	 * A value chosen by animation state: the first entry whose conditions all hold wins, else the
	 * default.
	 */
	public static class Select<T> {
		final ArrayList<StateKey[]> conds = new ArrayList<StateKey[]>();
		final ArrayList<boolean[]> negs = new ArrayList<boolean[]>();
		final ArrayList<T> values = new ArrayList<T>();
		T defaultValue;

		Select<T> copy() {
			Select<T> s = new Select<T>();
			s.conds.addAll(conds);
			s.negs.addAll(negs);
			s.values.addAll(values);
			s.defaultValue = defaultValue;
			return s;
		}

		/**
		 * Adds a value for a condition such as "pressed", "!hover" or "selected,hover".
		 */
		void add(String cond, T value) {
			if(cond == null || cond.trim().length() == 0) {
				defaultValue = value;
				return;
			}
			String[] parts = cond.split(",");
			StateKey[] keys = new StateKey[parts.length];
			boolean[] neg = new boolean[parts.length];
			for(int i = 0; i < parts.length; i++) {
				String p = parts[i].trim();
				neg[i] = p.startsWith("!");
				keys[i] = StateKey.get(neg[i] ? p.substring(1).trim() : p);
			}
			conds.add(keys);
			negs.add(neg);
			values.add(value);
		}

		public T get(AnimationState as) {
			for(int i = 0; i < values.size(); i++) {
				StateKey[] keys = conds.get(i);
				boolean[] neg = negs.get(i);
				boolean ok = true;
				for(int k = 0; k < keys.length && ok; k++)
					ok = as.getAnimationState(keys[k]) != neg[k];
				if(ok)
					return values.get(i);
			}
			return defaultValue;
		}
	}
}
