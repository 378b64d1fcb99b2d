/*
 * Builds a social message from a JSON data object plus the event parameter, and hands both to a
 * TwitterMessage or a FacebookMessage. header picks the text template for the event. createMessage
 * adds the app name and store link in the layout each network uses, and the message classes fill
 * the template later. One shared instance is created on first use.
 */
package com.privolio.integration;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the message to post for an event: a FacebookMessage, whose data keys become the feed
 * parameters, or a TwitterMessage. The "header" of data is a template that the message fills
 * with param, e.g. QuestComplete with "\"Harvest\"" posts "I have completed the quest "Harvest"
 * ...". The promo-used templates take the promo code and the reward text instead.
 */
public class SNMessageFactory {

    private static SNMessageFactory instance;

    /**
     * Synchronized, so two threads asking at once still get the same instance.
     */
    public static synchronized SNMessageFactory getInstance() {
        if (instance == null) instance = new SNMessageFactory();
        return instance;
    }

    /**
     * Templates with %s take one value. The promo-used ones use positional %1$s and %2$s, and
     * their Twitter variants, which have only %1$s, leave out the reward text even though they get
     * the same arguments.
     */
    private String header(SNMessage.Event event, SNMessage.Type type) {
        switch (event) {
            case QuestComplete: return "I have completed the quest %s!";
            case LevelUp: return "I have reached level %s!";
            case TierComplete: return "I have finished the tier %s!";
            case CollectionCharged: return "I have charged the collection %s!";
            case Promo: return "Enter my promo code %s in the game and get a gift!";
            case FriendPromoUsed:
                return type == SNMessage.Type.Twitter ? "A friend used my promo code %1$s!"
                        : "A friend used my promo code %1$s and I got %2$s!";
            case GiftPromoUsed:
                return type == SNMessage.Type.Twitter ? "I used the promo code %1$s!"
                        : "I used the promo code %1$s and got %2$s!";
            // Events without a template, such as ScreenShot, give null.
            default: return null;
        }
    }

    public SNMessage createMessage(SNMessage.Type type, SNMessage.Event event, String param) {
        MtApplication App = MtApplication.getInstance();
        String appName = i18n.getString(R.string.app_name);
        String link = "https://play.google.com/store/apps/details?id=" + App.getPackageName();
        JSONObject data = new JSONObject();
        try {
            // A screenshot carries only a caption with the app name and link; no header is set.
            if (event == SNMessage.Event.ScreenShot) {
                // a photo upload: the caption goes with the picture
                data.put("caption", appName + " - " + link);
            } else if (type == SNMessage.Type.Twitter) {
                data.put("header", header(event, type) + " " + link);
            } else {
                // Facebook keeps the name and link in their own keys next to the header.
                data.put("header", header(event, type));
                data.put("name", appName);
                data.put("link", link);
            }
        } catch (JSONException e) {
            MtLog.ex(e);
        }

        // Any type other than Twitter gets a FacebookMessage.
        if (type == SNMessage.Type.Twitter) return new TwitterMessage(data, param);
        return new FacebookMessage(data, param);
    }
}
