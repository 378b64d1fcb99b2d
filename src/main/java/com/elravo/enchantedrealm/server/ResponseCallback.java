/*
 * Receives a response body; the one-argument run reports it as successful.
 */
package com.elravo.enchantedrealm.server;

public abstract class ResponseCallback {

	public void run(String body){
		run(body, true);
	}
	
	public abstract void run(String body, boolean success);
}
