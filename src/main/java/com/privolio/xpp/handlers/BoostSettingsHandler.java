/*
 * Copies the text of the filter, action, count and targetCount elements onto the BoostSettings
 * given by setContainer, and ignores all other elements.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.boosts.BoostSettings;

import org.xml.sax.SAXException;

public class BoostSettingsHandler extends BaseHandler {
	BoostSettings boostSettings;
	
	public BoostSettingsHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			if (currentElement.equals("filter")) {
				boostSettings.filter = data;
			} else if (currentElement.equals("action")) {
				boostSettings.action = data;
			} else if (currentElement.equals("count")) {
				// count and targetCount need integer text, otherwise Integer.parseInt throws
				// NumberFormatException and the parse stops.
				boostSettings.count = Integer.parseInt(data);
			} else if (currentElement.equals("targetCount")) {
				boostSettings.targetCount = Integer.parseInt(data);
			}
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public void setContainer(Object container) {
		this.boostSettings = (BoostSettings) container;
	}
}
