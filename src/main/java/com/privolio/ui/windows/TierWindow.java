package com.privolio.ui.windows;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.QuestIconWidget;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

/**
 * Two-page tier view. Every widget except the quest stack starts hidden, and each set/clear pair
 * toggles one widget.
 */
public class TierWindow extends NewWindow {
	public StockWidget<QuestIconWidget> questStack;
	public BitmapButtonAnimated btnFacebook;
	public BitmapButtonAnimated btnTwitter;
	
	private BitmapWidget separatorImg;
	private BitmapButton tierImg;
	private BitmapButtonAnimated btnLeft;
	private BitmapButtonAnimated btnRight;
	private TextArea txtChapter;
	
	private TextArea txtOnPage1;
	private TextArea txtOnPage2;
	private TextArea txtQuestRequest;
	
	private HTMLTextAreaModel shareText;
	private TextArea shareView;

	private Runnable btnLeftCallback = null;
	private Runnable btnRightCallback = null;
	
	
	public TierWindow(WindowModel model) {
		super(model);
		init();
		
		model.setRoot(this); //tier has its own layout
		// Registered under "root" in addition to setRoot, so it can be looked up by that name from
		// the model.
		model.add("root", this);
		model.onCreate();
	}

	public void init() {
		moveChildTo(close, 680, 0);
		moveChildTo(title, 241, 12, 290, 56);

		// Quest pool
		questStack = new StockWidget<QuestIconWidget>(3, "/quest_stack");
		questStack.setDirection(StackLayout.Direction.HORIZONTAL);
		// Stock of 3 quest icons laid out horizontally. It is registered as "questStack" and
		// placed in the same call.
		addAt(model.add("questStack", questStack), 420, 360);

		//separator
		separatorImg = new BitmapWidget("icon_separator");
		separatorImg.setVisible(false);
		addAt(separatorImg, 411, 350);

		btnTwitter = new BitmapButtonAnimated("btn_go_twitter");
		btnTwitter.setVisible(false);
		addAt(btnTwitter, 621, 366);

		shareText = new HTMLTextAreaModel();
		shareView = new TextArea(shareText);
		shareView.setTheme("share");
		shareView.setVisible(false);
		// Shared text uses its own "share" theme and a 150x25 box between the two social buttons.
		addAt(shareView, 385, 390, 150, 25);
		
		btnFacebook = new BitmapButtonAnimated("btn_go_facebook");
		btnFacebook.setVisible(false);
		addAt(btnFacebook, 549, 366);
		
		btnLeft = new BitmapButtonAnimated("btn_left");
		btnLeft.setVisible(false);
		addAt(btnLeft, 1, 200);
		
		btnRight = new BitmapButtonAnimated("btn_right");
		btnRight.setVisible(false);
		addAt(btnRight, 719, 200);
		
		txtChapter = new TextArea(new HTMLTextAreaModel());
		txtChapter.setTheme("txt_tier_page");
		// Clipping cuts off text that does not fit. For example, page 1 text is limited to
		// 280x154.
		txtChapter.setClip(true);
		txtChapter.setVisible(false);
		addAt(txtChapter, 55, 80, 320, 20);
		
		txtOnPage1 = new TextArea(new HTMLTextAreaModel());
		txtOnPage1.setTheme("txt_tier_page");
		txtOnPage1.setClip(true);
		txtOnPage1.setVisible(false);
		addAt(txtOnPage1, 75, 285, 280, 154);
		
		txtOnPage2 = new TextArea(new HTMLTextAreaModel());
		txtOnPage2.setTheme("txt_tier_page");
		txtOnPage2.setClip(true);
		txtOnPage2.setVisible(false);
		addAt(txtOnPage2, 410, 90, 292, 240);
		
		txtQuestRequest = new TextArea(new HTMLTextAreaModel());
		txtQuestRequest.setTheme("txt_tier_page");
		txtQuestRequest.setClip(true);
		txtQuestRequest.setVisible(false);
		addAt(txtQuestRequest, 410, 330, 292, 20);
		
		tierImg = new BitmapButton("img");
		tierImg.setVisible(false);
		// Starts hidden. It becomes visible only once setPage1TierImg gets a non-empty image name.
		addAt(tierImg, 75, 100, 296, 187);
	}

	/**
	 * Intentionally empty. The layout is built in init(), which the constructor calls.
	 */
	@Override
	protected void setLayout() {
	}

	@Override
	protected String getBaseTheme() {
		return "/tier_window";
	}
	
	/**
	 * This method can set separator as visible
	 */
	public void setSeparatorImg(){
		separatorImg.setVisible(true);
	}
	
	/**
	 * This method can set separator as invisible
	 */
	public void clearSeparatorImg(){
		separatorImg.setVisible(false);
	}
	
	/**
	 * This method can set twitter button as visible
	 */
	public void setTwitterButton(){
		btnTwitter.setVisible(true);
	}
	
	/**
	 * This method can clear twitter button
	 */
	public void clearTwitterButton(){
		btnTwitter.setVisible(false);
	}
	
	/**
	 * This method can set facebook button as visible
	 */
	public void setFacebookButton(){
		btnFacebook.setVisible(true);
	}
	
	/**
	 * This method can clear facebook button
	 */
	public void clearFacebookButton(){
		btnFacebook.setVisible(false);
	}
	
	/**
	 * This method can set Tier Window title.
	 * @param txt=Title text 
	 */
	public void setTitle(String txt){
		title.setText(txt);
	}
	
	/**
	 * Set left button visible and label for it
	 * @param txt=Button label
	 */
	public void setBtnLeft(String txt){
		btnLeft.setVisible(true);
		btnLeft.setBtnLabel(
				txt,
				"txt_lbl",
				0,
				0);
	}
	
	/**
	 * Add callback to left button
	 * @param callback=Button callback
	 */
	public void setBtnLeftCallback(Runnable callback){
		// The previous callback is detached first. Only the latest one stays attached, so repeated
		// calls do not stack handlers.
		if(btnLeftCallback != null){
			btnLeft.removeCallback(btnLeftCallback);
		}
		btnLeftCallback = callback;
		btnLeft.addCallback(callback);		
	}
	
	/**
	 * Set left button invisible and remove call back for it
	 */
	public void clearBtnLeft(){
		btnLeft.setVisible(false);
		// The stored reference is kept. A later setBtnLeft does not reattach it, so a new callback
		// must be set for the button to respond.
		if(btnLeftCallback != null){
			btnLeft.removeCallback(btnLeftCallback);
		}
	}
	
	/**
	 * Set right button visible and label for it
	 * @param txt=Button label
	 */
	public void setBtnRight(String txt){
		btnRight.setVisible(true);
		btnRight.setBtnLabel(
				txt,
				"txt_lbl",
				0,
				0);
	}
	
	/**
	 * Add callback to right button
	 * @param callback=Button callback
	 */
	public void setBtnRightCallback(Runnable callback){
		// The previous callback is detached first. Only the latest one stays attached, so repeated
		// calls do not stack handlers.
		if(btnRightCallback != null){
			btnRight.removeCallback(btnRightCallback);
		}
		btnRightCallback = callback;
		btnRight.addCallback(callback);	
	}
	
	/**
	 * Set right button invisible and remove call back for it
	 */
	public void clearBtnRight(){
		btnRight.setVisible(false);
		// The stored reference is kept. A later setBtnRight does not reattach it, so a new
		// callback must be set for the button to respond.
		if(btnRightCallback != null){
			btnRight.removeCallback(btnRightCallback);
		}
	}
	
	/**
	 * Set chapter name of the current tier
	 * @param txt=Chapter name
	 */
	public void setPage1Chapter(String txt){
		// Wrapped in a centered div with the font_red font. The text itself is inserted unescaped.
		txtChapter.setVisible(true);
		((HTMLTextAreaModel)txtChapter.getModel()).setHtml("<div style=\"text-align:center;font-family:font_red\">" + txt + "</div>");
	}
	
	/**
	 * Set chapter invisible 
	 */
	public void clearPage1Chapter(){
		// Resets to an empty div, so stale text is gone if the chapter is shown again.
		txtChapter.setVisible(false);
		((HTMLTextAreaModel)txtChapter.getModel()).setHtml("<div></div>");
	}
	
	/**
	 * Set tier image on first page of tier 
	 */
	public void setPage1TierImg(String imgName, SpriteBatch batch){
		// Hidden first, so a null or empty name leaves the image hidden and the previous icon
		// untouched. A new image object is created on every call.
		tierImg.setVisible(false);
		if(imgName != null && imgName.length() > 0) {
			tierImg.setVisible(true);
			tierImg.setIcon(new GdxImageMt(imgName, batch));
		} 
	}
	
	public void setPage1Text(String txt){
		txtOnPage1.setVisible(true);
		((HTMLTextAreaModel)txtOnPage1.getModel()).setHtml("<div style=\"text-align:center\">" + txt + "</div>");
	}
	
	/**
	 * Set Text on first page of tier invisible
	 */
	public void clearPage1Text(){
		txtOnPage1.setVisible(false);
		((HTMLTextAreaModel)txtOnPage1.getModel()).setHtml("<div></div>");
	}
	
	/**
	 * Set Text on second page of tier 
	 */
	public void setPage2Text(String txt){
		txtOnPage2.setVisible(true);
		((HTMLTextAreaModel)txtOnPage2.getModel()).setHtml("<div style=\"text-align:center\">" + txt + "</div>");
	}

	/**
	 * Set Text on second page of tier invisible
	 */
	public void clearPage2Text(){
		txtOnPage2.setVisible(false);
		((HTMLTextAreaModel)txtOnPage2.getModel()).setHtml("<div></div>");
	}
	
	/**
	 * Set quest request text on second page
	 */
	public void setPage2TextQuestRequest(String txt){
		txtQuestRequest.setVisible(true);
		((HTMLTextAreaModel)txtQuestRequest.getModel()).setHtml("<div style=\"text-align:center\">" + txt + "</div>");
	}
	
	/**
	 * Set quest request text on second page invisible
	 */
	public void clearPage2TextQuestRequest(){
		txtQuestRequest.setVisible(false);
		((HTMLTextAreaModel)txtQuestRequest.getModel()).setHtml("<div></div>");
	}
	
	/**
	 * Set text on share widget
	 * @param txt=new text
	 */
	public void setSharedTxt(String txt){
		// Unlike the page texts, this is not wrapped in a centered div. The caller supplies the
		// full markup.
		shareText.setHtml(txt);
		shareView.setVisible(true);
	}
	
	/**
	 * Set text on share widget invisible
	 */
	public void clearSharedTxt(){
		shareView.setVisible(false);
		shareText.setHtml("<div></div>");
	}
}
