/*
 * A non-modal panel pinned near the top-right of its parent. It lists item icons, each labelled
 * "x" plus a count, in a horizontal row over a background, with an HTML title tab below. Each
 * layout pass moves the title under the background and stretches two invisible buttons over the
 * background and the title, so taps on either area can be caught.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.math.Vector2;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class MiniCollectionWindow extends TWindow {
	private static final int TITLE_SHIFT_Y = -5;
	private static final int TITLE_SHIFT_X = -3;
	public TextArea title;
	public BoxLayout itemsList;
	public Widget bg;
	public BitmapButton touch_trap_items;
	public BitmapButton touch_trap_title;

	public MiniCollectionWindow(WindowModel model) {
		super(model);
		setTheme("/mini_collection");
		bg = new Widget();
		bg.setTheme("bg");
		addAt(bg, 0, 0);		
		title = new TextArea(new HTMLTextAreaModel());
		title.setTheme("title");
		title.setClip(true);
		addAt(title, 0, 0);
		
		itemsList = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
		itemsList.setTheme("");
		itemsList.setSpacing(10);
		addAt(itemsList, 20, 22);
		
		touch_trap_items = new BitmapButton("");
		addAt(touch_trap_items, 0, 0);
		
		touch_trap_title = new BitmapButton("");
		addAt(touch_trap_title, 0, 0);
		
		model.setRoot(this);
		model.onCreate();
	}
	
	/**
	 * Each entry is a 60 by 61 icon over an item_bg frame, labelled for example "x3" for count
	 * "3". Entries append in call order.
	 */
	public void add(BitmapButton icon, String count ){
		RelativeLayout r = new RelativeLayout();
		r.setTheme("item");
		BitmapWidget frame = new BitmapWidget("item_bg");
		r.addAt(frame, 0, 0);
		r.addAt(icon, 0, 0, 60, 61);	
		BitmapLabel label = new BitmapLabel("x"+count, "label");
		r.addAt(label, 6,41,48,12);
		itemsList.add(r);
	}
	
	@Override
	public boolean isModal() {
		return false;
	}
	
	@Override
	protected Vector2 positionInParent(int x0, int y0) {
		Widget parent = getParent();		
		if(parent != null){
			// Right-aligns the window to the parent's inner width, so an inner width of 800 and a
			// window width of 200 give x = 600; y is fixed at 32. Without a parent the given
			// coordinates are kept.
			int x = parent.getInnerWidth() - getWidth();
			int y = 32;
			return new Vector2(x,y);	
		}else{
			return new Vector2(x0,y0);
		}			
	}
	
	@Override
	protected void layout() {
		super.layout();
		// Puts the title's right edge 3 pixels left of the background's and its top 5 pixels above
		// the background's bottom edge.
		moveChildTo(title, bg.getWidth()-title.getWidth()+TITLE_SHIFT_X, bg.getHeight()+TITLE_SHIFT_Y);
		
		touch_trap_items.setPosition(bg.getX(), bg.getY());
		touch_trap_items.setSize( bg.getWidth(), bg.getHeight());
		
		touch_trap_title.setPosition(title.getX(), title.getY());
		touch_trap_title.setSize( title.getWidth(), title.getHeight());
	}
	
	/**
	 * The text is inserted as HTML, so tags in it take effect; the margins pad it inside the title
	 * tab.
	 */
	public void setTitle(String text) {
		((HTMLTextAreaModel)title.getModel()).setHtml("<div style=\"text-align: center; margin-left: 18px; margin-right: 18px; margin-bottom: 6px; margin-top: 3px; \">"+text+"</div><div></div>");
	}
}
