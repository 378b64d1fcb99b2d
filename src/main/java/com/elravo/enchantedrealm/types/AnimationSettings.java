package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Settings for frame animation
 *
 */
public class AnimationSettings {
	
	/**
	 * Filename of spritesheet
	 */
	public String url = "";
	
	/**
	 * Flip horizontally
	 */
	public boolean flip = false;
	
	/**
	 * Durations of animation frames, keyed by frame index
	 */
	public HashMap<Integer, Float> durations = new HashMap<Integer, Float>();
	
	/**
	 * Offset frame draw by x, y
	 */
	public Point offset = new Point();
	
	
	public AnimationSettings() {
	}
	
	/**
	 * Reads settings from a JSON template
	 */
	public AnimationSettings(JSONObject template) {
		// Any failure, such as a missing url or a non-numeric frame key, is only logged; fields
		// read before it keep their values.
		try {
			url = template.getString("url");
			offset = StorageHelper.pointFromJson(template, "offset");
			flip = template.optBoolean("flip");
			
			JSONObject durationsObj = template.optJSONObject("frameDurations");
			
			if (durationsObj != null) {
				Iterator<String> it = durationsObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					int id = Integer.parseInt(key);
					durations.put(id, (float) durationsObj.getDouble(key));
				}
			} else {
				// Used only without frameDurations; -1 marks it absent, so an explicit -1 also
				// gives the default.
				Double duration = template.optDouble("frameDuration", -1);
				if (duration != -1) {
					// A single duration is stored under frame index 0.
					durations.put(0, duration.floatValue());
				} else {
					durations.put(0, MtAnimation.DEFAULT_DURATION);
				}
			}
		} catch (Exception e) {
			MtLog.ex(e);
		}
	}
}
