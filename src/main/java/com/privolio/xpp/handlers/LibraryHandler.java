/*
 * Top-level handler for the whole library. The levelMap, shop, itemLibrary and drops elements each
 * send parsing to the matching handler, together with the part of the ItemLibrary that handler
 * fills. Each collections text is registered with the collection manager.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.models.CollectionManager;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.models.Store;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LibraryHandler extends BaseHandler {

	ItemLibrary library;

	public LibraryHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if (currentElement.equals("levelMap")) {
			root.setHandler(Type.LevelMap, this, library.levelMap);
		} else if (currentElement.equals("shop")) {
			// A fresh Store is made for each shop element, replacing any earlier one.
			library.store = new Store();
			root.setHandler(Type.Store, this, library.store);
		} else if (currentElement.equals("itemLibrary")) {
			root.setHandler(Type.Items, this, library);
		} else if (currentElement.equals("drops")) {
			root.setHandler(Type.DropProbabilities, this, library.probabilities);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			if (currentElement.equals("collections")) {
				// The collection manager is created on the first non-empty collections text.
				if (library.cm == null) {
					library.cm = new CollectionManager();
				}
				// Each collection named in the text is entered with a mastering value of 0.
				int mastering = 0;
				library.cm.collectionsMap.put(data,mastering);
			} 
		}
	}

	@Override
	public void poke() {
		root.setHandler(Type.Library);
	}

	@Override
	public void setContainer(Object container) {
		this.library = (ItemLibrary) container;
	}

}
