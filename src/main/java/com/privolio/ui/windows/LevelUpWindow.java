/*
 * Shows the level-up popup with level and congratulation text and a row of up to four new-item
 * icons. Facebook and Twitter share buttons appear only when the tutorial step is unknown, and
 * their callbacks post a level-up message carrying the player's level. The constructor adds the
 * widgets, setLayout moves the inherited close button and title, and then the model is set as root
 * and created. Closing pushes a level-up trigger event and starts a countdown whose finish
 * decides, by player level, whether to request more assets.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.integration.SNMessage;
import com.privolio.integration.SNMessageFactory;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

/**
 * Window, that appears when you level up
 * 
 */
public class LevelUpWindow extends NewWindow {
	
	/**
	 * Slot width; together with SPACING it gives the 121-pixel step per slot, used for both the
	 * row width and the centering offset.
	 */
	private static final int ITEM_WIDTH = 101;
	private static final int SPACING = 20;
	private static final int MAX_ITEMS = 4;
	
	private Runnable postToFacebookCallback;
	private Runnable postToTwitterCallback;
	/**
	 * Count of icons added so far, capped at MAX_ITEMS.
	 */
	private int itemAdded = 0;
	
	public BitmapButton btn_facebook;
	public BitmapButton btn_twitter;
	
	public HTMLTextAreaModel shareText;
	private TextArea shareView;
	
	public HTMLTextAreaModel newBuildingsText;
	private TextArea newBuildingsView;
	
	public HTMLTextAreaModel congratulationsText;
	private TextArea congratulationsView;
	
	public HTMLTextAreaModel levelText;
	private TextArea levelView;
	
	private BoxLayout items;

	public LevelUpWindow(WindowModel model) {
		super(model);
		
		// The share widgets exist only in this case; otherwise btn_facebook, btn_twitter and
		// shareText stay null, so code touching them must check the same condition.
		if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
			btn_facebook = new BitmapButton("btn_go_facebook");
			addAt(btn_facebook, 491, 390);
			btn_twitter = new BitmapButton("btn_go_twitter");
			addAt(btn_twitter, 561, 390);
			
			shareText = new HTMLTextAreaModel();
			shareView = new TextArea(shareText);
			shareView.setTheme("share");
			addAt(shareView, 290, 408, 194, 55);
		}
	
		setupButtonCallbacks();
		
		newBuildingsText = new HTMLTextAreaModel();
		newBuildingsView = new TextArea(newBuildingsText);
		addAt(newBuildingsView, 162, 150, 450, 60);
		
		congratulationsText = new HTMLTextAreaModel();
		congratulationsView = new TextArea(congratulationsText);
		addAt(congratulationsView, 130, 399, 194, 55);
		
		levelText = new HTMLTextAreaModel();
		levelView = new TextArea(levelText);
		levelView.setTheme("level");
		addAt(levelView, 345, 47, 74, 45);
		
		items = new BoxLayout();
		items.setSpacing(SPACING);
		items.setTheme("");
		// The row is 4 * (101 + 20) = 484 pixels wide.
		addAt(items, 154, 232, MAX_ITEMS * (ITEM_WIDTH + SPACING), 131);
		
		setLayout();
		model.setRoot(this);
		model.onCreate();
	}

	/**
	 * Repeats the constructor's tutorial check so addCallback is only called on buttons that were
	 * created.
	 */
	private void setupButtonCallbacks() {
		if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
			postToFacebookCallback = new Runnable(){

				public void run() {
					// The level is read when the button is pressed, not when the window opens.
					String level = Long.toString(MtApplication.getInstance().player.exp.getLevel());
					SNMessageFactory msgFactory = SNMessageFactory.getInstance();
					SNMessage msg = msgFactory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.LevelUp, level);					
					MtTycoonActivity.current.snHandler.postMessage(msg);					
				}
			};
			
			postToTwitterCallback = new Runnable(){

				public void run() {
					String level = Long.toString(MtApplication.getInstance().player.exp.getLevel());
					SNMessageFactory msgFactory = SNMessageFactory.getInstance();
					SNMessage msg = msgFactory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.LevelUp, level);					
					MtTycoonActivity.current.snHandler.postMessage(msg);
				}			
			};		
			
			btn_facebook.addCallback( postToFacebookCallback );		
			btn_twitter.addCallback( postToTwitterCallback );			
		}
	}

	protected void setLayout(){
		moveChildTo(close, 577, 70);
		moveChildTo(title, 325, 97, 122, 23);
	}

	@Override
	protected String getBaseTheme() {
		return "/levelup_window";
	}
	
	@Override
	public void onClose(){
		super.onClose();
		
		Trigger.push(TriggerEvent.type.lvlUp, new TriggerEvent(MtApplication.getInstance().player.exp));
		
		// The asset check runs only when this countdown, started with 5, finishes; the trigger
		// above is pushed at once.
		new MtCountDownTimer(5L) {
			@Override
			public void onTick(long delta) {
			}

			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs) {
				try {
					MtApplication App = MtApplication.getInstance();
					int level = App.player.exp.getLevel();
					// Levels 3 and 4 request extra assets. Above level 5 with assets missing, a
					// forced request is made and the HUD shows its download alert unless loading
					// is already under way. Any exception is logged and not rethrown.
					if (level >= 3 && level < 5) {
						App.lib.requestAdditionalAssets();
					} else if (level > 5 && !App.lib.hasAllAssets()) {
						App.lib.forceRrequestAdditionalAssets();
						
						final HudModel hm = ((HudModel)MtTycoonActivity.getCurrent().viewport.UI.getHud().getModel());
						if (!App.lib.isLoading) {
							hm.showDownloadAlert();
						}
					}
				} catch (Exception e) {
					MtLog.ex(e);
				}
			}
		}.start();
	}

	public void addItemIcon(GdxImageMt itemIcon) {
		// Icons past the fourth are dropped without notice.
		if (itemAdded < MAX_ITEMS) {
			RelativeLayout itemWidget = new RelativeLayout("new_item_bg");
			BitmapButton itemIconWidget = new BitmapButton("");
			itemIconWidget.setIcon(itemIcon);
			itemWidget.addAt(itemIconWidget, 10, 10, 81, 121);
			items.add(itemWidget);
			// (101 + 20) / 2 is 60 by integer division, so the left border is 3 * 60 = 180 after
			// one icon, 60 after three and 0 after four.
			itemAdded++;
			// shift the row so the added items stay centered
			items.setBorderSize(0, (MAX_ITEMS - itemAdded) * ((ITEM_WIDTH + SPACING)/2), 0, 0);
		}
	}
}
