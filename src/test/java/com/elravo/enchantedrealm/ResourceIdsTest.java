/*
 * Compares, by reflection, every static field of the nested resource classes in the committed R
 * and in the generated R whose package the game's classes import. Fields are keyed by type and
 * field name. The counts, the names and each value must match, and arrays are compared element by
 * element.
 */
package com.elravo.enchantedrealm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/**
 * The resources that aapt builds from src/main/res: net.hockeyapp.android.R (which 54 classes import for the game's
 * own ids) must hold exactly the committed R.java's ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

	@Test
	public void generatedRHoldsTheCommittedIds() throws Exception {
		Map<String, Object> committed = fields(com.elravo.enchantedrealm.R.class);
		Map<String, Object> generated = fields(net.hockeyapp.android.R.class);
		// The fixed count of 552 fails as soon as a resource is added to or removed from both
		// classes together.
		assertEquals(552, committed.size());
		assertEquals(committed.keySet(), generated.keySet());
		for (Map.Entry<String, Object> e : committed.entrySet()) {
			Object g = generated.get(e.getKey());
			// Styleable entries are int arrays, whose equals compares identity, so they need
			// assertArrayEquals.
			if (e.getValue() instanceof int[]) {
				assertArrayEquals(e.getKey(), (int[]) e.getValue(), (int[]) g);
			} else {
				assertEquals(e.getKey(), e.getValue(), g);
			}
		}
	}

	private static Map<String, Object> fields(Class<?> r) throws IllegalAccessException {
		Map<String, Object> out = new TreeMap<String, Object>();
		for (Class<?> type : r.getDeclaredClasses()) {
			for (Field f : type.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					// Keys are the type's simple name, a dot and the field name, so fields of the
					// same name in different types stay apart; the TreeMap keeps them sorted.
					out.put(type.getSimpleName() + "." + f.getName(), f.get(null));
				}
			}
		}
		return out;
	}
}
