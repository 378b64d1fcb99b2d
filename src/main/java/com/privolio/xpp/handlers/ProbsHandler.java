/*
 * Creates one DropProbability for each child element of the drops section, keyed by the element
 * name in the map given as container, and hands each to the single-probability handler to fill.
 * Text at this level is ignored.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.DropProbability;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProbsHandler extends BaseHandler {

	HashMap<String,DropProbability> probs;
	
	public ProbsHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		String asset = currentElement;
		DropProbability prob = new DropProbability();
		// A repeated element name replaces the earlier entry in the map.
		probs.put(asset,prob);
		root.setHandler(Type.DropProbability,this,prob);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void poke() {
		root.setHandler(Type.DropProbabilities);
	}

	@Override
	public void setContainer(Object container) {
		this.probs = (HashMap<String, DropProbability>) container;
	}

}
