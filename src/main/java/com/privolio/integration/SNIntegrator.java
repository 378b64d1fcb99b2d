/*
 * Brings together social posting, promo codes and the other-games list for the game. The
 * constructor loads any saved promo code and calls onResume, which starts a timer. The timer asks
 * the server right away and then every 180000 ms (3 minutes) how often that code has been used.
 * onPause stops the timer and saves the code, so onPause/onResume must bracket the activity's
 * pause and resume. Server calls go through a ServerConnector that is fetched lazily, and results
 * come back as in-game trigger events.
 */
package com.privolio.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.facebook.android.FbManager;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.server.ServerConnector;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNIntegrator
{
    protected static final String TAG = "Mta Integration";
    public static final String APPLICATION_PREFERENCES = "sn_integration";
    private static final String PROMO_CODE = "player_promo_code";
    private Timer timer;
    protected String mdotmReferrer;
    
    /**
     * Set only after the server returns a reward template for a redeemed code.
     */
    public String lastProcessedCode = "";
    private ServerConnector servconn = null;
    private SharedPreferences prefs;
    /**
     * Guards obtainPromoCode so that only one request for a new code is in flight at a time.
     */
    protected boolean isLoadingPromo = false;
    protected PromoCode myPromo = null;
    
    private FbManager fbManager = new FbManager();
    private TwitterManager twManager = new TwitterManager();
    private MoreGamesManager gamesManager = new MoreGamesManager();
    
    /**
     * Requires MtTycoonActivity.current to be set, because the preferences are read from it.
     */
    public SNIntegrator()
    {
        servconn = MtApplication.getInstance().serverConnector;
        prefs = MtTycoonActivity.current.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
        loadPromoCode();
        
        this.onResume();
    }

    private void setupPromocheckTimer()
    {
        timer = new Timer();
        // First run at delay 0, then every 180000 ms on the Timer's background thread.
        timer.schedule(new TimerTask()
        {
            
            @Override
            public void run()
            {
                checkMyPromoWasUsed();
            }
        }, 0, 180000);
    }

    /**
     * Refetches the connector from the application when it was null at construction time.
     */
    private void checkServerConnector()
    {
        if (servconn == null)
            servconn = MtApplication.getInstance().serverConnector;
    }

    public TwitterManager getTwitterManager()
    {
        return twManager;
    }
    
    /**
     * Dispatches on the runtime subclass; a null message or any other subclass is ignored.
     */
    public void postMessage(SNMessage msg)
    {
        if (msg instanceof TwitterMessage)
        {
            twManager.post((TwitterMessage) msg);
        }
        else if (msg instanceof FacebookMessage)
        {
            fbManager.post((FacebookMessage) msg);
        }
    }

    public interface GetFriendsCallback
    {
        void handleFriends(ArrayList<Friend> friends);
    }

    public void getFriends(int snId, @SuppressWarnings("unused") GetFriendsCallback callback)
    {
    }
    
    public void postScreenShot(Bitmap bitmap)
    {
        SNMessageFactory factory = SNMessageFactory.getInstance();
        FacebookMessage fbm  = (FacebookMessage) factory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.ScreenShot, null);
        fbm.setAction(SNMessage.Action.Photo);
        fbm.setBitmap(bitmap);
        fbManager.post(fbm);
    }

    /**
     * Does nothing without a promo code. For any type other than the two handled, msg stays null,
     * and postMessage ignores it.
     */
    public void postPromocode(SNMessage.Type type)
    {
        if (myPromo != null)
        {
            SNMessage msg = null;
            SNMessageFactory factory = SNMessageFactory.getInstance();
            
            switch (type) {
                case Facebook:
                    msg = factory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.Promo, myPromo.code);
                    break;
                case Twitter:
                    msg = factory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.Promo, myPromo.code);
                    break;
                default:
            }
            
            postMessage(msg);
        }
    }

    /**
     * Each listed item missing from the asset library becomes 100 extra gold. For example, items
     * [a,b] with gold 50 and b unknown give items [a] and gold 150. The template passed in is
     * changed in place, and null is returned on a JSONException.
     */
    protected ItemCost makeReward(JSONObject template)
    {
        MtApplication App = MtApplication.getInstance();
        ItemCost cost = null;
        
        // check config for unsupported items and convert to gold
        try
        {
            JSONArray aitems = template.optJSONArray("items");
            int gold = template.optInt("gold");
            JSONArray bitems = new JSONArray();
            
            if (aitems != null && aitems.length() > 0) {
                for (int i = 0; i < aitems.length(); i++) {
                    String asset = aitems.getString(i);
                    if (App.lib.getAsset(asset) == null) {
                        gold += 100;
                    } else {
                        bitems.put(asset);
                    }
                }   
            }
            
            template.put("items", bitems);
            template.put("gold", gold);
            cost = new ItemCost(template);
        }
        catch (JSONException e)
        {
            cost = null;
        }
        
        return cost;
    }

    /**
     * The one-argument handle passes null as the error, so the two-argument version is the one to
     * implement.
     */
    public abstract class ProcessPromoCodeCallback {
        public void handle(JSONObject rewardTemplate)
        {
            handle(rewardTemplate, null);
        };

        public abstract void handle(JSONObject rewardTemplate, String error);
    }
    
    public void processPromoCode(final String code, final boolean isGift)
    {
        checkServerConnector();
        servconn.processPromoCode(code, isGift, new ProcessPromoCodeCallback()
        {
            @Override
            public void handle(JSONObject rewardTemplate, String error)
            {
                // An error is shown only when no template came back; a template is always turned
                // into a reward, even if an error is also set.
                if (rewardTemplate == null && error != null)
                {
                    Trigger.push(TriggerEvent.type.openAlertWindow, new TriggerEvent(error));
                }
                
                if (rewardTemplate != null) {
                    lastProcessedCode = code;
                    ItemCost reward = makeReward(rewardTemplate);
                    Trigger.push(TriggerEvent.type.promo_got_reward, new TriggerEvent(reward));
                }
            }
        });
    }

    /**
     * A server count of -1 means no result, and nothing changes. Otherwise the reward is
     * multiplied by the number of new uses: saved 2 and server 5 reward 3 times and store 5. The
     * event is pushed through MtApplication.post rather than from the Timer thread.
     */
    private void checkMyPromoWasUsed()
    {
        if (myPromo != null) {
            checkServerConnector();
            servconn.checkPromoCode(myPromo.code, new CheckPromoCodeCallback()
            {
                
                @Override
                public void handle(int uses)
                {
                    if (uses == -1) return;
                    if (myPromo.uses < uses) {
                        int mul = uses - myPromo.uses;
                        final ItemCost playerReward = myPromo.getPlayerReward().clone();
                        playerReward.mul(mul);
                        myPromo.uses = uses;
                        MtApplication.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                Trigger.push(TriggerEvent.type.promo_was_used, new TriggerEvent(playerReward));
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean hasPromoCode()
    {
        return myPromo != null;
    }

    public interface CheckPromoCodeCallback
    {
        void handle(int uses);
    }

    public interface GetPromoCodeCallback
    {
        void handle(PromoCode promo);
    }

    /**
     * Skipped while a request is pending or a code is already held. The loading flag is cleared
     * even when the server returns null, so a later call can retry.
     */
    public void obtainPromoCode()
    {
        if (!isLoadingPromo && myPromo == null) {
            checkServerConnector();
            isLoadingPromo = true;
            servconn.getPromocode(new GetPromoCodeCallback()
            {
                
                @Override
                public void handle(PromoCode promo)
                {
                    if (promo != null) myPromo = promo;
                    isLoadingPromo = false;
                }
            });
        }
    }

    public void onResume()
    {
        // Creates the timer only when none exists, so repeated onResume calls do not stack timers.
        if (timer == null) setupPromocheckTimer();
    }

    /**
     * The code is saved only here, so uses counted since the last pause are lost if onPause is not
     * called.
     */
    public void onPause()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        if (myPromo != null) {
            MtLog.d(TAG, "Saving promo code to preferences");
            try {
                SharedPreferences.Editor editor = prefs.edit();
                
                String promoJSON = myPromo.serialize().toString();
                editor.putString(PROMO_CODE, promoJSON);
                editor.commit();
            } catch (JSONException ex) {
                MtLog.ex(ex);
            }
        }
    }

    /**
     * Unreadable saved JSON is logged and leaves myPromo null, so obtainPromoCode will request a
     * new code.
     */
    private void loadPromoCode() {
        String promoJSON = prefs.getString(PROMO_CODE, null);
        if (promoJSON != null)
        {
            try {
                JSONObject raw = new JSONObject(promoJSON);
                myPromo = new PromoCode(raw);
            } catch (JSONException ex) {
                MtLog.e(TAG, "Can't read promo object from preferences", ex);
            }
        }
    }

    /**
     * Call only when hasPromoCode() is true, since it reads myPromo directly.
     */
    public String getMyPromoCode() {
        return myPromo.code;
    }

    public void showFacebookGroupDialog()
    {
        fbManager.showGroupDialog();
    }

    public void loadOtherGames(MoreGamesManager.GamesUpdated callback)
    {
        gamesManager.updateGames(callback);
    }

    public void followByTwitter(TwitterManager.FollowCallback callback)
    {
        twManager.follow(callback);
    }
    
}
