/*
 * Holds the per-level parse state that the SAX handlers share: a depth counter, the name of the
 * open element and its text. A child handler counts its own start and end tags. An end tag that
 * arrives at depth 0 belongs to the element that opened the child, so the child pokes its parent
 * and passes that end tag up to it. setParent and setThisElement both clear the state, so a reused
 * instance starts clean.
 */
package com.privolio.xpp.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the SAX handlers. One instance per Type is reused; a child handler gets every event up
 * to its own end tag, then hands control back to its parent.
 */
public abstract class BaseHandler {

	public enum Type {
		AnimationSettings, BoostSettings, BuildingStates, ItemCost, ItemSettings, Items, LevelEntry,
		LevelMap, Library, Point, Raw, SpriteTemplate, Store, StoreSection, DropProbability,
		DropProbabilities
	}

	protected final DataHandler root;

	protected BaseHandler parent;

	/** name of the element open at this handler's level, null between elements */
	protected String currentElement;

	/** trimmed text of the current leaf */
	protected String data;

	/** untrimmed text of the current leaf, gathered over all chunks */
	private final StringBuilder text = new StringBuilder();

	protected int depth;

	public BaseHandler(DataHandler root) {
		this.root = root;
	}

	public void setParent(BaseHandler parent) {
		this.parent = parent;
		reset();
	}

	public void setThisElement(String name) {
		parent = null;
		reset();
	}

	private void reset() {
		depth = 0;
		currentElement = null;
		data = null;
		text.setLength(0);
	}

	public boolean isEmpty() {
		return currentElement == null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		depth++;
		// A parser that is not namespace aware leaves localName empty, so the qualified name is
		// used then.
		currentElement = localName == null || localName.length() == 0 ? qName : localName;
		data = null;
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
		// SAX may split a text node over several calls, so the trimmed value is rebuilt from
		// everything gathered so far.
		data = text.toString().trim();
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (depth == 0 && parent != null) {
			parent.poke();
			parent.endElement(uri, localName, qName);
			return;
		}
		depth--;
		currentElement = null;
		data = null;
		text.setLength(0);
	}

	public abstract void poke();

	public abstract void setContainer(Object container);
}
