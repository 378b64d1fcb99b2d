/*
 * Fills an ItemCost from the text of its child elements. Most fields take integer text and a few
 * take strings. Quests are appended to a list made on first use, and items are counted by name.
 * setContainer sets the target object, replacing the one made at construction.
 */
package com.privolio.xpp.handlers;

import com.elravo.enchantedrealm.types.ItemCost;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class ItemCostHandler extends BaseHandler {

	private ItemCost cost = new ItemCost();
	
	public ItemCostHandler(DataHandler root) {
		super(root);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (!isEmpty()) {
			super.characters(ch, start, length);
			if (currentElement.equals("isSoldExternal")) {
				// Boolean built from a string is true only for "true" in any letter case; any
				// other text gives false.
				cost.isSoldExternal = new Boolean(data);
			} else if (currentElement.equals("externalId")) {
				cost.externalId = data;
			} else if (currentElement.equals("gold")) {
				// All numeric fields need integer text, or Integer.parseInt throws
				// NumberFormatException.
				cost.gold = Integer.parseInt(data);
			} else if (currentElement.equals("real")) {
				cost.real = Integer.parseInt(data);
			} else if (currentElement.equals("exp")) {
				cost.exp = Integer.parseInt(data);
			} else if (currentElement.equals("goods")) {
				cost.goods = Integer.parseInt(data);
			} else if (currentElement.equals("energy")) {
				cost.energy = Integer.parseInt(data);
			} else if (currentElement.equals("population")) {
				cost.population = Integer.parseInt(data);
			} else if (currentElement.equals("level")) {
				cost.level = Integer.parseInt(data);
			} else if (currentElement.equals("voucher")) {
				cost.voucher = Integer.parseInt(data);
			} else if (currentElement.equals("unlock")) {
				cost.unlock = Integer.parseInt(data);
			} else if (currentElement.equals("unlockName")) {
				cost.unlockName = data;
			} else if (currentElement.equals("asset")) {
				cost.asset = data;
			} else if (currentElement.equals("quests")) {
				// The quest list is created on the first quests element, and each further one
				// appends, so duplicates are kept.
				if (cost.completedQuests == null) {
					cost.completedQuests = new ArrayList<Integer>();
				}
				cost.completedQuests.add(Integer.parseInt(data));
			} else if (currentElement.equals("items")) {
				// Each items element adds one of that name; two items elements with the text wood
				// give wood a count of 2.
				if (!cost.items.containsKey(data)) {
					cost.items.put(data, 1);
				} else {
					cost.items.put(data, cost.items.get(data)+1);
				}
			}
		}
	}

	@Override
	public void poke() {
	}

	@Override
	public void setContainer(Object container) {
		this.cost = (ItemCost) container;
	}

}
