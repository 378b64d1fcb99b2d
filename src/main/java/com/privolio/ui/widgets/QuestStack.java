/*
 * Holds a row or column of quest icons plus an "open active quests" button that pushes
 * openActiveQuestBook. layout sorts the icons so start notifications come first, then progress,
 * then the rest, and places them one after another using spacing. Icons that do not fit entirely
 * inside the stack's bounds are hidden, and the button is shown in place of the last icon that
 * fits. setList rebuilds the children and moves the gameClearCache listeners from the old icons to
 * the new ones. Hiding the stack clears every icon's popups.
 */
package com.privolio.ui.widgets;

import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;

import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.Widget;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestStack extends StockWidget <QuestIconWidget>{
	private RelativeLayout holder;
	private BitmapButton btn_open;
	/**
	 * Ranks icons as QUEST_START 0, QUEST_PROGRESS 1 and anything else 2, and returns the
	 * difference, so lower ranks sort first.
	 */
	private Comparator<QuestIconWidget> questIconComparator = new Comparator<QuestIconWidget>() {
		
		@Override
		public int compare(QuestIconWidget lhs, QuestIconWidget rhs) {
			int left, right;
			switch(lhs.getQuest().qNotify){
			case QUEST_START: left = 0; break;
			case QUEST_PROGRESS: left = 1; break;
			default:
				left = 2;
			}
			switch(rhs.getQuest().qNotify){
			case QUEST_START: right = 0; break;
			case QUEST_PROGRESS: right = 1; break;
			default:
				right = 2;
			}
			return left - right;
		}
	};
	public QuestStack(int spacing, String theme) {
		super(spacing, theme);
		holder = new RelativeLayout("");
		btn_open = new BitmapButton("/open_active_quests");
		btn_open.addCallback(new Runnable() {
			@Override
			public void run() {
				Trigger.push(TriggerEvent.type.openActiveQuestBook);
			}
		});
		holder.addAt(btn_open, 0, 0, 64, 64);
		super.add(holder);
	}
	
	@Override
	protected void paintChildren(GUI gui) {
        // A pending dataset change is applied at paint time by rebuilding the children through
        // setList.
        if (datasetChanged) {
            setList(dataset);
            datasetChanged = false;
        }
		
        int n = getNumChildren();
        if (dataset == null || n <= 0) {
            return;
        }

        // The button holder is child 0 and is drawn only while layout has made it visible.
        for (int i=0 ; i<n ; i++) {
            Widget child = super.get(i);
            if (child != null && child.isVisible()) {
                drawChild(child, gui);
            }
        }
    }
	
	@Override
	protected void layout() {
		// The holder is shown again only when some icon overflows.
		holder.setVisible(false);
		if(dataset != null){
			// Collections.sort is stable and reorders the caller's list in place, so icons of
			// equal rank keep their relative order.
			Collections.sort(dataset, questIconComparator);
			int x = getX();
			int y = getY();
			int baseX = x;
			int baseY = y;
			int w = getWidth();
			int h = getHeight();
			for(int i = 0; i < dataset.size(); i++){
				Widget child = dataset.get(i);
				child.validateLayout();
				int cw = child.getWidth();
				// The preferred size always wins over the current size.
				if(cw != child.getPreferredWidth()) {
					cw = child.getPreferredWidth();
				}
				int ch = child.getHeight();
				if(ch != child.getPreferredHeight()) {
					ch = child.getPreferredHeight();
				}
				if(cw != child.getWidth() || ch != child.getHeight()){
					child.setSize(cw, ch);
				}
				child.setPosition(x, y);
				if(baseX + w < x + cw){
					w = x + cw - baseX;
				}
				if(baseY + h < y + ch){
					h = y + ch - baseY;
				}
				if(direction == StackLayout.Direction.HORIZONTAL){
					x += spacing + cw;
				}
				else {
					y += spacing + ch;
				}
			}
			
			setSize(getMaxWidth(), getMaxHeight());
		}
		
		int x = getX();
		int y = getY();
		int w = getWidth();
		int h = getHeight();
		int n = getNumChildren();
		// n > 1 because the holder is always one child, so only the holder means there are no
		// icons to check.
		if(dataset != null && n > 1) {
			for(int i = 0; i < dataset.size(); i++){
				QuestIconWidget child = dataset.get(i);
				int cx = child.getX();
				int cy = child.getY();
				int cw = child.getWidth();
				int ch = child.getHeight();
				// An icon stays visible only when it lies entirely within the stack's rectangle.
				child.setVisible(cx >= x && cy >= y && cx + cw <= x+w && cy + ch <= y+h);
				if(!child.isVisible()){
					holder.setVisible(true);
					child.clearQuestNotify();
					// Example: icons 0 to 2 fit and icons 3 and 4 do not. The holder follows each
					// visible icon and ends at icon 2. At i=3, icon 2 is hidden, so the button
					// takes icon 2's slot.
					if(i > 0) {
						QuestIconWidget previousQuestWidget = dataset.get(i - 1);
						previousQuestWidget.setVisible(false);
						previousQuestWidget.clearQuestNotify();
					}
				} else {
					holder.setPosition(cx, cy);
				}
			}
		}
	}
	
	@Override
	public void setList(List<QuestIconWidget> widgets) {
		if(dataset != null){
			for(QuestIconWidget qw: dataset)
				qw.onDetach();
		}
		removeAllChildren();
		super.add(holder);
		dataset = widgets;
		add(widgets);
		invalidateLayout();
		if(dataset != null){
			for(QuestIconWidget qw: dataset)
				qw.onAttach();
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(!visible && dataset != null){
			// Clears pending popups of the current icons when hiding.
			for(QuestIconWidget child: dataset){
				child.clearQuestNotify();
			}
		}
	}
}
