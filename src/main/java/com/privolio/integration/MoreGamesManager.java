/*
 * Keeps the list of other games for a more-games screen, cached as a JSON array in private shared
 * preferences. updateGames stores the callback and loads the cache, or asks the server if the
 * cache is absent or unparsable. Either way the entries are parsed into OtherGame objects, written
 * back to the cache, tagged with install state from the package manager, given icon bytes, and
 * handed to GamesUpdated.updatedList. Construction needs MtTycoonActivity.current to be set.
 * makeRequestParams separately builds the parameters for the server's "mg" request.
 */
package com.privolio.integration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.server.DrawableManager;
import com.elravo.enchantedrealm.server.RequestParams;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.SocialUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGamesManager {

    
    private static final String GAME_LIST = "other_games";
    private static final String PREFS_NAME = "other_game_storage";
    private DrawableManager drawableManager = null;
    private SharedPreferences prefs;
    private LinkedList<OtherGame> games;
    private GamesUpdated updateCallback = null;
    
    /**
     * The callback must be set before any load, because loadIcons calls it unconditionally.
     */
    public void updateGames(GamesUpdated cb) {
        updateCallback = cb;
        if (!loadFromPreferences())
            loadFromServer();
    }
    
    /**
     * Returns false only when nothing is cached or the cached text is not a JSON array, which
     * sends updateGames to the server.
     */
    private Boolean loadFromPreferences() {
        String otherGamesString = prefs.getString(GAME_LIST, null);

        if (otherGamesString == null)
            return false;

        try {
            JSONArray gamesJson = new JSONArray(otherGamesString);
            loadFromJsonArray(gamesJson);
            // From the cache, icons load on a new thread, so updatedList runs off the calling
            // thread.
            loadGameIcons(true);
        } catch (JSONException e) { return false; }

        return true;
    }
    
    private void saveToPreferences() {
        if (games != null) {
            JSONArray gamesJson = new JSONArray();
            for (OtherGame g : games)
                gamesJson.put(g.toJsonObject());
            
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(GAME_LIST, gamesJson.toString());
            editor.commit();
        }
    }
    
    /**
     * A bad element stops parsing: with three entries whose second is not an object, games keeps
     * one, the cache write is skipped, and install state is still refreshed.
     */
    private void loadFromJsonArray(JSONArray gamesJson) {
 
        try {
            games = new LinkedList<OtherGame>();
            int len = gamesJson.length();
            for (int i=0; i < len; i++) {
                JSONObject game = gamesJson.getJSONObject(i);
                games.add(new OtherGame(game));
            }
            // This also rewrites the cache when the data came from preferences.
            saveToPreferences();
        } catch (JSONException e) { }
        
        updateAppInfo();
    }
    
    public void loadGameIcons(boolean runOnOtherThread) {
        if (runOnOtherThread) {
            Runnable r = new Runnable() {
                public void run() {
                    loadIcons();
                }
            };
            new Thread(r).start();
        } else {
            loadIcons();
        }
    }
    
    private void loadIcons() {
        // A failed fetch is logged and leaves that game's iconBytes as they were; the callback
        // still fires once after the loop.
        for (OtherGame game : games) {
            try {
                byte[] bytes = drawableManager.fetchTexture(game.iconUrl);
                game.iconBytes = bytes;
            } catch (Exception ex) {
                MtLog.ex(ex);
            }
        }
        updateCallback.updatedList(games);
    }
    
    /**
     * A null array from the server ends the update without calling updatedList; otherwise icons
     * load on the thread that delivers this callback.
     */
    private void loadFromServer() {
        MtApplication app = MtApplication.getInstance();
        app.serverConnector.getOtherGames(new MoregamesCallback() {
                public void handleOtherGames(JSONArray gamesJson) {
                    if (gamesJson != null) {
                        loadFromJsonArray(gamesJson);
                        loadGameIcons(false);
                    }
                }
            });
    }
    
    public interface MoregamesCallback {
        public void handleOtherGames(JSONArray gamesJson);
    }
    
    
    // CONSTRUCTOR
    public MoreGamesManager() {
        this.drawableManager = new DrawableManager();
        prefs = MtTycoonActivity.current.getSharedPreferences(PREFS_NAME, 0);
    }
    
    public interface GamesUpdated {
        public void updatedList(LinkedList<OtherGame> games);
    }

    /**
     * Only launcher activities are searched, so an installed package without one counts as not
     * installed.
     */
    public void updateAppInfo() {
        if (games != null) {
            final PackageManager pm = MtTycoonActivity.current.getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            for(OtherGame game: games) {
                boolean found = false;
                for(ResolveInfo rinfo : list) {
                    ActivityInfo ainfo = rinfo.activityInfo;
                    if (ainfo.packageName.equals(game.pakage)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    game.state = OtherGame.GameState.InstalledAndUpdated;
                    try {
                        PackageInfo pInfo = pm.getPackageInfo(game.pakage, PackageManager.GET_META_DATA);
                        // Versions compare as floats: installed "1.2" with latest "1.5" gives
                        // NotUpdated; if either fails to parse or the package lookup fails, the
                        // game stays InstalledAndUpdated.
                        float installedVersion = Float.parseFloat(pInfo.versionName);
                        float curLatestVersion = Float.parseFloat(game.latestVersion);
                        if (curLatestVersion > installedVersion) {
                            game.state = OtherGame.GameState.NotUpdated;
                        }
                    } catch (Exception ex) {}
                } else {
                    game.state = OtherGame.GameState.NotInstalled;
                }
            }
        }
    }
    
    /**
     * Collects device identifiers, a random value and a hash over them into the request
     * parameters; imsi is sent but not hashed.
     */
    public static RequestParams makeRequestParams() {
        
        // Seeding with the current time and drawing one int gives the rand value that both the
        // hash and the request carry.
        Random r = new Random();
        r.setSeed(System.currentTimeMillis());
        int randSeed = r.nextInt();

        
        final String requestString = "mg";
        Context ctx = MtTycoonActivity.current;

        String udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei = "0";
        String imsi = "0";
        // If the telephony lookup throws, any identifier not yet read stays "0".
        try
        {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
            imei = mTelephonyMgr.getDeviceId();
            imsi = mTelephonyMgr.getSubscriberId();

        }
        catch (Exception ex) {}
        
        String randomParamStr = randSeed + "";
        // The hashed text is 0, udid, imei, "mg" and rand joined with no separator; e.g. udid
        // "abc", imei "0" and rand "42" give "0abc0mg42".
        StringBuilder s = new StringBuilder(200);
        s.append(0);
        s.append(udid);
        s.append(imei);
        s.append(requestString);
        s.append(randomParamStr);        
        String hash = SocialUtils.getHashFromString(s.toString());
        
        String vercodeStr = "";
        PackageManager manager = ctx.getPackageManager();
		
        // vercode stays empty if the app's own package is not found.
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            vercodeStr = Long.toString(info.versionCode);
        } catch(PackageManager.NameNotFoundException e) {
        }

        RequestParams params = new RequestParams();
        params.put("udid", udid);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("rand", randomParamStr);       
        params.put("hash", hash);
        params.put("action", "mg");
        params.put("proj", ctx.getPackageName());
        params.put("vercode", vercodeStr);
        params.put("platform", "android");
        // lang carries the default locale's country code, not its language.
        params.put("lang", Locale.getDefault().getCountry());
        return params;
    }
}
