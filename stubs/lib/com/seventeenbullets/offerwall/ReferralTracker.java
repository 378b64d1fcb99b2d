// Stand-in for the 17bullets offerwall SDK's ReferralTracker (a proprietary ad SDK, not served).
// The ad service is not here: the install referrer it would report is written to the log.
package com.seventeenbullets.offerwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Offerwall", "install referrer " + intent.getStringExtra("referrer"));
    }
}
