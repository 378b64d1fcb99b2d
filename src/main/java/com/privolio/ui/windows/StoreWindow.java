/*
 * Sets up the store window shell: moves the close button, adds an empty-themed RelativeLayout at
 * (19, 69) exposed as section_container, then roots and creates the model.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.RelativeLayout;

public class StoreWindow extends NewWindow {
	public RelativeLayout section_container;

	public StoreWindow(WindowModel model) {
		super(model);

		setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	@Override
	protected void setLayout() {
		moveChildTo(close, 715, 6);

		section_container = new RelativeLayout("");
		addAt(section_container, 19, 69);
	}

	@Override
	protected String getBaseTheme() {
		return "/shop_category_window";
	}
}
