/*
 * Turns each child element into a named sprite state. The element name becomes the key in the map
 * given as container, and a new SpriteTemplate is filled by the sprite template handler. Text
 * directly inside this section is ignored.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.SpriteTemplate;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BuildingStatesHandler extends BaseHandler {

	private HashMap<String,SpriteTemplate> states;
	
	public BuildingStatesHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		
		SpriteTemplate template = new SpriteTemplate();
		// A repeated element name replaces the earlier template under that key.
		states.put(currentElement,template);
		root.setHandler(Type.SpriteTemplate,this,template);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void poke() {
		root.setHandler(Type.BuildingStates);
	}

	@Override
	public void setContainer(Object container) {
		this.states = (HashMap<String, SpriteTemplate>) container;
	}

}
