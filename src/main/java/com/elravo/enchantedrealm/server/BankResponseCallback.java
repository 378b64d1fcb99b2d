/*
 * Callback for bank responses that arrive as a JSON array; the one-argument run reports success as
 * true.
 */
package com.elravo.enchantedrealm.server;

import org.json.JSONArray;

/**
 * Не наследуется от {@link ResponseCallback}, поскольку сигнатура метода run отличается типом первого параметра.
 */
public abstract class BankResponseCallback {


    public void run(JSONArray json) {
        run(json, true);
    }


    public abstract void run(JSONArray json, boolean success);
}
