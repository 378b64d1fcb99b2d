/*
 * Callback that Trigger calls synchronously for each event pushed with a type it subscribed to.
 */
package com.elravo.enchantedrealm.models;

import java.util.EventListener;

public interface TriggerListner extends EventListener {

    void handleEvent(TriggerEvent.type type, TriggerEvent event);

}
