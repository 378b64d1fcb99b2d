/*
 * Shows the reward screen after a quest. The constructor positions the close button, title, share
 * buttons, share text and separator. It then registers the window with its model under "root" and
 * calls onCreate. The caller fills the window through setTitle, setQuestCompleteText,
 * setQuestRewardText and setRewardData; setRewardData builds a vertical list of reward rows and
 * decides where that list and an optional item frame go. Closing notifies a QuestRewardWindowModel
 * that the quest is done, and it shows an Android toast when an item frame was passed in.
 */
package com.privolio.ui.windows;

import android.widget.Toast;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.QuestRewardWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.hockeyapp.android.R;

public class QuestRewardWindow extends NewWindow {
	public BitmapButton btnFacebook;

	public BitmapButton btnTwitter;
	public HTMLTextAreaModel shareText;
	public TextArea shareView;

	private BitmapWidget imgCoin;
	private BitmapWidget imgEnergy;
	private BitmapWidget imgExp;
	private BitmapWidget imgGood;

	private BitmapWidget imgReal;

	private BitmapWidget imgSeparator;

	private LotWidget itemFrame;
	private StackLayout listLayout;

	private TextArea txtComplete;

	private TextArea txtReward;

	public QuestRewardWindow(WindowModel model) {
		super(model);
		init();
		model.setRoot(this);
		model.add("root", this);
		model.onCreate();
	}

	public void init() {
		moveChildTo(close,554, 22,61,61);
		moveChildTo(title,183, 84, 290, 56);

		btnFacebook = new BitmapButton("btn_go_facebook");
		addAt(btnFacebook, 358, 407);
		btnTwitter = new BitmapButton("btn_go_twitter");	
		addAt(btnTwitter, 429, 406);

		// The share text starts as empty HTML and is held in a public model, so the caller can set
		// it later without touching shareView.
		shareText = new HTMLTextAreaModel();
		shareText.setHtml("");
		shareView = new TextArea(shareText);
		shareView.setTheme("share");
		addAt(shareView, 150, 432, 194, 25);

		imgSeparator = new BitmapWidget("icon_separator");
		addAt(imgSeparator, 271, 195, 101, 20);

		// listLayout is created here but added to the window only by setRewardData. Rows appended
		// before that call still appear once it is placed. Rows are spaced 4 pixels apart.
		listLayout = new StackLayout("");
		listLayout.setDirection(StackLayout.Direction.VERTICAL);
		listLayout.setSpacing(4);

	}


	public void setTitle(String txt){
		title.setText(txt);
	}

	/**
	 * Wraps txt in a centered div without escaping, so any markup in txt is read as HTML. Each
	 * call creates and adds a new TextArea at 126,150.
	 */
	public void setQuestCompleteText(String txt){

		txtComplete = new TextArea();
		HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
		String formatedTxt = "<div style=\"text-align:center\">" + txt + "</div>";
		htmlText.setHtml("" + formatedTxt );
		txtComplete.setTheme("txt_quest_page");
		txtComplete.setClip(true);
		txtComplete.setModel(htmlText);	
		addAt(txtComplete, 126, 150, 388, 50);
	}
	
	/**
	 * Same pattern as setQuestCompleteText, placed lower at y 218 in a wider 408x30 box.
	 */
	public void setQuestRewardText(String txt){

		txtReward = new TextArea();
		HTMLTextAreaModel htmlText = new HTMLTextAreaModel();
		String formatedTxt = "<div style=\"text-align:center\">" + txt + "</div>";
		htmlText.setHtml("" + formatedTxt );
		txtReward.setTheme("txt_quest_page");
		txtReward.setClip(true);
		txtReward.setModel(htmlText);	
		addAt(txtReward, 116, 218, 408, 30);
		
	}

	
	/**
	 * Each row is its own RelativeLayout, with the icon at 10,10 and the amount label at 60,17.
	 * The row's minimum size comes from the label alone.
	 */
	public void addToList(BitmapWidget icon, String label) {

		RelativeLayout layout = new RelativeLayout("");
		layout.addAt(icon, 10, 10);
		BitmapLabel lbl = new BitmapLabel(label, "txt_reward_status");
		layout.addAt(lbl,60, 17);
		layout.setMinSize(lbl.getWidth(), lbl.getHeight());		
		listLayout.add(layout);
	}

	/**
	 * Only positive amounts make a row, always in the order crystal, coin, goods, energy, exp. For
	 * example, real 0, gold 50 and exp 10 give two rows: coin, then exp. A null item keeps
	 * whatever itemFrame was set earlier.
	 */
	public void setRewardData(LotWidget item, boolean center, int cntItem, int real, int gold, int goods, int energy, int exp){
		if(item != null){
			itemFrame = item;
		}

		if(real > 0){
			imgReal = new BitmapWidget("icon_crystal");
			String lbl = "" + real;
			addToList(imgReal, lbl);
		}
		if(gold > 0){
			imgCoin = new BitmapWidget("icon_coin");	
			String lbl = "" + gold;
			addToList(imgCoin, lbl);
		}
		if(goods > 0){
			imgGood = new BitmapWidget("icon_goods");
			String lbl = "" + goods;
			addToList(imgGood, lbl);
		}
		if(energy > 0){
			imgEnergy = new BitmapWidget("icon_energy");
			String lbl = "" + energy;
			addToList(imgEnergy, lbl);
		}
		if(exp > 0){
			imgExp = new BitmapWidget("icon_exp");	
			String lbl = "" + exp;
			addToList(imgExp, lbl);			
		}
		
		// With an item frame and cntItem > 0, the frame goes at x 225 when center is true and at x
		// 175 otherwise. If any amount is positive, the list is added to its right at x 360; if
		// all amounts are zero, only the frame is added. Without an item, the list alone goes at x
		// 270.
		if(itemFrame != null && cntItem > 0){
			
			
			if(real <= 0 && gold <= 0 && goods <= 0 && energy <= 0 && exp <= 0){
				if(center){
					addAt(itemFrame, 225, 234);	 //center						
				} else {
					addAt(itemFrame, 175, 234);  //left
				}
			} else {	
				if(center){
					addAt(itemFrame, 225, 234);	 //center						
				} else {
					addAt(itemFrame, 175, 234);  //left
				}

				addAt(listLayout, 360, 234, 160, 185);
			}
		} else {
			addAt(listLayout, 270, 234, 160, 185);
		}

		
	}


	@Override
	protected void setLayout() {
			// The constructor calls init, not setLayout, so this class itself never runs this
			// placement.
			moveChildTo(close,680, 1);
	}

	@Override
	protected String getBaseTheme(){
		return "/quest_finished_window";
	}

	/**
	 * super.onClose runs before the model is told the quest is complete. The toast is posted
	 * through the current activity's runOnUiThread, because Android toasts are shown from the UI
	 * thread.
	 */
	@Override
	public void onClose(){
		super.onClose();
		if(model instanceof QuestRewardWindowModel ){
			((QuestRewardWindowModel)model ).fireQuestComplete();
		}
		if(itemFrame != null){
			MtTycoonActivity.current.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// String.format is given no arguments, so it passes the localized text
					// through. A literal % in that text would still be read as a format specifier.
					Toast.makeText(MtApplication.getInstance().getApplicationContext(), String.format(i18n.getString(R.string.boost_immediate_items)), Toast.LENGTH_LONG).show();  
				}
			});		
		}
	}
}
