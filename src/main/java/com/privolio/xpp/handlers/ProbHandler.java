/*
 * Stores each child element's text as a float in the probability map of the given DropProbability,
 * keyed by element name; for example, a wood element with text 0.25 puts wood with 0.25.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.DropProbability;

import org.xml.sax.SAXException;

public class ProbHandler extends BaseHandler {

	DropProbability prob;
	
	public ProbHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			// Text that is not a number makes Float.parseFloat throw NumberFormatException.
			Float f = Float.parseFloat(data);
			prob.probs.put(currentElement, f);
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public void setContainer(Object container) {
		this.prob = (DropProbability) container;
	}

}
