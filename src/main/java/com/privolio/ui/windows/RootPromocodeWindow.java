/*
 * Builds the promo-code hub window as three stacked sections: gift code, post promo code and enter
 * promo code. Each section has a "category" background, a "label" title, an "area" text area and a
 * "button" button on the right at x 571. setLayout places everything at fixed pixel positions. It
 * runs before the model receives the window, so the model's onCreate can fill the public fields.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;

import de.matthiasmann.twl.TextArea;

public class RootPromocodeWindow extends NewWindow {

	public BitmapButton btnEnterGiftCode;
	
	public BitmapButton btnPostPromoCode;
	public BitmapButton btnEnterPromoCode;

	public TextArea giftArea;
	public TextArea postArea;
	public TextArea promoArea;
		
		
	public BitmapLabel giftBackground;
	public BitmapLabel giftLabel;
	public BitmapLabel postBackground;
	public BitmapLabel postLabel;
	public BitmapLabel promoBackground;
	public BitmapLabel promoLabel;

	public RootPromocodeWindow(WindowModel model){

		super(model);

		setLayout();
		
		model.setRoot(this);
		model.onCreate();		
	}

	@Override
	protected void setLayout(){
		// close and title are taken out and added again at the same header positions
		// PostPromocodeWindow uses: close at 714,6, and title at 232,12 in 319x40.
		removeChild(title);
		removeChild(close);
		
		addAt(close, 714, 6);
		addAt(title, 232, 12, 319, 40);
		
		// Sections start about 118 pixels apart, at y 87, 205 and 317. Each label sits roughly 30
		// pixels into its section, and each area about 30 pixels below its label.
		giftBackground = new BitmapLabel("category");
		addAt(giftBackground, 94, 87);
		
		giftLabel = new BitmapLabel("label");
		addAt(giftLabel, 161, 115);
		
		giftArea = new TextArea();
		giftArea.setTheme("area");
		addAt(giftArea, 161, 145, 400, 15);
		
		postBackground = new BitmapLabel("category");
		addAt(postBackground, 93, 205);
		
		postLabel = new BitmapLabel("label");
		addAt(postLabel, 161, 236);
		
		postArea = new TextArea();
		postArea.setTheme("area");
		addAt(postArea, 161, 266, 400, 15);
		
		promoBackground = new BitmapLabel("category");
		addAt(promoBackground, 93, 317);
		
		promoLabel = new BitmapLabel("label");
		addAt(promoLabel, 161, 344);
		
		// The promo area is narrower (310) and taller (40) than the gift and post areas (400x15).
		promoArea = new TextArea();
		promoArea.setTheme("area");
		addAt(promoArea, 161, 374, 310, 40);
		
		btnEnterGiftCode = new BitmapButton("button");
		addAt(btnEnterGiftCode, 571, 110);
		
		btnPostPromoCode = new BitmapButton("button");
		addAt(btnPostPromoCode, 571, 232);
				
		btnEnterPromoCode = new BitmapButton("button");
		addAt(btnEnterPromoCode, 571, 344);
		
	}
	
	@Override
	protected String getBaseTheme(){
		return "/root_promocode_window";
	}
}
