/*
 * Routes every SAX element and text event to one current BaseHandler, chosen from a table that
 * holds one shared instance per Type. A handler moves parsing into a nested section by calling
 * setHandler with itself as parent and with the object to fill. A handler makes itself current
 * again with the single-argument setHandler, so each type fills only one object at a time.
 * setRootHandler must be called before parsing, because the event methods call currentHandler
 * without a null check.
 */
package com.privolio.xpp.handlers;

import com.privolio.xpp.handlers.BaseHandler.Type;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DataHandler implements ContentHandler {

	/**
	 * Receives all forwarded events, and is swapped each time a handler enters a nested section or
	 * makes itself current again.
	 */
	private transient BaseHandler currentHandler;

	public int tags = 0;

	public long time = 0;

	/**
	 * Holds one instance per Type, created once in the constructor. Every switch to a type reuses
	 * that instance and only changes its parent and container.
	 */
	private transient HashMap<Type, BaseHandler> handlers;

	public DataHandler() {
		handlers = new HashMap<Type, BaseHandler>();
		handlers.put(Type.AnimationSettings, new AnimationSettingsHandler(this));
		handlers.put(Type.BoostSettings, new BoostSettingsHandler(this));
		handlers.put(Type.BuildingStates, new BuildingStatesHandler(this));
		handlers.put(Type.ItemCost,new ItemCostHandler(this));
		handlers.put(Type.ItemSettings, new ItemSettingsHandler(this));
		handlers.put(Type.Items, new ItemsHandler(this));
		handlers.put(Type.LevelEntry, new LevelEntryHandler(this));
		handlers.put(Type.LevelMap, new LevelMapHandler(this));
		handlers.put(Type.Library, new LibraryHandler(this));
		handlers.put(Type.Point, new PointHandler(this));
		handlers.put(Type.Raw, new RawHandler(this));
		handlers.put(Type.SpriteTemplate, new SpriteTemplateHandler(this));
		handlers.put(Type.Store, new StoreHandler(this));
		handlers.put(Type.StoreSection, new StoreSectionHandler(this));
		handlers.put(Type.DropProbability, new ProbHandler(this));
		handlers.put(Type.DropProbabilities, new ProbsHandler(this));
	}

	/**
	 * Makes the handler for handlerType current, with container as the object to fill. The
	 * two-argument form passes "root" as the element name.
	 */
	public void setRootHandler(Type handlerType, Object container, String elementName) {
		currentHandler =  handlers.get(handlerType);
		currentHandler.setContainer(container);
		currentHandler.setThisElement(elementName);
	}

	public void setRootHandler(Type handlerType, Object container) {
		setRootHandler(handlerType, container,"root");
	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void startDocument() throws SAXException {
		System.out.println("PARSING STARTED");
		// Kept so that endDocument can print the elapsed milliseconds; for example, a start of
		// 1000 and an end of 1250 prints 250.
		time = System.currentTimeMillis();
	}

	@Override
	public void endDocument() throws SAXException {
		System.out.println("PARSING FINISHED");
		System.out.println("Used time: "+(System.currentTimeMillis()-time));
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		currentHandler.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentHandler.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentHandler.characters(ch, start, length);
	}

	/**
	 * Whitespace reported here is not passed on, unlike text that arrives through characters.
	 */
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)
			throws SAXException {

	}

	@Override
	public void skippedEntity(String name) throws SAXException {

	}


	/**
	 * Switches back to an existing handler without changing its container, so it keeps filling the
	 * object it was last given.
	 */
	public void setHandler(Type type) {
		currentHandler = handlers.get(type);
	}
	
	/**
	 * Enters a nested section: the shared handler for type gets parent and container as its new
	 * targets, and it receives all events that follow.
	 */
	public void setHandler(Type type, BaseHandler parent, Object container) {
		currentHandler = handlers.get(type);
		currentHandler.setParent(parent);
		currentHandler.setContainer(container);
	}
}
