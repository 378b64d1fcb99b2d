/*
 * Runs the shop purchase window for one shop section: it fills a horizontal strip with one lot per
 * item, tracks which lot is selected, and routes the buy buttons to a purchase. A lot tap goes
 * through selectItem, which either reshows the buttons for that item or, on a second tap, fires
 * the visible button. That button ends in onBuy and then onAssetFromStore, which charges the
 * player and attaches a build or boost tool. A statChange listener attached in onCreate and
 * detached in onDispose keeps balances, lot labels and buttons current. The strip layout (spacers
 * at both ends, lots in between) must stay in step with lotItems.
 */
package com.privolio.ui.models;

import android.widget.Toast;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.render.BoostTool;
import com.elravo.enchantedrealm.render.BuyTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemLock;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.NotifyStore;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostEnergy;
import com.elravo.enchantedrealm.types.boosts.BoostImmediate;
import com.elravo.enchantedrealm.types.boosts.BoostPack;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.StatAlertWindow;
import com.privolio.ui.windows.StoreWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

import net.hockeyapp.android.R;

public class BuyWindowModel extends WindowModel {

    /**
     * Section keys passed to the shop's getSection; CATEGORY_OTHER is also the fallback when the
     * shop reports an item's category as "unknown".
     */
    public static final String CATEGORY_CASTLE = "castle";
    public static final String CATEGORY_PLANTS = "plants";
    public static final String CATEGORY_MAGIC  = "boost";
    public static final String CATEGORY_OTHER  = "recent";

    public static final String LOT_ENERGY = "energyBoostSmall";
    public static final String LOT_GOODS_PACK = "goodspack";
    public static final String LOT_PLANT = "pshenica";
    public static final String LOT_WAREHOUSE = "malii_sklad";


    private BuyWindow root;
    private NotifyStore notify;
    private LotWidget selectedItemWidget;
    private ItemSettings selectedItem;
    private TriggerListner statChangeListner;
    /**
     * Encodes both a count and a found flag: populateItemList counts added lots upward and negates
     * the count when it meets the selected one, so -k (k > 0) means the selected lot is lot k
     * counted from zero. scrollToSelectedItem reads it and then sets it to 1 so it scrolls only
     * once.
     */
    private int selectedItemIndex = -1;
    private GardenBed targetGardenBed = null;
    /**
     * When above zero, populateItemList points a NotifyStore arrow at the selected lot for this
     * many time units; -1 shows no arrow.
     */
    private int drawArrowTime = -1;
    private Viewport viewport;
    /**
     * Window hidden while this one is open; goBack shows it again and onClose closes it.
     */
    private TWindow returnWidget;
    private String categoryName;
    private String tmpCategory;
    /**
     * Asset to select when the strip is built; populateItemList drops it if the section does not
     * list it, and scrollToSelectedItem clears it after use.
     */
    private String itemForSelect;
    /**
     * Holds the ItemSettings of each lot in strip order, so the lot at child i of the strip (after
     * the leading spacer) matches lotItems.get(i - 1).
     */
    private ArrayList<ItemSettings> lotItems = new ArrayList<ItemSettings>();

    public BuyWindowModel(SpriteBatch batch) {
        super(batch);
    }

    public BuyWindowModel(SpriteBatch batch, String itemForSelect, Viewport viewport) {
        this(batch);
        this.viewport = viewport;
        this.returnWidget = null;
        this.itemForSelect = itemForSelect;

        // Picks the section from the item itself, so a caller only needs the asset name.
        tmpCategory = MtApplication.getInstance().lib.getShop().getCategoryByItem(itemForSelect);

        if(tmpCategory.equals("unknown")) {
            tmpCategory = CATEGORY_OTHER;
        }

        categoryName = tmpCategory;

        if (null != returnWidget)
            returnWidget.setVisible(false);
    }

    public BuyWindowModel(SpriteBatch batch, String itemForSelect, Viewport viewport, int drawArrowTime) {
        this(batch, itemForSelect, viewport);

        this.drawArrowTime = drawArrowTime;
    }

    public BuyWindowModel(SpriteBatch batch, String category, String itemForSelect, Viewport viewport, TWindow returnWidget) {
        this(batch);
        this.viewport = viewport;
        categoryName = category;
        this.returnWidget = returnWidget;
        this.itemForSelect = itemForSelect;

        if (null != returnWidget)
            returnWidget.setVisible(false);

        // select next castle level by default when opening the window
        if (CATEGORY_CASTLE.equals(category) && itemForSelect == null)
            this.itemForSelect = "level" + (MtApplication.getInstance().map.townHall.getLevel() +1);
    }

    public BuyWindowModel(SpriteBatch batch, String category, String itemForSelect, Viewport viewport) {
        this(batch, category, itemForSelect, viewport, null);
    }

    /**
     * Clears returnWidget before onClose, because onClose would otherwise close that window
     * instead of leaving it to be shown again. With no return window the general store window
     * opens instead.
     */
    public void goBack() {
        TWindow w = returnWidget;

        returnWidget = null;
        onClose();

        if (null != w)
            w.setVisible(true);
        else
            viewport.UI.showWindow(new StoreWindow(new StoreWindowModel(batch, viewport)));
    }

    @Override
    public void onCreate() {
        // root must be fetched after super.onCreate, since every later step writes into the
        // BuyWindow widgets.
        super.onCreate();
        root = (BuyWindow)getRoot();

        root.title.setText(MtApplication.getInstance().lib.getShop().getSection(categoryName).title);

        root.setButtonReplenishText(i18n.getString(R.string.replenish_title));
        // All three action buttons start hidden; selectItem decides which of them to show for the
        // selected lot.
        root.btn_buy_gold.setVisible(false);
        root.btn_buy_real.setVisible(false);
        root.btn_upgrade_townhall.setVisible(false);

        root.btn_back.addCallback(new Runnable() {
            @Override
            public void run() {
                // This and most of the callbacks below act only while tutorialStep is unknown, so
                // during any tutorial step they do nothing.
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
                    goBack();
            }
        });

        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
                    onClose();
            }
        });

        root.btn_replenish.addCallback(new Runnable() {
            @Override
            public void run() {

                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    MtApplication.getInstance().player.real.deltaBy(100);
                    MtApplication.getInstance().player.gold.deltaBy(1000);
                }
            }
        });



        // The gold buy button is the one control that also works during tutorial steps: it clears
        // tutorialObjArray, buys, and moves step_0_2, step_3_1 or step_4_2 to the next step. Each
        // of those moves is announced with a tutorialProgress trigger. Other steps buy without
        // advancing.
        root.btn_buy_gold.addCallback(new Runnable() {

            @Override
            public void run() {
                if(QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {

                    QuestManager.tutorialObjArray.clear();
                    onBuy(false);

                    if(QuestManager.tutorialStep == QuestManager.Tutorial.step_0_2) {
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_0_3;
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    }
                    else
                    if(QuestManager.tutorialStep == QuestManager.Tutorial.step_3_1) {
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_3_2;
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    }
                    else
                    if(QuestManager.tutorialStep == QuestManager.Tutorial.step_4_2) {
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_4_3;
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    }
                }
                else {
                    onBuy(false);
                }

            }

        });

        root.btn_buy_real.addCallback(new Runnable() {

            @Override
            public void run() {
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    onBuy(true);
                }
            }

        });



        root.btn_upgrade_townhall.addCallback(new Runnable() {
            @Override
            public void run() { if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
                onUpgradeTownhall();
            }
        });

        root.btn_add_gold.addCallback(new Runnable() {
            @Override
            public void run() {
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    onClose();
                    // The bank window is given this model as its previous window so it can return
                    // here after the player adds currency.
                    BankWindow w = new BankWindow(new BankWindowModel("gold",batch,viewport).setPreviousWindow(BuyWindow.class, BuyWindowModel.this));
                    viewport.UI.showWindow(w, true);
                }
            }
        });
        root.btn_add_real.addCallback(new Runnable() {
            @Override
            public void run() {
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    onClose();
                    BankWindow w = new BankWindow(new BankWindowModel("real",batch,viewport).setPreviousWindow(BuyWindow.class, BuyWindowModel.this));
                    viewport.UI.showWindow(w, true);
                }
            }
        });

        // Must run after the callbacks and before the listener is attached, because the listener
        // reads the lots and lotItems this call builds.
        this.populateItemList();


        root.balanceLabelText.setText(i18n.getString(R.string.your_balance_title));

        // Kept in a field so onDispose can detach it; otherwise the listener would keep writing
        // into this window's widgets after it is gone.
        statChangeListner = Trigger.attach(TriggerEvent.type.statChange, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                updateStats();

                BoxLayout items = (BoxLayout)root.items_scroller.getContent();

                // update items labels
                for (int i=1; i<items.getNumChildren()-1; i++) {
                    LotWidget lot = (LotWidget) items.getChild(i);
                    ItemSettings item = lotItems.get(i-1);

                    if (null != item)
                        updateItemLabel(lot, item);
                }

                // More than two children means at least one lot exists. Reselecting the same lot
                // with handleAction false only recomputes the buttons and info text for the new
                // balances.
                if (items.getNumChildren()>2)
                    selectItem(selectedItemWidget, selectedItem, false);
            }
        });

        updateStats();
    }


    @Override
    public void onDispose() {
        super.onDispose();
        Trigger.detachAll(statChangeListner);
    }

    @Override
    public void onClose() {
        super.onClose();

        // Closes the window this one replaced, unless goBack has already cleared the reference to
        // show it again.
        if (null != returnWidget)
            MtTycoonActivity.getCurrent().viewport.UI.closeWindow(returnWidget);

        if (null != notify)
            notify.hide();

        root.onClose();
        hideAllNotifications();
    }

    private void onBuy(boolean boughtForRealMoney) {
        boolean allow_buy = false;
        // Works on a clone and zeroes the currency not chosen, so a gold purchase asks for gold
        // only and a real purchase asks for real only; e.g. cost gold 50, real 3 bought with gold
        // gives price gold 50, real 0.
        ItemCost price = selectedItem.cost.clone();

        if (boughtForRealMoney)
            price.gold = 0;
        else
            price.real = 0;

        // Immediate boosts pass without a canSpend check here; onAssetFromStore charges them and
        // applies the boost only if spend succeeds.
        if (selectedItem.type.startsWith("boostImmediate")) {
            MtLog.d("BUY immediate boost" + selectedItem.asset);
            allow_buy = true;
        }
        else if (selectedItem.type.equals("boost") || selectedItem.type.equals("boostEnergy") ) {
            final Boost boost = (Boost)ItemFactory.create(selectedItem.asset);

            // Returns without any message when the player already holds packs.
            if (boost instanceof BoostPack && MtApplication.getInstance().player.boosts.hasPacks()) {
                return;
            }
            else if (boost instanceof BoostEnergy && MtApplication.getInstance().player.boosts.hasEnergyBoost()) {
                // The toast is posted through the application handler, since Android toasts need a
                // thread with a Looper and this runs from the UI callback thread.
                MtApplication.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MtApplication.getInstance().getApplicationContext(), i18n.getString(R.string.you_have_active_energy_boost), Toast.LENGTH_LONG).show();
                    }
                });

                return;
            }
            else {
                MtLog.d("BUY boost" + selectedItem.asset);
                allow_buy = true;
            }
        } else if (selectedItem.type.equals("townhall")) {
            // A townhall purchase is allowed only when the player can pay and the current townhall
            // reports isActive.
            if (MtApplication.getInstance().player.canSpend(price, selectedItem.asset)) {

                MtApplication App = MtApplication.getInstance();
                Townhall th = App.map.townHall;
                if(th.isActive())
                    allow_buy = true;

            } else {
                // When the item cannot be paid for but is locked, the buy attempts an unlock, then
                // refreshes the lot label and buttons if it succeeded; an unlocked item the player
                // cannot afford gets describeAvailability instead.
                if (ItemLock.LockType.UNLOCKED != ItemLock.getLockType(selectedItem)) {
                    if (MtApplication.getInstance().player.unlock(selectedItem.asset)) {
                        updateItemLabel(selectedItemWidget, selectedItem);
                        selectItem(selectedItemWidget, selectedItem, false);
                    }
                } else
                    MtApplication.getInstance().player.describeAvailability(price, selectedItem.asset);
            }
        } else {
            if (MtApplication.getInstance().player.canSpend(price, selectedItem.asset)) {
                // Vouchers are charged and pushed into the inventory right here, leaving allow_buy
                // false so the window stays open to buy more.
                if (selectedItem.asset.equals("voucher")) {
                    MtApplication.getInstance().player.spend(price, selectedItem.asset);
                    MtApplication.getInstance().player.inventory.push("voucher", false);
                }
                else {
                    MtLog.d("BUY " + selectedItem.asset);
                    allow_buy = true;
                }
            } else {
                if (ItemLock.LockType.UNLOCKED != ItemLock.getLockType(selectedItem)) {
                    if (MtApplication.getInstance().player.unlock(selectedItem.asset)) {
                        updateItemLabel(selectedItemWidget, selectedItem);
                        selectItem(selectedItemWidget, selectedItem, false);
                    }
                } else
                    MtApplication.getInstance().player.describeAvailability(price, selectedItem.asset);
            }
        }

        if (allow_buy) {
            // The window closes only when onAssetFromStore returns true.
            if (onAssetFromStore(price, selectedItem.asset))
                onClose();
        }
    }

    private void onUpgradeTownhall() {
        onClose();
        // Opens the stat alert with an empty Townhall array after closing this window.
        viewport.UI.showWindow(new StatAlertWindow(new StatAlertWindowModel(batch, new Townhall[0], viewport)), true);
    }

    private void updateStats() {
        PlayerManager player = MtApplication.getInstance().player;


        root.balanceGoldText.setHtml("<div style=\"text-align:right\">"+player.gold.getValue()+"</div>");
        root.balanceRealText.setHtml("<div style=\"text-align:right\">"+player.real.getValue()+"</div>");

    }

    private void populateItemList() {

        // Negative spacing makes neighbouring lots overlap by 10 pixels; scrollToSelectedItem
        // counts that spacing back in.
        final BoxLayout items = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
        items.setTheme("");
        items.setSpacing(-10);

        // Counting restarts at zero for each rebuild; see the selectedItemIndex field for how the
        // sign is used.
        selectedItemIndex = 0;
        lotItems.clear();

        ArrayList<String> itemList = MtApplication.getInstance().lib.getShop().getSection(categoryName).items;

        // An asset the section does not list is dropped, so the first added lot becomes the
        // selection instead.
        if ((null != itemForSelect) && (-1 == itemList.indexOf(itemForSelect)))
            itemForSelect = null;

        for (String asset : itemList) {
            boolean added = addItem(items, asset);

            if (added) {
                // With no asset requested, the first lot that is really added becomes selected;
                // assets that addItem skips are never chosen.
                if (null == itemForSelect) {
                    itemForSelect = asset;
                    selectedItem = ItemFactory.getAsset(itemForSelect);
                    selectedItemWidget = (LotWidget)items.getChild(items.getNumChildren()-1);
                    // Negating marks the selected position; e.g. lots A, B, C with B selected:
                    // after A the index is 1, B turns it to -1, and C leaves it at -1 because only
                    // values of zero or more are incremented. If A is selected, -0 stays 0 and the
                    // count climbs to 3, so no scroll happens later.
                    selectedItemIndex = -selectedItemIndex;
                }
                else if (itemForSelect.equals(asset)) {
                    selectedItem = ItemFactory.getAsset(asset);
                    selectedItemWidget = (LotWidget)(items.getChild(items.getNumChildren()-1));
                    selectedItemIndex = -selectedItemIndex;
                }

                if (selectedItemIndex >= 0)
                    selectedItemIndex++;
            }
        }

        // Spacers and the initial selection exist only when at least one lot was added; an empty
        // section instead hides all three buttons.
        if(items.getNumChildren()!=0)
        {
            // select the chosen item
            selectItem(selectedItemWidget, selectedItem, false);

            if (drawArrowTime > 0)
                showNotify(selectedItemWidget, drawArrowTime);

        // add size for better last child presentation
        {
            // A 60-pixel empty spacer at the start, plus another at the end, keeps the first and
            // last lots clear of the scroller edges. Every index loop over the strip counts them.
            Widget w = new Widget();
            w.setTheme("");
            w.setVisible(true);
            w.setMinSize(60, 0);
            items.insertChild(w, 0);
        }

        {
            Widget w = new Widget();
            w.setTheme("");
            w.setVisible(true);
            w.setMinSize(60, 0);
            items.add(w);
        }
        }
        else
        {
            root.setButtonBuyGold("", false);
            root.setButtonBuyReal("", false, false);
            root.setButtonUpgradeTownhall("", false);
        }


        root.items_scroller.setContent(items);
    }

    /**
     * Returns true only when a lot for this asset was placed into itemViewSlot and lotItems. An
     * unknown asset adds nothing, and so does an icon that is null or named
     * "ma-graph-building-missing".
     */
    private boolean addItem(BoxLayout itemViewSlot, String asset) {
        boolean added = false;
        ItemSettings item = ItemFactory.getAsset(asset);

        if (item == null)
            return false;

        if (!itemPassFilter(item))
            return false;

        //create
        final LotWidget lot = new LotWidget("/lot_widget");
        lot.setTitle(item.name);
        // Gold price wins when both are set; an item with neither shows no price.
        if (item.cost.gold > 0)
            lot.setPrice(item.cost.gold, false);
        else if (item.cost.real > 0)
            lot.setPrice(item.cost.real, true);

        // The callback passes this lot and its settings to selectItem, so a second tap on an
        // already selected lot triggers the buy.
        lot.addCallback(new Runnable() {
            @Override
            public void run() {
                if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
                    selectItem(lot, item, true);
            }
        });

        final TextureAtlas.AtlasSprite i = ItemFactory.getIcon(item);
        if (null != i){
            if (!i.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                lot.setIcon(new GdxImageMt(i, batch));

                updateItemLabel(lot, item);

                if (item.type.startsWith("boostPack"))
                {
                    lot.showCharges(item.boostSettings.targetCount);
                }
                else if (item.type.startsWith("boostImmediate"))
                {
                    if (null != item.effect.items &&
                            !item.effect.items.isEmpty())
                    {
                        // Charges shown are the sum of all effect item amounts; e.g. {a: 2, b: 3}
                        // shows 5.
                        int count = 0;
                        for (String r : item.effect.items.keySet()) {
                            count += item.effect.items.get(r);
                        }

                        lot.showCharges(count);
                    }
                }

                lot.setParentScroll(root.items_scroller);

                itemViewSlot.add(lot);
                // Added right after the widget so lotItems stays in the same order as the strip's
                // lot children.
                lotItems.add(item);

                // display unlock materials if castle
                if (isCategoryCastle() &&
                        ItemLock.LockType.ITEM == ItemLock.getLockType(item)) {

                    // Clearing categoryName makes isCategoryCastle false during the nested calls,
                    // so the required items are listed once after the castle lot without recursing
                    // into their own requirements. It is then restored to CATEGORY_CASTLE.
                    categoryName = null;

                    for (String necessaryItem : item.cost.items.keySet())
                        addItem(itemViewSlot, necessaryItem);

                    categoryName = CATEGORY_CASTLE;
                }

                added = true;
            }
        }

        return added;
    }

    /**
     * Accepts every item; all section entries that have an icon become lots.
     */
    private boolean itemPassFilter(ItemSettings item) {
        return true;
    }

    private void updateItemLabel(LotWidget lot, ItemSettings item) {
        // Clears any old label first, so a lot whose lock went away loses its lock text on the
        // next refresh.
        lot.setLabel(null, true);

        switch (ItemLock.getLockType(item)) {
            case QUEST:
                lot.setLabel(i18n.getString(R.string.locked_item_quest_title), true);
                break;
            case POPULATION:
                lot.setLabel(String.format(i18n.getString(R.string.locked_item_population_title), new Integer(item.cost.population)), true);
                break;
            case MAX_POPULATION:
                lot.setLabel(String.format(i18n.getString(R.string.locked_item_max_population_title), new Integer(item.cost.population)), true);
                break;
            case LEVEL:
                lot.setLabel(String.format(i18n.getString(R.string.locked_item_level_title), new Integer(item.cost.level)), true);
                break;
            case ITEM:
                lot.setLabel(i18n.getString(R.string.locked_item_itemlock_title), true);
                break;
            case CASTLE_IS_NOT_BUILT:
                lot.setLabel(i18n.getString(R.string.locked_item_castle_is_not_built_title), true);
                break;
            case CASTLE_ALREADY_BUILT:
                lot.setLabel(i18n.getString(R.string.locked_item_castle_already_built_title), true);
                break;
            case CASTLE_NEED_UPGRADE:
                lot.setLabel(i18n.getString(R.string.locked_item_castle_need_upgrade_title), true);
                break;
            case VOUCHER:
                lot.setLabel(i18n.getString(R.string.locked_item_voucher_title), true);
                break;
            case ALREADY_BUILT:
                lot.setLabel(i18n.getString(R.string.locked_item_already_built), true);
                break;
            case UNLOCKED:
                // Unlocked items get the "new" label only when isNewItem holds; otherwise they
                // stay unlabelled.
                if (isNewItem(item))
                    lot.setLabel(i18n.getString(R.string.new_item_title), false);
                break;
        }
    }

    @Override
    public void catchEvent() {
        // Any incoming event removes every modal notification the player has queued, not just this
        // window's arrow.
        hideAllNotifications();
    }


    public void showNotify(LotWidget widget, int drawTime)
    {
        // Replaces the current arrow instead of stacking a second one; a null lot or a
        // non-positive time does nothing.
        if (null != widget && drawTime > 0) {
            hideNotify();
            notify = new NotifyStore("ma-graph-item-peek", null, null, widget, drawTime);
            MtApplication.getInstance().player.twlModalNotify.push(notify);
        }
    }

    public void hideNotify()
    {
        if (null != notify) {
            notify.hide();
            notify = null;
        }
    }

    public void hideAllNotifications()
    {
        MtApplication.getInstance().player.twlModalNotify.hideAll();
    }

    private void selectItem(LotWidget lot, ItemSettings item, boolean handleAction) {
        // A second tap on the selected lot acts like pressing the visible button, checked in the
        // order gold, real, townhall upgrade. Real is used only when the item is unlocked, so a
        // second tap never triggers the unlock path.
        if (selectedItemWidget == lot && handleAction) {
            if (root.btn_buy_gold.isVisible()) {
                onBuy(false);
            } else if (root.btn_buy_real.isVisible()) {
                if (ItemLock.LockType.UNLOCKED == ItemLock.getLockType(item))
                    onBuy(true);
            } else if (root.btn_upgrade_townhall.isVisible()) {
                onUpgradeTownhall();
            }
        } else {
            // Any other call, including a repeat of the same lot with handleAction false, moves
            // the highlight and rebuilds the buttons and info.
            if (null != selectedItemWidget)
                selectedItemWidget.setSelected(false);

            selectedItem = item;
            selectedItemWidget = lot;
            selectedItemWidget.setSelected(true);


            boolean isItemLocked = ItemLock.LockType.UNLOCKED != ItemLock.getLockType(item);

            if (isItemLocked) {
                // A MAX_POPULATION lock shows only the townhall upgrade button, labelled with the
                // item's gold cost.
                if (ItemLock.LockType.MAX_POPULATION == ItemLock.getLockType(item)) {
                    root.setButtonBuyGold("", false);
                    root.setButtonBuyReal("", false, false);
                    root.setButtonUpgradeTownhall(String.format(i18n.getString(R.string.store_stat_buy), new Integer(item.cost.gold)), true);
                }
                else if (ItemLock.LockType.CASTLE_IS_NOT_BUILT == ItemLock.getLockType(item) ||
                        ItemLock.LockType.CASTLE_ALREADY_BUILT == ItemLock.getLockType(item) ||
                        ItemLock.LockType.CASTLE_NEED_UPGRADE == ItemLock.getLockType(item)) {
                    root.setButtonBuyGold("", false);
                    root.setButtonBuyReal("", false, false);
                    root.setButtonUpgradeTownhall("", false);
                }
                else if (item.cost.unlock != 0) {
                    root.setButtonBuyGold("", false);
                    root.setButtonBuyReal(String.format(i18n.getString(R.string.store_stat_unlock), new Integer(item.cost.unlock)), true, false);
                    root.setButtonUpgradeTownhall("", false);
                }

                else {
                    root.setButtonBuyGold("", false);
                    root.setButtonBuyReal("", false, false);
                    root.setButtonUpgradeTownhall("", false);
                }
            } else {
                root.setButtonBuyGold("", false);
                root.setButtonBuyReal("", false, false);
                root.setButtonUpgradeTownhall("", false);

                // Gold is shown when the item has a gold price, or when it costs nothing at all;
                // e.g. cost.gold 0, item.gold 0, cost.real 0 shows a gold button reading 0.
                // Cost.gold 0 with cost.real 5 shows only the real button.
                boolean isBuyWithGoldVisible = (item.cost.gold != 0) || (item.cost.gold == 0 && item.gold == 0 && item.cost.real == 0);
                boolean isBuyWithRealVisible = item.cost.real != 0;

                root.setButtonBuyGold(String.format(i18n.getString(R.string.store_stat_buy), new Integer(item.cost.gold)), isBuyWithGoldVisible);
                root.setButtonBuyReal(String.format(i18n.getString(R.string.store_stat_buy), new Integer(item.cost.real)), isBuyWithRealVisible, isBuyWithGoldVisible);
            }

            root.infoText.setHtml(getShortInfo(item));
        }
    }

    private String getShortInfo(ItemSettings item) {
        StringBuilder sb = new StringBuilder();

        sb.append("<div style=\"text-align:center\">"+item.name+"</div>");

        if ("voucher".equals(item.asset)) {
            sb.append(String.format(i18n.getString(R.string.voucher_short_info), new Integer(MtApplication.getInstance().player.inventory.count("voucher"))));
        } else {
            // The info text comes from a static getShortInfo(ItemSettings) on the class mapped to
            // the item type. invoke with a null target only works for a static method.
            Class clazz = ItemFactory.getClassByType(item.type);

            if (null != clazz) {
                try {
                    java.lang.reflect.Method method;
                    method = clazz.getMethod("getShortInfo", ItemSettings.class);

                    String info = (String)method.invoke(null, item);

                    sb.append(info);
                }
                catch (Exception e) {
                    MtLog.d("No info for "+ clazz.getName());
                }
            }
        }

        return sb.toString();
    }


    protected boolean onAssetFromStore(ItemCost cost, String asset) {
        if (null != asset) {
            final MtApplication App = MtApplication.getInstance();
            // Real balance from getValueReal is read before charging, so the later comparison
            // shows whether this purchase lowered it.
            final int realreal = App.player.real.getValueReal();
            boolean allreadyPlanted = false;

            final ItemSettings meta = ItemFactory.getAsset(asset);

            // Items sold externally go to the billing service and return true, so the window
            // closes without charging anything here.
            if (cost.isSoldExternal) {
                try {
                    final MtTycoonActivity parent = viewport.parent;

                    App.billing.buy(meta.name, cost.externalId, asset);
                } catch (Exception e) {
                    MtLog.ex(e);
                }
            } else if (meta.type.startsWith("boostImmediate")) {

                if (App.player.spend(cost, asset)) {
                    BoostImmediate boost = (BoostImmediate)ItemFactory.create(asset);
                    boost.apply();

                    if (cost.real > 0) {
                        Trigger.push(TriggerEvent.type.buyWithReal, new TriggerEvent(new Object[]{asset, cost}));

                        // spendRealReal is pushed in addition to buyWithReal, and only if
                        // getValueReal dropped during the spend.
                        if (realreal>App.player.real.getValueReal())
                        {
                            Trigger.push(TriggerEvent.type.spendRealReal, new TriggerEvent(new Object[]{asset, new Integer(cost.real)}));
                        }
                    } else
                        Trigger.push(TriggerEvent.type.buyWithGold, new TriggerEvent(new Object[]{asset, cost}));
                }
            } else if (meta.type.startsWith("boost")) {
                if (App.player.spend(cost, asset)) {
                    Boost boost = (Boost)ItemFactory.create(asset);

                    // Packs go into the inventory as targetCount charges and attach a BoostTool
                    // for placing them; other boosts are registered with the player and applied at
                    // once.
                    if (boost instanceof BoostPack) {
                        App.player.inventory.push(asset, boost.settings.boostSettings.targetCount, false);
                        viewport.attachTool(new BoostTool(viewport, asset));
                    } else {
                        App.player.boosts.add(boost);
                        boost.apply();
                    }

                    if (cost.real > 0)
                        Trigger.push(TriggerEvent.type.buyWithReal, new TriggerEvent(new Object[]{asset, cost}));
                    else
                        Trigger.push(TriggerEvent.type.buyWithGold, new TriggerEvent(new Object[]{asset, cost}));
                }
            } else if (meta.type.equals("townhall")) {
                if (App.player.spend(cost, meta.asset)) {
                    // A bought townhall is created, attached to the map, and then told it was put
                    // there.
                    Townhall th = (Townhall) ItemFactory.create(meta.asset);
                    App.map.attachTownHall(th);
                    th.onPut(App.map);
                }
            } else {
                // With a target garden bed, a plant is planted into it right away and the BuyTool
                // is told so through allreadyPlanted. Only this branch can return false and keep
                // the window open.
                if (null != targetGardenBed)
                {
                    if ("plant".equals(meta.type))
                    {
                        targetGardenBed.plantWith(asset, cost, false);
                        allreadyPlanted = true;

                        if (!App.player.canSpend(cost, asset))
                        {
                            App.player.spend(cost, asset);
                            return false;
                        }
                    }
                }

                // Everything else is placed by the player through a BuyTool attached to the
                // viewport.
                viewport.attachTool(new BuyTool(viewport, asset, false, false, allreadyPlanted, cost));
            }
        }

        return true;
    }

    private boolean isNewItem(ItemSettings item) {
        PlayerManager player = MtApplication.getInstance().player;

        // Level 1 items are never new by level; e.g. cost.level 5 with player level 4 or 5 is new.
        // So is any item whose population cost is above the current population.
        return (1 != item.cost.level && player.exp.getLevel() <= item.cost.level) || (0 != item.cost.population && player.population.getValue() < item.cost.population);
    }


    private boolean isCategoryCastle() {
        // equalsIgnoreCase returns false for a null categoryName, which addItem relies on while it
        // lists castle requirements.
        return CATEGORY_CASTLE.equalsIgnoreCase(categoryName);
    }

    // scroll horizontal scroll widget to position of last selected widget
    public void scrollToSelectedItem() {
        // Works only when a selected position was recorded (-selectedItemIndex > 0) and the
        // scroller has been laid out with a size. For k = -selectedItemIndex it sums the widths of
        // children 0..k+1, which is the leading spacer through the selected lot. It then adds
        // (k+1) times the spacing; e.g. k = 2, a 60 spacer and 100-wide lots give 60 + 300 - 30 =
        // 330.
        if (-selectedItemIndex > 0 &&
                root.items_scroller.getWidth() != 0 &&
                root.items_scroller.getHeight() != 0) {
            int scrollPosition = 0;

            for (int i=0; i <= -selectedItemIndex + 1; i++) {
                scrollPosition += root.items_scroller.getContent().getChild(i).getWidth();
            }

            if (scrollPosition > 0) {
                scrollPosition += (-selectedItemIndex + 1)*((BoxLayout)root.items_scroller.getContent()).getSpacing();
                root.items_scroller.scrollToAreaX(scrollPosition, root.items_scroller.getContent().getChild(-selectedItemIndex + 1).getWidth(), 0);
                // Setting the index to 1 stops later calls from scrolling again.
                selectedItemIndex = 1;
            }
        }

        // Cleared on every call, so the requested asset is used only for the first build and
        // scroll.
        itemForSelect = null;
    }

    /**
     * Returns this so it can be chained after the constructor; a bed set here makes plant
     * purchases go straight into it.
     */
    public BuyWindowModel setTargetGardenBed(GardenBed bed) {
        targetGardenBed = bed;
        return this;
    }
}
