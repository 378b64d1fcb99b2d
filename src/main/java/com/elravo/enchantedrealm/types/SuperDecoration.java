/*
 * A building with a fixed effect factor copied from its settings and shown to the player as a
 * percentage. It draws no affected area, and its state time counts seconds since the object was
 * constructed.
 */
package com.elravo.enchantedrealm.types;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.render.RenderManager;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

public class SuperDecoration extends Building {

	protected float multipiller = 0f;
	/**
	 * Creation time in milliseconds, the zero point for getStateTime.
	 */
	private long time = 0;
	
	public SuperDecoration(ItemSettings settings, MapObjectSettings inst_settings) {
		super(settings, inst_settings);
		multipiller = settings.multipiller;
		time = System.currentTimeMillis();
	}
	
	public float getEffect()
	{
		return multipiller;
	}
	
	@Override
	public void showAffected(Point absoluteOrigin, RenderManager rndMgr, SpriteBatch batch, Viewport v)
	{
	}
	
	@Override
	public float getStateTime()
	{
		return (System.currentTimeMillis() - time)/1000.0f;
	}
	
	@Override
	public String activeState() {
		String text = "";
		try {
			text = i18n.getString(R.string.superdecoration_hint);
			// The float is concatenated as text, so 0.25 shows as "25.0%". Any failure in the
			// lookup or the formatting is logged and yields an empty hint.
			text = String.format(text, ((multipiller * 100f) + "%"));
		}
		catch( Exception e ) {
			MtLog.ex(e);
			text = "";
		}
		return text; 
	}
	
	public static String getShortInfo(ItemSettings instance) {
		String shortInfo = i18n.getString(R.string.superdecoration_short_info);
		
		// Truncated to a whole percent, so 0.255 gives 25.
		return String.format(shortInfo, new Integer((int)(instance.multipiller*100)));
	}
}
