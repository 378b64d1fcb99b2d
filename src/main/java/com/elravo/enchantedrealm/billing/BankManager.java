/*
 * Keeps purchasable bank offers grouped by type ("gold" or "real") and finds them by store product
 * id. The offers come from a JSON array saved in SharedPreferences under BANK_KEY, which
 * initialize() fills with DEFAULT_SETTINGS and the constructor parses with update(). The
 * constructor also attaches a purchase listener and starts a five-minute timer that asks
 * OrderManager for orders. When orders exist and the reward window has not been shown, it posts a
 * task that opens a reward window for them. onPause() and onResume() detach and reattach the
 * listener and stop and restart the timer.
 */
package com.elravo.enchantedrealm.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerEvent.type;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.PaymentRewardWindowModel;
import com.privolio.ui.windows.QuestRewardWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankManager {
	/**
	 * Static, so once the reward window has opened, checkPurchase() opens no other while the
	 * process keeps the flag set.
	 */
	public static boolean paymentRewardWindowShowed = false;
	
	public static final String BANK_KEY = "bank_key";
	public static final String REAL = "real";
	public static final String GOLD = "gold";
	private static String DEFAULT_SETTINGS = "[{\"type\":\"real\",\"amount\":1.49,\"result\":15,\"externalId\":\"real6\",\"name\":\"15 crystals\"},{\"type\":\"gold\",\"amount\":1.49,\"result\":7450,\"externalId\":\"gold1\",\"name\":\"7450 gold\"},{\"type\":\"real\",\"amount\":6.99,\"result\":73,\"externalId\":\"real7\",\"name\":\"73 crystals\"},{\"type\":\"gold\",\"amount\":6.99,\"result\":36500,\"externalId\":\"gold2\",\"name\":\"36500 gold\"},{\"type\":\"real\",\"amount\":19.99,\"result\":215,\"externalId\":\"real8\",\"name\":\"215 crystals\"},{\"type\":\"gold\",\"amount\":19.99,\"result\":107500,\"externalId\":\"gold03\",\"name\":\"107500 gold\"},{\"type\":\"real\",\"amount\":49.99,\"result\":550,\"externalId\":\"real9\",\"name\":\"550 crystals\"},{\"type\":\"gold\",\"amount\":49.99,\"result\":275000,\"externalId\":\"gold4\",\"name\":\"275000 gold\"},{\"type\":\"real\",\"amount\":99.99,\"result\":1125,\"externalId\":\"real10\",\"name\":\"1125 crystals\"},{\"type\":\"gold\",\"amount\":99.99,\"result\":562500,\"externalId\":\"gold5\",\"name\":\"562500 gold\"}]";
	private Map<String, ArrayList<BankConversion>> settings = new HashMap<String, ArrayList<BankConversion>>();
	/**
	 * Only the gold and real types are kept by update() and accepted by getByType().
	 */
	private List<String> validConversions = new ArrayList<String>() {private static final long serialVersionUID = 3591724013627369670L;{
		add(GOLD);
		add(REAL);
	}};
	private boolean hasSettings = false;
	private SharedPreferences prefs;
	/**
	 * Multiplier applied to an offer's result in getByExternal(); set by onBoost().
	 */
	public float payoutBoost = 1.f;

	public BankManager(final Context ctx) {
		prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		// A missing or unparsable value throws inside the try and leaves hasSettings false.
		final String state = prefs.getString(BANK_KEY, null);
		try {
			final JSONArray array = new JSONArray(state);
			// hasSettings is still false here, so update() also saves the array back through
			// saveState().
			update(array);
			hasSettings = true;
		} catch (Exception ex) {
			hasSettings = false;
		}

		registerTriggers();
		startCheckPurchaseTimer();
		checkPurchase();
	}

	public static void initialize(final Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			final String state = DEFAULT_SETTINGS;
			editor.putString(BANK_KEY, state);
			editor.commit();
		}catch(Exception ex) {

		}

	}

	public void update(final JSONArray rawSettings) {

		// Existing lists are replaced with empty ones so that types missing from the new data end
		// up empty rather than keeping old offers.
		for(final String key : settings.keySet()) {
			settings.put(key, new ArrayList<BankConversion>());
		}

		try {
			for(int i=0;i<rawSettings.length();i++) {
				final JSONObject raw = rawSettings.getJSONObject(i);
				final BankConversion conv = new BankConversion(raw);
				// skip all products 
				if(conv.type != null && conv.type.equals("product")) continue;
				// Entries with a null type or a type other than gold or real are dropped.
				if(conv.type != null && validConversions.indexOf(conv.type) != -1) {
					if(settings.get(conv.type) == null) {
						settings.put(conv.type, new ArrayList<BankConversion>());
					}
					settings.get(conv.type).add(conv);
				}
			}
		}catch (JSONException ex) {

		}
		// The raw array is saved only when no settings are stored yet.
		if(!hasSettings) {
			saveState(rawSettings);
		}
	}

	public ArrayList<BankConversion> getByType(String type) {
		// Only gold and real are accepted; any other type throws.
		if(validConversions.indexOf(type) == -1) {
			throw new IllegalArgumentException("real, gold, exchange are permitted only");
		}
		// Returns the stored list itself, or a new empty list when the type has no entries.
		return (settings.get(type) == null ? new ArrayList<BankConversion>() : settings.get(type));
	}

	public BankConversion getByExternal(String externalId) {
		BankConversion cc = null;

		MtApplication App = MtApplication.getInstance();
		// Strips the "<package>." prefix from the id, e.g. "<package>.gold2" becomes "gold2".
		final String itemId = externalId.replace(new StringBuilder().append(App.getPackageName()).append(".").toString(),"");

		// The leading letters give the type: "gold2" gives "gold" and "real10" gives "real".
		Pattern re = Pattern.compile("([a-z]+)", Pattern.CASE_INSENSITIVE);
		Matcher m = re.matcher(itemId);
		if(m.find()) {
			final String type = m.group().toLowerCase();
			if(settings != null && type != null) {
				final ArrayList<BankConversion> conversations = settings.get(type);
				if(conversations != null) {
					for(final BankConversion conv : conversations) {
						if(conv.externalId.equals(itemId)) {
							// The clone keeps the boost off the stored offer. An int times a float
							// truncates here: 15 with a boost of 1.5 gives 22.
							cc = conv.clone();
							cc.result *= payoutBoost; // apply boost
							break;
						}
					}
				}
			}
		}
		// null when the id has no letters, its type is unknown or no offer has that id.
		return cc;
	}

	public boolean hasSettings() {
		return hasSettings;
	}

	/**
	 * hasSettings reports whether the last save completed without an exception.
	 */
	public void saveState(JSONArray rawSettings) {
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			final String state = rawSettings.toString();
			editor.putString(BANK_KEY, state);
			editor.commit();
			hasSettings = true;
		} catch (Exception ex) {
			hasSettings = false;
		}
	}

	private TriggerListner onPurchaseListener;

	private void registerTriggers() {
		// The handler does nothing; it is kept so onPause() can detach it.
		onPurchaseListener = Trigger.attach(type.bill_purchased, new TriggerListner() {
			@Override
			public void handleEvent(type type, TriggerEvent e) {
			}
		});
	}

	private void unregisterTriggers() {
		Trigger.detach(type.bill_purchased, onPurchaseListener);
	}

	public void onPause() {
		unregisterTriggers();
		stopCheckPurchaseTimer();
	}

	public void onResume() {
		registerTriggers();
		startCheckPurchaseTimer();
		checkPurchase();
	}
	
	public void onBoost(float effect) {
		payoutBoost = effect;
	}

	// check Purchases.
	private MtCountDownTimer checkPurchaseTimer;
	public void startCheckPurchaseTimer() {
		// Stops any running timer first so repeated starts leave only one polling.
		stopCheckPurchaseTimer();
		// Polls every 300000 ms (five minutes) with no practical end.
		checkPurchaseTimer = new MtCountDownTimer(Long.MAX_VALUE, 60 * 1000 * 5) {
			@Override
			public void onTick (long ticks) {
				checkPurchase();
			}

			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs) {
			}
		};
		checkPurchaseTimer.start();
	}
	
	public void stopCheckPurchaseTimer() {
		if(checkPurchaseTimer != null) {
			checkPurchaseTimer.cancel();
			checkPurchaseTimer = null;
		}
	}
	
	private void checkPurchase() {
		MtApplication App = MtApplication.getInstance();
		ArrayList<Order> orders = OrderManager.getOrders(App);
		// Nothing is shown when there are no orders or the reward window was already shown.
		if(orders != null && orders.size() > 0 && !paymentRewardWindowShowed) {
			final ArrayList<Order> finalOrders = orders;
			MtApplication.post(new Runnable() {
				@Override
				public void run() {
					UIManager UI = MtTycoonActivity.getCurrent().viewport.UI;
					UI.showWindow(new QuestRewardWindow(new PaymentRewardWindowModel(UI.getBatch(), finalOrders)));
					// The flag is set only when the posted task runs, not when it is posted.
					paymentRewardWindowShowed = true;
				}
			});
		}
	}
}
