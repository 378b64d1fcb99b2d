/*
 * A NewWindow warning that assets must be downloaded, showing an exclamation icon, a centered HTML
 * message and a download button. The button's label and callbacks are supplied from outside
 * through the public setters.
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class NeedDownloadAssetsWarningWindow extends NewWindow {
	/**
	 * As a field initializer this runs after the NewWindow constructor returns, so the button
	 * exists before the constructor body adds it.
	 */
	private BitmapButtonAnimated btn_download = new BitmapButtonAnimated("btn_download");
	private BitmapWidget icon_exclamation;
	private HTMLTextAreaModel messageText;
	private TextArea messageView;

	public NeedDownloadAssetsWarningWindow(WindowModel model) {
		super(model);
		
		addAt(btn_download, 169, 204);
		
		icon_exclamation = new BitmapWidget("icon_exclamation");
		addAt(icon_exclamation, 32, 82);
		messageText = new HTMLTextAreaModel();
		messageView = new TextArea(messageText);
		addAt(messageView, 152, 88, 414, 88);
		
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	@Override
	protected void setLayout() {
		moveChildTo(close, 542, 7);
		moveChildTo(title, 147, 14, 325, 35);
	}

	@Override
	protected String getBaseTheme() {
		return "/need_download_assets";
	}
	
	public void setMessageText(String text) {
		// The text is wrapped in a centered div and parsed as HTML.
		messageText.setHtml("<div style=\"text-align:center\">"+text+"</div>");
	}
	
	public void setDownloadButton(String text) {
		btn_download.setBtnLabel(text, "txt_lbl", 0, 0);
	}
	
	public void addDownloadButtonCallback(Runnable callback) {
		btn_download.addCallback(callback);
	}
}
