/*
 * String-to-string map of request parameters, sent as form fields or query string.
 */
package com.elravo.enchantedrealm.server;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String>{

	private static final long serialVersionUID = 100500L;

}
