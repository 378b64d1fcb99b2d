/*
 * Quest window that repositions the inherited close button and title and adds left and right arrow
 * buttons at its edges. init builds these children in the constructor, before the model gets its
 * root and onCreate runs.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;

public class ActiveQuestsWindow extends NewWindow {
	public BitmapButtonAnimated btnLeft;
	
	public BitmapButtonAnimated btnRight;
	
	public ActiveQuestsWindow(WindowModel model) {
		super(model);
		init();
		model.setRoot(this);
		model.onCreate();
	}
	
	
	public void init() {
		//add layout to close button
		moveChildTo(close, 680, 0);
		moveChildTo(title, 241, 12, 290, 56);
		
		btnLeft = new BitmapButtonAnimated("btn_left");
		btnLeft.setVisible(true);
		addAt(btnLeft, 1, 200);
		
		btnRight = new BitmapButtonAnimated("btn_right");
		btnRight.setVisible(true);
		addAt(btnRight, 719, 200);
	}
	
	@Override
	protected void setLayout() {
	}
	
	@Override
	protected String getBaseTheme() {
		return "/active_quests_window";
	}
}
