/*
 * Replaces the TWL widget library for this project: a small working replacement written from the
 * project's callers, with only the members it uses.
 */
package de.matthiasmann.twl;

import java.util.Collection;

/**
 * Receives the problems of theme lookup and layout. The default hook prints them to stderr.
 */
public class DebugHook {

	/**
	 * One hook is shared by all threads here, whereas TWL keeps a hook per thread.
	 */
	private static DebugHook hook = new DebugHook();

	public static DebugHook getDebugHook() {
		return hook;
	}

	/**
	 * Sets the current hook and returns the previous one.
	 */
	public static DebugHook installHook(DebugHook newHook) {
		DebugHook old = hook;
		hook = newHook != null ? newHook : new DebugHook();
		return old;
	}

	public void missingTheme(String themePath) {
		System.err.println("TWL: could not find theme: " + themePath);
	}

	public void missingChildTheme(ThemeInfo parent, String child) {
		System.err.println("TWL: missing child theme \"" + child + "\" for \"" + parent.getThemePath() + "\"");
	}

	public void missingParameter(ParameterMap map, String key, String descr, Class<?> expectedType) {
		System.err.println("TWL: missing parameter \"" + key + "\"" + descr);
	}

	public void wrongParameterType(ParameterMap map, String key, Class<?> expectedType, Class<?> foundType, String descr) {
		System.err.println("TWL: parameter \"" + key + "\" is a " + foundType + " expected a " + expectedType + descr);
	}

	public void wrongParameterType(ParameterList map, int idx, Class<?> expectedType, Class<?> foundType, String descr) {
		System.err.println("TWL: parameter at index " + idx + " is a " + foundType + " expected a " + expectedType + descr);
	}

	public void replacingWithDifferentType(ParameterMap map, String key, Class<?> oldType, Class<?> newType, String descr) {
		System.err.println("TWL: parameter \"" + key + "\" of type " + oldType + " replaced with type " + newType + descr);
	}

	public void missingImage(String name) {
		System.err.println("TWL: could not find image: " + name);
	}

	public void guiLayoutValidated(int iterations, Collection<Widget> loop) {
		if(loop != null)
			System.err.println("TWL: layout validation needed " + iterations + " iterations: " + loop);
	}

	public void usingFallbackTheme(String themePath) {
		System.err.println("TWL: using fallback theme for: " + themePath);
	}
}
