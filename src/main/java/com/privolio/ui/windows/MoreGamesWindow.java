/*
 * A NewWindow with a vertically scrolling pane for entries. setLayout moves the inherited close
 * button and title by removing and re-adding them, then creates the scroller, whose content stays
 * empty here.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;

import de.matthiasmann.twl.TouchScrollPane;

public class MoreGamesWindow extends NewWindow {

	public TouchScrollPane items_scroller;

	public MoreGamesWindow(WindowModel model) {
		super(model);
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}
	
	@Override
	protected void setLayout() {
		removeChild(title);
		removeChild(close);
			
		addAt(close, 715, 6);
		addAt(title, 240, 12, 319, 40);
		
		items_scroller = new TouchScrollPane(null);
		items_scroller.setFixed(TouchScrollPane.Fixed.HORIZONTAL);
		items_scroller.setTheme("items_scroller");
		items_scroller.getVerticalScrollbar().setTheme("");
		addAt(items_scroller, 40, 80,750, 360);
	}

	@Override
	protected String getBaseTheme() {		
		return "/more_games_window";
	}

}
