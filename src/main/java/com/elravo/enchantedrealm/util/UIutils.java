/*
 * An alert only writes a debug log line; nothing is shown on screen.
 */
package com.elravo.enchantedrealm.util;

public class UIutils {

	public static void alert(String string) {
	    MtLog.d("Alert " + string);
	}

}
