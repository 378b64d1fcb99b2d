/*
 * Fills a SpriteTemplate from SAX events. Offset and animations elements go to the root's Point
 * and AnimationSettings handlers, and url text is stored. setContainer must supply the template
 * before any element is parsed.
 */
package com.privolio.xpp.handlers;

import android.graphics.Point;

import com.elravo.enchantedrealm.types.SpriteTemplate;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SpriteTemplateHandler extends BaseHandler {
	private SpriteTemplate template;
	
	public SpriteTemplateHandler(DataHandler _root) {
		super(_root);
	}
	
	public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if(currentElement.equals("offset")) {
			template.offset = new Point();
			root.setHandler(Type.Point, this, template.offset);
		}
		else if(currentElement.equals("animations")) {
			if(template.animations == null) { 
				template.animations = new HashMap<>();
				
			}
			// The same map is passed for every animations element, so repeated elements all write
			// into the one map created on the first.
			root.setHandler(Type.AnimationSettings, this, template.animations);
		}
	}

	public void characters (char[] ch, int start, int length) throws SAXException {
		if(!isEmpty()) {
			super.characters(ch, start, length);
			if(currentElement.equals("url")) {
				// Both the text as read and its SpriteTemplate.prepareURL form are kept.
				template.rawUrl = data;
				template.url = SpriteTemplate.prepareURL(data);
			}
		}
	}
	
	public void setContainer(Object container) {
		template = (SpriteTemplate)container;
	}

	public void poke() {
		root.setHandler(Type.SpriteTemplate);
	}
}
