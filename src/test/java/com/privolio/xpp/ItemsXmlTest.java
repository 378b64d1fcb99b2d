/*
 * Parses the items.xml from the source tree into an ItemLibrary through DataHandler. It then
 * spot-checks values from each part the parse fills: item costs, stages, output, boosts and
 * sprites, plus the level map, store sections, probabilities and the building sprite cache. The
 * file path is relative, so the test must run from the project root.
 */
package com.privolio.xpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.privolio.xpp.handlers.BaseHandler.Type;
import com.privolio.xpp.handlers.DataHandler;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@RunWith(RobolectricTestRunner.class)
public class ItemsXmlTest {

	/** Parses the shipped items.xml as Main does, with the Piccolo driver. */
	@Test
	public void shippedItemsXmlFillsTheLibrary() throws Exception {
		// createXMLReader reads this property to choose the SAX driver, so it is set first. It
		// stays set for the rest of the JVM.
		System.setProperty("org.xml.sax.driver", "com.bluecast.xml.Piccolo");
		XMLReader parser = XMLReaderFactory.createXMLReader();
		DataHandler dh = new DataHandler();
		ItemLibrary lib = new ItemLibrary();
		// The Library root handler makes DataHandler write what it parses into lib.
		dh.setRootHandler(Type.Library, lib);
		parser.setContentHandler(dh);
		parser.parse(new File("src/main/xpp/items.xml").toURI().toString());

		ItemSettings house = lib.lib.get("house_small");
		assertEquals("house", house.type);
		assertEquals(2, house.basement.x);
		assertEquals(100, house.cost.gold);
		assertEquals(Integer.valueOf(1000), house.cost.completedQuests.get(0));
		assertEquals(20, house.repairCost.gold);
		assertEquals(12, house.sprites.get(0).offset.y);
		assertNotNull(house.sprites.get(0).animations.get("smoke"));

		ItemSettings mill = lib.lib.get("mill");
		assertEquals(50, mill.cost.gold);
		// buildingStages.get(1) is the second stage; its items map a material name to a count.
		assertEquals(Integer.valueOf(2), mill.buildingStages.get(1).items.get("plank"));
		assertEquals(2, mill.output.size());
		assertEquals(15, mill.output.get(1).gold);
		// The mill declares no reward, so the field stays null rather than holding an empty
		// object.
		assertNull(mill.reward);

		ItemSettings boost = lib.lib.get("energyBoostSmall");
		assertEquals(5, boost.boostSettings.count);
		assertEquals(1, boost.boostSettings.targetCount);

		assertEquals(2, lib.levelMap.size());
		assertEquals(2, lib.levelMap.get(1).level);
		assertEquals(100, lib.levelMap.get(1).exp);
		assertEquals("shop_houses.png", lib.store.getSection("houses").url);
		// With a delta of 0, the parsed float must be exactly 0.5.
		assertEquals(0.5f, lib.probabilities.get("house_small").probs.get("gold_drop"), 0f);
		assertNotNull(lib.buildingSpriteCache.get("build_state_1"));
	}
}
