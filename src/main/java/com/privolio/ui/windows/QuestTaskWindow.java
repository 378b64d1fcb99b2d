/*
 * Shows one quest. The left page holds an optional picture and a description. The right side holds
 * a vertical stack of goal rows, each built by addSubQuest and returned as a SubQuestItem. Callers
 * attach button handlers through the item's add-callback methods. completeSubQuest later hides
 * that row's buttons and status and reveals its completion text and icon. elementArray keeps each
 * item in creation order and is what completeSubQuest searches. init must therefore run before
 * addSubQuest, which the constructor ensures before passing the window to the model.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class QuestTaskWindow extends NewWindow {

	public BitmapButtonAnimated btn_cheet;
	
	public ArrayList<SubQuestItem> elementArray;

	private BitmapLabel lblTask;
	private StackLayout pageLayout;

	private BitmapButton questImg;
	private TextArea txtOnPage1;

	public QuestTaskWindow(WindowModel model) {
		super(model);
		init();
		model.setRoot(this);
		model.add("root", this);
		model.onCreate();
	}

	/**
	 * Holds the widgets of one goal row plus its goal, its parent quest and its unlock price. A
	 * button field stays null when addSubQuest did not create that button. addSubQuest never
	 * creates btn_help.
	 */
	public class SubQuestItem {
		public TextArea txtQuest;
		public BitmapButtonAnimated btn_unlock;
		private Runnable btnUnlockCallback;
		public BitmapButtonAnimated btn_to_target;
		private Runnable btnToTargetCallback;
		public BitmapButtonAnimated btn_help;
		private Runnable btnHelpCallback;
		public BitmapButtonAnimated btn_txt;
		private Runnable btnTxtCallback;
		public TextArea txtTaskComplete;
		public BitmapWidget img_complete;
		public Goal currentGoal;
		public Quest parentQuest;
		public int unlockPrice;

		public BitmapWidget img_separator;
		public TextArea txtStatus;


		/**
		 * Keeps one handler per button. A previously stored handler is removed before the new one
		 * is added, so a second call replaces the first instead of stacking. Nothing happens when
		 * the button was not created. The other three add methods follow the same rule.
		 */
		public void btnUnlockAddCallback(Runnable callback) {
			if(btn_unlock != null){
				if(btnUnlockCallback != null){
					btn_unlock.removeCallback(btnUnlockCallback);
				}
				btn_unlock.addCallback(callback);
				btnUnlockCallback = callback;
			}
		}
		
		/**
		 * Detaches the stored handler but leaves the field set. Hiding the button is left to
		 * completeSubQuest.
		 */
		public void btnUnlockRemoveCallback() {
			if(btn_unlock != null && btnUnlockCallback != null){
				btn_unlock.removeCallback(btnUnlockCallback);
			}
		}
		
		public void btnToTargetAddCallback(Runnable callback) {
			if(btn_to_target != null){
				if(btnToTargetCallback != null){
					btn_to_target.removeCallback(btnToTargetCallback);
				}
				btn_to_target.addCallback(callback);
				btnToTargetCallback = callback;
			}
		}

		public void btnToTargetRemoveCallback() {
			if(btn_to_target != null && btnToTargetCallback != null){
				btn_to_target.removeCallback(btnToTargetCallback);
			}
		}

		public void btnHelpAddCallback(Runnable callback) {
			if(btn_help != null){
				if(btnHelpCallback != null){
					btn_help.removeCallback(btnHelpCallback);
				}
				btn_help.addCallback(callback);
				btnHelpCallback = callback;
			}
		}
		public void btnHelpRemoveCallback() {		
			if(btn_help != null && btnHelpCallback != null){
				btn_help.removeCallback(btnHelpCallback);
			}
		}
		
		public void btnTxtAddCallback(Runnable callback) {
			if(btn_txt != null){
				if(btnTxtCallback != null){
					btn_txt.removeCallback(btnTxtCallback);
				}
				btn_txt.addCallback(callback);
				btnTxtCallback = callback;
			}
		}
		public void btnTxtRemoveCallback() {
			if(btn_txt != null && btnTxtCallback != null){
				btn_txt.removeCallback(btnTxtCallback);
			}
		}
	}

	public void init() {
		moveChildTo(close,678, 0);
		moveChildTo(title,241, 9, 290, 56);

		// The goal column is 320x334 at 412,98, with 1 pixel between rows. elementArray is
		// replaced on each call, which drops any earlier items.
		if(pageLayout == null){
			pageLayout = new StackLayout("");				
			}
		pageLayout.setDirection(StackLayout.Direction.VERTICAL);
		pageLayout.setSpacing(1);			
		addAt(pageLayout, 412, 98, 320, 334);
		
		elementArray = new ArrayList<SubQuestItem>();
	}

	/**
	 * Each call adds a new label at 491,69, above the goal column.
	 */
	public void setLabelText(String txt){

		lblTask = new BitmapLabel(txt, "txt_quest_page");	   
		addAt(lblTask, 491, 69);
	}

	public void setTitle(String txt){
		title.setText(txt);
	}


	/**
	 * Without an image, the text fills the left page at 71,95 in 280x330. With a non-empty
	 * imgName, the picture takes the top at 75,80 in 296x187, and the text shrinks to 280x154
	 * starting at y 285. txt must be non-null, because txt.toString() is called on it.
	 */
	public void setPage1(String imgName, SpriteBatch batch, String txt){
		
		int x_txt = 71;
		int y_txt = 95;
		int w_txt = 280;
		int h_txt = 330;
		

		if(imgName != null && imgName.length() > 0){
			x_txt = 71;
			y_txt = 285;
			w_txt = 280;
			h_txt = 154;
			
			questImg = new BitmapButton("img");
			GdxImageMt img = new GdxImageMt(imgName, batch);            	
			questImg.setIcon(img);
			addAt(questImg, 75, 80, 296, 187);
		}
		
		
		txtOnPage1 = new TextArea();
		HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
		String txtm = txt.toString();
		// "&" is escaped to "&amp;" so ampersands show as written instead of starting an HTML
		// entity.
		String formatedTxt = "<div style=\"text-align:center\">" + txtm.replace("&", "&amp;") + "</div>";
		htmlText.setHtml("" + formatedTxt );
		
		txtOnPage1.setTheme("txt_quest_page");
		txtOnPage1.setClip(true);
		txtOnPage1.setModel(htmlText);	
		addAt(txtOnPage1, x_txt, y_txt, w_txt, h_txt);
	}

	public void setImgOnPage(){

	}

	public SubQuestItem addSubQuest(Quest parentQuest, Goal currGoal, String txtStatus, String txtUnlock, String txtTaskComplete){
		
		SubQuestItem currItem = null;
		
		if(currGoal == null){
			return currItem;
		}
		
		String txtQuest = currGoal.title;
		// A goal whose count already equals its target gets price 0, so no unlock button is built.
		// For example, count 5 of target 5 with cost 20 gives price 0.
		int unlockPrice = currGoal.getUnlockCost();
		if(currGoal.getCount() == currGoal.getTargetCount()){
			unlockPrice = 0;
		}
		RelativeLayout layout = new RelativeLayout("");

		currItem = new SubQuestItem();
		currItem.parentQuest = parentQuest;
		currItem.currentGoal = currGoal;
		
		// The goal title goes into the HTML model as is, neither escaped nor centered, unlike the
		// status and completion texts.
		if(txtQuest !=null && txtQuest.length() > 0){
			currItem.txtQuest = new TextArea();
			HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
			htmlText.setHtml("" + txtQuest);

			currItem.txtQuest.setTheme("txt_quest_page");
			currItem.txtQuest.setClip(true);
			currItem.txtQuest.setModel(htmlText);	
			layout.addAt(currItem.txtQuest, 0, 0, 200, 100);
		}

		if(txtStatus !=null && txtStatus.length() > 0){
			currItem.txtStatus = new TextArea();
			HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
			String txtm = txtStatus.toString();
			String formatedTxt = "<div style=\"text-align:center\">" + txtm.replace("&", "&amp;") + "</div>";
			htmlText.setHtml("" + formatedTxt );
			
			
			currItem.txtStatus.setTheme("txt_quest_status");
			currItem.txtStatus.setClip(true);
			currItem.txtStatus.setModel(htmlText);	
			layout.addAt(currItem.txtStatus, 190, 0, 100, 100);
		}

		currItem.unlockPrice = 0;
		if(unlockPrice > 0){
			currItem.unlockPrice = unlockPrice;
			// txtUnlock is a format string with one slot for the price. For example, "Unlock for
			// %d" with price 20 gives "Unlock for 20".
			String txt = String.format(txtUnlock, new Integer(unlockPrice));
			currItem.btn_unlock = new BitmapButtonAnimated("btn_buy_quest");
			currItem.btn_unlock.setBtnIcon("icon_crystal", "icon_crystal_cut", 170, 10);
			currItem.btn_unlock.setBtnLabel(txt, "txt_lbl", 25, 11);
			layout.addAt(currItem.btn_unlock, 0,110, 232, 45);
		}
		
		// Each row gets exactly one of btn_unlock, btn_txt or btn_to_target, all in the same
		// 232x45 slot at 0,110. With no price, the goal's btnTxt chooses between a custom-text
		// button and a localized "go to shop" button. btnTxt must be non-null here.
		if(unlockPrice <= 0){
			
			if(currGoal.btnTxt.length() > 0){
				currItem.btn_txt = new BitmapButtonAnimated("btn_to_shop");
				currItem.btn_txt.setBtnLabel(currGoal.btnTxt, "txt_lbl", 25, 11);
				layout.addAt(currItem.btn_txt, 0,110, 232, 45);
			} else {
				String toShop = i18n.getString(R.string.go_to_shop);
				currItem.btn_to_target = new BitmapButtonAnimated("btn_to_shop");
				currItem.btn_to_target.setBtnLabel(toShop, "txt_lbl", 25, 11);				
				layout.addAt(currItem.btn_to_target, 0,110, 232, 45);

			}
		}

		// The completion text and icon are built hidden, and only when completion text is given.
		// completeSubQuest makes them visible.
		if(txtTaskComplete != null && txtTaskComplete.length() > 0){
			currItem.txtTaskComplete = new TextArea();
			HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
			String txtm = txtTaskComplete.toString();
			String formatedTxt = "<div style=\"text-align:right\">" + txtm.replace("&", "&amp;") + "</div>";
			htmlText.setHtml("" + formatedTxt );
			
			currItem.txtTaskComplete.setTheme("txt_quest_complete");
			currItem.txtTaskComplete.setClip(true);
			currItem.txtTaskComplete.setModel(htmlText);	
			currItem.txtTaskComplete.setVisible(false);

			currItem.img_complete = new BitmapWidget("icon_complete");
			currItem.img_complete.setVisible(false);

			layout.addAt(currItem.txtTaskComplete, 30, 110, 200, 50);
			layout.addAt(currItem.img_complete, 250, 95, 45,45);
		}

		currItem.img_separator = new BitmapWidget("icon_separator");
		layout.addAt(currItem.img_separator, 0, 160);
		
		
		// The item is recorded in the same order as its layout is stacked, so index i in
		// elementArray matches row i in pageLayout.
		elementArray.add(currItem);
		
		pageLayout.add(layout);
		
		return currItem;
	}

	public void completeSubQuest(SubQuestItem subQuest){
		// Matching uses equals, which SubQuestItem does not override, so only the exact instance
		// returned by addSubQuest matches. Passing any other item changes nothing.
		for (int i=0; i<elementArray.size();i++){
			SubQuestItem q = elementArray.get(i);
			if(q.equals(subQuest)){
				
				if(q.btn_to_target != null){
					q.btnToTargetRemoveCallback();
					q.btn_to_target.setVisible(false);					
				}

				if(q.btn_unlock != null){
					q.btnUnlockRemoveCallback();
					q.btn_unlock.setVisible(false);					
				}

				if(q.btn_help != null){
					q.btnHelpRemoveCallback();
					q.btn_help.setVisible(false);					
				}
				
				if(q.btn_txt != null){
					q.btnTxtRemoveCallback();
					q.btn_txt.setVisible(false);					
				}

				if(q.txtStatus != null){
					q.txtStatus.setVisible(false);
				}
				if(q.txtTaskComplete != null){
					q.txtTaskComplete.setVisible(true);
				}
				if(q.img_complete != null){
					q.img_complete.setVisible(true);					
				}
			}
		}
	}

	/**
	 * Layout is done in init, so this override is left empty.
	 */
	@Override
	protected void setLayout() {

	}

	@Override
	protected String getBaseTheme(){
		return "/quest_window";
	}
}
