/*
 * Handles the install-referrer broadcast: it saves the referrer string in the "preferences" store
 * and forwards the same intent to several tracking receivers. Other intents, or a referrer intent
 * without a referrer extra, are ignored.
 */
package com.privolio.integration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.airpushinstalltracker.AirpushInstallTracker;
import com.elravo.enchantedrealm.billing.BillingReceiver;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.seventeenbullets.offerwall.ReferralTracker;

public class MtBroadcastReceiver extends BroadcastReceiver {

	private MdotmReceiver mMdotmReceiver = null;
	private BillingReceiver mBillingReceiver;
	private boolean INITIALIZED = false;
	
	private void initialize() {
		mMdotmReceiver = new MdotmReceiver();
		mBillingReceiver = new BillingReceiver();
		INITIALIZED = true;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		
		// store the install referrer and pass the intent on to the tracking receivers
		if("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer!=null) {
			SharedPreferences mPrefs = context.getSharedPreferences("preferences",0);  			
		   	SharedPreferences.Editor edit=mPrefs.edit();
			edit.putString("referrer", referrer);
			// The referrer is committed before forwarding, so it is stored even if a forwarded
			// receiver throws.
			edit.commit();
			// The two receivers kept in fields are created once per instance of this receiver; the
			// others are built fresh for each broadcast.
			if (!INITIALIZED) {initialize();}
			mMdotmReceiver.onReceive(context, intent);
			mBillingReceiver.onReceive(context, intent);
			ReferralTracker referralReceiver = new ReferralTracker();
			referralReceiver.onReceive(context, intent);
			AnalyticsReceiver receiver = new AnalyticsReceiver();
			receiver.onReceive(context, intent);
			new AirpushInstallTracker(context, referrer);
		}
	}
}
