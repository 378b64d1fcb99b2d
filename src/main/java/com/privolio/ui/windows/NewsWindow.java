/*
 * Lays out a news list with a subtitle bar, a horizontally scrolling list, an info box and edge
 * shadows, plus an EventCatcher attached to the model. On each layout it asks the model, cast to
 * InventoryWindowModel, to scroll to the selected item, and it stretches the catcher over the
 * whole window. setDescrText and setInfoText fill the subtitle and info boxes with centered HTML.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.InventoryWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.EventCatcher;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.TouchScrollPane;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class NewsWindow extends NewWindow {

	private BitmapWidget scroll_list_bg = new BitmapWidget("scroll_list_bg");
	
	public BitmapWidget img_item_filter_background;
	private HTMLTextAreaModel descrText;
	private TextArea itemFilterLabelView;
	
	private BitmapWidget info_bg;
	public HTMLTextAreaModel infoText;
	private TextArea infoView;
	
	public TouchScrollPane items_scroller;
	
	public BitmapWidget img_shadow_left;
	public BitmapWidget img_shadow_right;
	
	public EventCatcher eventCatcher;

	public NewsWindow(WindowModel model) {
		super(model);
		
		addAt(scroll_list_bg,	18, 112);
		
		img_item_filter_background = new BitmapWidget("subtitle_background");
		addAt(img_item_filter_background, 24, 66, 750, -1);
		
		descrText = new HTMLTextAreaModel();
		itemFilterLabelView = new TextArea(descrText);
		itemFilterLabelView.setTheme("subtitle"); // WARNING: same theme!
		addAt(itemFilterLabelView, 48, 82, 700, 20);
		
		info_bg = new BitmapWidget("info_bg");
		addAt(info_bg, 22, 335, 750, 123);
		
		infoText = new HTMLTextAreaModel();
		infoView = new TextArea(infoText);
		infoView.setTheme("subtitle");  // WARNING: same theme!
		addAt(infoView, 48, 343, 700, 100);
		
		// Fixed vertically, so the list moves only sideways; the two shadows below are placed at
		// its left and right ends.
		items_scroller = new TouchScrollPane(null);
		items_scroller.setFixed( TouchScrollPane.Fixed.VERTICAL);
		items_scroller.setTheme("items_scroller");
		items_scroller.getHorizontalScrollbar().setTheme("hscrollbar");
		addAt(items_scroller, 18, 127, 757, 203); 
		
		img_shadow_left = new BitmapWidget("img_shadow_left");
		addAt(img_shadow_left, 0, 128);
		img_shadow_right = new BitmapWidget("img_shadow_right");
		addAt(img_shadow_right, 694, 128);
		
		// Added after all other children and resized to the full window on every layout pass.
		eventCatcher = new EventCatcher("");
		eventCatcher.attachHandler(model);
		addAt(eventCatcher, 0, 0);
		
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	@Override
	protected void setLayout() {
		moveChildTo(close, 713, 6);
	}

	@Override
	protected String getBaseTheme() {
		return "/news_window";
	}

	public void setDescrText(String text){
		descrText.setHtml("<div style=\"text-align:center\">"+text+"</div>");
	}
	@Override
	protected void layout() {
		// Any exception in this pass is swallowed, including a failed model cast. Because
		// scrolling runs before the catcher is resized, a failure there leaves the catcher at its
		// previous size.
		try {
			super.layout();
			((InventoryWindowModel)model).scrollToSelectedItem();
			if ( eventCatcher != null )
			{
				eventCatcher.setPosition(0,  0);
				eventCatcher.setSize(getWidth(), getHeight());
			}
		} catch (Exception ignore) {}
	}
	
	public void setInfoText(String text) {
		// Same centered wrapping as setDescrText, applied to the info box below the list.
		infoText.setHtml("<div style=\"text-align:center\">"+text+"</div>");
	}

}
