/*
 * Client for the game's REST server: nearly every public call first runs auth to turn a hashed
 * device id into a session token, then formats that token into one of the URL templates and sends
 * the request through the shared HttpClientHelper, whose Runnable runs on netThread. Replies are
 * parsed from JSON and handed to the caller's callback, with null, false or -1 standing for a
 * failure. The constructor must run before any request, because it starts netThread, sets
 * Utils.parent for the device-id and version helpers, and registers the bill_purchased listener
 * that reports purchases through sendPurchasedBill. getOtherGames and checkVersion skip auth and
 * use their own fixed URLs.
 */
package com.elravo.enchantedrealm.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.integration.Analytics;
import com.privolio.integration.MoreGamesManager;
import com.privolio.integration.PromoCode;
import com.privolio.integration.SNIntegrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnector {

	public static final String BASE_HOST = com.elravo.enchantedrealm.AppSettings.serverHost;
    public static final int BASE_PORT = 6700;
    public static final String BASE_URL = "http://"+BASE_HOST+":" + Long.toString(BASE_PORT);
    public static final String TAG = "FairyLand Server";

    /**
     * Templates use String.format positional slots (%1$s, %2$s, %3$s), and each caller passes its
     * arguments in slot order, for example getState passes the version code and then the token.
     */
    public static final String TEMPLATE_AUTH = "/fairyland/auth/%1$s/%2$s";
    public static final String TEMPLATE_STATE = "/fairyland/state/%1$s/%2$s";
    public static final String TEMPLATE_FRIENDS = "/fairyland/friends/%1$s";
    /**
     * getFriendState reuses the getState path with this template, so the friend id takes the slot
     * that holds the version code for the player's own state.
     */
    public static final String TEMPLATE_FRIEND_STATE = "/fairyland/friend/%1$s/%2$s";
    public static final String TEMPLATE_BILL = "/fairyland/bill/%1$s/%2$s";
    public static final String TEMPLATE_BANK_SETTINGS = "/fairyland/bank/%1$s/%2$s";
    public static final String TEMPLATE_BIND_SOCIAL = "/fairyland/bind-social/%1$s";
    public static final String TEMPLATE_PROMO_REQ = "/fairyland/promo-request/%1$s";
    /**
     * Slot 3 comes first in the path: processPromoCode passes (code, token, type), so code "ABC",
     * token "t1" and a gift give "/fairyland/promo-process/gift/ABC/t1".
     */
    public static final String TEMPLATE_PROMO_PROCESS = "/fairyland/promo-process/%3$s/%1$s/%2$s";
    public static final String TEMPLATE_PROMO_CHECK = "/fairyland/promo-check/%1$s";
    
    /**
     * Port 80 of the same host; getOtherGames fetches it without a token.
     */
    public static final String OTHERGAMES_BASE_URL = "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + ":80/ourgames.php";

    protected HttpClientHelper helper = new HttpClientHelper();
    /**
     * The helper runs as a Runnable on this thread, which the constructor starts once, so each
     * ServerConnector owns one network thread.
     */
    protected Thread netThread = new Thread(helper, "RESTful thread");

    private Context parent;

    /**
     * Port 8889 of the same host; checkVersion fetches it without a token.
     */
    private static final String VERSION_URL = "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + ":8889/er.json";

    public ServerConnector(Context application) {
        super();
        netThread.start();
        parent = application;
        // Utils reads its Context from this static field, and auth calls Utils.getDeviceId, so it
        // has to be set before the first request.
        Utils.parent = application;
        
        // The event's sender is cast to Object[], so whoever pushes bill_purchased must send an
        // array laid out the way sendPurchasedBill reads it.
        Trigger.attach(TriggerEvent.type.bill_purchased, new TriggerListner() {
			
			public void handleEvent(TriggerEvent.type type, TriggerEvent object) {
			    Object[] meta = (Object[])object.getSender();
			    sendPurchasedBill(meta);
			}
		});
    }

    /**
     * Obtains a session token. The device id is hashed again with getMD5 to form a key, and both
     * go into the URL. Device model, OS release, the hashed phone id and any pending analytics
     * data go as parameters. The "token" field is passed on through the one-argument callback.run.
     * A body that is not JSON or has no "token" gives run(null, false). Every token-based method
     * below nests its request inside this callback, so each of those calls first makes a fresh
     * auth request.
     */
    public void auth(final ResponseCallback callback) {
    	
    	final SNIntegrator integrator = MtApplication.getInstance().socialIntegrator;
    	final String deviceId = Utils.getDeviceId();
    	final String key = Utils.getMD5(deviceId);
        final String url = BASE_URL + String.format(TEMPLATE_AUTH, deviceId, key); 
        RequestParams params = new RequestParams();
        params.put("model", Build.MODEL);
        params.put("version", Build.VERSION.RELEASE);
        params.put("phoneId", Utils.getPhoneDeviceId(true) );
        addAnalyticsParams(params);
        
        helper.get(url, params, new ResponseCallback() {
            @Override
            public void run(String response, boolean success) {
                try {
                	MtLog.d(TAG, String.format("Auth: success: %2$b, url: %1$s", url, success));
                	
                    JSONObject json = new JSONObject(response);
                    String token = json.getString("token");
                    
                    callback.run(token);
                    
                    // After the token is delivered, the social integrator is asked for a promo
                    // code on every auth while hasPromoCode is false; a null integrator skips
                    // this.
                    if (integrator!=null) {
                    	if (!integrator.hasPromoCode())
                    		integrator.obtainPromoCode();
                    }
                } catch(JSONException ex) {
                    callback.run(null, false);
                }
            }
        });
    }
    
    /**
     * Adds the mdot data at most once: it is cleared from the analytics object as soon as it is
     * read, so only one request carries mdotAndroidId, mdotDeviceId and mdotReferrer. Nothing is
     * added when there is no current activity or it has no analytics.
     */
    private void addAnalyticsParams(RequestParams params) {
    	MtTycoonActivity context = MtTycoonActivity.getCurrent();
    	if (context==null || context.analytics==null) return;
    	Analytics.MDotmData data = context.analytics.getMDotmData();
    	if (data!=null) {
    		context.analytics.clearMDotmData();
    		params.put("mdotAndroidId", data.androidId);
    		params.put("mdotDeviceId", data.deviceId);
    		params.put("mdotReferrer", data.referrer);
    	}
    }

    /**
     * Within this class only bindSocial calls it. Any exception gives false. getActiveNetworkInfo
     * returns null when no network is active, so the resulting NullPointerException lands in the
     * catch and also gives false.
     */
    public boolean isAvailable() {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo().isConnected();
        } catch (Exception ex) {
            MtLog.ex(ex);
        }
        return false;
    }

    public void getState(final ResponseCallback callback) {
        getState(TEMPLATE_STATE, Utils.getVersion(), callback);
    }

    /**
     * Serves both the player's own state and a friend's. After auth, it fetches urlPattern filled
     * with first and the token, and passes the "state" object back re-serialized as a string. A
     * failed auth or a failed request gives run(null, false).
     */
    public void getState(final String urlPattern, final String first, final ResponseCallback callback) {
        auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if(!success) {
                    callback.run(null, false);
                    return;
                }
                RequestParams params = new RequestParams();
                // "ts" carries the current time in milliseconds, so successive requests differ in
                // their query.
                params.put("ts", String.valueOf(System.currentTimeMillis()) );
                
                final String url = ServerConnector.BASE_URL + String.format(urlPattern, first, token);
                
                helper.get(url, params, new ResponseCallback() {
                    @Override
                    public void run(String response, boolean success) {
                    	
                        if(!success) {
                            callback.run(null, false);
                            return;
                        }

                        MtLog.d(TAG, String.format("Get state: success: %2$b, url: %1$s", url, success));
                        
                        try {
                            final JSONObject json = new JSONObject(response);
                            callback.run(json.getJSONObject("state").toString());
                        } catch (JSONException ex) {
                            callback.run(null, success);
                        }
                    }
                });
            }
        });
    }

    public void getFriendState(String friendId, final ResponseCallback callback) {
        getState(TEMPLATE_FRIEND_STATE, friendId, callback);
    }

    /**
     * FriendsResponseCallback receives the "friends" JSONObject, or null when auth fails, the
     * request fails or the body has no such object.
     */
    public void getFriends(final FriendsResponseCallback callback) {
        auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.run(null);
                    return;
                }

                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_FRIENDS, token);
                helper.get(url, null, new ResponseCallback() {
                    @Override
                    public void run(String response, boolean success) {
                    	MtLog.d(TAG, String.format("Friends: success: %2$b, url: %1$s", url, success));
                    	
                        if (!success) {
                            callback.run(null);
                            return;
                        }

                        try {
                            JSONObject json = new JSONObject(response);
                            callback.run(json.getJSONObject("friends"));
                        } catch (JSONException ex) {
                            callback.run(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * The only call here that checks connectivity first: with no network it reports run(null,
     * false) without contacting the server. Otherwise type and id are sent through helper.put, and
     * the caller's callback receives the raw result.
     */
    public void bindSocial(final String type, final String id, final ResponseCallback callback) {
        if (!isAvailable()) {
            callback.run(null, false);
            return;
        }

        auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.run(null, false);
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("type", type);
                params.put("id", id);
                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_BIND_SOCIAL, token);
                helper.put(url, params, callback);
            }
        });
    }
    
    /**
     * Variant whose result only reaches the log, through DummyResponseCallback.
     */
    public void bindSocial(final String type, final String id) {
        this.bindSocial(type, id, new DummyResponseCallback());
    }

    /**
     * Sends the serialized state as the "state" parameter to the same TEMPLATE_STATE path that
     * getState reads, keyed by this app's version code; the raw put result goes to callback.
     */
    public void putState(final String state, final ResponseCallback callback) {
        auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.run(null, false);
                    return;
                }

                RequestParams params = new RequestParams();
                params.put("state", state);
                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_STATE, Utils.getVersion(), token);
                helper.put(url, params, callback);
            }
        });
    }

    public void putState(final JSONObject state, final ResponseCallback callback) {
        putState(state.toString(), callback);
    }
    
    /**
     * Reads the "settings" array for this version code; a body that does not parse or has no
     * "settings" gives run(null, false).
     */
    public void getBankSettings(final BankResponseCallback callback) {
    	auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.run(null, false);
                    return;
                }

                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_BANK_SETTINGS, Utils.getVersion(), token);
                helper.get(url, null, new ResponseCallback() {
					@Override
					public void run(String response, boolean success) {
						MtLog.d(TAG, String.format("Bank settings: success: %2$b, url: %1$s", url, success));

                        JSONObject json;
						try {
							json = new JSONObject(response);

                            JSONArray settings = json.getJSONArray("settings");
							callback.run(settings);
						} catch (JSONException e) {
							callback.run(null, false);
						}
					}
                });
            }
        });
    }

    /**
     * Defers the upload: the player is serialized inside onFinish of a one-unit MtCountDownTimer
     * rather than in the caller, then sent through putState with a callback that only logs.
     */
    public void pushCurrentState() {
        new MtCountDownTimer(1) {

            @Override
            public void onTick(long delta) {
            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
                MtLog.i("RESTful: pushing state");
                putState(MtApplication.getInstance().player.serialize().toString(), new DummyResponseCallback());
            }
        }.start();
    }
    
    /**
     * Hands callback a PromoCode built from the "promo" object, or null when auth fails or the
     * body does not parse.
     */
    public void getPromocode(final SNIntegrator.GetPromoCodeCallback callback) {
    	auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.handle(null);
                    return;
                }

                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_PROMO_REQ, token);
                helper.get(url, null, new ResponseCallback() {
                    @Override
                    public void run(String json, boolean success) {
                    	MtLog.d(TAG, String.format("Promo request: success: %2$b, url: %1$s", url, success));

                    	if (success) {
                    		
                    		JSONObject response;
                    		try {
								response = new JSONObject(json);
								
								PromoCode promo = new PromoCode(response.getJSONObject("promo"));
								
								callback.handle(promo);
                    		} catch (JSONException e) {
                    			callback.handle(null);
							}
                    	}
                	}
                });
            }
        });
    }
    
    /**
     * Redeems a code as "gift" or "promo". The body is parsed even when the request fails, so the
     * server's error text from HttpClientHelper.getErrorMessage reaches callback.handle(null,
     * errorString). On success the "reward" object goes to callback, or null when the key is
     * absent, because optJSONObject returns null for a missing key.
     */
    public void processPromoCode(final String code, final boolean isGift, final SNIntegrator.ProcessPromoCodeCallback callback) {
    	auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.handle(null);
                    return;
                }

                final String type;
                if (isGift) { type = "gift"; }
                else { type = "promo"; }
                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_PROMO_PROCESS, code, token, type);
                helper.get(url, null, new ResponseCallback() {
					@Override
					public void run(String json, boolean success) {
						MtLog.d(TAG, String.format("Promo process: success: %2$b, url: %1$s", url, success));
						// Left null when parsing fails, and errorString then stays null too.
						JSONObject response = null;
                        String errorString = null;
                        try {
							response = new JSONObject(json);
                            errorString = HttpClientHelper.getErrorMessage(response);
						} catch (JSONException e) {
						}
						if (!success) {
							callback.handle(null, errorString);
						} else {
							callback.handle(response.optJSONObject("reward"));
						}
					}
                });
            }
        });
    }
    
    /**
     * Reports how many entries the "uses" array holds; for example, an array of two entries gives
     * 2. -1 stands for any failure of auth, request or parsing, so 0 is a real count.
     */
    public void checkPromoCode(final String code, final SNIntegrator.CheckPromoCodeCallback callback) {
    	auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) {
                    callback.handle(-1);
                    return;
                }

                final String url = ServerConnector.BASE_URL + String.format(TEMPLATE_PROMO_CHECK, token);
                helper.get(url, null, new ResponseCallback() {
					@Override
					public void run(String json, boolean success) {
						MtLog.d(TAG, String.format("Promo check: success: %2$b, url: %1$s", url, success));
						
						if (!success) {
							callback.handle(-1);
						} else {
							try {
								JSONObject response = new JSONObject(json);
								callback.handle(response.getJSONArray("uses").length());
								
							} catch (JSONException e) {
								callback.handle(-1);
							}
						}
					}
                });
            }
        });
    }

    /**
     * Reads meta[0] as the product id (String), meta[4] as the order id (String) and meta[5] as
     * the purchase time (Long), so meta needs at least six entries of these types. Nothing is sent
     * when auth fails.
     */
    protected void sendPurchasedBill(final Object[] meta) {
        auth(new ResponseCallback() {
            @Override
            public void run(String token, boolean success) {
                if (!success) return;
                
                String productId = (String) meta[0];
                // Strips the package prefix: package "com.example.game" with product
                // "com.example.game.gems10" gives "gems10", which goes into the URL.
                productId = productId.replace(parent.getPackageName()+".", "");
                
                final String orderId = (String) meta[4];
                final Long purchaseTime = (Long) meta[5];

                String url = BASE_URL + String.format(TEMPLATE_BILL, productId, token);
                
                RequestParams params = new RequestParams();
                // The parameters are filled inside a catch-all, so a failure such as a missing
                // player still sends the bill with whatever parameters were added before it.
                try {
	                params.put("level", String.valueOf(MtApplication.getInstance().player.exp.getLevel()));
	                params.put("order_id", String.valueOf(orderId));
	                params.put("p_time", String.valueOf(purchaseTime));
                } catch (Exception ex) {                	
                }
                
                helper.put(url, params, new DummyResponseCallback());
            }
        });
    }
    
    /**
     * Runs without a token: it fetches the fixed games-list URL with parameters from
     * MoreGamesManager, cuts out the "data" array with extractJson and passes it on as a
     * JSONArray. Any exception while extracting or parsing gives handleOtherGames(null).
     */
    public void getOtherGames(final MoreGamesManager.MoregamesCallback callback) {
    	
    	RequestParams params = MoreGamesManager.makeRequestParams();
    	
    	helper.get(OTHERGAMES_BASE_URL, params, new ResponseCallback() {
    		public void run(String string, boolean success) {
    			//parse recieved data
    			
    			JSONArray jsonArray = null;
    			try {
	    			String jsonData = extractJson(string);
	    			jsonArray = new JSONArray(jsonData);
    			} catch (Exception e) {
    				callback.handleOtherGames(null);
    				return;
    			}
    			
    			callback.handleOtherGames(jsonArray);
    		};
    	});
    	    	
    }
    
    // Cuts the array that follows the "data" key out of the raw response
    public String extractJson(String page) {
    	String result = null;
    	
    	// Example: for {"ok":1,"data":[1,2],"n":3} the result is "[1,2]". The cut ends at the
    	// first "]" after the key, so the array must not contain nested arrays or strings that
    	// hold "]". Returns null when the key or any later "]" is missing.
    	int openTagPos = page.indexOf("\"data\":");
    	int closeTagPos = page.indexOf("]", openTagPos+1);
    	
    	if ((openTagPos>0) && (closeTagPos>0)) {
    		
    		result = page.substring(openTagPos+"\"data\":".length(), closeTagPos+1); 
    		
    	}
    	
    	return result;
    }

    /**
     * Fetches VERSION_URL without auth and hands the raw response straight to the caller's
     * callback.
     */
    public void checkVersion(ResponseCallback onCheckVersion) {
        helper.get(VERSION_URL, null, onCheckVersion);
    }

    /**
     * Used where the result does not matter; it only logs the success flag, with "--" in place of
     * the URL.
     */
    private class DummyResponseCallback extends ResponseCallback {
        @Override
        public void run(String response, boolean success) {
            MtLog.d(TAG, String.format("Unknown: success: %2$b, url: %1$s", "--", success));
        }
    }
}
