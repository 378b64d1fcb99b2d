/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.theme;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.twl.GdxRenderer;

import de.matthiasmann.twl.Alignment;
import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.renderer.Font;
import de.matthiasmann.twl.renderer.Image;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the theme file (image and font files relative to the
 * theme file's folder) and resolves theme names.
 */
public class ThemeManager {

	private final FileHandle dir;
	final GdxRenderer renderer;
	private final HashMap<String, Theme> themes = new HashMap<String, Theme>();
	private final HashMap<String, Image> images = new HashMap<String, Image>();
	private final HashMap<String, Font> fonts = new HashMap<String, Font>();
	private final HashMap<String, TextureAtlasData> atlasData = new HashMap<String, TextureAtlasData>();
	private final HashMap<Theme, Element> elements = new HashMap<Theme, Element>();
	private final HashMap<Element, Theme> themeOf = new HashMap<Element, Theme>();
	private final HashSet<Theme> built = new HashSet<Theme>();

	private ThemeManager(FileHandle file, GdxRenderer renderer) {
		this.dir = file.parent();
		this.renderer = renderer;
	}

	/**
	 * Parses the theme file; the renderer may be null (nothing is drawn then).
	 */
	public static ThemeManager load(FileHandle file, GdxRenderer renderer) throws Exception {
		ThemeManager tm = new ThemeManager(file, renderer);
		InputStream in = file.read();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for(Element e : children(root)) {
				if(e.getTagName().equals("image"))
					tm.images.put(e.getAttribute("name"), tm.parseImage(e));
				else if(e.getTagName().equals("font"))
					tm.fonts.put(e.getAttribute("name"), new ThemeFont(tm, tm.dir.child(e.getAttribute("file")),
							color(e, "color", Color.WHITE)));
			}
			for(Element e : children(root))
				if(e.getTagName().equals("theme"))
					tm.declare(e, null);
			for(Theme t : tm.elements.keySet().toArray(new Theme[0]))
				tm.build(t);
		} finally {
			in.close();
		}
		return tm;
	}

	public GdxRenderer getRenderer() {
		return renderer;
	}

	public Font getFont(String name) {
		return fonts.get(name);
	}

	/**
	 * A theme by its dotted path from the top ("quest_item.background"), or null.
	 */
	public Theme findTheme(String path) {
		String[] parts = path.split("\\.");
		Theme t = themes.get(parts[0]);
		for(int i = 1; i < parts.length && t != null; i++)
			t = t.getChild(parts[i]);
		return t;
	}

	/**
	 * Resolves a widget's theme name: "/x" from the top; any other name as a child of ctx (the
	 * nearest themed ancestor), else a top-level theme of that name. A name that is not found is
	 * reported through the DebugHook and gives null.
	 */
	public Theme resolve(Theme ctx, String name) {
		if(name.startsWith("/")) {
			Theme t = findTheme(name.substring(1));
			if(t == null)
				DebugHook.getDebugHook().missingTheme(name);
			return t;
		}
		Theme t = ctx != null ? ctx.getChild(name) : null;
		if(t == null)
			t = themes.get(name);
		if(t == null) {
			if(ctx != null)
				DebugHook.getDebugHook().missingChildTheme(ctx, name);
			else
				DebugHook.getDebugHook().missingTheme(name);
		}
		return t;
	}

	private void declare(Element e, Theme parent) {
		String name = e.getAttribute("name");
		Theme t = new Theme(parent == null ? name : parent.path + "." + name);
		elements.put(t, e);
		themeOf.put(e, t);
		if(parent == null)
			themes.put(name, t);
		else
			parent.children.put(name, t);
		for(Element c : children(e))
			if(c.getTagName().equals("theme"))
				declare(c, t);
	}

	private void build(Theme t) {
		if(!built.add(t))
			return;
		Element e = elements.get(t);
		if(e.hasAttribute("ref")) {
			String ref = e.getAttribute("ref");
			Theme r = findTheme(ref.startsWith("/") ? ref.substring(1) : ref);
			if(r == null) {
				DebugHook.getDebugHook().missingTheme(ref);
			} else {
				if(elements.containsKey(r))
					build(r);
				t.copyFrom(r);
			}
		}
		if(e.hasAttribute("background"))
			t.background = select(t.background, null, image(e.getAttribute("background")));
		if(e.hasAttribute("overlay"))
			t.overlay = select(t.overlay, null, image(e.getAttribute("overlay")));
		if(e.hasAttribute("font"))
			t.font = select(t.font, null, font(e.getAttribute("font")));
		if(e.hasAttribute("border")) {
			String[] b = e.getAttribute("border").split(",");
			int[] v = new int[4];
			for(int i = 0; i < 4; i++)
				v[i] = Integer.parseInt(b[b.length == 4 ? i : 0].trim());
			t.border = v;
		}
		t.minWidth = intAttr(e, "minWidth", t.minWidth);
		t.minHeight = intAttr(e, "minHeight", t.minHeight);
		t.maxWidth = intAttr(e, "maxWidth", t.maxWidth);
		t.maxHeight = intAttr(e, "maxHeight", t.maxHeight);
		if(e.hasAttribute("textAlignment"))
			t.textAlignment = Alignment.valueOf(e.getAttribute("textAlignment").trim().toUpperCase(Locale.ROOT));
		if(e.hasAttribute("text"))
			t.text = e.getAttribute("text");
		for(Element c : children(e)) {
			String tag = c.getTagName();
			String cond = c.getAttribute("if");
			if(tag.equals("theme")) {
				build(themeOf.get(c));
			} else if(tag.equals("background")) {
				t.background = select(t.background, cond, image(c.getAttribute("image")));
			} else if(tag.equals("overlay")) {
				t.overlay = select(t.overlay, cond, image(c.getAttribute("image")));
			} else if(tag.equals("font")) {
				t.font = select(t.font, cond, font(c.getAttribute("font")));
			} else if(tag.equals("fonts") || tag.equals("images")) {
				NamedNodeMap attrs = c.getAttributes();
				for(int i = 0; i < attrs.getLength(); i++) {
					Node a = attrs.item(i);
					if(tag.equals("fonts"))
						t.fonts.put(a.getNodeName(), font(a.getNodeValue()));
					else
						t.images.put(a.getNodeName(), image(a.getNodeValue()));
				}
			}
		}
		for(Element c : children(e))
			if(c.getTagName().equals("theme"))
				t.children.put(c.getAttribute("name"), themeOf.get(c));
	}

	private static <T> Theme.Select<T> select(Theme.Select<T> old, String cond, T value) {
		Theme.Select<T> s = old != null ? old.copy() : new Theme.Select<T>();
		s.add(cond, value);
		return s;
	}

	private Image image(String name) {
		if(name == null || name.length() == 0 || name.equals("none"))
			return null;
		Image img = images.get(name);
		if(img == null)
			DebugHook.getDebugHook().missingImage(name);
		return img;
	}

	private Font font(String name) {
		Font f = fonts.get(name);
		if(f == null)
			DebugHook.getDebugHook().missingImage("font " + name);
		return f;
	}

	private Image parseImage(Element e) {
		ThemeImage img = new ThemeImage(this);
		img.name = e.getAttribute("name");
		if(e.hasAttribute("file"))
			img.file = dir.child(e.getAttribute("file"));
		if(e.hasAttribute("atlas")) {
			img.file = dir.child(e.getAttribute("atlas"));
			img.region = e.getAttribute("region");
		}
		img.color = color(e, "color", null);
		img.tint = color(e, "tint", Color.WHITE);
		if(e.hasAttribute("split")) {
			String[] s = e.getAttribute("split").split(",");
			img.splits = new int[4];
			for(int i = 0; i < 4; i++)
				img.splits[i] = Integer.parseInt(s[i].trim());
		}
		img.width = intAttr(e, "width", -1);
		img.height = intAttr(e, "height", -1);
		return img;
	}

	/**
	 * The parsed pack file of an atlas (no textures are loaded).
	 */
	TextureAtlasData atlasData(FileHandle pack) {
		TextureAtlasData d = atlasData.get(pack.path());
		if(d == null) {
			d = new TextureAtlasData(pack, pack.parent(), false);
			atlasData.put(pack.path(), d);
		}
		return d;
	}

	private static Color color(Element e, String attr, Color def) {
		Color c = e.hasAttribute(attr) ? Color.parserColor(e.getAttribute(attr).trim()) : null;
		return c != null ? c : def;
	}

	private static int intAttr(Element e, String attr, int def) {
		return e.hasAttribute(attr) ? Integer.parseInt(e.getAttribute(attr).trim()) : def;
	}

	private static java.util.List<Element> children(Element e) {
		java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for(int i = 0; i < nl.getLength(); i++)
			if(nl.item(i) instanceof Element)
				list.add((Element) nl.item(i));
		return list;
	}
}
