/*
 * A collection screen: five ingredient slots, each with a name, an icon and a count, plus
 * prev/next navigation, ingredient and reward areas, and three mutually placed charge buttons.
 * Unlike the other NewWindow screens, the constructor builds every widget inside setLayout, which
 * it calls after setting the theme. The model fills the public widget lists and uses the setters
 * to label, show and wire the three buttons at (247, 398).
 */
package com.privolio.ui.windows;

import com.privolio.ui.models.ToggleButtonModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapButtonAnimated;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.RelativeLayout;

import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.ArrayList;

public class CollectionsWindow extends NewWindow {
    /**
     * %1$s is the slot's name text, placed inside a centered div and rendered as HTML.
     */
    public static final String HTML = "<div id=\"text\" style='font-family: default; text-align: center;'>%1$s</div>";
    public static final int ITEM_COUNT = 5;
    /**
     * Four ints per slot: x, y, width, height. Slot i starts at index i*4, so slot 2 reads 270,
     * 218, 85, 39. Every table holds exactly ITEM_COUNT*4 = 20 entries; raising ITEM_COUNT without
     * extending them makes createItems throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ITEM_NAMES_POS_AND_SIZE = {46, 218, 85, 39,
                                                          158, 218, 85, 39,
                                                          270, 218, 85, 39,
                                                          378, 218, 88, 39,
                                                          493, 218, 101, 39};
    private static final int[] ITEM_ICONS_POS_AND_SIZE = {39, 276, 84, 78,
                                                          155, 276, 84, 78,
                                                          270, 276, 83, 78,
                                                          382, 276, 85, 78,
                                                          501, 276, 90, 78};
    private static final int[] ITEM_COUNTS_POS_AND_SIZE = {39, 350, 84, 21,
                                                           155, 350, 84, 21,
                                                           270, 350, 83, 21,
                                                           382, 350, 85, 21,
                                                           501, 350, 90, 21};
    /**
     * Index i of each list is slot i, in the same order as the position tables.
     */
    public ArrayList<TextArea> itemNames = new ArrayList<TextArea>();
    public ArrayList<BitmapButton> itemIcons = new ArrayList<BitmapButton>();
    public ArrayList<BitmapLabel> itemCounts = new ArrayList<BitmapLabel>();

    public BitmapButton prev;
    public BitmapButton next;
    public BitmapLabel coll_name;
    public BitmapLabel ingredLabel;
    public BitmapLabel rewardLabel;

    private BitmapButtonAnimated charge;
    private BitmapButtonAnimated chargeWithReal;
    private BitmapButtonAnimated noitems;
    private BitmapButton btnRewardItemInfo;

    public RelativeLayout reward;
    public RelativeLayout ingredients;

    public CollectionsWindow(WindowModel model) {
        super(model);
        this.model = model;

        setTheme(getBaseTheme());
        setLayout();

        model.setRoot(this);
        model.onCreate();
    }

    @Override
    protected void setLayout() {
        // title and close come from NewWindow and are only moved here; everything below is created
        // in this method.
        moveChildTo(title, 243, 14, 313, 42);
        moveChildTo(close, 706, 1, 62, 62);

        prev = new BitmapButton("", "prev");
        addAt(prev, 51, 394);

        next = new BitmapButton("", "next");
        addAt(next, 650, 393);

        coll_name = new BitmapLabel("collection_label");
        addAt(coll_name, 250, 80, 300, -1);

        ingredLabel = new BitmapLabel("ingred_label");
        addAt(ingredLabel, 247, 139, 148, 46);
        rewardLabel = new BitmapLabel("reward_label");
        addAt(rewardLabel, 612, 185, 136, 48);

        reward = new RelativeLayout("rewards");
        addAt(reward, 631, 248);

        ingredients = new RelativeLayout("ingredients");
        addAt(ingredients, 402, 136);

        // Charge, charge-with-crystals and no-items share one spot and all start hidden, so the
        // caller shows the one that fits through the visibility setters.
        charge = new BitmapButtonAnimated("btn_charge");
        charge.setModel(new ToggleButtonModel());
        charge.setVisible(false);
        addAt(charge, 247, 398);
        chargeWithReal = new BitmapButtonAnimated("btn_charge");
        chargeWithReal.setModel(new ToggleButtonModel());
        chargeWithReal.setVisible(false);
        addAt(chargeWithReal, 247, 398);
        noitems = new BitmapButtonAnimated("btn_charge");
        noitems.setModel(new ToggleButtonModel());
        noitems.setVisible(false);
        addAt(noitems, 247, 398);

        createItems();

        // Added after the reward layout and over the same origin (631, 248), so it sits over the
        // reward art and catches taps for item info.
        btnRewardItemInfo = new BitmapButton("");
        addAt(btnRewardItemInfo, 631, 248, 108, 112);
    }

    private void createItems() {
        for (int i = 0; i < ITEM_COUNT; i++) {
            // Slot names start with the text "Test" until the model replaces each model's HTML.
            TextArea itemName = new TextArea(new HTMLTextAreaModel(String.format(HTML, "Test")));
            itemName.setTheme("label");
            itemNames.add(itemName);
            // i << 2 equals i * 4, the start of slot i's four-value record.
            addAt(itemName, ITEM_NAMES_POS_AND_SIZE[(i << 2) + 0], ITEM_NAMES_POS_AND_SIZE[(i << 2) + 1], ITEM_NAMES_POS_AND_SIZE[(i << 2) + 2], ITEM_NAMES_POS_AND_SIZE[(i << 2) + 3]);

            BitmapButton icon = new BitmapButton("icon");
            itemIcons.add(icon);
            addAt(icon, ITEM_ICONS_POS_AND_SIZE[(i << 2) + 0], ITEM_ICONS_POS_AND_SIZE[(i << 2) + 1], ITEM_ICONS_POS_AND_SIZE[(i << 2) + 2], ITEM_ICONS_POS_AND_SIZE[(i << 2) + 3]);

            BitmapLabel number = new BitmapLabel("", "number");
            itemCounts.add(number);
            addAt(number, ITEM_COUNTS_POS_AND_SIZE[(i << 2) + 0], ITEM_COUNTS_POS_AND_SIZE[(i << 2) + 1], ITEM_COUNTS_POS_AND_SIZE[(i << 2) + 2], ITEM_COUNTS_POS_AND_SIZE[(i << 2) + 3]);
        }
    }

    @Override
    protected String getBaseTheme() {
        return "/collections_window";
    }

    public void setButtonCharge(String label) {
        charge.setBtnLabel(label, "txt_lbl", 0, 0);
    }

    public void setButtonChargeCallback(Runnable cb) {
        charge.addCallback(cb);
    }

    public void setButtonChargeVisible(boolean visible) {
        charge.setVisible(visible);
    }

    public void setButtonChargeWithReal(String label) {
        chargeWithReal.setBtnLabel(label, "txt_lbl", 0, 0);
    }

    public void setButtonChargeWithRealCallback(Runnable cb) {
        chargeWithReal.addCallback(cb);
    }

    public void setButtonChargeWithRealVisible(boolean visible) {
        chargeWithReal.setVisible(visible);
    }

    public void setButtonNoItems(String label) {
        noitems.setBtnLabel(label, "txt_lbl", 0, 0);
    }

    public void setButtonNoItemsCallback(Runnable cb) {
        noitems.addCallback(cb);
    }

    public void setButtonNoItemsVisible(boolean visible) {
        noitems.setVisible(visible);
    }

    public void setButtonRewardItemInfoCallback(Runnable cb) {
        btnRewardItemInfo.addCallback(cb);
    }
}
