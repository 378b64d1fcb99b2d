/*
 * Modal settings panel built on TWindow. The constructor creates a close button and a 290x233 list
 * area at 25,70. addRow then appends label-and-toggle rows from top to bottom, 55 pixels apart.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;

public class SettingsWindow extends TWindow {
	
	public BitmapButton close;
	public RelativeLayout itemsList;
	
	private static final int rowHeight = 55;
	
	private int rows =0;

	
	
	public SettingsWindow(WindowModel model){
		super(model);		
		
		this.model = model;
		
		setTheme("/settings");
		
		this.close = new BitmapButton("btn_close");
		addAt(this.close, 0, 0, 62, 62);
		
		itemsList = new RelativeLayout("");
		addAt(itemsList, 25, 70, 290, 233);
		
		
		model.setRoot(this);
		model.onCreate();
	}
	
	
	@Override
	public boolean isModal(){
		return true;
	}
	
	/**
	 * rows grows on every call, so a row without an icon still takes its 55-pixel slot. For
	 * example, the third call puts its label at y 110. Toggle buttons are registered with the
	 * model under "btn_" plus the theme name, so two rows with the same theme use one key.
	 */
	public void addRow(String name,String  iconTheme,boolean enabled, Runnable callback){
		BitmapLabel needTimeLabel = new BitmapLabel(name,"label");
		itemsList.addAt(needTimeLabel, 0, rows*rowHeight);
		if (iconTheme!=null){
			BitmapButtonAnimated bb = new BitmapButtonAnimated(iconTheme);
			bb.getModel().setSelected(enabled);
			if (callback!=null)
				bb.addCallback(callback);
			itemsList.addAt(bb, 170, rows*rowHeight);
			model.add("btn_"+iconTheme, bb);
		}
		rows++;
	}
	
	@Override
	protected void layout(){
		super.layout();
		// close moves on every layout pass to 17 pixels in from the right edge and 1 pixel below
		// the top, replacing the 0,0 position set in the constructor.
		close.setPosition(getX() + getWidth() - close.getWidth() - 17, getY() + 1);
	}

}
