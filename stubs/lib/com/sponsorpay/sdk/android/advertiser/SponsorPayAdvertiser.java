// Stand-in for the SponsorPay advertiser SDK (not served on Maven Central). The service is not
// here: the install callback it would send is written to the log.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.util.Log;

public class SponsorPayAdvertiser {

    public static void register(Context context) {
        Log.i("SponsorPay", "advertiser callback for " + context.getPackageName());
    }
}
