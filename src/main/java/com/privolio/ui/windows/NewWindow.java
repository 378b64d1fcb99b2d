/*
 * Base for themed windows that adds a title label and a close button. Subclasses supply the theme,
 * add their widgets, call setLayout to reposition these two, then set the model's root and create
 * it.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.TWindow;

public abstract class NewWindow extends TWindow {
	public BitmapLabel title;
	public BitmapButton close;
	
	public NewWindow(WindowModel model){
		super(model);
		
		this.model = model;

		// getBaseTheme is called from this constructor before subclass fields are set, so it must
		// not depend on them.
		setTheme(getBaseTheme());		
		
		title = new BitmapLabel("TitlE", "title");
		addAt(title, 243, 20, 313, 29);
		
		close = new BitmapButton("btn_close");
		addAt(close,0,0,61,59);
	}
	
	abstract protected void setLayout();
	
	abstract protected String getBaseTheme();	
	
	public void onClose(){
		MtTycoonActivity
		.getCurrent().viewport.UI.closeWindow(this);
	}
}
