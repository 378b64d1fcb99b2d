/*
 * Builds a friend entry from a JSON user holding "name" and "id", and derives from the id a
 * picture URL and a not-yet-invited action whose URL is the server invite path.
 */
package com.privolio.integration;

import com.elravo.enchantedrealm.server.ServerConnector;
import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
    public String id;
    public String picUrl;
    public String name;
    public FriendAction action;
    public int snId; //socialNetworkId

    private static final String USER_ID = "id";
    
    private static final String USER_NAME = "name";

    private static final String TEMPLATE_PICURL = "http://graph.facebook.com/%1$s/picture";
    
    private static final String TEMPLATE_ACTION = ServerConnector.BASE_URL + "/fairyland/friends/invite/%1$s";
    
    public Friend(int snid, JSONObject user) {
        snId = snid;
        initFromJSON(user);
    }
    
    private void initFromJSON(JSONObject user) {

        try {
            // Name is read first; if either key is missing, the error is only logged and id,
            // picUrl and action stay null.
            name = user.getString(USER_NAME);
            id = user.getString(USER_ID);
            picUrl = String.format(TEMPLATE_PICURL, id);
            action = new FriendAction(FriendAction.Status.NotInvited, String.format(TEMPLATE_ACTION, id));
        } catch (JSONException e) { MtLog.d(e.toString()); }
        
    }
    
    
}
