/*
 * Reports to SponsorPay's advertiser library through its register call.
 */
package com.privolio.integration;

import android.content.Context;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

/**
 * Sends the SponsorPay advertiser callback: on an install referral and when the player reaches
 * levels 3 and 5.
 */
public class SponsorpayManager {

    public static void sendCallback(Context ctx) {
        // The application context is passed, so an activity given as ctx is not handed to the
        // library.
        SponsorPayAdvertiser.register(ctx.getApplicationContext());
    }
}
