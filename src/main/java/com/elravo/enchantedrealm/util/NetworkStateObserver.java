/*
 * Watches Wi-Fi broadcasts and, on each one, checks reachability on a background thread by opening
 * a TCP socket to port 80. The result goes to a single static callback. register creates the one
 * shared receiver and stores the callback, then registers the receiver for four Wi-Fi actions on
 * the UI thread. unregister removes the receiver and clears both statics. The callback fires on
 * the first result and afterwards only when the result differs from prevResult, which isAvailable
 * also reads.
 */
package com.elravo.enchantedrealm.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Socket;

public class NetworkStateObserver extends BroadcastReceiver {

	public interface ObserverCallback{
		public void networkStateChanged(boolean connected);
	}
	
	/**
	 * Shared receiver instance; it is null until register runs and is reset to null by unregister.
	 */
	private static NetworkStateObserver wifiWatcher = null;
	/**
	 * Set only when wifiWatcher was null, so a later register call with a different listener keeps
	 * the first listener.
	 */
	private static ObserverCallback callback = null;
	
	/**
	 * Result of the last connectivity check.
	 */
	public boolean prevResult;
	
	/**
	 * Makes the first check notify the callback even when the result is false, so the listener
	 * always gets an initial state.
	 */
	private boolean firstTime = true;
	
	@Override
	public void onReceive(final Context ctx, Intent intent) {
		// The check opens a socket, so it runs off the main thread
		Runnable r = new Runnable(){
			public void run(){
				boolean result = false;
				ConnectivityManager conManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				// The socket check runs only while Wi-Fi is connecting, connected or suspended; in
				// any other state the result stays false, even if another network type is up.
				if (conManager != null && conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){
					if (
						conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING ||
						conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
						conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.SUSPENDED
						)
					{
						result = checkConnection();
						MtLog.e("Ping result: " + Boolean.toString(result));
					}
				}
				// The callback is read on the worker thread and may already be cleared by
				// unregister; prevResult is still updated either way.
				if (callback != null){
					if (!firstTime){
						if (prevResult != result)
							callback.networkStateChanged(result);
					}
					if (firstTime){
						callback.networkStateChanged(result);
						firstTime = false;
					}
				}
				prevResult = result;
			}
		};
		
		// Each broadcast starts a new thread, and one Wi-Fi change can deliver several of the
		// registered actions, giving one check per broadcast.
		new Thread(r).start();
	}

	public static void register(ObserverCallback listener, final Activity activity){
		// A repeated call while registered reuses the existing receiver and callback.
		if (wifiWatcher == null){
	        wifiWatcher = new NetworkStateObserver();
	        callback = listener;
		}
		
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        
        activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {		
		        activity.registerReceiver(wifiWatcher, intentFilter);
			}
        });
	}
	
	public static void unregister(final Activity activity){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {		
		        try{
		        	// The null guard makes a repeated unregister a no-op; any exception from
		        	// unregisterReceiver is logged, not thrown.
		        	if (wifiWatcher != null){
		        		activity.unregisterReceiver(wifiWatcher);
		        		wifiWatcher = null;
		        		callback = null;
		        	}
		        }catch(Exception ex){
		        	MtLog.ex(ex);
		        }
			}
        });
	}

	/**
	 * Blocking call; it returns true only if a socket to google.com:80 opens, and DNS or connect
	 * failures are caught and give false.
	 */
	private boolean checkConnection(){
		boolean result = false;
		
		 try {
			 final Socket s = new Socket("google.com", 80);
			 result = s.isConnected();
			 s.close();
		 } catch (Exception e){
			 MtLog.ex(e);
		 }
		 
        return result;
	}
	
	public static boolean isAvailable(){
		// Copies the field to a local first, so an unregister that nulls it between the check and
		// the read cannot cause a NullPointerException; returns false when not registered.
		NetworkStateObserver watcher = wifiWatcher;
		return watcher != null && watcher.prevResult;
	}
}
