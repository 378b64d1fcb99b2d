/*
 * Reports an install once per device to the URL in the app's OFFER_URL manifest metadata.
 * getClientInstance creates the single instance and starts a background GET carrying the device id
 * and SDK version. A 200 response stores a "sent" flag in shared preferences, and later calls then
 * do nothing. A failure schedules a retry through the handler, with the delay doubling each time.
 * release cancels any pending retry and drops the instance.
 */
package com.privolio.integration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class RadiumClient {
	private static final String TAG = "[CPI] Radium";
	private static final String CPI_PREFS_NAME = "CPI_PREFS";
	private static final String SENT_PREF_NAME = "sent";
	/**
	 * Filled by String.format with the device id and then SDK_VERSION; e.g. id "abc" and "0" give
	 * "?deviceId=abc&sdk=0".
	 */
	public static String SERVER_URL_PARAMS = "?deviceId=%s&sdk=%s";
	public static String SDK_VERSION = "0";
	
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int WAIT_TIMEOUT = 10000;
	/**
	 * With two retries there are at most three attempts per cycle, with gaps of 3000 ms and then
	 * 6000 ms.
	 */
	private static final int MAX_RETRIES = 2;
	private static final int DEFAULT_RETRY_DELAY = 3000;
	private static final int RETRY_MSG = 1;
	
	private String offerURL;
	private String deviceId;
	private SendInformationTask sendInformationTask;
	private int tryCounter;
	private int delay = DEFAULT_RETRY_DELAY;
	private Context context;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the client. A RETRY_MSG re-sends only while tryCounter is below MAX_RETRIES.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == RETRY_MSG) {
				if (tryCounter < MAX_RETRIES) {
					tryCounter++;
					sendInformation();
				}
			}
		}
	};
	
	private static RadiumClient instance = null;
	
	private RadiumClient (Context context) {
		this.context = context;
		initData(context);
	}
	
	/**
	 * Only the first call sends; later calls return the existing instance until release() clears
	 * it.
	 */
	public static RadiumClient getClientInstance(Context context) {
		if (instance == null) {
			instance = new RadiumClient(context);
			instance.sendInformation();
		}
		return instance;
	}
	
	/**
	 * Returns early when OFFER_URL is missing or empty, or when the lookup throws; in those cases
	 * deviceId is never looked up and stays null.
	 */
	private void initData(Context context) {
		PackageManager manager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				String metaDataString = appInfo.metaData.getString("OFFER_URL");
				if (metaDataString == null || metaDataString.equals("")) return;
				offerURL = metaDataString.trim();
			}
		} catch (Exception e) {
			Log.e(TAG, "Init data error: " + e.getMessage());
			return;
		}
		
		if (deviceId == null) {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telManager.getDeviceId();
			
			// Empty, "0" and the listed zero value are treated as having no usable id, so the
			// Android ID is used instead.
			if (deviceId != null &&
				( deviceId.length() == 0
					|| deviceId.equals("0")
					|| deviceId.equals("000000000000000")
				)
			){
				deviceId = null;
			}
			
			// fall back to the Android ID
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			if (deviceId == null) {
				Log.e(TAG, "Init data error: deviceId is NULL");
			}
		}
	}
	
	/**
	 * Removes queued retries so that a released client does not send again; clearing instance lets
	 * the next getClientInstance build and send anew.
	 */
	public void release() {
		
		if (handler != null) {
			handler.removeMessages(RETRY_MSG);
		}
		
		instance = null;
	}
	
	/**
	 * Does nothing once the "sent" flag is stored, and starts no second task while one is still
	 * pending or running.
	 */
	public void sendInformation() {
		SharedPreferences preferences = context.getSharedPreferences(CPI_PREFS_NAME, Context.MODE_PRIVATE);
        boolean isSent = preferences.getBoolean(SENT_PREF_NAME, false);
        
		if (!isSent) {
			if (sendInformationTask == null || sendInformationTask.getStatus() == AsyncTask.Status.FINISHED) {
        		sendInformationTask = new SendInformationTask();
            	sendInformationTask.execute();
        	}
		}
	}
	
	private String getUrl() {
		return new StringBuilder(String.valueOf(offerURL))
					.append(String.format(SERVER_URL_PARAMS, deviceId, SDK_VERSION))
					.toString();
	}
	
	/**
	 * Runs the HTTP request off the calling thread; onPostExecute then records success or
	 * schedules the next retry.
	 */
	private class SendInformationTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpURLConnection connection = null;
			try {
	        	URL url = new URL(getUrl());
	            connection =(HttpURLConnection) url.openConnection();
	            connection.setConnectTimeout(CONNECTION_TIMEOUT);
	            connection.setReadTimeout(WAIT_TIMEOUT);
	            connection.setRequestMethod("GET");
	                
	            // Only HTTP 200 counts as success; any other code or any exception returns false.
	            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            	return true;
	            } else {
	            	return false;
	            }
	        } catch (Exception e) {
	        	Log.e(TAG, "Exception: " + e.getMessage());
	        } finally {
	        	if (connection != null) {
	        		connection.disconnect();
	        	}
	        }
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// commit() writes the flag synchronously, so sendInformation sees it on its next call.
			if (result) {
				SharedPreferences preferences = context.getSharedPreferences(CPI_PREFS_NAME, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = preferences.edit();
		        editor.putBoolean(SENT_PREF_NAME, true);
		        editor.commit();
		        Log.i(TAG, "Send request Ok");
			} else {
				// After the last allowed retry the counter is reset to 0, so a later
				// sendInformation call starts a new cycle. The delay is not reset and stays
				// doubled.
				if (tryCounter < MAX_RETRIES) {
					handler.sendEmptyMessageDelayed(RETRY_MSG, delay);
					delay *= 2;
				} else {
					tryCounter = 0;
				}
				Log.e(TAG, "Error occured while sends request");
			}
		}
		
	}
}
