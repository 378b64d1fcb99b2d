/*
 * Reports an install to attribution services and sends device identifiers to the game server, all
 * on a new background thread. Unless onlyCollectId is set, three postback URLs get GET requests.
 * The id-collector request is sent only until the server has once confirmed collection, a flag
 * kept in its own preferences file. doGet returns the response body or null, and only the
 * collector's response is read.
 */
package com.privolio.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.enchantedrealm.server.Utils;
import com.elravo.enchantedrealm.util.MtLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CPIManager {
	
	private static final String ID_COLLECTED = "id_collected";
	private static final String ID_COLLECTOR = "id_collector";
	
	private static final String PlethoraCampaignID = "PLETHORA_CAMPAIGN_ID";
	private static final String PlethoraTemp = "http://control.kochava.com/v1/cpi/startup?device_id=%1$s&campaign_id=%2$s&device_ver=Android%3$s&app_ver=%4$s";
	
	private static final String AarkiUrlTemp = "http://postback.aarki.net/pbn/install?ofr=AARKI_OFFER_ID&phone_id=%1$s&device_id=%2$s";
	private static final String JumptapUrlTemp = "http://a.jumptap.com/a/conversion?hid=%1$s&app=com.elravo.enchantedrealm&event=Download"; 
	
	private static final String IdCollector = "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + ":8888/player/id/%1$s/android_id/%2$s/imei/%3$s/imsi/%4$s";
	
	public static void onAppInstall(final Context ctx, final boolean onlyCollectId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Stays "0" only when the telephony lookup throws. A null returned by it is
				// formatted as "null" in the URLs.
				String phone_id = "0";
				String subscriber_id = "0";
					try {
						TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
						phone_id = tm.getDeviceId();
						subscriber_id = tm.getSubscriberId();
					} catch (Exception e) {}
				
				String AppVersion = "";
				
				try {
					AppVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0 ).versionName;
				} catch (PackageManager.NameNotFoundException e1) {}
				
				String aarkiUrl = String.format(AarkiUrlTemp, phone_id, android_id);
				String JumptapUrl = String.format(JumptapUrlTemp, android_id);
				String plethoraUrl = String.format(PlethoraTemp, phone_id, PlethoraCampaignID, getShortOSVersion(), AppVersion); 
				// Utils.parent is filled in before Utils.getDeviceId is called for the collector
				// URL.
				if (Utils.parent == null) {
					Utils.parent = ctx.getApplicationContext();
				}
				String idCollectorUrl = String.format(IdCollector, Utils.getDeviceId(), android_id, phone_id, subscriber_id); 
				
				String response = "";
				
				// The postback responses overwrite each other and are never inspected.
				if (!onlyCollectId) {
					response = doGet(JumptapUrl);
					
					response = doGet(aarkiUrl);
					
					response = doGet(plethoraUrl);
				}
				
				boolean oldIsCollected = isIdCollected(ctx);
				if (!oldIsCollected) {
					response = doGet(idCollectorUrl);
					// A null response or one without "true" stores false, so the collector request
					// is tried again on the next call.
					boolean isCollected = response!=null && response.contains("true");
					storeIsIdCollected(ctx, isCollected);
				}
			}
		}; 
		(new Thread(r)).start();
	}
	
	// Major and minor OS version, joined by a comma
	private static String getShortOSVersion(){
		// For "4.1.2" the loop appends '4', then ',' for the first dot, then '1', and stops at the
		// second dot, giving "4,1". "5" is returned unchanged.
		String rel = Build.VERSION.RELEASE;
		StringBuilder sb = new StringBuilder();
		int dotCount = 0;
		for(int i=0, len=rel.length(); i<len; i++) {
			char c = rel.charAt(i);
			if(c == '.') {
				dotCount++;
				c = ',';
			}
			if(dotCount == 2) {
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Returns the body with a line separator after each line, or null if the request or read
	 * throws.
	 */
	private static String doGet(String url) {
		String result = null;
		try {
		    HttpClient client = new DefaultHttpClient();
		    HttpGet request = new HttpGet();
		    request.setURI(new URI(url));

		    HttpResponse response = client.execute(request);

		    BufferedReader in = new BufferedReader(
		    new InputStreamReader(response.getEntity().getContent()));
		    StringBuffer sb = new StringBuffer("");

		    String line = "";
		    String NL = System.getProperty("line.separator");
		    while ((line = in.readLine()) != null) {
		        sb.append(line + NL);
		    }
		    in.close();

		    result = sb.toString();
		} catch (Exception e) {
			MtLog.e(e.toString());
		}
		
		return result;
	}
	
	private static boolean isIdCollected(Context ctx) {
		// Absent means false, so a fresh install always tries the collector once.
		SharedPreferences prefs = ctx.getSharedPreferences(ID_COLLECTOR, Context.MODE_PRIVATE);
		return prefs.getBoolean(ID_COLLECTED, false);
	}
	
	private static void storeIsIdCollected(Context ctx, boolean value) {
		SharedPreferences prefs = ctx.getSharedPreferences(ID_COLLECTOR, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(ID_COLLECTED, value);
		edit.commit();
	}
}
