/*
 * Fills the quest task window with the quest's title, image and description, then adds one
 * sub-quest row per goal with a "count / target" status. Rows of finished goals are marked
 * complete. An unfinished row gets a callback on whichever button it has: paying to unlock the
 * goal, jumping to the goal's target, or pressing a text button that emits a channel delta.
 * Exceptions while building the rows are logged.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.NeedDownloadAssetsWarningWindow;
import com.privolio.ui.windows.QuestTaskWindow;

import net.hockeyapp.android.R;

public class QuestTaskWindowModel extends WindowModel {

	private QuestTaskWindow root;
	private Quest quest;

	public QuestTaskWindowModel(SpriteBatch batch, Quest q) {
		super(batch);
		this.quest = q;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		root = (QuestTaskWindow) getRoot();
		try{
			root.close.addCallback(new Runnable() {
				@Override
				public void run() {
					onClose();
				}
			});
			root.setTitle(quest.name);
			root.setPage1(quest.img,batch, quest.descr);
			root.setLabelText(i18n.getString(R.string.quest_task_label_task));
			for(int i = 0; i < quest.goals.size(); i++){
				final Goal goal = quest.goals.get(i);
				// A goal at 3 of 10 reads "3 / 10".
				String status = String.valueOf(goal.getCount()) + ' ' + '/' + ' ' + goal.getTargetCount();
				final String txtUnlock = i18n.getString(R.string.quest_task_unlock_for);
				String txtComplete = i18n.getString(R.string.quest_task_label_complete);
				// Exact equality is tested, so a count above the target falls into the unfinished
				// branch.
				if(goal.getCount() == goal.getTargetCount()){
					root.addSubQuest(quest, goal, status, txtUnlock, txtComplete);
					// The row is looked up by the goal's index, which relies on elementArray
					// holding one row per goal in goal order.
					QuestTaskWindow.SubQuestItem subQuest = root.elementArray.get(i);
					root.completeSubQuest(subQuest);
				} else{
					final QuestTaskWindow.SubQuestItem subQuest = root.addSubQuest(quest, goal, status, txtUnlock, txtComplete);
					if(subQuest != null){
						// Only one button is wired per row, in this order of priority: unlock,
						// then go-to-target, then text.
						if(subQuest.btn_unlock != null){
							subQuest.btn_unlock.addCallback(new Runnable() {

								@Override
								public void run() {
									onUnlock(subQuest);
								}

							});
						} else {
							if(subQuest.btn_to_target != null){
								subQuest.btn_to_target.addCallback(new Runnable() {

									@Override
									public void run() {
										Goal goal = subQuest.currentGoal;
										if (goal != null) {
											// The window closes before the jump. The download
											// warning appears only when goToTarget returns false
											// and the goal needs content downloaded.
											onClose();
											if (!goal.goToTarget() && goal.isNeedDownloadContent()) {
												MtTycoonActivity.getCurrent().viewport.UI.showWindow(new NeedDownloadAssetsWarningWindow(new NeedDownloadAssetsWarningWindowModel(batch)));
											}
										}
									}
								});
							} else if(subQuest.btn_txt != null){
								subQuest.btn_txt.addCallback(new Runnable() {
									
									@Override
									public void run() {
										onClose();
										// The goal captured here is the final local from the loop,
										// so each button reports its own goal's target.
										Channel.delta(Channel.deltaType.pressButton, "pressButton", goal.target);
									}
								});
							}
						}
					}
				}
			}

		}catch(Exception e){
			MtLog.ex(e);
		}
	}

	/**
	 * Unlocks every goal without any charge and without touching the rows shown in the window.
	 */
	public void completeQuest() {
		for(int i = 0; i < quest.goals.size(); i++){
			Goal goal = quest.goals.get(i);
			goal.unlock();
		}		
	}

	public void onUnlock(final QuestTaskWindow.SubQuestItem subQuest) {
		// The unlock price is charged as a negative delta on the player's real currency. When
		// deltaBy returns true, the goal is unlocked and its row is marked complete. Otherwise a
		// cost holding just that price is passed to describeAvailability under the quest label.
		if(MtApplication.getInstance().player.real.deltaBy(-subQuest.unlockPrice)){
			subQuest.currentGoal.unlock();
			root.completeSubQuest(subQuest);
		}else{
			ItemCost cost = new ItemCost();
			cost.real = subQuest.unlockPrice;
			MtApplication.getInstance().player.describeAvailability(cost, i18n.getString(R.string.quest_task_label_quest));
		}
	}

	

	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
	}

}
