/*
 * Opens the store rating page and a plain-text share chooser, and turns strings into lowercase hex
 * MD5 digests. The hash and hex helpers return null for null or empty input, and getHashFromString
 * also returns null on any failure.
 */
package com.elravo.enchantedrealm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elravo.enchantedrealm.MtApplication;

import java.security.MessageDigest;

public class SocialUtils {
	private static String packageName = "com.elravo.enchantedrealm";
	
	public static void startRateActivity(){
		try {
			// The market URI opens the store app's page for this package id.
			Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			        .setData(Uri.parse("market://details?id=" + packageName));
			// Needed because the activity is started from the application context rather than from
			// an Activity.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MtApplication.getInstance().startActivity(goToMarket);
		}catch(Exception ex){
			MtLog.ex(ex);
		}
	}
	
	public static void shareResult(Activity sender, String subject, String body, String shareTitle){
		Intent shareWith = new Intent(android.content.Intent.ACTION_SEND);
		shareWith.setType("text/plain");
		shareWith.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		shareWith.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// The chooser makes the user pick a target app each time, shown under shareTitle.
		sender.startActivity(Intent.createChooser(shareWith, shareTitle));
	}
	
	public static String getHashFromString(String text)
	{
		if ( (text == null) || (text.length() == 0) )
			return null;
		
		try
		{
			MessageDigest hashEngine = MessageDigest.getInstance("MD5");
			byte[] buf = text.getBytes("utf-8");
			hashEngine.update(buf, 0, buf.length);
			// The 16-byte MD5 digest becomes 32 hex characters.
			return convertToHex(hashEngine.digest());
		} catch (Exception e)
		{
			return null;
		}
		
	}
	
	private static final String convertToHex(byte[] data)
	{
		if ( (data == null) || (data.length == 0) )
			return null;
		
	    StringBuffer buf = new StringBuffer();
	    for (int i=0; i < data.length; i++)
	    {
	        // The byte is sign-extended, so the mask keeps only the high nibble. For example, byte
	        // 0xAB (-85) gives 0xA, then the low nibble 0xB, producing "ab".
	        int halfbyte = (data[i] >>> 4) & 0x0F;
	        int two_halfs = 0;
	        do
	        {
	            if ((0 <= halfbyte) && (halfbyte <= 9))
	                buf.append((char) ('0' + halfbyte));
	            else
					buf.append((char) ('a' + (halfbyte - 10)));
	            halfbyte = data[i] & 0x0F;
	        } while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}
}
