/*
 * Bridges game events to analytics and ad services. It attaches listeners to the game's Trigger
 * bus, and those listeners turn level-ups, purchases, tutorial steps, bank actions, spending and
 * quests into Google Analytics page views and events and into Flurry events. It also polls the
 * offer-wall service for offers. onResume and onPause must be called in pairs: onResume opens the
 * Flurry session, attaches every listener, fetches offers once and starts a repeating fetch, and
 * onPause ends the session, detaches the same listener instances and cancels the timer. Offer
 * responses are wrapped and passed to the player's OfferwallManager.
 */
package com.privolio.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.OfferwallManager;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.stats.Exp;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.util.MtLog;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.seventeenbullets.offerwall.OfferListNotifier;
import com.seventeenbullets.offerwall.OfferManager;
import com.seventeenbullets.offerwall.OfferObj;
import com.seventeenbullets.offerwall.TransactionObj;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Analytics {

    /**
     * Non-null only between startOfferwallTimer and stopOfferwallTimer; replaced on every start,
     * so at most one polling timer exists.
     */
    private Timer offerwallTimer;
    /**
     * Five minutes in milliseconds (300000), used as the repeat period of the offer poll.
     */
    private static final long OFFERWALL_INTERVAL = 1000 * 60 * 5;

    private static final String OFFER_MANAGER_APP_ID = "OFFER_MANAGER_APP_ID";
    private static final String OFFER_MANAGER_SECRET_KEY = "OFFER_MANAGER_SECRET_KEY";

	public static final String MDOTM_REFERRER_KEY = "mdotm_referrer";
	public static final String SPONSORPAY_REFERRER_KEY = "sponsorpay_referrer";
	
	/**
	 * Each constant's name() is sent as the Google Analytics event category.
	 */
	private enum Category { Payments, GamePlay, Application, Tutorial, Bank, Purchase, RealReal };

    private Context ctx;
    /**
     * Loaded from shared preferences at construction; when it is null, getMDotmData returns null.
     */
    private String mdotmReferrer = null;

	/**
	 * These fields keep the exact listener instances so that unregisterTriggers can detach what
	 * registerTriggers attached.
	 */
	private TriggerListner levelUpListner; 
	private TriggerListner purchasedListner;
	private TriggerListner tutorialListener;
	private TriggerListner bankTunelListener;
	private TriggerListner buyListener;
	private TriggerListner realrealSpendlistener;
	private TriggerListner questListener;

    private OfferManager offerManager;
    private OfferNotifier offerNotifier;

	/**
	 * Flurry is configured here, before onResume opens a session, so every session runs without
	 * location reporting and over HTTPS.
	 */
	public Analytics(Context activity) {
		
		ctx = activity;
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setUseHttps(true);

        initOfferManager();

        SponsorPayAdvertiser.register(activity.getApplicationContext());
	}

    private void initOfferManager() {
        // A new random id is made for every Analytics instance and passed to OfferManager.prepare.
        UUID uuid       = UUID.randomUUID();
        String randomUUIDString = uuid.toString();

        // prepare runs before getOfferManagerInstance, so the instance fetched next is the one
        // configured with these credentials.
        OfferManager.prepare(ctx.getApplicationContext(), OFFER_MANAGER_APP_ID, OFFER_MANAGER_SECRET_KEY, randomUUIDString, true);
        offerManager = OfferManager.getOfferManagerInstance();
        offerNotifier = new OfferNotifier();

        loadMDotMData();
    }

	private void loadMDotMData() {
		SharedPreferences settings = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		try {
			// If the stored value is not a String, getString throws; the catch then leaves the
			// referrer null.
			mdotmReferrer = settings.getString(MDOTM_REFERRER_KEY, null);
		} catch (Exception e) {
			MtLog.i("No mdotm data is available");
		}
	}
	
	private static final String EVENT_FIRST_PURCHASE = "/firstPurchase";
	
	private static final String EVENT_LEVEL_TEMPLATE = "/level%1$d";
		
	public static final String EVENT_LEVEL4 =  "/level-4";

    public static final String EVENT_LEVEL20 = "/level-20";
	
	private static final String EVENT_INSTALL = "/appInstalled";
	
	/**
	 * Sends the same link to both services. Google Analytics gets a page view and, when cat is
	 * non-null, an event; Flurry gets a timed event.
	 */
	protected void trackEvent(String link, Category cat) {
		gaEvent(link, cat);
		flurryEvent(link);
	}

	protected void gaEvent(String link, Category cat) {
        EasyTracker.getTracker().trackPageView(link);

        if (cat!=null) {
            // substring(1) drops the leading slash, so "/level7" becomes the action "level7"; an
            // empty link would throw here.
            EasyTracker.getTracker().trackEvent(cat.name(), link.substring(1), "done", 1);
        }
    }

    private void gaEvent(String link, Category cat, String desc) {
        EasyTracker.getTracker().trackPageView(link);

        if (cat!=null) {
            EasyTracker.getTracker().trackEvent(cat.name(), link.substring(1), desc, 1);
        }
    }

    /**
     * Same as the three-argument form, but the event value is the given amount rather than 1.
     */
    private void gaEvent(String link, Category cat, String desc, int amount) {
        EasyTracker.getTracker().trackPageView(link);

        if (cat!=null) {
            EasyTracker.getTracker().trackEvent(cat.name(), link.substring(1), desc, amount);
        }

        MtLog.e("УПЯЧКА АТАКУЕТ!!!!");
    }

    protected void gaEvent(String link) {
        gaEvent(link, null);
	}

	protected void flurryEvent(String link) {
        FlurryAgent.logEvent(link, true);
    }
	
	public void registerTriggers() {
		// Level-up: when the sender is an Exp, its level fills the template, so level 7 gives
		// "/level7". Flurry gets the event for levels up to 10, Google Analytics for every level,
		// and levels 3 and 5 also send the SponsorPay callback.
		levelUpListner = Trigger.attach(TriggerEvent.type.lvlUp, new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				Object sender = e.getSender();
				if (sender instanceof Exp) {
					int level = ((Exp) sender).getLevel();
			
					String eventKey = String.format(EVENT_LEVEL_TEMPLATE, level);
					if (level==4) {
						flurryEvent(eventKey);
					} else if (level<=10) {
						flurryEvent(eventKey);
					}

					gaEvent(eventKey, Category.GamePlay);

                    if (level==3 || level==5) SponsorpayManager.sendCallback(ctx);
				}
			}
		});
		// alreadyPurchased is set right after the event is sent, so only the first purchase this
		// player object sees produces "/firstPurchase".
		purchasedListner = Trigger.attach(TriggerEvent.type.bill_purchased, new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type t,	TriggerEvent e) {
				MtApplication App = MtApplication.getInstance();
				
				if (!App.player.alreadyPurchased) {
					gaEvent(EVENT_FIRST_PURCHASE, Category.Payments);
					App.player.alreadyPurchased = true;
				}
				
			}
		});
		tutorialListener = Trigger.attach(TriggerEvent.type.tutorialProgress, new TriggerListner() {			
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				// The link comes from the static QuestManager.tutorialStep, not from the event, so
				// it reports whatever step is current when the event fires.
				gaEvent("/" + QuestManager.tutorialStep.name(), Category.Tutorial);
			}
		});
		
		// One listener instance serves four bank event types. It is attached to each type below
		// and detached from each in unregisterTriggers.
		bankTunelListener = new TriggerListner() {	
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				if (t==TriggerEvent.type.openBank) {
					gaEvent("/open", Category.Bank);
				} else if (t==TriggerEvent.type.bankActionBuy) {
                    if (e.getSender() != null) {
                        String subj = e.getSender().toString();

                        gaEvent("/buy", Category.Bank, subj);
                    }
				} else if (t==TriggerEvent.type.bankResultFail || t==TriggerEvent.type.bankResultSuccess) {
					
					String itemId = "";
					try {
						// Result events carry an Object[] whose first element is the item id; any
						// other sender leaves the id empty.
						itemId = ((Object[]) e.getSender())[0].toString();
					} catch (Exception ex){}
					
					String link = "/fail";
					if (t==TriggerEvent.type.bankResultSuccess) link = "/success";

					int value = 0;
					try {
						// The bank entry's amount times 100, truncated to int: an amount of 2.5
						// gives 250. If the lookup or read throws, the value stays 0.
						value = (int) (MtApplication.getInstance().bank.getByExternal(itemId).amount*100.0);
					} catch (Exception ex) {}
					
					gaEvent(link, Category.Bank, itemId, value);
				}
			}
		};
		

		Trigger.attach(TriggerEvent.type.openBank, bankTunelListener );									
		Trigger.attach(TriggerEvent.type.bankActionBuy, bankTunelListener);									
		Trigger.attach(TriggerEvent.type.bankResultFail, bankTunelListener);									
		Trigger.attach(TriggerEvent.type.bankResultSuccess, bankTunelListener);									

		// The sender is either a plain String (the asset, with a new ItemCost) or an Object[] of
		// asset and ItemCost. For example, {"sword", cost with gold 50} on buyWithGold sends
		// "/sword", Purchase, "gold", 50; buyWithReal sends cost.real and "real".
		buyListener = new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				
				if (e.getSender()!=null) {

					String boughtWith = "gold";
					String asset = "";
					ItemCost cost = new ItemCost();
					
					if (e.getSender() instanceof String) {
						asset = e.getSender().toString();
					} else {
						// A malformed array leaves whatever was assigned before the failure, at
						// least the default asset and cost.
						try {
							Object[] meta = (Object[]) e.getSender();
							asset = String.valueOf(meta[0]);
							cost = (ItemCost) meta[1];
						} catch (Exception ex) {}
					}
					
					int amount = 0;
					
					if (t==TriggerEvent.type.buyWithReal) {
						boughtWith = "real";
						amount = cost.real;
					} else {
						amount = cost.gold;
					}
					
					gaEvent("/" + asset, Category.Purchase, boughtWith, amount);
				}
			}
		};
		
		Trigger.attach(TriggerEvent.type.buyWithGold, buyListener );									
		Trigger.attach(TriggerEvent.type.buyWithReal, buyListener );									
		
		// Expects an Object[] of asset and Integer cost. The label is the player's current level
		// as text, and any cast or index failure drops the event silently.
		realrealSpendlistener = Trigger.attach(TriggerEvent.type.spendRealReal, new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				try {
					Object[] d = (Object[]) e.getSender();
					String asset = String.valueOf(d[0]);
					
					int cost = 0;
					cost = (Integer) d[1];
					
					gaEvent("/" + asset, Category.RealReal, String.valueOf(MtApplication.getInstance().player.exp.getLevel()), cost);
				} catch (Exception ex) {}
			}
		});
		
		questListener = new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {
				// The sender is cast to Quest with no check; its id becomes the event label for
				// both start and completion.
				String qid = String.valueOf(((Quest)e.getSender()).id);
				if (t==TriggerEvent.type.quest_start) {
					gaEvent("/quest_start", Category.GamePlay, qid);
				} else if (t==TriggerEvent.type.quest_complete) {
					gaEvent("/quest_complete", Category.GamePlay, qid);
				}
			}
		};
		Trigger.attach(TriggerEvent.type.quest_start, questListener);
		Trigger.attach(TriggerEvent.type.quest_complete, questListener);
	}
	
	/**
	 * Each detach uses the same type and instance as its attach in registerTriggers; a listener
	 * left out here would stay attached after onPause.
	 */
	public void unregisterTriggers() {
		Trigger.detach(TriggerEvent.type.lvlUp, levelUpListner);
		Trigger.detach(TriggerEvent.type.bill_purchased, purchasedListner);
		Trigger.detach(TriggerEvent.type.tutorialProgress, tutorialListener);
		
		Trigger.detach(TriggerEvent.type.openBank, bankTunelListener);
		Trigger.detach(TriggerEvent.type.bankActionBuy, bankTunelListener);
		Trigger.detach(TriggerEvent.type.bankResultFail, bankTunelListener);
		Trigger.detach(TriggerEvent.type.bankResultSuccess, bankTunelListener);

		Trigger.detach(TriggerEvent.type.buyWithGold, buyListener);
		Trigger.detach(TriggerEvent.type.buyWithReal, buyListener);
		Trigger.detach(TriggerEvent.type.spendRealReal, realrealSpendlistener);
		
		Trigger.detach(TriggerEvent.type.quest_start, questListener);
		Trigger.detach(TriggerEvent.type.quest_complete, questListener);
	}
	
    public void onResume() {
    	FlurryAgent.onStartSession(ctx, "FLURRY_API_KEY");

        // The install event is sent on each resume while justInstalled is true.
        if (MtApplication.getInstance().justInstalled) {
            gaEvent(EVENT_INSTALL, Category.Application);
        }

		registerTriggers();

        getOfferList(offerNotifier);

        startOfferwallTimer();
    }

    private void stopOfferwallTimer() {
        if (offerwallTimer!=null) {
            offerwallTimer.cancel();
            offerwallTimer = null;
        }
    }

    /**
     * Any running timer is cancelled first, so calling this again resets the schedule rather than
     * adding a second poller.
     */
    private void startOfferwallTimer() {
        stopOfferwallTimer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getOfferList(offerNotifier);
            }
        };

        // A daemon timer. Its first run is 30 seconds after scheduling, then every five minutes;
        // the fetch runs on the timer's thread.
        offerwallTimer = new Timer(true);
        offerwallTimer.schedule(task, 30000, OFFERWALL_INTERVAL);
    }

	public void onPause() {
    	FlurryAgent.onEndSession(ctx);

		unregisterTriggers();

        stopOfferwallTimer();
	}

	/**
	 * Sends the player's current level and experience, as decimal strings, with the request; the
	 * callback receives the offers and transactions.
	 */
	public void getOfferList(OfferListNotifier callback) {
		Exp exp = MtApplication.getInstance().player.exp;

        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("level", Long.toString(exp.getLevel()));
        params.put("exp", Long.toString(exp.getValue()));

        offerManager.getOfferList(params, callback);
	}

    public class OfferNotifier implements com.seventeenbullets.offerwall.OfferListNotifier {
        @Override
        public void getOfferListResponse(ArrayList<OfferObj> offerObjArrayList, ArrayList<TransactionObj> transactionObjArrayList) {
            MtLog.d("OfferwallResponse::success");

            OfferwallManager offerwall = MtApplication.getInstance().player.offerwall;
            for (OfferObj obj : offerObjArrayList) {
                MtLog.i("New offer object:" + obj.toString());
                offerwall.addOfferObject(new OfferObject(obj));
            }

            for (TransactionObj obj : transactionObjArrayList) {
                MtLog.i("New offer object:" + obj.toString());
                offerwall.addTransactionObject(new TransactionObject(obj));
            }

            offerwall.updateDecisions();

            Trigger.push(TriggerEvent.type.offerwall_offer_show);
        }

        @Override
        public void getOfferListResponseFailed(String s) {
            MtLog.e("OfferwallResponse::error: " + s);
        }
    }

    /**
     * Built only when a referrer is present and both the telephony device id and ANDROID_ID can be
     * read. Any failure is thrown as AccessControlException, which getMDotmData turns into null.
     */
    public class MDotmData {
    	public String referrer; 
    	public String deviceId;
    	public String androidId;
    	
    	public MDotmData(String ref) throws AccessControlException {
    		if (ref == null) throw new AccessControlException("refferer is undefined - get lost!");
    		
    		referrer = ref;

    		try {
    		    TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    		    deviceId = tManager.getDeviceId();
    		} catch (Exception e) {
    			throw new AccessControlException("could not get telephony manager");
    		}
    		
    		try {
    			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
    		} catch (Exception e) {
    			throw new AccessControlException("could not get ANDROID_ID");
    		}
    	}
    }

	public MDotmData getMDotmData() {
		MDotmData data;
		try {
			data = new MDotmData(mdotmReferrer);
		} catch (AccessControlException e) {
			data = null;
		}
		return data;
	}
	
	/**
	 * Clears both the field and the stored value, so later calls to getMDotmData return null and a
	 * new Analytics will not load the old referrer.
	 */
	public void clearMDotmData() {
		SharedPreferences settings = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		try {
			mdotmReferrer = null;
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(MDOTM_REFERRER_KEY, null);
			editor.commit();
		} catch (Exception e) {
			MtLog.i("No mdotm data is available");
		} 	
	}
}
