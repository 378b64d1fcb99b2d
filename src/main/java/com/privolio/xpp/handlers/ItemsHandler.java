/*
 * Creates one ItemSettings for each child element of the item library and hands it to the item
 * settings handler. The element name is used both as the asset and as the key in lib.lib. A
 * buildingStates child instead sends parsing to the building states handler with the library's
 * sprite cache. Text at this level is ignored.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.types.ItemSettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemsHandler extends BaseHandler {

	ItemLibrary lib;
	
	public ItemsHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if (currentElement.equals("buildingStates")) {
			root.setHandler(Type.BuildingStates,this,lib.buildingSpriteCache);
		} else {
			ItemSettings settings = new ItemSettings();
			settings.asset = currentElement;
			// The item is entered in the library before its fields are parsed, so it is already
			// listed while its contents are still being filled.
			lib.lib.put(currentElement, settings);
			root.setHandler(Type.ItemSettings,this,settings);
		}
	}

	@Override
	public void poke() {
		root.setHandler(Type.Items);
	}

	@Override
	public void setContainer(Object container) {
		this.lib = (ItemLibrary) container;
	}

}
