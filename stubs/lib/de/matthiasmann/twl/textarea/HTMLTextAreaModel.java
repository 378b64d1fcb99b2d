/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl.textarea;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lenient subset of HTML: div and p blocks (nesting, unclosed tags and bare '&' are accepted),
 * br, img src, and the style properties text-align, margin-top/-bottom/-left/-right (px) and
 * font-family (a key of the TextArea theme's fonts). Other tags are ignored, their text kept.
 */
public class HTMLTextAreaModel extends TextAreaModel {

	private static final Pattern ATTR = Pattern.compile("([a-zA-Z_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

	private static final class Style {
		String align = "left", font;
		int marginLeft, marginRight, marginTop, marginBottom;
	}

	public HTMLTextAreaModel() {
	}

	public HTMLTextAreaModel(String html) {
		setHtml(html);
	}

	public void setHtml(String html) {
		html = html == null ? "" : html;
		if(!html.equals(this.html)) {
			this.html = html;
			parse(html);
			fireChanged();
		}
	}

	private String html;
	private ArrayList<Block> out;
	private ArrayList<Style> stack;
	private Block current;
	private StringBuilder text;
	private int pendingSpace;

	private void parse(String html) {
		out = new ArrayList<Block>();
		stack = new ArrayList<Style>();
		stack.add(new Style());
		text = new StringBuilder();
		current = null;
		pendingSpace = 0;
		int i = 0, n = html.length();
		while(i < n) {
			char c = html.charAt(i);
			if(c == '<') {
				if(html.startsWith("<!--", i)) {
					int e = html.indexOf("-->", i);
					i = e < 0 ? n : e + 3;
					continue;
				}
				int e = html.indexOf('>', i);
				if(e < 0) {
					text.append(html, i, n);
					break;
				}
				tag(html.substring(i + 1, e).trim());
				i = e + 1;
			} else if(c == '&') {
				Matcher m = ENTITY.matcher(html);
				if(m.find(i) && m.start() == i) {
					text.append(entity(m.group(1)));
					i = m.end();
				} else {
					text.append('&');
					i++;
				}
			} else {
				text.append(c);
				i++;
			}
		}
		flushBlock();
		blocks = out;
		spaceAfter = pendingSpace;
		out = null;
		stack = null;
	}

	private static String entity(String e) {
		if(e.equals("amp")) return "&";
		if(e.equals("lt")) return "<";
		if(e.equals("gt")) return ">";
		if(e.equals("quot")) return "\"";
		if(e.equals("apos")) return "'";
		if(e.equals("nbsp")) return "\u00A0";
		int cp = e.charAt(1) == 'x' || e.charAt(1) == 'X' ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
		return new String(Character.toChars(cp));
	}

	/**
	 * Only div, p, br and img change the layout here; TWL's own HTML model also builds elements
	 * such as links, lists and tables, which this stub drops while keeping their text.
	 */
	private void tag(String t) {
		boolean closing = t.startsWith("/");
		String body = closing ? t.substring(1) : t;
		if(body.endsWith("/"))
			body = body.substring(0, body.length() - 1);
		int sp = 0;
		while(sp < body.length() && !Character.isWhitespace(body.charAt(sp)))
			sp++;
		String name = body.substring(0, sp).toLowerCase(Locale.ROOT);
		String attrs = body.substring(sp);
		if(name.equals("div") || name.equals("p")) {
			flushBlock();
			if(!closing) {
				Style parent = stack.get(stack.size() - 1);
				Style s = new Style();
				s.align = parent.align;
				s.font = parent.font;
				s.marginLeft = parent.marginLeft;
				s.marginRight = parent.marginRight;
				String style = attr(attrs, "style");
				if(style != null)
					applyCss(s, style);
				pendingSpace += s.marginTop;
				stack.add(s);
			} else if(stack.size() > 1) {
				pendingSpace += stack.remove(stack.size() - 1).marginBottom;
			}
		} else if(name.equals("br")) {
			flushBlock();
		} else if(name.equals("img") && !closing) {
			flushText();
			String src = attr(attrs, "src");
			if(src != null)
				block().items.add(new ImageRef(src));
		}
	}

	private static String attr(String attrs, String name) {
		Matcher m = ATTR.matcher(attrs);
		while(m.find()) {
			if(m.group(1).equalsIgnoreCase(name))
				return m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
		}
		return null;
	}

	private static void applyCss(Style s, String css) {
		for(String decl : css.split(";")) {
			int c = decl.indexOf(':');
			if(c < 0)
				continue;
			String key = decl.substring(0, c).trim().toLowerCase(Locale.ROOT);
			String val = decl.substring(c + 1).trim();
			if(key.equals("text-align"))
				s.align = val.toLowerCase(Locale.ROOT);
			else if(key.equals("font-family"))
				s.font = val.replace("\"", "").replace("'", "");
			else if(key.equals("margin-top"))
				s.marginTop = px(val);
			else if(key.equals("margin-bottom"))
				s.marginBottom = px(val);
			else if(key.equals("margin-left"))
				s.marginLeft += px(val);
			else if(key.equals("margin-right"))
				s.marginRight += px(val);
		}
	}

	/**
	 * Any unit other than px, such as em or a percentage, fails to parse and gives 0, unlike TWL's
	 * CSS values, which also take those units.
	 */
	private static int px(String v) {
		v = v.toLowerCase(Locale.ROOT).replace("px", "").trim();
		try {
			return Math.round(Float.parseFloat(v));
		} catch(NumberFormatException ex) {
			return 0;
		}
	}

	private Block block() {
		if(current == null) {
			Style s = stack.get(stack.size() - 1);
			current = new Block();
			current.align = s.align;
			current.fontFamily = s.font;
			current.marginLeft = s.marginLeft;
			current.marginRight = s.marginRight;
		}
		return current;
	}

	private void flushText() {
		if(text.length() > 0) {
			String s = text.toString().replaceAll("[ \\t\\r\\n\\f]+", " ");
			text.setLength(0);
			if(s.trim().length() > 0 || current != null)
				block().items.add(s);
		}
	}

	private void flushBlock() {
		flushText();
		if(current != null) {
			current.spaceBefore = pendingSpace;
			pendingSpace = 0;
			out.add(current);
			current = null;
		}
	}
}
