/*
 * Fills AnimationSettings from the child elements of an animation. Url and frame duration text are
 * stored on the current object, and an offset element hands parsing to the shared Point handler
 * with a fresh Point. The container chooses the mode: either one given object, or a map into which
 * a new object is entered under its name.
 */
package com.privolio.xpp.handlers;

import android.graphics.Point;

import com.elravo.enchantedrealm.types.AnimationSettings;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AnimationSettingsHandler extends BaseHandler {

	AnimationSettings animation;
	HashMap<String,AnimationSettings> animations;
	
	public AnimationSettingsHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if (currentElement.equals("offset")) {
			animation.offset = new Point();
			root.setHandler(Type.Point,this,animation.offset);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			if (currentElement.equals("name")) {
				if (animations != null) {
					animations.put(data,animation);
				}
			} else if (currentElement.equals("url")) {
				animation.url = data;
			} else if (currentElement.equals("frameDuration")) {
				// The single frame duration is stored under key 0 of durations.
				animation.durations.put(0, Float.parseFloat(data));
			}
		}
	}

	@Override
	public void poke() {
		root.setHandler(Type.AnimationSettings);
	}

	@Override
	public void setContainer(Object container) {
		// With a map container, one new AnimationSettings is made per call and entered into the
		// map when its name text arrives. With any other container the given object is filled
		// directly and the name text is not kept.
		if (container instanceof HashMap) {
			this.animations = (HashMap<String, AnimationSettings>) container;
			animation = new AnimationSettings();
		} else {
			animations = null;
			animation = (AnimationSettings) container;
		}
	}

}
