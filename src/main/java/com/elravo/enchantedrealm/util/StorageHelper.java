/*
 * Loads bundled assets: images decoded from images/, the item library parsed from a
 * locale-specific .dat JSON asset with an English fallback, and points read from JSON x/y fields.
 * loadLibrary depends on loadToString, which picks the file by the default locale.
 */
package com.elravo.enchantedrealm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.ItemLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageHelper {

	/**
	 * For example, "a/b/gold_coin.png" keeps "gold_coin.png" after the last slash, becomes
	 * "gold-coin.png", then drops ".png" to give "gold-coin".
	 */
	public static String prepUrl(String aUrl) {
		return aUrl.substring(aUrl.lastIndexOf("/") + 1)
				.replaceAll("_", "-").replaceAll(".png", "");
	}

	public static Bitmap loadBitmap(String filename) {
		Bitmap bitmap = null;

		// Asset file names use hyphens, so underscores are converted the same way as in prepUrl.
		String url = filename.replaceAll("_", "-");

		try {
			InputStream inputStream = MtApplication.getInstance().getAssets()
					.open("images/" + url);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			MtLog.ex(e);
		}

		// A missing or undecodable asset is only logged, and null is returned.
		if (bitmap == null || bitmap.getWidth() == -1)
			MtLog.e("invalid bitmap: " + url);

		return bitmap;
	}

	public static ItemLibrary loadLibrary() {
		ItemLibrary library = null;
		try {
			final long tickCount = System.currentTimeMillis();

			MtLog.d("Opening items.js...");
			// Reads items.<locale>.dat, or items.en.dat if the locale file is absent.
			final String json = loadToString("items");

			final JSONObject root = new JSONObject(json);

			final long endCount = System.currentTimeMillis() - tickCount;
			MtLog.d("Time to parse items.js " + endCount);

			library = new ItemLibrary(root);
		} catch (JSONException e) {
			// Parse failures return null; a failed read yields an empty string, which also fails
			// to parse and so returns null.
			return null;
		}
		return library;
	}

	public static Point pointFromJson(JSONObject template, String string) {
		// A missing key gives a point at (0,0).
		return pointFromJson(template.optJSONObject(string));
	}

	public static Point pointFromJson(JSONObject template) {
		if (template != null)
			return new Point(template.optInt("x"), template.optInt("y"));
		else
			return new Point();
	}

	public static String loadToString(String filename) {
		StringBuffer strBuffer = new StringBuffer();
		// A default locale of en_US gives "en_us", so items.en_us.dat is tried first.
		final String lc = Locale.getDefault().toString().toLowerCase();
		String fn = null;
		try {
			// The stream is opened and closed at once, only to probe whether the asset exists.
			InputStream is = MtApplication.getInstance().getAssets().open(filename + "." + lc + ".dat");
			is.close();
			fn = filename + "." + lc + ".dat";
		} catch (Exception e) {
			MtLog.e("Failed to open " + filename + "." + lc + ".dat for locale" + " " + lc);
		}
		if (fn == null) {
			fn = filename + ".en.dat";
			MtLog.e("Fallback to " + fn);
		}
		
		InputStream inputStream = null;

		try {
			inputStream = MtApplication.getInstance().getAssets().open(fn);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream));
			String str = br.readLine();
			// readLine strips line breaks, so lines are joined with no separator, which JSON
			// tolerates.
			while (str != null) {
				strBuffer.append(str);
				str = br.readLine();
			}
		} catch (IOException e) {
			// On an I/O error, whatever was read so far is returned, possibly nothing.
			MtLog.e("Failed to open " + fn + " for locale" + " " + lc);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return strBuffer.toString();
	}

}
