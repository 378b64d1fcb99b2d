/*
 * Builds a fixed-position promo-code sharing window. The constructor lays out every widget first.
 * Only then does it hand the window to the model as root and call onCreate, so the model finds the
 * public widget fields already filled. All positions are absolute pixel offsets. The four "area"
 * text areas run from y 95 down to y 360, with the two share buttons between the header and footer
 * text.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;

import de.matthiasmann.twl.TextArea;

public class PostPromocodeWindow extends NewWindow {

	public BitmapButtonAnimated btnBack;
	public BitmapButton btnFacebook;
	public BitmapButton btnTwitter;
	public BitmapLabel postBgLabel;
	public TextArea txtBtnFooter;
	public TextArea txtBtnHeader;
	public TextArea txtDescription;
	public TextArea txtPromocode;

	public PostPromocodeWindow(WindowModel model){
		super(model);

		setLayout();
		
		model.setRoot(this);
		model.onCreate();		
	}

	@Override
	protected void setLayout(){
		// title and close are taken out and added again at this window's own coordinates: close at
		// 714,6, and title in a 319x40 box at 232,12.
		removeChild(title);
		removeChild(close);
		
		addAt(close, 714, 6);
		addAt(title, 232, 12, 319, 40);
		
		// The background label fills 570x340 at 111,65, and everything below up to y 360 sits
		// inside it. Only the back button at y 410 falls below it.
		postBgLabel = new BitmapLabel("post_bg_label");
		addAt(postBgLabel, 111, 65, 570, 340);

		
		btnFacebook = new BitmapButton("btn_facebook");
		addAt(btnFacebook, 324, 295);
		btnTwitter = new BitmapButton("btn_twitter");	
		addAt(btnTwitter, 400, 295);
		
		btnBack = new BitmapButtonAnimated("btn_back");
		addAt(btnBack, 320, 410);
		
		txtPromocode = new TextArea();
		txtPromocode.setTheme("area");
		addAt(txtPromocode, 156, 95, 500, 50);
		
		txtDescription = new TextArea();
		txtDescription.setTheme("area");
		addAt(txtDescription, 155, 150, 500, 100);
		
		txtBtnHeader = new TextArea();
		txtBtnHeader.setTheme("area");
		addAt(txtBtnHeader, 155, 270, 500, 30);
		
		txtBtnFooter = new TextArea();
		txtBtnFooter.setTheme("area");
		addAt(txtBtnFooter, 155, 360, 500, 30);

	}

	/**
	 * Does nothing if btnBack has not been created yet. The label uses the "txt_lbl" theme at
	 * offset 0,0 inside the button.
	 */
	public void setButtonBackText(String text){
		if(btnBack != null){
			btnBack.setBtnLabel(text, "txt_lbl", 0, 0);
		}
	}
	
	@Override
	protected String getBaseTheme(){
		return "/post_promocode_window";
	}

}
