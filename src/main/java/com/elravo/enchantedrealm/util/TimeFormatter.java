/*
 * Formats a duration as a localized string using its two largest units: days and hours, hours and
 * minutes, or minutes and seconds.
 */
package com.elravo.enchantedrealm.util;

import com.elravo.enchantedrealm.R;

public class TimeFormatter {
	public static String formatSeconds(long seconds){
		return format(seconds * 1000);
	}
	
	public static String format(long millisec){
		// Sub-second time is truncated. For example, 90061000 ms becomes 90061 s, which is 1 d 1 h
		// 1 m 1 s, so the days/hours format gets (1, 1).
		int seconds = (int) (millisec / 1000);
		int d = seconds/86400;
		int h = (seconds%86400)/3600;
		int m = ((seconds%86400)%3600)/60;
		int s = ((seconds%86400)%3600)%60;
		
		if (d > 0)
			return String.format(i18n.getString(R.string.time_format_days_hours), d, h);
		if (h > 0)
			return String.format(i18n.getString(R.string.time_format_hours_mins), h, m);
		return String.format(i18n.getString(R.string.time_format_mins_secs), m, s);
		
	}
}
