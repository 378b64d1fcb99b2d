/*
 * Reads x and y coordinates as integers into the Point given by setContainer.
 */
package com.privolio.xpp.handlers;

import android.graphics.Point;

import org.xml.sax.SAXException;

public class PointHandler extends BaseHandler {

	Point p;
	
	public PointHandler(DataHandler root) {
		super(root);
		p = new Point();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			// The text is parsed before the element name is checked, so text in any element here
			// must be an integer, even outside x and y.
			int i = Integer.parseInt(data);
			if (currentElement.equals("x")) {
				p.x = i;
			} else if (currentElement.equals("y")) {
				p.y = i;
			}
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public void setContainer(Object container) {
		this.p = (Point) container;
	}

}
