/*
 * Holds one catalogue entry for another game, copied in from a JSON object and written back out
 * under the same keys. The eight string fields match the JSON keys one to one, except that the
 * field pakage is read from and written to the key "package". iconBytes and state are not filled
 * by the constructor and not written by toJsonObject, so code outside this class has to set them.
 */
package com.privolio.integration;

import org.json.JSONObject;

public class OtherGame
{
    /**
     * Every string field starts as "" so that a key absent from the JSON leaves an empty string
     * rather than null.
     */
    public String pakage = "";
    public String name = "";
    public String desc = "";
    public String latestBuild = "";
    public String latestVersion = "";
    public String iconUrl = "";
    public String status = "";
    public String appUrl = "";

    public byte[] iconBytes;
    public GameState state;
    
    public enum GameState
    {
        NotInstalled,
        NotUpdated,
        InstalledAndUpdated;
    }

    public OtherGame(JSONObject game)
    {
        // getString throws on the first missing or null key; the catch then skips the rest, so
        // that field and all later ones keep "".
        try
        {         
            pakage = game.getString("package");
            name = game.getString("name");
            desc = game.getString("desc");
            latestBuild = game.getString("latestBuild");
            latestVersion = game.getString("latestVersion");
            iconUrl = game.getString("iconUrl");
            status = game.getString("status");
            appUrl = game.getString("appUrl");
        }
        catch(Exception ex) 
        {}
    }

    /**
     * Builds a fresh object on each call with the same keys the constructor reads, so the output
     * can be passed back into the constructor.
     */
    public JSONObject toJsonObject()
    {
        JSONObject _obj = new JSONObject();
        try
        {
            _obj.put("package", pakage);
            _obj.put("name", name);
            _obj.put("desc", desc);
            _obj.put("latestBuild", latestBuild);
            _obj.put("latestVersion", latestVersion);
            _obj.put("iconUrl", iconUrl);
            _obj.put("status", status);
            _obj.put("appUrl", appUrl);
        }
        catch(Exception ex)
        {}
        
        return _obj;
    }
}
