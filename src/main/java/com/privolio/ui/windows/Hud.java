/*
 * Builds the game's heads-up display: resource bars in a single top row, boost and quest stacks,
 * bottom rows of section and instrument buttons, and an apply/cancel pair. Widgets are registered
 * with the model under string keys such as "gold", "btn_store" and "inst_move" so the model can
 * look them up. The model receives the window only after all widgets exist. Constructor positions
 * are mostly placeholders, because layout() recomputes them from the inner size on every pass,
 * chaining positions off the population bar and the button rows.
 */
package com.privolio.ui.windows;

import com.badlogic.gdx.twl.Layout;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BarWidget;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BoostWidget;
import com.privolio.ui.widgets.QuestStack;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.Alignment;
import de.matthiasmann.twl.DialogLayout;
import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.model.ToggleButtonModel;

public class Hud extends TWindow {
	public BarWidget exp_bar;
	public BarWidget energy_bar;
	public BarWidget gold_bar;
	public BarWidget real_bar;
	public BarWidget goods_bar;
	public BarWidget population_bar;
	public BitmapButton download;
	public BitmapButton buff;
	public BitmapButton screenshotBtn;
	public StockWidget<BoostWidget> boostStack;
	public QuestStack questStack;
	public DialogLayout barContainer;
	public Widget sectBtns;
	public Widget instrBtns;
	public Widget yesno;
	public BitmapLabel labelTool;
	public BitmapButton basementToggleBtn;
	public BitmapButton buyBoostButton;
	private boolean isBuyBoostButtonVisible = true;
	private boolean isSlowDevice;

	public BitmapButton applyBtn;
	public BitmapButton cancelBtn;

	public Hud(WindowModel model, boolean isSlowDevice) {
		super(model);
		// Must be set before getInstrumentButtons runs below, because it decides which instrument
		// buttons exist.
		this.isSlowDevice = isSlowDevice;
		eatAllEvents = false;
		setTheme("/hud");
		barContainer = new DialogLayout();
		barContainer.setTheme("");
		gold_bar = new BarWidget(158, true, "gold");
		model.add("gold", gold_bar);
		real_bar = new BarWidget(153, true, "real");
		model.add("real", real_bar);
		energy_bar = new BarWidget(124, false, "energy", 20, 4, 22, 0);
		model.add("energy", energy_bar);
		goods_bar = new BarWidget(171, false, "goods", 33, 9, 2, 4);
		model.add("goods", goods_bar);
		exp_bar = new BarWidget(143, false, "exp", 68, 2, 22, 2);
		model.add("exp", exp_bar);
		population_bar = new BarWidget(145, false, "population", 26, 6, 22, 0);
		model.add("population", population_bar);
		download = new BitmapButton(null, "btn_download");
		download.setVisible(false);
		buff = new BitmapButton(null, "btn_buff");
		buff.setVisible(false);
		// Puts the goods and population bars in one cell so the population bar can sit 26 pixels
		// right of and 40 below the goods bar. Clipping is turned off so the population bar may
		// draw outside the cell.
		RelativeLayout goodsAndPopCombo = new RelativeLayout("");
		goodsAndPopCombo.addAt(goods_bar, 0, 0);
		goodsAndPopCombo.addAt(population_bar, 26, 40);
		addAt(download, 0, 0);
		addAt(buff, 0, 0);
		goodsAndPopCombo.setClip(false);
		// A sequential horizontal group with a parallel vertical group gives one row: bars run
		// left to right and share the same vertical span.
		barContainer.setHorizontalGroup(barContainer.createSequentialGroup());
		barContainer.setVerticalGroup(barContainer.createParallelGroup());
		barContainer.getHorizontalGroup().addWidget(exp_bar);
		barContainer.getHorizontalGroup().addGap();
		barContainer.getHorizontalGroup().addWidget(energy_bar);
		barContainer.getHorizontalGroup().addGap();
		barContainer.getHorizontalGroup().addWidget(gold_bar);
		barContainer.getHorizontalGroup().addGap(5);
		barContainer.getHorizontalGroup().addWidget(real_bar);
		barContainer.getHorizontalGroup().addWidget(goodsAndPopCombo,
				Alignment.TOPRIGHT);

		// DialogLayout places a widget only through its groups, so each widget in the horizontal
		// group is added to the vertical group too.
		barContainer.getVerticalGroup().addWidget(exp_bar);
		barContainer.getVerticalGroup().addWidget(energy_bar);
		barContainer.getVerticalGroup().addWidget(gold_bar);
		barContainer.getVerticalGroup().addWidget(real_bar);
		barContainer
				.getVerticalGroup()
				.addWidget(goodsAndPopCombo, Alignment.TOPRIGHT);
		add(barContainer);

		boostStack = new StockWidget<BoostWidget>(3, "boost_stack");
		// The value returned by model.add is what gets added to the window, at a placeholder spot
		// that layout() replaces.
		addAt(model.add("boostStack", boostStack), 736, 40);

		questStack = new QuestStack(3, "/quest_stack");
		addAt(model.add("questStack", questStack), 10, 30);

		sectBtns = getSectionButtons(model);
		addAt(model.add("sections", sectBtns), 520, 409);

		instrBtns = getInstrumentButtons(model);
		// Sections and instruments share a spot. The section row starts visible and the instrument
		// row starts hidden, as set in their builders.
		addAt(model.add("instruments", instrBtns), 520, 409);

		yesno = getYesNoButtons(model);
		addAt(yesno, 520, 409);

		labelTool = new BitmapLabel("tool_label");
		addAt(labelTool, 390, 450);

		basementToggleBtn = new BitmapButton("basements_toggle");
		basementToggleBtn.setModel(new ToggleButtonModel());
		addAt(basementToggleBtn, 0, 0);

		buyBoostButton = new BitmapButton("buy_boost_button");
		// Placed at 0,0 for now; layout() moves it to the right edge, 10 pixels under the
		// population bar.
		addAt(buyBoostButton, 0, 0);

		model.setRoot(this);
		// Registered under "root" after setRoot and before onCreate, so onCreate can find the Hud
		// by that key.
		model.add("root", this);
		model.onCreate();
	}

	@Override
	public boolean isModal() {
		return false;
	}

	@Override
	protected void layout() {
		super.layout();
		barContainer.setSize(getInnerWidth(),
				barContainer.getPreferredHeight());
		// Right-aligned, 10 pixels below the population bar's bottom edge. buyBoostButton is set
		// to the same spot further down.
		boostStack.setPosition(getInnerWidth() - boostStack.getWidth(),
				population_bar.getHeight() + population_bar.getY() + 10);

		questStack.setPosition(10, exp_bar.getBarHeight() + 10);
		basementToggleBtn.setPosition(getInnerWidth()
				- basementToggleBtn.getWidth(), getInnerHeight() - 220);

		sectBtns.setPosition(0, getInnerHeight() - sectBtns.getHeight());

		instrBtns.setPosition(0, getInnerHeight() - instrBtns.getHeight());
		yesno.setPosition(getInnerWidth() - yesno.getWidth(), getInnerHeight()
				- yesno.getHeight());
		// Centres the label in the gap between the instrument row's right edge and the
		// apply/cancel row's left edge. For example, with inner width 800, instrument row 310,
		// yes/no 160 and label 100: (800 - 160 - 100 + 310) / 2 = 425. That is the gap's midpoint
		// of 475 minus half the label width.
		labelTool.setPosition(
				(getInnerWidth() - yesno.getWidth() - labelTool.getWidth() + instrBtns
						.getWidth()) / 2, getInnerHeight()
						- labelTool.getHeight());

		buyBoostButton
				.setPosition(
						getInnerWidth() - buyBoostButton.getWidth(),
						population_bar.getHeight() + population_bar.getY()
								+ 10);
		// download and buff go below the boost stack when it shows boosts,
		// otherwise right below the buy boost button
		if (!boostStack.isVisible() || boostStack.datasetSize() <= 0) {
			download.setPosition(buyBoostButton.getX(),
					buyBoostButton.getY() + buyBoostButton.getHeight() + 4);
			buff.setPosition(buyBoostButton.getX(), buyBoostButton.getY()
					+ buyBoostButton.getHeight() + 4);
		} else {
			// For example, a population bar at y 40 with height 30 and a boost stack 120 high give
			// 40 + 30 + 10 + 120 = 200, just under the stack.
			int y = population_bar.getHeight() + population_bar.getY() + 10
					+ boostStack.getHeight();
			download.setPosition(buyBoostButton.getX(), y);
			buff.setPosition(buyBoostButton.getX(), y);
		}

		// Caps the quest stack's height so it ends 3 pixels above the section buttons. This relies
		// on sectBtns having been positioned earlier in this method.
		questStack.setMaxSize(questStack.getWidth(), sectBtns.getY() - 3
				- questStack.getY());

	}

	/**
	 * Seven section buttons in one bottom-aligned row, each registered as "btn_" plus its name,
	 * for example "btn_store". The row is wrapped in a RelativeLayout so it can be positioned as
	 * one widget.
	 */
	private Widget getSectionButtons(WindowModel model) {
		Layout row = new Layout();
		row.setHorizontalGroup(row.createSequentialGroup());
		row.setVerticalGroup(row.createParallelGroup());
		for (String section : new String[] { "store", "tier", "inv",
				"collections", "friends", "settings", "instruments" }) {
			BitmapButton s = new BitmapButton("", section);
			row.add(s);
			row.getVerticalGroup().addWidget(s, Alignment.BOTTOM);
			row.getHorizontalGroup().addWidget(s, Alignment.BOTTOM);
			model.add("btn_" + section, s);
		}
		row.setClip(false);
		RelativeLayout proxy = new RelativeLayout("section_buttons");
		proxy.addAt(row, 0, 0);
		proxy.setVisible(true);
		return proxy;
	}

	private Widget getInstrumentButtons(WindowModel model) {
		Layout row = new Layout();
		row.setHorizontalGroup(row.createSequentialGroup());
		row.setVerticalGroup(row.createParallelGroup());
		String[] sections;
		// Slow devices get no rotate button, so the row has three buttons instead of four and
		// "inst_rotate" is never registered.
		if (isSlowDevice) {
			sections = new String[] { "move", "sell", "store" };
		} else {
			sections = new String[] { "move", "rotate", "sell", "store" };
		}
		for (String section : sections) {
			BitmapButton s = new BitmapButton("", section);
			// Each instrument button gets its own toggle model from the project's models package,
			// unlike the TWL toggle model used on basementToggleBtn.
			s.setModel(new com.privolio.ui.models.ToggleButtonModel());
			row.add(s);
			row.getVerticalGroup().addWidget(s, Alignment.TOP);
			row.getHorizontalGroup().addWidget(s, Alignment.CENTER);
			model.add("inst_" + section, s);
		}
		row.setClip(false);
		RelativeLayout proxy = new RelativeLayout("instrument_buttons");
		// The instrument row is wrapped in a fixed 310 by 79 proxy that starts hidden.
		proxy.addAt(row, 0, 0, 310, 79);

		proxy.setVisible(false);
		return proxy;
	}

	private Widget getYesNoButtons(WindowModel model) {
		Layout row = new Layout();
		row.setHorizontalGroup(row.createSequentialGroup());
		row.setVerticalGroup(row.createParallelGroup());
		// Fills the applyBtn and cancelBtn fields as a side effect and registers them as "apply"
		// and "cancel".
		applyBtn = new BitmapButton("apply");
		cancelBtn = new BitmapButton("cancel");
		row.add(applyBtn);
		row.getVerticalGroup().addWidget(applyBtn, Alignment.TOP);
		row.getHorizontalGroup().addWidget(applyBtn, Alignment.CENTER);
		row.add(cancelBtn);
		row.getVerticalGroup().addWidget(cancelBtn, Alignment.TOP);
		row.getHorizontalGroup().addWidget(cancelBtn, Alignment.CENTER);
		model.add("apply", applyBtn);
		model.add("cancel", cancelBtn);
		row.setClip(false);
		RelativeLayout proxy = new RelativeLayout("yesno_buttons");
		proxy.addAt(row, 0, 0, 160, 79);
		proxy.setVisible(true);
		return proxy;
	}

	/**
	 * Pairs with restoreBuyBoostVisibilityState, which reapplies the last saved value, or true if
	 * this was never called.
	 */
	public void saveBuyBustVisibilityState() {
		isBuyBoostButtonVisible = buyBoostButton.isVisible();
	}

	public void restoreBuyBoostVisibilityState() {
		buyBoostButton.setVisible(isBuyBoostButtonVisible);
	}
}
