/*
 * Turns an SNMessage into a bundle holding the tweet text under "status". The text comes from
 * formatting the "header" template of data with the fields that SNMessage provides.
 */
package com.privolio.integration;

import android.os.Bundle;

import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONObject;

/**
 * A tweet. The "header" template of data is filled like FacebookMessage does it: with the message
 * for Feed, with promocode and rewardText for UsedPromo. The text goes in the bundle under
 * "status".
 */
public class TwitterMessage extends SNMessage {

    public static final String BUNDLE_STATUS = "status";
    private static final String JSON_HEADER = "header";

    public TwitterMessage(JSONObject data, String message) {
        super(data, message);
    }

    @Override
    public Bundle getBundle() {
        Bundle b = new Bundle();
        try {
            // Without a header, the template is "%s", so the text is the message itself.
            String template = data.optString(JSON_HEADER, "%s");
            // String.format ignores extra arguments, so a template with only %1$s drops
            // rewardText.
            if (action == Action.UsedPromo)
                b.putString(BUNDLE_STATUS, String.format(template, promocode, rewardText));
            else
                b.putString(BUNDLE_STATUS, String.format(template, message));
        } catch (Exception e) {
            // A format error is logged, and the bundle is returned without a status.
            MtLog.ex(e);
        }
        return b;
    }
}
