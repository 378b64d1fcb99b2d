/*
 * Builds the shop's category screen. onCreate sets the title, wires the close button and lays out
 * the shop's sections as two rows of icons. createSectionList reads the sections, getRow lays out
 * one row, and getSectionIcon builds each cell with a full-cell touch button that calls
 * openCategory. openCategory checks the tutorial state, then closes this window and opens a buy
 * window for the chosen category.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.twl.Layout;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Store;
import com.elravo.enchantedrealm.models.StoreSection;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.StoreWindow;

import de.matthiasmann.twl.Alignment;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.R;

public class StoreWindowModel extends WindowModel {
	
	private StoreWindow root;
	private Viewport viewport;
	
	public StoreWindowModel(SpriteBatch batch, Viewport parent) {
		super(batch);
		viewport = parent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.root = (StoreWindow) this.getRoot();
		
		root.title.setText(i18n.getString(R.string.store_title));
		root.close.addCallback(new Runnable() {
			public void run() {
				// Closing works only when no tutorial step is running, so the tutorial cannot be
				// left through this button.
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
					onClose();
				}
			}
		});
		
		createSectionList(root.section_container);
	}
	
	
	@Override
	public void onClose() {
		super.onClose();
		this.root.onClose();
	}
		
	private void createSectionList(RelativeLayout r) {
		Store store = MtApplication.getInstance().lib.getShop();
		ArrayList<String> sections = store.getSections();
		ArrayList<StoreSection> as = new ArrayList<StoreSection>(sections.size());
		for (String section : sections) {
			as.add(store.getSection(section));
		}
		
		// The first row always takes indices 0 to 3, and the second runs from splitAt to the last
		// index. With 7 sections that gives 0-3 and 4-6. With fewer than 4 sections getRow reads
		// past the list and throws; with exactly 4 the second row is empty.
		int splitAt = 4;
		r.addAt(getRow(as, 0, 3), 44, 10);                 // first line
		r.addAt(getRow(as, splitAt, sections.size()-1), 44, 195); // second line
	}
	
	/**
	 * Adds each cell to both the sequential horizontal group and the parallel vertical group, so
	 * cells sit side by side and top-aligned. fin is inclusive, and gaps go only between cells.
	 * The row is wrapped in a fixed 677 by 180 proxy, which createSectionList places by offset.
	 */
	private Widget getRow(ArrayList<StoreSection> sections, int start, int fin){
		Layout row = new Layout();
		row.setHorizontalGroup(row.createSequentialGroup());
		row.setVerticalGroup(row.createParallelGroup());
		for (int i=start; i<=fin; i++) {
			final StoreSection sect = sections.get(i);
			Widget item = getSectionIcon(sect);
			
			row.getVerticalGroup().addWidget(item, Alignment.TOP);
			row.getHorizontalGroup().addWidget(item,Alignment.CENTER);
			
			if (i != fin) {
				row.getHorizontalGroup().addGap();
			}
		}
		RelativeLayout proxy = new RelativeLayout("");
		proxy.addAt(row, 0, 0, 677, 180);
		
		return proxy;
	}
	
	private Widget getSectionIcon(final StoreSection s) {
		RelativeLayout r = new RelativeLayout("section_icon");
		
		BitmapButton ico = new BitmapButton("", "item");
		// The image name is the section url with every ".png" in it removed.
		String url = s.url.replace(".png", "");
		GdxImageMt icon = new GdxImageMt(url, batch);
		
		ico.setIcon(icon);
		r.addAt(ico, 13, 10, 131,131);
		
		r.addAt(new BitmapLabel(s.title, "title"), 18, 144, 123, 32);
		
		// This button is added last and covers the whole 158 by 180 cell, so a tap anywhere on the
		// cell opens the category.
		final BitmapButton touch_trap = new BitmapButton("","item"); // вместо виджетов ставим сплошной квадратик
		touchMap.put(s.name, touch_trap);
		touch_trap.addCallback(new Runnable() {
			public void run() {
				openCategory(s.name);
			}
		});
		
		r.addAt(touch_trap, 0, 0, 158, 180);
		
		return r;
	}
	
	/**
	 * Static, so it outlives each window. Every icon built overwrites the entry for its section
	 * name, and nothing in this class removes entries.
	 */
	public static HashMap<String, BitmapButton> touchMap = new HashMap<String, BitmapButton>();
	
	/**
	 * During a tutorial only two cases open a category: step_0_1 with "housing" and step_4_1 with
	 * "industrial". Each advances the step, clears the tutorial object list and pushes a
	 * tutorialProgress trigger. Any other category or step returns without opening anything.
	 * Outside a tutorial, every category opens.
	 */
	protected void openCategory(String category) {
		if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown){
				if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_1) {
					if (category.equals("housing")) {
						QuestManager.tutorialStep = QuestManager.Tutorial.step_0_2;
						QuestManager.tutorialObjArray.clear();
						Trigger.push(TriggerEvent.type.tutorialProgress);	
					}else{
						return;
					}
				}
				else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_4_1) {
					if (category.equals("industrial")) {
						QuestManager.tutorialStep = QuestManager.Tutorial.step_4_2;
						QuestManager.tutorialObjArray.clear();
						Trigger.push(TriggerEvent.type.tutorialProgress);	
					}else{
						return;
					}
				}
				else {
					return;
				}
			}
		onClose();
		viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, category, null, viewport)));
	}
}
