/*
 * Turns each child element of a store into a StoreSection named after the element. The section is
 * registered with the Store under that name and handed to the root's StoreSection handler, which
 * reads its contents. setContainer must set the Store first.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.models.Store;
import com.elravo.enchantedrealm.models.StoreSection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StoreHandler extends BaseHandler {
	Store store;
	
	public StoreHandler(DataHandler _root) {
		super(_root);
	}
	
	public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		// No element name is checked, so any tag here yields a section.
		StoreSection section = new StoreSection();
		section.name = currentElement;
		store.addSection(currentElement, section);
		root.setHandler(Type.StoreSection, this, section);
	}

	public void characters (char[] ch, int start, int length) throws SAXException {
		//text is ignored here; section contents are read by the section handler
	}
	
	public void setContainer(Object container) {
		store = (Store)container;
	}

	public void poke() {
		root.setHandler(Type.Store);
	}
}
