/*
 * Base class for a social-network post. It holds the JSON data, the message text and an Action,
 * which starts as Feed and can be changed with setAction. Each subclass turns these, and the promo
 * code and reward text set later, into a Bundle through getBundle. SNIntegrator picks the network
 * for a message from its subclass.
 */
package com.privolio.integration;

import android.os.Bundle;

import org.json.JSONObject;

public abstract class SNMessage {
    /**
     * Null until the setters are called; subclasses read them when building their Bundle.
     */
    protected String promocode;
    protected String rewardText;
    
    public enum Event {QuestComplete, LevelUp, TierComplete, Promo, ScreenShot, FriendPromoUsed, GiftPromoUsed, CollectionCharged};
    public enum Type {Facebook, Twitter};
    public enum Action {Feed, Photo, UsedPromo};
    
    protected JSONObject data;
    protected String message;
    protected Action action;
    
    public SNMessage(JSONObject json, String message) {
        data = json;
        this.message = message;
        action = Action.Feed;
    }
    
    public void setAction(Action action) {
        this.action = action;
    }
    
    public Action getAction() {
        return action;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public JSONObject getJson() {
        return data;
    }
    
    public void setPromocode(String promocode)
    {
        this.promocode = promocode;
    }
    
    public void setRewardText(String rewardText)
    {
        this.rewardText = rewardText;
    }

    public abstract Bundle getBundle();
}
