/*
 * Draws a list of GdxImageMt images at the widget's origin, each at its own oWidth by oHeight. The
 * preferred size comes from the first image only. The constructor subscribes to the game's
 * cache-clear trigger, and beforeRemoveFromGUI unsubscribes it.
 */
package com.privolio.ui.widgets;

import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.GdxImageMt;

import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

/**
 * container for GdxImageMt instances
 */

public class ImageWidget extends Widget {
	private ArrayList<GdxImageMt> images = null;

	private TriggerListner pauseTriger = new TriggerListner(){
		@Override
		public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
			// On a cache-clear event, each image's cache is cleared; a failure on one image is
			// logged and the rest still run.
			if(images==null || images.size()<=0) return;
			
			for(GdxImageMt img : images) {
				try{img.clearCache();}catch(Exception ex){MtLog.ex(ex);}
			}
		}
	};

	public ImageWidget() {
		setTheme("");
		Trigger.attach(TriggerEvent.type.gameClearCache, pauseTriger);
	}

	public void setImages(ArrayList<GdxImageMt> images) {
		// Keeps the caller's list reference and invalidates the layout so the preferred size is
		// read again.
		this.images = images;
		invalidateLayout();
	}
	
	@Override
	public int getPreferredHeight() {
		// A null or empty list falls back to the default size.
		return (null!=images && images.size()>0)?(images.get(0).oHeight):super.getPreferredHeight();
	}

	@Override
	public int getPreferredWidth() {
		return (null!=images && images.size()>0)?(images.get(0).oWidth):super.getPreferredWidth();
	}

	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);
		if (null!=images) {
			for (GdxImageMt image : images) {
				// All images share the widget's origin, so later ones paint over earlier ones.
				image.draw(getAnimationState(), getX(), getY(), image.oWidth, image.oHeight);
			}
		}
	}

	@Override
	protected void beforeRemoveFromGUI(GUI gui) {
		try{
			Trigger.detach(TriggerEvent.type.gameClearCache, pauseTriger);
		}catch(Exception ex){
			
		} 
		super.beforeRemoveFromGUI(gui);
	}
}
