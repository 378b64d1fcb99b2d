/*
 * Copies the text of title, note, items and normal elements into the StoreSection given by
 * setContainer. It opens no nested handlers, poke does nothing, and other element names are
 * ignored.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.models.StoreSection;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class StoreSectionHandler extends BaseHandler {
	StoreSection section;
	
	public StoreSectionHandler(DataHandler _root) {
		super(_root);
	}

	public void characters (char[] ch, int start, int length) throws SAXException {
		if(!isEmpty()) {
			super.characters(ch, start, length);
			if(currentElement.equals("title")) 
				section.title = data; 
			else if(currentElement.equals("note")) 
				section.note = data; 
			else if(currentElement.equals("items")) {
				// The list is created on the first items element, and each one appends its text,
				// so entries keep document order.
				if(section.items == null)
					section.items = new ArrayList<String>();
				section.items.add(data); 
			}
			else if(currentElement.equals("normal")) 
				section.url = data; 
		}
	}
	
	public void setContainer(Object container) {
		section = (StoreSection)container;
	}

	public void poke() {}
}
