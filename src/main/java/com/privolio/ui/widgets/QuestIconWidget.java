/*
 * Shows a quest as a 64x64 clickable icon with hidden "complete" and "lock" overlays that
 * setComplete and setLock toggle. A click either grants the reward, when every goal's count equals
 * its target, or pushes an event that opens the quest status window. Each paint reads the quest's
 * pending qNotify flag: a reward state shows the complete overlay, while a start or progress state
 * pushes a popup anchored to the icon. The flag is then reset to NO_NOTIFICATION. onAttach and
 * onDetach add and remove a gameClearCache listener that clears the icon image's cache, and
 * QuestStack calls them as widgets enter and leave its list.
 */
package com.privolio.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.NotifyQuest;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;

import de.matthiasmann.twl.GUI;

import net.hockeyapp.android.R;

public class QuestIconWidget extends RelativeLayout {
	private Quest quest;
	private BitmapButton icon;
	private BitmapWidget iconComplete, iconLock;
	public int id = -1;
	private NotifyQuest notify;
	private boolean notificationEnabled = true;
	/**
	 * Exceptions thrown by clearCache are logged and swallowed, so they never leave handleEvent.
	 */
	private TriggerListner pauseTriger = new TriggerListner() {

		@Override
		public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
			if(icon != null && icon.getIcon() != null){
				try {
					icon.getIcon().clearCache();
				} catch (Exception e1) {
					MtLog.ex(e1);	
				}
			}
		}
	};
	public QuestIconWidget(Quest parent, SpriteBatch batch) {
		super();
		init(parent, batch, parent.icon);
	}
	
	public QuestIconWidget(Quest parent, String questIcon, SpriteBatch batch) {
		super();
		init(parent, batch, questIcon);
	}
	
	
	/**
	 * Both constructors land here. The click callback is registered only for a non-null quest. The
	 * overlays start hidden, and the explicit 64x64 size passed to addAt pins the button to that
	 * size in RelativeLayout's layout.
	 */
	public void init(Quest parent, SpriteBatch batch, String questIcon){
		quest = parent;
		setTheme("item");
		icon = new BitmapButton("", "icon");
		GdxImageMt img = new GdxImageMt(questIcon, batch);
		icon.setIcon(img);
		if (quest != null)
			icon.addCallback(new Runnable() {
					@Override
					public void run() {
						openQuestWindow();
					}
				});
		addAt(icon, 0, 0, 64, 64);
		iconComplete = new BitmapWidget("icon_complete");
		addAt(iconComplete, 10, 10);
		iconComplete.setVisible(false);
		iconLock = new BitmapWidget("icon_lock");
		addAt(iconLock, 15, 15);
		iconLock.setVisible(false);
		setMinSize(64, 64);
	}
	
	public void openQuestWindow() {
		if (!quest.active)
			return;
		
		// A popup that is still showing is hidden before the click is acted on.
		if (notify != null)
			notify.hide();
		
		int completedGoals = 0;
		for (int i = 0; i < quest.goals.size(); i++) {
			// A goal counts only on exact equality: a count of 3 with a target of 3 counts, and 4
			// of 3 does not.
			if (quest.goals.get(i).getCount() == quest.goals.get(i).getTargetCount()) {
				completedGoals++;
			}
		}
		
		// A quest with zero goals also takes this path, since 0 equals goals.size(). The reward is
		// granted here instead of opening the window.
		if (quest != null && quest.isActive() && completedGoals == quest.goals.size()) {
			// все цели выпонены, но квест еще не помечен как законченый
			quest.active = false;
			quest.isComplete = true;
			quest.onQuestReward();
			return;
		}
		Trigger.push(TriggerEvent.type.openWindowQuestStatus, new TriggerEvent(quest));
	}
	
	public void setLock(boolean lock) {
		if (iconLock != null)
			iconLock.setVisible(lock);
	}
	
	public void setComplete(boolean complete) {
		if (iconComplete != null)
			iconComplete.setVisible(complete);
	}
	@Override
	protected void paintWidget(GUI gui) {
		super.paintWidget(gui);
	}
	
	@Override
	protected void paint(GUI gui) {
		super.paint(gui);
		if(quest != null && notificationEnabled){
			// && binds tighter than ||, so this reads (!active && bHaseReward) || (active &&
			// qNotify == QUEST_REWARD).
			if (!quest.active && quest.bHaseReward || quest.active && quest.qNotify == Quest.QNotify.QUEST_REWARD) {
				if (notify != null) 
					notify.hide();
				notify = null;
				setComplete(true);
			} else {
				if(quest.qNotify == Quest.QNotify.QUEST_PROGRESS){
					if (notify != null) 
						notify.hide();
					// Any earlier popup is hidden first, so at most one popup per icon is tracked
					// in notify.
					notify = new NotifyQuest("ar-l-b", new Color(1.0f, 0.79f, 0.13f, 1), i18n.getString(R.string.quest_task_progress), this.icon, 10000);
					MtApplication.getInstance().player.twlNotify.push(notify);
				}
				else if(quest.qNotify == Quest.QNotify.QUEST_START){
					if (notify != null) 
						notify.hide();
					notify = new NotifyQuest("ar-l-g", new Color(1.0f, 0.79f, 0.13f, 1), i18n.getString(R.string.quest_task_new), this.icon, 10000);
					MtApplication.getInstance().player.twlNotify.push(notify);
				}
			}
			// Resetting the flag means a start or progress popup is created once per flag change,
			// not on every frame. The reward branch can still rerun each frame, because it does
			// not depend only on the flag.
			quest.qNotify = Quest.QNotify.NO_NOTIFICATION;
		}
	}
	
	public Quest getQuest() {
		return quest;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if(quest != null && o instanceof QuestIconWidget) {
			QuestIconWidget w = (QuestIconWidget) o;
			same = w.quest != null && quest.id == w.quest.id;
		}
		return same;
	}

	/**
	 * Requires a non-null quest. Dropping the flag here also discards a popup that paint has not
	 * shown yet.
	 */
	public void clearQuestNotify() {
		if (notify != null)
			notify.hide();
		
		notify = null;
		quest.qNotify = Quest.QNotify.NO_NOTIFICATION;
	}
	
	public void enableNotification() {
		this.notificationEnabled = true;
	}
	
	/**
	 * Disabling also clears any pending or visible popup, so none remains while paint skips
	 * notification handling.
	 */
	public void disableNotification() {
		this.notificationEnabled = false;
		clearQuestNotify();
	}
	
	public void onAttach() {
		Trigger.attach(TriggerEvent.type.gameClearCache, pauseTriger);		
	}

	public void onDetach() {
		Trigger.detach(TriggerEvent.type.gameClearCache, pauseTriger);
	}
}
