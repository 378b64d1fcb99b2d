/*
 * Looks up strings and drawables by resource id through the application singleton's Resources. The
 * String overload returns its argument unchanged.
 */
package com.elravo.enchantedrealm.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.elravo.enchantedrealm.MtApplication;

public class i18n {

	public static String getString(int localized) {
		MtApplication application = MtApplication.getInstance();

		final Resources resources = application.getResources();
		final String string = resources.getString(localized);
		return string;
	}

	public static Drawable getDrawable(int localized) {
		MtApplication application = MtApplication.getInstance();

		final Resources resources = application.getResources();
		return resources.getDrawable(localized);
	}
	
	
	/**
	 * Passes literal text through as-is, so callers use the same method name for resource ids and
	 * plain strings.
	 */
	public static String getString(String string) {
		return string;
	}

}
