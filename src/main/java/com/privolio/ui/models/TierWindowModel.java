/*
 * Shows a tier's two-page description with its quests, lets the player page between linked tiers
 * or to a spoiler page, and offers share buttons. onCreate wires the buttons, fills the pages
 * through init and attaches trigger listeners. init, next, prev and initSpoiler all redraw the
 * same root window from localTier, the tier currently shown. onClose detaches those listeners and
 * turns fling input off again, so it must follow onCreate.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Tier;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.SNMessage;
import com.privolio.integration.SNMessageFactory;
import com.privolio.ui.widgets.QuestIconWidget;
import com.privolio.ui.windows.TierWindow;

import de.matthiasmann.twl.StockWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.hockeyapp.android.R;

public class TierWindowModel extends WindowModel {

	private TierWindow root;
	private TriggerListner listener;
	private TriggerListner flingListner;

	/* Quest list vars*/
	private StockWidget<QuestIconWidget> questStack;
	private ArrayList<QuestIconWidget> quests = new ArrayList<QuestIconWidget>();
	
	private Tier localTier;
	/**
	 * The tier given at construction; it is used only for the first init call in onCreate.
	 */
	private Tier currTier;
	
	public TierWindowModel(SpriteBatch batch, Tier tier) {
		super(batch);
		currTier = tier;
	}
	
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			this.root = (TierWindow)this.getRoot();
			root.close.addCallback(new Runnable() {
				@Override
				public void run() {
					onClose();
				}
			});
			
			init(currTier);
			setupSocialNetworksButtons();
			
			// Opening the quest status or quest reward window closes this one.
			listener = new TriggerListner() {
				@Override
				public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
					onClose();
				}
			};
			Trigger.attach(TriggerEvent.type.openWindowQuestStatus, listener);
			Trigger.attach(TriggerEvent.type.openWindowQuestReward, listener);
			
		} catch (Exception e){
			// Errors while building the window are logged and swallowed, and the fling listener
			// below is still attached.
			MtLog.ex(e);
		}

		flingListner = new TriggerListner() {
			
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
				// The sender carries the fling distance. A positive distance goes to the previous
				// tier; zero or negative goes to the next.
				if (e.getSender() instanceof Integer) {
					Integer distance = (Integer) e.getSender();
					if (distance > 0) { 
						TierWindowModel.this.prev();
					} else {
						TierWindowModel.this.next();
					}
				}
			}
		};
		
		Trigger.attach(TriggerEvent.type.fling, flingListner);
		
		MtTycoonActivity.getCurrent().viewport.UI.setFlingEnabled(true);
	}
	
	public void init(Tier tier) {
		// A null tier is ignored, and the window keeps its current content.
		if (tier != null) {
			try {
				// localTier is set first because the navigation and share callbacks read it. Every
				// area either branch may fill is then cleared, so paging from a completed tier to
				// an active one leaves no share buttons or share text behind.
				this.localTier = tier;
				
				// clear window
				root.clearPage1Chapter();
				root.clearPage1Text();
				root.clearPage2Text();
				root.clearBtnLeft();
				root.clearBtnRight();
				root.clearTwitterButton();
				root.clearFacebookButton();
				root.clearPage2TextQuestRequest();
				root.clearSharedTxt();
				
				// set captions
				root.setTitle(i18n.getString(R.string.tier_title));
				root.setPage1Chapter(localTier.name);
				root.setSeparatorImg();
				
				
				// локальный массив объектов для визуализации квестов
				quests.clear();
				// фабрика визуальных объектов квестов
				questStack = null;
				
				root.setPage1TierImg(localTier.img, batch);
				
				if (localTier.active) {
					root.setPage1Text(localTier.text1_not_complete);
					root.setPage2Text(localTier.text2_not_complete);
					root.setPage2TextQuestRequest(i18n.getString(R.string.need_quest_request));
					
					ArrayList<QuestIconWidget> tmpArray = new ArrayList<QuestIconWidget>();
					
					// create questfabric
					for (Integer key : localTier.childQuestMap.keySet()) {
						Tier.TierSubQuest subQuest = localTier.childQuestMap.get(key);
						Quest q = subQuest.quest;
						
						QuestIconWidget widget = new QuestIconWidget(q, subQuest.iconName, batch);
						
						widget.id = key;
						
						// A sub-quest with no quest object shows as complete if its key is among
						// the player's completed quests, and as locked otherwise.
						if (q == null) {
							if (MtApplication.getInstance().player.qm.completedQuests.contains(key)) {
								widget.setComplete(true);
							} else {
								widget.setLock(true);
							}
						}
						tmpArray.add(0, widget);
					}
					
					// Widgets are sorted by id in descending order, then each is inserted at the
					// front of quests, so quests ends in ascending id order. For example, keys 3,
					// 1, 2 sort to 3, 2, 1 and end as 1, 2, 3.
					Collections.sort(tmpArray, new Comparator<QuestIconWidget>() {
						@Override
						public int compare(QuestIconWidget lhs, QuestIconWidget rhs) {
							return rhs.id - lhs.id;
						}
					});
					
					for(QuestIconWidget widget : tmpArray) {
						quests.add(0, widget);
					}
					
					questStack = root.questStack;
					questStack.setList(quests);
				} else {
					root.setPage1Text(localTier.text1_complete);
					root.setPage2Text(localTier.text2_complete);
					root.setFacebookButton();
					root.setTwitterButton();
					
					// The share text is wrapped in a right-aligned div and passed on as markup.
					String template = "<div style=\"text-align: right;\">%1$s</div>";
					String msg = i18n.getString(R.string.levelup_share);
					root.setSharedTxt(String.format(template, msg));
				}
				
				// The right button goes to the next tier if there is one. On the last tier it
				// opens the spoiler page, but only when the spoiler text is non-empty; otherwise
				// no right button is shown.
				if (localTier.nextTier != null) {
					root.setBtnRight("");
					root.setBtnRightCallback(new Runnable() {
						@Override
						public void run() {
							next();
						}
					});
				} else {
					if (localTier.text1_spoiler != null && localTier.text1_spoiler.length() > 0) {
						root.setBtnRight("");
						root.setBtnRightCallback(new Runnable() {
							@Override
							public void run() {
								initSpoiler();
							}
						});
					}
				}
				
				if (localTier.previousTier != null) {
					root.setBtnLeft("");
					root.setBtnLeftCallback(new Runnable() {
						@Override
						public void run() {
							prev();
						}
					});
				}
				
			} catch (Exception e) {
				MtLog.ex(e);
			}
		}
	}
	
	protected void next() {
		if (localTier!= null && localTier.nextTier != null) {
			// If the next tier needs its start dialog, this window closes instead of showing that
			// tier.
			if (localTier.nextTier.needToShowStartDialog) {
				this.onClose();
			} else {
				init(localTier.nextTier);
			}
		}
	}
	
	protected void prev() {
		if (localTier!= null && localTier.previousTier != null) {
			init(localTier.previousTier);
		}
	}
	
	public void initSpoiler() {
		// Only an active tier has a spoiler page; for a completed tier nothing changes. The
		// spoiler's left button redraws the same tier through init.
		if (localTier.active) {
			// clear window
			root.clearPage1Chapter();
			root.clearPage1Text();
			root.clearPage2Text();
			root.clearBtnLeft();
			root.clearBtnRight();
			root.clearTwitterButton();
			root.clearFacebookButton();
			root.clearPage2TextQuestRequest();
			root.clearSeparatorImg();
			
			// set captions
			root.setTitle(i18n.getString(R.string.tier_title));
			root.setPage1Chapter(i18n.getString(R.string.spoiler_tier_header));
			
			// локальный массив объектов для визуализации квестов
			quests.clear();
			// фабрика визуальных объектов квестов
			questStack = null;
			
			root.setPage1TierImg(localTier.img_spoiler, batch);
			root.setPage1Text(localTier.text1_spoiler);
			root.setPage2Text(localTier.text2_spoiler);
			
			root.setBtnLeft("");
			root.setBtnLeftCallback(new Runnable() {
				@Override
				public void run() {
					init(localTier);
				}
			});			
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		// Removes the quest window listener from every event it was attached to. The fling
		// listener is detached separately, and fling input, turned on in onCreate, is turned off.
		Trigger.detachAll(listener);
		this.root.onClose();
		
		Trigger.detach(TriggerEvent.type.fling, flingListner);
		MtTycoonActivity.getCurrent().viewport.UI.setFlingEnabled(false);
	}
	
	private void setupSocialNetworksButtons() {
		// Both callbacks read localTier at tap time, so they share whichever tier is on screen
		// then, with its name wrapped in double quotes.
		Runnable fbCallback = new Runnable() {
			
			@Override
			public void run() {
				String tierName = "\"" + localTier.name + "\"";
				SNMessageFactory factory = SNMessageFactory.getInstance();
				SNMessage msg = factory.createMessage(SNMessage.Type.Facebook, SNMessage.Event.TierComplete, tierName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
		
		Runnable twCallback = new Runnable() {
			
			@Override
			public void run() {
				String tierName = "\"" + localTier.name + "\"";
				SNMessageFactory factory = SNMessageFactory.getInstance();
				SNMessage msg = factory.createMessage(SNMessage.Type.Twitter, SNMessage.Event.TierComplete, tierName);
				MtTycoonActivity.current.snHandler.postMessage(msg);
			}
		};
				
		root.btnFacebook.addCallback(fbCallback);
		root.btnTwitter.addCallback(twCallback);
	}


}
