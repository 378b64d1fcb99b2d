/*
 * A building's status panel: a header with a close button, title and icon, a vertical list of info
 * rows, and a bottom bar of action buttons. The constructor places the header and the row list and
 * creates the action buttons without placing them. Callers then fill the list through the addRow
 * overloads and place the buttons with addTail. A row with a value and an Updater starts a
 * countdown timer that rewrites the value on each tick, and destroy cancels it.
 */
package com.privolio.ui.windows;

import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.widgets.TWindow;

import de.matthiasmann.twl.StackLayout;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

public class BuildStateWindow extends TWindow {


	public BitmapLabel title;
	private BitmapWidget title_bg;
	public BitmapButton close;
	public BitmapButton icon;
	public StackLayout itemsList;
    public BitmapButtonAnimated speedup;
    public BitmapButton sell;
    public BitmapButton move;
    public BitmapButton store;
    public BitmapButton rotate;
    /**
     * Holds the timer from the most recent addRow call that had both a value and an updater;
     * destroy cancels it.
     */
    private MtCountDownTimer timer;

    /**
     * Created without a theme; setGoldUpdateBtn or setRealUpdateBtn gives it a theme and a price
     * icon.
     */
    public BitmapButtonAnimated upgrade;

	public BuildStateWindow(WindowModel model) {
		super(model);
		this.model = model;
        setTheme("/buildState");

        title_bg = new BitmapWidget("title_bg");
		addAt(title_bg, 7, 1);

		close = new BitmapButton("btn_close");
		addAt(close, 542, 7);

		title = new BitmapLabel("title", "title");
		addAt(title, 147, 14, 325, 35);

		icon = new BitmapButton("");
		addAt(icon, 25, 73, 100, 120);


		itemsList = new StackLayout();
        itemsList.setSpacing(5);
        itemsList.sizeChangedWalkaround(true);
        itemsList.setDirection(StackLayout.Direction.VERTICAL);
		// The row list is registered with the model under "category", and whatever add returns is
		// placed at (155, 88).
		addAt(model.add("category", itemsList), 155, 88);

        speedup = new BitmapButtonAnimated("speedup");
        speedup.setBtnIcon("icon_crystal", "icon_crystal_cut", 175 , 9);
        sell = new BitmapButton("sell");
        move = new BitmapButton("move");
        store = new BitmapButton("store");
        rotate = new BitmapButton("rotate");
        // These buttons exist from here on, so the label and theme setters work before addTail
        // places them.
        upgrade = new BitmapButtonAnimated();

        setModal(false);

		// Runs last, so the model's onCreate sees every widget already built.
		model.setRoot(this);
		model.onCreate();
	}

    public void setSpeedUpText(String text) {
        speedup.setBtnLabel(text, "txt_lbl", 24, 12);
    }

    public void setUpgradeText(String text) {
        upgrade.setBtnLabel(text, "txt_lbl", 24, 12);
    }

    @Override
    protected void layout() {
        super.layout();
    }

    public void addRow(String name, String iconTheme, String value) {
        addRow(name, iconTheme, value, null);
    }

    /**
     * Each string becomes a label-only row, in list order; an empty list adds nothing.
     */
    public void addRows(ArrayList<String> lbls) {
        for (String label : lbls) {
            addRow(label);
        }
    }

    public void addRow(String label) {
        addRow(label, null, null);
    }


    /**
     * A non-static inner class, so each subclass instance must be created from an existing
     * BuildStateWindow.
     */
    public abstract class Updater
    {
        public abstract String getInfo();
    }
    /**
     * Each row holds, in order: the name label, an optional icon, an optional value label, and a
     * 15x15 empty spacer. The updater is ignored when value is null, because it only ever rewrites
     * the value label.
     */
    public void addRow(String name, String iconTheme, String value, final Updater updater) {
        StackLayout r = new StackLayout("");
        r.setSpacing(3);
        r.sizeChangedWalkaround(true);

        BitmapLabel needTimeLabel = new BitmapLabel(name, "label");
        r.add(needTimeLabel);

        if(iconTheme != null)
            r.add(new BitmapWidget(iconTheme));

		if(value != null) {
			final BitmapLabel valueText = new BitmapLabel(value, "values");
			r.add(valueText);
			if(updater != null) {
				// refreshes the value text on every tick for as long as the window lives
				timer = new MtCountDownTimer(Long.MAX_VALUE) {
					@Override
					public void onFinish(long overshootTicks, long overshootMillisecs) {

					}

					@Override
					public void onTick(long delta) {
						valueText.setText(updater.getInfo());
					}
				}.start();
			}
		}

        RelativeLayout rr = new RelativeLayout("");
        rr.addAt(new Widget(), 0,0,15,15);
        r.add(rr);


        itemsList.add(r);
    }

	@Override
	public void destroy() {
		// Cancelling before super.destroy stops further ticks from writing into a label that
		// belongs to a destroyed window.
		if (timer != null) 	{
			timer.cancel();
		}

		super.destroy();
	}

	/**
	 * Buttons sit on a 47-pixel grid from x = 460. With showStore they are move, sell, store at
	 * 460, 507, 554; without it, rotate, move, sell. Speedup and upgrade stay at 0 and 230 in both
	 * cases.
	 */
	public void addTail(boolean showStore) {

        RelativeLayout btns = new RelativeLayout("");
        btns.addAt(speedup, 0, 0);
        btns.addAt(upgrade, 230, 0);

        int x = 460;

        if(showStore)
        {
            btns.addAt(move, x, 0);
            btns.addAt(sell, 507, 0);
            btns.addAt(store, 554, 0);
        }
        else
        {
            btns.addAt(rotate, x, 0);
            btns.addAt(move, 507, 0);
            btns.addAt(sell, 554, 0);
        }

		addAt(btns, 10, 198);

	}

    public void setGoldUpdateBtn() {
        upgrade.setTheme("upgrade_buy_gold");
        upgrade.setBtnIcon("icon_coin", "icon_coin_cut", 175 , 4);
    }

    public void setRealUpdateBtn() {
        upgrade.setTheme("speedup");
        upgrade.setBtnIcon("icon_crystal", "icon_crystal_cut", 175 , 9);
    }
}
