/*
 * Fills a Raw object from SAX events. Text of a url element sets its url. Offset, dimensions and
 * animations elements each get a new object, which is handed with this handler to the root
 * DataHandler's handler for that type. setContainer must supply the Raw before any event arrives,
 * because every branch writes into it.
 */
package com.privolio.xpp.handlers;

import android.graphics.Point;

import com.elravo.enchantedrealm.types.AnimationSettings;
import com.elravo.enchantedrealm.types.Raw;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RawHandler extends BaseHandler {
	Raw raw;
	
	public RawHandler(DataHandler _root) {
		super(_root);
	}
	
	public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if(currentElement.equals("offset")) {
			raw.offset = new Point();
			root.setHandler(Type.Point, this, raw.offset);
		}
		else if(currentElement.equals("dimensions")) {
			raw.dimensions = new Point();
			root.setHandler(Type.Point, this, raw.dimensions);
		}
		else if(currentElement.equals("animations")) {
			// The list is created on the first animations element only. Each later one appends
			// another AnimationSettings, so three such elements give a list of three.
			if(raw.animations == null) raw.animations = new ArrayList<AnimationSettings>();
			AnimationSettings animation = new AnimationSettings();
			raw.animations.add(animation);
			root.setHandler(Type.AnimationSettings, this, animation);
		}
	}
	
	public void characters (char[] ch, int start, int length) throws SAXException {
		if(!isEmpty()) {
			super.characters(ch, start, length);
			if(currentElement.equals("url"))
				raw.url = data;			
		}
	}
	
	public void setContainer(Object container) {
		raw = (Raw)container;
	}

	public void poke() {
		root.setHandler(Type.Raw);
	}
}
