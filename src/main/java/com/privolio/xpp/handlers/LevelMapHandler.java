package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.LevelMapEntry;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LevelMapHandler extends BaseHandler {

	ArrayList<LevelMapEntry> levelMap;
	
	public LevelMapHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		
		// The level number is the element's first attribute. A missing or non-integer attribute
		// throws NumberFormatException. Entries are kept in document order, as ItemLibrary's list.
		Integer lvl = Integer.parseInt(atts.getValue(0));
		LevelMapEntry entry = new LevelMapEntry();
		entry.level = lvl;
		levelMap.add(entry);
		
		root.setHandler(Type.LevelEntry,this,entry);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void poke() {
		root.setHandler(Type.LevelMap);
	}

	@Override
	public void setContainer(Object container) {
		this.levelMap = (ArrayList<LevelMapEntry>) container;
	}

}
