package de.matthiasmann.twl;

import java.util.Collection;

/**
 * Debug hook that silently ignores all reported theme and layout problems.
 */
public class CustomTWLDebugHook extends DebugHook {

	
	/**
	 * Every override is empty, so missing themes, images and parameters, type mismatches and
	 * layout reports are all dropped without any output; such problems show only through their
	 * visible effect.
	 */
	@Override
	public void missingTheme(String theme) {
	}

	/**
	 * A child theme was not found.
	 *
	 * @param parent the parent theme info
	 * @param child the child theme name
	 */
	@Override
	public void missingChildTheme(ThemeInfo parent, String child) {
	}

	/**
	 * A parameter was not found in the ParameterMap.
	 *
	 * @param map the ParameterMap
	 * @param key the key of the missing parameter
	 * @param descr additional information about where the theme is used
	 * @param expectedType the expected type of the parameter
	 */
	@Override
	public void missingParameter(ParameterMap map, String key, String descr, Class<?> expectedType) {
	}

	/**
	 * A parameter from a ParameterMap is of the wrong type.
	 *
	 * @param map the ParameterMap
	 * @param key the key of the parameter
	 * @param expectedType the expected type of the parameter
	 * @param actualType the actual type of the parameter
	 * @param descr additional information about where the theme is used
	 */
	@Override
	public void wrongParameterType(ParameterMap map, String key, Class<?> expectedType, Class<?> actualType, String descr) {
	}

	/**
	 * A parameter from a ParameterList is of the wrong type.
	 *
	 * @param map the ParameterList
	 * @param index the index of the parameter
	 * @param expectedType the expected type of the parameter
	 * @param actualType the actual type of the parameter
	 * @param descr additional information about where the theme is used
	 */
	@Override
	public void wrongParameterType(ParameterList map, int index, Class<?> expectedType, Class<?> actualType, String descr) {
	}

	/**
	 * A value in a ParameterMap is replaced with a new value of a different
	 * type.
	 *
	 * @param map the ParameterMap
	 * @param key the key of the parameter
	 * @param oldType the old type of the parameter
	 * @param actualType the new (different) type of the parameter
	 * @param descr additional information about where the theme is used
	 */
	@Override
	public void replacingWithDifferentType(ParameterMap map, String key, Class<?> oldType, Class<?> actualType, String descr) {
	}

	/**
	 * A image was not found.
	 *
	 * @param name the name of the missing image
	 */
	@Override
	public void missingImage(String name) {
	}

	/**
	 * The GUI was successfully validated on the specified iteration.
	 *
	 * @param iterations the number of iterations
	 * @param dependencyLoop the last dependency loop
	 */
	@Override
	public void guiLayoutValidated(int iterations, Collection<Widget> dependencyLoop) {
	}

	/**
	 * The theme specified was not found so the fallback theme is used.
	 *
	 * @param theme the theme which was not found
	 */
	@Override
	public void usingFallbackTheme(String theme) {
	}
}
