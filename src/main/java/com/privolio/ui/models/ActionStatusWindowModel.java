/*
 * Holds the state behind a status window: a title, a text, a colour choice and a scale. Each
 * setter for those three raises needInvalidate so the view knows to redraw. The position is worked
 * out again on every call from the viewport and the experience bar, so it follows screen size
 * changes.
 */
package com.privolio.ui.models;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.elravo.enchantedrealm.render.Viewport;
import com.privolio.ui.windows.ActionStatusWindow;

public class ActionStatusWindowModel extends WindowModel {

	public enum ASWColor {
		black,
		red,
	}
	
	private Vector2 position = new Vector2();
	private float scale = 1f;
	public boolean needInvalidate = true;
	
	private String text;
	private String title;
	
	private ActionStatusWindow root;
	private Viewport viewport;
	
	public final int width = 743;
	public final int height = 66;

	ASWColor color = ASWColor.black;

	public ActionStatusWindowModel(SpriteBatch batch, Viewport view) {
		super(batch);
		viewport = view;
	}

	public void onCreate() {
		super.onCreate();
		root = (ActionStatusWindow) getRoot();
	}
	
	public Vector2 getPosition() {
		final Point screenDim = this.viewport.getDimensions();
		// Centres the fixed 743-pixel width: on a 1024-wide screen x is (1024 - 743) / 2 = 140.
		this.position.x = (screenDim.x - width)/2;
		this.position.y = this.viewport.UI.getHud().exp_bar.getBarHeight() + 10;
		return this.position;
	}
	
	public void setTitle(String title) {
		// Null becomes an empty string, but the getters still return null until the first set
		// call.
		this.title = title == null ? "" : title;
		
		this.needInvalidate = true;		
	}
	
	public void setText(String text) {
		this.text = text == null ? "" : text;
		
		this.needInvalidate = true;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getText() {
		return this.text;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
		// Needs onCreate to have run first, since root is only assigned there. The size is divided
		// by scale, so 0.5 gives 1486 x 132.
		root.setSize( (int) (width / scale), (int) (height / scale));
	}
	
	public void setTextColor(ASWColor color) {
		this.color = color;
		this.needInvalidate = true;
	}
	
	public ASWColor getColor() {
		return this.color;
	}
}
