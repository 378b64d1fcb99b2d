/*
 * Bank category picker with two tiles, one for crystal and one for gold. Each tile shows a
 * background, a hidden highlight, an icon button and a label. Title and close are removed and
 * added again, so they sit above the children added before them. Each tile's highlight follows its
 * icon's pressed state through a state callback on the icon's model.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.RelativeLayout;

import net.hockeyapp.android.R;

public class BankCategoriesWindow extends NewWindow {
	public BankCategoryItem real;
	
	public BankCategoryItem gold;
	
	public BankCategoriesWindow(WindowModel model) {
		super(model);
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}
	
	@Override
	protected void setLayout() {
		//bring title to the top
		removeChild(title);
		title.setText(i18n.getString(R.string.bank_categories_title));
		addAt(title, 117, 10, 262, 43);
		//bring close button to the top
		removeChild(close);
		addAt(close, 394, 5);
		
		real = new BankCategoryItem("real", i18n.getString(R.string.bank_categories_crystal));
		addAt(real, 81, 65);
		
		gold = new BankCategoryItem("gold", i18n.getString(R.string.bank_categories_gold));
		addAt(gold, 248, 65);
		
		//reposition and resize the gold icon
		gold.removeChild(gold.icon);
		// Removing and re-adding the gold icon replaces the 25,49 placement the tile gave it with
		// 32,42 at 98 by 98.
		gold.addAt(gold.icon, 32, 42, 98, 98);
	}
	
	@Override
	protected String getBaseTheme() {
		return "/bank_categories_window";
	}
	
	public class BankCategoryItem extends RelativeLayout {
		public BitmapWidget background;
		
		public final BitmapWidget hightlight;
		
		public final BitmapButton icon;
		
		public BitmapLabel label;
		
		public BankCategoryItem(String iconTheme, String labelText) {
			setTheme("item");
			
			background = new BitmapWidget("background");
			addAt(background, 2, 7);
			
			hightlight = new BitmapWidget("highlight");
			hightlight.setVisible(false);
			addAt(hightlight, 0, 0);
			
			icon = new BitmapButton("", iconTheme);
			addAt(icon, 25, 49, 113, -1);
			icon.getModel().addStateCallback(new Runnable(){
				@Override
				public void run() {
					// Runs on each state change of the icon's model, so the highlight is visible
					// only while the icon is pressed.
					hightlight.setVisible(icon.getModel().isPressed());
				}
			});
			
			label = new BitmapLabel(labelText, "label");
			addAt(label, 23, 160, 113, 29);
		}
	}
}
