/*
 * Shows the player's active quests as pages of icons with their names. The constructor copies the
 * quest icons from a quest stack, with notifications turned off. onCreate sets the title, builds
 * the pages, and wires the close button, the arrow buttons and a fling listener to paging.
 * currentPage and pagesCount are shared by the paging methods, which keep one page visible and
 * hide the arrow at each end. onClose undoes the fling listener and the fling input that onCreate
 * set up.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.QuestIconWidget;
import com.privolio.ui.widgets.QuestStack;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.windows.ActiveQuestsWindow;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class ActiveQuestsWindowModel extends WindowModel {
	
	private ArrayList<QuestIconWidget> quests;
	private StackLayout[] pages;
	private ActiveQuestsWindow root;
	
	private int currentPage;
	private int pagesCount;
	
	private TriggerListner flingListner;
	
	private static final int QUESTS_PER_PAGE = 10; // 5 rows by 2
	
	@SuppressWarnings("javadoc")
	public ActiveQuestsWindowModel(SpriteBatch batch, QuestStack questStack) {
		super(batch);
		
		int n = questStack.getNumChildren();
		
		// The first child of the quest stack is skipped
		this.quests = new ArrayList<QuestIconWidget>(n - 1);
		
		// Starts at 1 to skip the stack's first child, so the stack needs at least one child for
		// the n - 1 capacity above to be valid.
		for (int i = 1; i < n; i++) {
			QuestIconWidget questIcon = (QuestIconWidget) questStack.getChild(i);
			QuestIconWidget clonedQuestIcon = new QuestIconWidget(questIcon.getQuest(), questIcon.getQuest().icon, batch);
			clonedQuestIcon.disableNotification();
			this.quests.add(clonedQuestIcon);
		}
	} 
	
	public void onCreate() {
		super.onCreate();
		root = (ActiveQuestsWindow) getRoot();
		root.title.setText(i18n.getString(R.string.active_quests_window_title));
		
		initQuestList();
		
		root.close.addCallback(new Runnable() {
			
			@Override
			public void run() { onClose(); }
		});
		
		root.btnLeft.addCallback(new Runnable() {
			public void run() { goToPreviousPage(); }
		});
		
		root.btnRight.addCallback(new Runnable() {
			public void run() { goToNextPage(); }
		});
		
		flingListner = new TriggerListner() {

			public void handleEvent(TriggerEvent.type eventType, TriggerEvent evnt) {
				// The sender carries a signed fling distance: above zero goes back a page, zero or
				// below goes forward. Senders that are not an Integer are ignored.
				if (evnt.getSender() instanceof Integer) {
					Integer distance = (Integer) evnt.getSender();
					if (distance > 0) {
						goToPreviousPage();
					} else {
						goToNextPage();
					}
				}
			}
		};
		Trigger.attach(TriggerEvent.type.fling, flingListner);
		MtTycoonActivity.getCurrent().viewport.UI.setFlingEnabled(true);
	}
	
	private void initQuestList() {
		root.btnLeft.setVisible(false);
		root.btnRight.setVisible(false);
		
		currentPage = 0;
		
		int questsCount = quests.size();
		// Rounds up: 23 quests give 2 + 1 = 3 pages, 20 give exactly 2, and none give 0 pages. The
		// right arrow shows only when there is more than one page.
		pagesCount = questsCount / QUESTS_PER_PAGE + ((questsCount % QUESTS_PER_PAGE != 0) ? 1 : 0);
		root.btnRight.setVisible(pagesCount > 1);
		
		pages = new StackLayout[pagesCount];
		
		// init pages of quests
		for (int i = 0; i < pagesCount; i++) {
			pages[i] = new StackLayout();
			pages[i].setTheme("page");
			pages[i].setDirection(StackLayout.Direction.VERTICAL);
			
			// init rows per page
			for (int j = 0; j < QUESTS_PER_PAGE / 2; j++) {
				StackLayout row = new StackLayout();
				row.setTheme("row");
				row.setDirection(StackLayout.Direction.HORIZONTAL);
				row.setSpacing(90);
				pages[i].add(row);
			}
			
			// Every page sits at the same spot; updatePages keeps just the current one visible.
			root.addAt(pages[i], 78, 89);
		}
		
		// init quests in pages rows
		for (int i = 0; i < questsCount; i++) {
			int page = i / QUESTS_PER_PAGE;
			// Row index: quest 7 goes to page 0, row 2, and quest 12 to page 1, row 2. Quests 0 to
			// 4 fill the first column of rows and 5 to 9 the second.
			int y = (i % QUESTS_PER_PAGE) % (QUESTS_PER_PAGE / 2);
			
			RelativeLayout imgAndDescription = new RelativeLayout();
			imgAndDescription.setTheme("description");
			QuestIconWidget qiw = quests.get(i);
			imgAndDescription.addAt(qiw, 0, 0);
			TextArea text = new TextArea(new HTMLTextAreaModel(
					"<div style=\"text-align: left\">" + 
					qiw.getQuest().name + "</div>"));
			// The name box sits 68 px right of the icon, which is placed at the cell's top-left.
			imgAndDescription.addAt(text, 68, 16, 200, 48);
			pages[page].getChild(y).add(imgAndDescription);
		}
		
		updatePages();
	}
	
	private void updatePages() {
		for (int i = 0; i < pages.length; i++) {
			pages[i].setVisible(i == currentPage);
		}
	}
	
	protected void goToPreviousPage() {
		// Keeps currentPage within 0 to pagesCount - 1. Going back always shows the right arrow
		// again, and page 0 hides the left one. goToNextPage mirrors this.
		if (currentPage - 1 >= 0) {
			currentPage--;
			root.btnRight.setVisible(true);
			if (currentPage == 0) {
				root.btnLeft.setVisible(false);
			}
			updatePages();
		}
	}
	
	protected void goToNextPage() {
		if (currentPage + 1 <= pagesCount-1) {
			currentPage++;
			root.btnLeft.setVisible(true);
			if (currentPage == pagesCount - 1) {
				root.btnRight.setVisible(false);
			}
			updatePages();
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
		// Balances the attach and fling enabling in onCreate.
		Trigger.detach(TriggerEvent.type.fling, flingListner);
		MtTycoonActivity.getCurrent().viewport.UI.setFlingEnabled(false);
	}
}
