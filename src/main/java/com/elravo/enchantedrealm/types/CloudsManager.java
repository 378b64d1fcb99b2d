/*
 * Loads cloud sprites from the raw clouds asset and scrolls them horizontally across the
 * background matte. Each frame, every cloud advances by elapsed time times velocity and wraps once
 * it passes the matte width. Positions are kept relative to the matte origin and converted to
 * screen coordinates only when drawing.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudsManager {
	private ArrayList<Cloud> clouds = new ArrayList<Cloud>();
	private Point matteOrigin;
	private int matteWidth;
	private Viewport view;
	private int top_offset;
	private int padding;
	private float velocity;
	private float lastT = 0f;
    private long time = 0;
	private Point cloudPos = new Point();
	
	public CloudsManager(Viewport view) {
		this.view = view;

		JSONObject value = ItemFactory.getRawAsset("clouds");

		// When the section is missing, the cloud list stays empty, so draw only updates lastT.
		if (value == null) {
			MtLog.e("Can't find clouds section");
		} else {
			try {
				top_offset = value.getInt("top_offset");
				velocity = (float) value.getDouble("velocity");
				padding = value.getInt("padding");

				JSONArray sprites = value.getJSONArray("sprites");
				for (int i = 0; i < sprites.length(); i++) {
					JSONObject sprite =  (JSONObject) sprites.get(i);
					// Clouds start spaced by padding along x, all at top_offset: with padding 200,
					// the third cloud starts at x 400.
					clouds.add(new Cloud(sprite.optString("url"), new Point(padding * i, top_offset)));
				}
			} catch (JSONException e) {
				MtLog.ex(e);
			}

			matteOrigin = view.getBackground().surface;
			matteWidth = view.getBackground().getDimensions().x - view.getBackground().framePadding * 2;
			time = System.currentTimeMillis();
		}
	}
	
	public void draw(SpriteBatch spriteBatch) {

		float t = getStateTime();

		// dt is a distance, not a time: 0.05 s since the last frame at velocity 20 moves each
		// cloud 1 unit.
		float dt = (t - lastT) * velocity;
		lastT = t;

    	for (Cloud cloud: clouds) {

    		cloud.position.x += dt;
    		// A cloud past the right edge moves back by matteWidth plus its own width, so it
    		// re-enters fully from beyond the left edge.
    		if (cloud.position.x >= matteWidth)
    			cloud.position.x -= (matteWidth + cloud.width);

    		cloudPos.set((int)(matteOrigin.x + cloud.position.x), (int)(matteOrigin.y + cloud.position.y));
    		Point scr = view.t.surfaceToScreen(cloudPos);

    		cloud.getSprite().setPosition(scr.x, scr.y);
        	cloud.getSprite().draw(spriteBatch);
    	}
	}

	private float getStateTime() {
		return (System.currentTimeMillis() - time) / 1000f;
	}

	public void clearCache() {
		for (Cloud cloud: clouds)
			cloud.clearCache();
	}
}
