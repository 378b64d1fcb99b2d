/*
 * Fills one ItemSettings. Simple values come from child element text. Each nested element gets a
 * new object attached to the settings and is handed to the matching shared handler, with this
 * handler as parent. Repeated buildingStages, output and sprites elements each append an entry to
 * a list made on first use, while the other nested elements replace any earlier object. After each
 * end tag it receives, a missing cost falls back to the first building stage.
 */
package com.privolio.xpp.handlers;

import android.graphics.Point;

import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.Raw;
import com.elravo.enchantedrealm.types.SpriteTemplate;
import com.elravo.enchantedrealm.types.boosts.BoostSettings;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemSettingsHandler extends BaseHandler {

	ItemSettings settings;
	
	public ItemSettingsHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			// Text is stored by element name. Integer fields need integer text, or
			// Integer.parseInt throws. The health element fills maxHealth.
			if (currentElement.equals("type")) {
				this.settings.type = data;
			} else if (currentElement.equals("name")) {
				this.settings.name = data;
			} else if (currentElement.equals("descr")) {
				this.settings.descr = data;
			} else if (currentElement.equals("size")) {
				this.settings.size = Integer.parseInt(data);
			} else if (currentElement.equals("shape")) {
				this.settings.shape = Integer.parseInt(data);
			} else if (currentElement.equals("capacity")) {
				this.settings.capacity = Integer.parseInt(data);
			} else if (currentElement.equals("gold")) {
				this.settings.gold = Integer.parseInt(data);
			} else if (currentElement.equals("income")) {
				this.settings.income = Integer.parseInt(data);
			} else if (currentElement.equals("maxLvlReward")) {
				this.settings.maxLvlReward = Integer.parseInt(data);
			} else if (currentElement.equals("productionTime")) {
				this.settings.productionTime = Integer.parseInt(data);
			} else if (currentElement.equals("health")) {
				this.settings.maxHealth = Integer.parseInt(data);
			} else if (currentElement.equals("multipiller")) {
				this.settings.multipiller = Float.parseFloat(data);
			} else if (currentElement.equals("affectRange")) {
				this.settings.affectRange = Integer.parseInt(data);
			} else if (currentElement.equals("lives")) {
				this.settings.lives = Integer.parseInt(data);
			} else if (currentElement.equals("growsIn")) {
				this.settings.growsIn = Integer.parseInt(data);
			} else if (currentElement.equals("growTime")) {
				this.settings.growTime = Integer.parseInt(data);
			} else if (currentElement.equals("population")) {
				this.settings.population = Integer.parseInt(data);
			} else if (currentElement.equals("maxCapacity")) {
				this.settings.maxCapacity = Integer.parseInt(data);
			} else if (currentElement.equals("maxPopulation")) {
				this.settings.maxPopulation = Integer.parseInt(data);
			} else if (currentElement.equals("items")) {
				if (settings.items == null) {
					settings.items = new ArrayList<String>();
				}
				settings.items.add(data);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Without an explicit cost, the first building stage is used as the cost
		if (settings.cost == null && settings.buildingStages != null){
			// In this handler the list is only created together with its first entry, so index 0
			// exists. cost then refers to the same ItemCost object as the first stage, and a later
			// cost element replaces it with a new one.
			settings.cost = settings.buildingStages.get(0);
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		// basement gets a fresh Point, which the point handler fills.
		if (currentElement.equals("basement")) {
			settings.basement = new Point();
			root.setHandler(Type.Point,this,settings.basement);
		} else if (currentElement.equals("buildingStages")) {
			if (settings.buildingStages == null) {
				settings.buildingStages = new ArrayList<ItemCost>();
			}
			// Each buildingStages element is one stage, and stages keep document order, so stage 0
			// is the first one listed.
			ItemCost cost = new ItemCost();
			settings.buildingStages.add(cost);
			root.setHandler(Type.ItemCost,this,cost);
		} else if (currentElement.equals("cost")) {
			// A new ItemCost is made for each cost element, so only the last one is kept; reward,
			// effect and repairCost work the same way.
			settings.cost = new ItemCost();
			root.setHandler(Type.ItemCost,this,settings.cost);
		} else if (currentElement.equals("reward")) {
			settings.reward = new ItemCost();
			root.setHandler(Type.ItemCost,this,settings.reward);
		} else if (currentElement.equals("output")) {
			if (settings.output == null) {
				settings.output = new ArrayList<ItemCost>();
			}
			ItemCost output = new ItemCost();
			settings.output.add(output);
			root.setHandler(Type.ItemCost,this,output);
		} else if (currentElement.equals("effect")) {
			settings.effect = new ItemCost();
			root.setHandler(Type.ItemCost,this,settings.effect);
		} else if (currentElement.equals("repairCost")) {
			settings.repairCost = new ItemCost();
			root.setHandler(Type.ItemCost,this,settings.repairCost);
		} else if (currentElement.equals("boostEffect")) {
			// boostEffect fills the boostSettings field through the boost handler.
			settings.boostSettings = new BoostSettings();
			root.setHandler(Type.BoostSettings,this,settings.boostSettings);
		} else if (currentElement.equals("icon")) {
			settings.icon = new SpriteTemplate();
			root.setHandler(Type.SpriteTemplate,this,settings.icon);
		} else if (currentElement.equals("sprites")) {
			if (settings.sprites == null) {
				settings.sprites = new ArrayList<SpriteTemplate>();
			}
			// Sprites are kept in document order, one template per sprites element.
			SpriteTemplate template = new SpriteTemplate();
			settings.sprites.add(template);
			root.setHandler(Type.SpriteTemplate,this,template);
		} else if (currentElement.equals("raw")) {
			// raw content goes to the Raw handler, with a new Raw each time.
			settings.raw = new Raw();
			root.setHandler(Type.Raw,this,settings.raw);
		}
	}

	@Override
	public void poke() {
		// Makes this handler current again. Its settings field is left unchanged, so later fields
		// go to the same item.
		root.setHandler(Type.ItemSettings);
	}

	@Override
	public void setContainer(Object container) {
		this.settings = (ItemSettings) container;
	}

}
