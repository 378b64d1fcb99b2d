/*
 * Shows a one-button alert with a background, a message label and an animated ok button, setting
 * the model as root and creating it last. onClose asks the current viewport UI to close this
 * window.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.TWindow;

public class MarketAlertWindow extends TWindow {
	public BitmapLabel title;
	public BitmapButtonAnimated ok;
	
	public MarketAlertWindow(WindowModel model) {
		super(model);
		setTheme("/market_alert_window");
		
		addAt( new BitmapWidget("bg"), 0, 0);
		
		title = new BitmapLabel("", "msg");
		addAt(title, 37, 65, 417, 30);
		
		ok = new BitmapButtonAnimated("ok");
		addAt(ok, 158, 117);
		
		model.setRoot(this);
		model.onCreate();
	}
	
	public void onClose(){
		MtTycoonActivity
		.getCurrent().viewport.UI.closeWindow(this);
	}
}
