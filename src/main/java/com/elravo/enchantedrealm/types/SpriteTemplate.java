/*
 * Holds one sprite's texture name, offset and optional named animations, parsed from a JSON
 * object. prepareURL reduces the JSON path to a bare name, which is stored in url while rawUrl
 * keeps the path as given.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Настройки спрайта: текстура, позиция и смещение.
 * 
 */
public class SpriteTemplate {
	public String url = "";
	public String rawUrl = "";
	public Point dimensions = new Point();
	public Point offset = new Point();
	public HashMap<String, AnimationSettings> animations = null;
	
	public SpriteTemplate() {}
	
	public SpriteTemplate(JSONObject storage) {
		// A JSONException is logged and parsing stops at that point, leaving later fields at their
		// defaults. An absent url or animation name raises it, but an absent animations array does
		// not.
		try {
			this.url = storage.getString("url");
			rawUrl = this.url;
			this.url = prepareURL(rawUrl);
			
			this.offset = StorageHelper.pointFromJson(storage, "offset");
			
			JSONArray animationsSetting = storage.optJSONArray("animations");
			if ( animationsSetting != null ) {
				animations = new HashMap<String, AnimationSettings>();
				for ( int i = 0; i < animationsSetting.length(); ++i ) {
					JSONObject animationStorage = animationsSetting.getJSONObject(i);
					String name = animationStorage.getString("name");
					AnimationSettings anim = new AnimationSettings(animationStorage);
					// A later animation with the same name replaces an earlier one.
					animations.put(name, anim);
				}
			}
		} catch (JSONException e) {
			MtLog.ex(e);
		}
	}
	
	/**
	 * Drops the extension, turns underscores into hyphens, then keeps only the text after the last
	 * slash, so "images/road_tile.png" becomes "road-tile".
	 */
	public static String prepareURL(String url) {
		int idx = url.lastIndexOf('.');
		
		if (idx != -1)
			url = url.substring(0, idx);

		url = url.replaceAll("_", "-");
		idx = url.lastIndexOf('/');

		if (idx != -1)
			url = url.substring(idx + 1);

		return url;
	}
}
