/*
 * Sets the exp, energy and time fields of the LevelMapEntry given as container from integer text,
 * and ignores other child elements.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.LevelMapEntry;

import org.xml.sax.SAXException;

public class LevelEntryHandler extends BaseHandler {

	LevelMapEntry entry;

	public LevelEntryHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			if (currentElement.equals("exp")) {
				// Non-integer text makes Integer.parseInt throw NumberFormatException.
				entry.exp = Integer.parseInt(data);
			} else if (currentElement.equals("energy")) {
				entry.energy = Integer.parseInt(data);
			} else if (currentElement.equals("time")) {
				entry.time = Integer.parseInt(data);
			}
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public void setContainer(Object container) {
		entry = (LevelMapEntry) container;
	}
}
