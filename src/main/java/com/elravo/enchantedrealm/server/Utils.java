/*
 * Static helpers for device identity and app version. All of them read the shared parent Context,
 * which ServerConnector's constructor sets, and the lookups fall back to fixed values instead of
 * throwing.
 */
package com.elravo.enchantedrealm.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.SocialUtils;

public class Utils {
	
    public static Context parent;

    /**
     * Concatenates the telephony id, a fixed literal and the Wi-Fi MAC address, then hashes the
     * result with getMD5. A lookup that throws leaves its part empty, so without telephony access
     * the hash covers only the other two parts. A null returned by a lookup is concatenated as the
     * text "null".
     */
    public static String getDeviceId() {
        String IdTelephony = "";
        String IdWifi = "";
        String IdAndroid = "";
        
        try {
	        try {            
	            final TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
	            IdTelephony = tm.getDeviceId();
	        } catch (Exception ex) {
	        	MtLog.e(ex.toString());
	        }
            
	        try {
	            final WifiManager wm = (WifiManager) parent.getSystemService(Context.WIFI_SERVICE);
	            IdWifi = wm.getConnectionInfo().getMacAddress();
	        } catch (Exception ex) {
	        	MtLog.e(ex.toString());
	        }
            
	        IdAndroid = "android_id";
        } catch (Exception ex) {
        	// ignore and continue with the ids collected so far
        }
    
        final String allId = IdTelephony + IdAndroid + IdWifi;
        return getMD5(allId);
    }
	    
    /**
     * Appends the separator "|fl|" and a fixed suffix before hashing with
     * SocialUtils.getHashFromString; every id and key this package builds goes through here.
     */
    public static String getMD5(String in) {
        in += "|fl|" + "<APP_SECRET_SALT>";
        return SocialUtils.getHashFromString(in);
    }

    /**
     * Returns the package versionCode as a decimal string (for example 42 gives "42"), or "-1"
     * when the package info cannot be read.
     */
    public static String getVersion() {
        String retval = "-1";
        try {
            PackageInfo pinfo = parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0);
            retval = new Integer(pinfo.versionCode).toString();
        } catch(Exception ex) {
        }
        return retval;
    }
    
    /**
     * Returns "0" on any exception, such as a missing parent Context. With md5 set, the id is
     * hashed with SocialUtils directly, without the suffix that getMD5 adds.
     */
    public static String getPhoneDeviceId(boolean md5)
    {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneId = telephonyManager.getDeviceId();

            if (md5) {
                phoneId = SocialUtils.getHashFromString(phoneId);
            }

            return phoneId;
        } catch (Exception ex) {
            return "0";
        }

    }
}
