/*
 * Handles the store's install-referrer broadcast. It saves the referrer string to the
 * "preferences" shared preferences and then hands the same intent to several install trackers.
 * Each tracker is called in turn on the receiving thread, except one, whose constructor runs on
 * its own thread. Broadcasts with another action, or with no "referrer" extra, are ignored.
 */
package com.privolio.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.airpushinstalltracker.AirpushInstallTracker;
import com.elravo.enchantedrealm.billing.BillingReceiver;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.seventeenbullets.offerwall.ReferralTracker;

public class ReferralReciever extends BroadcastReceiver
{
    /**
     * Per-instance flag, so the three receivers are created at most once for each ReferralReciever
     * object.
     */
    private boolean INITIALIZED = false;
    
    private MdotmReceiver mMdotmReceiver = null;
    private BillingReceiver mBillingReceiver = null;
    private ServerInstallReceiver mInstallReceiver = null;
    
    private void initialize()
    {    
        mMdotmReceiver = new MdotmReceiver();
        mBillingReceiver = new BillingReceiver();
        mInstallReceiver = new ServerInstallReceiver();
        
        INITIALIZED = true;
    }
    
    @Override
    public void onReceive(final Context ctx, Intent intent)
    {
        final String referrer = intent.getStringExtra("referrer");
        // Both checks must pass: the action must be INSTALL_REFERRER and the extra must be
        // present.
        if("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null)
        {
            SharedPreferences app_preferences = ctx.getSharedPreferences("preferences", 0);
            
            SharedPreferences.Editor edit = app_preferences.edit();
            edit.putString("referrer", referrer);
            edit.commit();
            
            // Builds the receivers on the first matching broadcast only, before they are first
            // used below.
            if (!INITIALIZED)
            {
                initialize();
            }
            
            mMdotmReceiver.onReceive(ctx, intent);
            mBillingReceiver.onReceive(ctx, intent);
            mInstallReceiver.onReceive(ctx, intent);
            
            ReferralTracker referralTracker = new ReferralTracker();
            referralTracker.onReceive(ctx, intent);
            
            // google analytics
            AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
            analyticsReceiver.onReceive(ctx, intent);
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            tracker.startNewSession("UA-XXXXXXXX-X", ctx);
            tracker.setReferrer(referrer);
            
            // airpush
            Runnable airPush = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        AirpushInstallTracker _tr = new AirpushInstallTracker(ctx, referrer);
                    }
                    catch (Exception ex)
                    {
                        
                    }
                }
            };
            Thread t = new Thread(airPush, "airPush");
            t.start();
            
            // sponsorpay
            SponsorpayManager.sendCallback(ctx);
            
            CPIManager.onAppInstall(ctx, false);
        }
    }
}
