/*
 * Non-modal offer popup built from the OfferWindowModel's offer, showing a title, an icon made
 * from the offer's image bytes, a name, a description and an animated download button. Each text
 * is set only when its field is non-null, and the widths follow the model's width. ok records
 * whether building the icon succeeded. layout pins the close button to the window's top-right
 * corner.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.privolio.integration.OfferObject;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.models.OfferWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class OfferWindow extends TWindow{

	/**
	 * Stays true unless building the icon throws; an offer without icon bytes still leaves it
	 * true.
	 */
	public boolean ok;
	
	private final int margin_left = 20;
	
	public BitmapButton close;
	
	private HTMLTextAreaModel htmlWindowTitle;
	private TextArea windowTitle;	
	
	private BitmapButton icon;	
	private HTMLTextAreaModel htmlName;
	private TextArea textName;
	
	private HTMLTextAreaModel htmlDesc;
	private TextArea textDesc;	
	
	public BitmapButtonAnimated btn_download;
	
	public OfferWindow(WindowModel model) {
		super(model);
		
		this.model = model;

		setTheme("/offer");
		
		close = new BitmapButton("btn_close");
		addAt(close, 0,0,62,62);
		
		htmlWindowTitle= new HTMLTextAreaModel();		
		windowTitle= new TextArea( htmlWindowTitle);
		windowTitle.setTheme("windowTitle");
		// Text rows and the icon all start at x = 20 and take the model's width.
		addAt(windowTitle, margin_left, 60, getModel().width, 20);
		
		icon = new BitmapButton("");
		addAt(icon, margin_left, 80, getModel().width, 92);
		
		htmlName = new HTMLTextAreaModel();
		textName = new TextArea( htmlName);
		textName.setTheme("name");
		addAt(textName, margin_left, 180, getModel().width, 20);
		
		htmlDesc = new HTMLTextAreaModel();
		textDesc = new TextArea( htmlDesc);
		textDesc.setTheme("description");
		addAt(textDesc, margin_left, 200, getModel().width, 40);
		
		btn_download = new BitmapButtonAnimated("btn_download");
		addAt(btn_download, margin_left+10, 240);
			
		OfferObject offer = getModel().getOffer();
		
		if (offer.obj.windowTitle != null)
			htmlWindowTitle.setHtml("<p style=\"text-align:center\">"+offer.obj.windowTitle+"</p>");		
				
		ok = true;
		try {
			if (offer.iconBytes != null) {
				// The bytes are decoded and copied into an RGBA8888 pixmap whose sides are rounded
				// up to powers of two, so 100 by 70 becomes 128 by 128. The texture is built from
				// the padded copy, and the sprite is meant to show only the original-size region
				// at its top-left.
				Pixmap pixmap = new Pixmap(offer.iconBytes, 0, offer.iconBytes.length);
				int w = MathUtils.nextPowerOfTwo(pixmap.getWidth());
		        int h = MathUtils.nextPowerOfTwo(pixmap.getHeight());
		        Pixmap power2pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		        power2pixmap.drawPixmap(pixmap, 0, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight());
				Texture texture = new Texture(power2pixmap);
				power2pixmap.dispose();
				pixmap.dispose();
				
				Sprite surface = new Sprite(texture, pixmap.getWidth(), pixmap.getHeight());
				GdxImageMt iconMt = new GdxImageMt(surface, MtTycoonActivity.getCurrent().viewport.UI.getBatch());
				
				icon.setIcon(iconMt);
			}
		} catch (Exception e) {
			ok = false;
		}
		
				
		if (offer.obj.name != null)
			htmlName.setHtml("<p style=\"text-align:center\">"+offer.obj.name+"</p>");		
		
		if (offer.obj.description != null)
			htmlDesc.setHtml("<p style=\"text-align:center\">"+offer.obj.description+"</p>");
		
		if (offer.obj.buttonText != null)
			btn_download.setBtnLabel(offer.obj.buttonText, "txt_lbl", 0, 0);
		
		model.setRoot(this);
		model.onCreate();
	}
	
	@Override
	public boolean isModal() {
		return false;
	}
	
	@Override
	protected void layout() {
		super.layout();
		
		// With a window 400 wide and a close button 62 wide, the button sits at x + 321, which is
		// 17 pixels in from the right edge and 1 pixel below the top.
		close.setPosition(getX()+getWidth()-close.getWidth()-17, getY()+1);
	}

	@Override
	public OfferWindowModel getModel(){
		return (OfferWindowModel) model;
	}
}
