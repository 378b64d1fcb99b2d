/*
 * Drives the in-game HUD: it binds the Hud window's buttons and gauges to player state, to
 * tutorial progress and to the global Trigger event bus. onCreate must run first. It pulls widgets
 * from the root Hud, registers event listeners in a static list, fills the resource gauges and
 * quest icons from the current player, and wires every button callback. After that, events keep
 * the HUD current: statChange refreshes gauges, boost and quest events add or remove icons, and
 * download events change the download button. Most button actions are guarded so that they do
 * nothing while QuestManager.tutorialStep is anything other than unknown.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.PlayerManager;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestDialog;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.stats.Range;
import com.elravo.enchantedrealm.render.MoveTool;
import com.elravo.enchantedrealm.render.PointerTool;
import com.elravo.enchantedrealm.render.SellTool;
import com.elravo.enchantedrealm.render.StoreTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostBank;
import com.elravo.enchantedrealm.util.AssetDownloader;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.UIManager;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BoostWidget;
import com.privolio.ui.widgets.ProgressBar;
import com.privolio.ui.widgets.QuestIconWidget;
import com.privolio.ui.widgets.QuestStack;
import com.privolio.ui.windows.ActiveQuestsWindow;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.BubbleWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.HintWindow;
import com.privolio.ui.windows.Hud;
import com.privolio.ui.windows.NeedDownloadAssetsWarningWindow;
import com.privolio.ui.windows.SettingsWindow;

import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.model.ToggleButtonModel;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import net.hockeyapp.android.R;

public class HudModel extends WindowModel {

    public static BitmapButton applyButton;
    public static BitmapButton storeOpener;
    /**
     * Static so that it outlives any one HudModel, letting the next onCreate detach every listener
     * the previous HUD attached; each Trigger.attach result is stored here.
     */
    private static ArrayList<TriggerListner> listeners = new ArrayList<TriggerListner>();
    private QuestStack questStack;
    private Hud root;
    /**
     * Backing list for boostStack, with the newest boost at index 0; it is only mutated through
     * the methods below, each followed by fireDatasetChanged so the stack redraws.
     */
    private  ArrayList<BoostWidget> boosts = new ArrayList<BoostWidget>();
    /**
     * Backing list for questStack, newest quest first; it stays empty during the tutorial because
     * addQuest and removeQuest are gated on the tutorial step.
     */
    private ArrayList<QuestIconWidget> quests = new ArrayList<QuestIconWidget>();

    private StockWidget<BoostWidget> boostStack;

    private BitmapButton buyBoostButton;
    public BitmapButton download;
    /**
     * Kept in a field so the same Runnable instance can later be removed from the download button,
     * once a download actually starts or before it is re-added.
     */
    private Runnable askDownloadCallback;

    protected Viewport viewport;

    public  HudModel(SpriteBatch batch, Viewport viewport){
        super(batch);
        this.viewport = viewport;
    }

    /**
     * Must run before any other method here, because it assigns root, boostStack, questStack,
     * buyBoostButton and download, which the rest of the class dereferences.
     */
    public void onCreate() {
        super.onCreate();
        // The listeners of the HUD this one replaces go, so that only the latest HUD follows the events.
        for (TriggerListner listener : listeners) {
            Trigger.detachAll(listener);
        }
        listeners.clear();
        root = (Hud) getRoot();
        this.applyButton = root.applyBtn;
        boostStack = root.boostStack;
        buyBoostButton = root.buyBoostButton;
        questStack = root.questStack;

        // attach to stat changes

        listeners.add(Trigger.attach(TriggerEvent.type.statChange, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                if (e.getSender() instanceof Range) {
                    Range sender = (Range)e.getSender();
                    // Derives the gauge id from the sender's runtime class: toString gives "class
                    // pkg.Name", and the text after the last '.' is lowercased. A Range subclass
                    // with the simple name Gold would therefore update the widget "gold"; a
                    // subclass with no matching widget id is ignored by updateUi.
                    String viewId = sender.getClass().toString().substring(sender.getClass().toString().lastIndexOf(".") + 1);
                    updateUi(viewId.toLowerCase(), sender.getValue(), sender.getMin(), sender.getMax());
                }
            }
        }));

        PlayerManager player = MtApplication.getInstance().player;

        //add all ranges here
        updateUi("energy", player.energy.getValue(), player.energy.getMin(), player.energy.getMax());
        updateUi("goods", player.goods.getValue(), player.goods.getMin(), player.goods.getMax());
        updateUi("exp", player.exp.getValue(), player.exp.getMin(), player.exp.getMax());
        updateUi("gold", player.gold.getValue(), player.gold.getMin(), player.gold.getMax());
        updateUi("real", player.real.getValue(), player.real.getMin(), player.real.getMax());
        updateUi("population", player.population.getValue(), player.population.getMin(), player.population.getMax());

        root.energy_bar.setCallback(new Runnable() {
            @Override
            public void run() {
                showEnergyDetails();
            }
        });

        root.exp_bar.setCallback(new Runnable() {
            @Override
            public void run() {
                showExpDetails();
            }
        });

        // Kept as fields so that addBoost's bank-boost dialog can reuse the same actions; the bank
        // opens without a back step (setMustGoBack(false)) and only when the tutorial step is
        // unknown.
        openBankReal = new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    BankWindowModel model = new BankWindowModel("real", viewport.UI.getBatch(), viewport);
                    model.setMustGoBack(false);
                    BankWindow bankWnd = new BankWindow(model);
                    viewport.UI.showWindow(bankWnd);
                }
            }
        };
        root.real_bar.setCallback(openBankReal);
        openBankGold = new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    BankWindowModel model = new BankWindowModel("gold", viewport.UI.getBatch(), viewport);
                    model.setMustGoBack(false);
                    BankWindow bankWnd = new BankWindow(model);
                    viewport.UI.showWindow(bankWnd);
                }
            }
        };
        root.gold_bar.setCallback(openBankGold);

        // Seeds the quest icons from quests that are already running; later starts and completions
        // arrive through the quest_start and quest_complete listeners below.
        updateQuestStack(player.qm);

        BitmapButton tierOpener = (BitmapButton) get("btn_tier");
        tierOpener.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    Trigger.push(TriggerEvent.type.openWindowTier, new TriggerEvent(MtApplication.getInstance().player.qm.currentTier));
                }
            }
        });

        storeOpener = (BitmapButton) get("btn_store");
        storeOpener.addCallback(new Runnable() {
            @Override
            public void run() {
                // While a tutorial is running, the store button is only accepted at steps step_0_0
                // and step_4_0. Those advance to the next sub-step, clear the tutorial object
                // list, announce tutorialProgress and then fall through to open the store; a tap
                // at any other tutorial step returns without opening the store.
                if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
                    if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_0) {
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_0_1;
                        QuestManager.tutorialObjArray.clear();
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    } else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_4_0) {
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_4_1;
                        QuestManager.tutorialObjArray.clear();
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    } else
                        return;
                }
                Trigger.push(TriggerEvent.type.openStore);

            }
        });

        BitmapButton collectionsOpener = (BitmapButton) get("btn_collections");
        collectionsOpener.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    Trigger.push(TriggerEvent.type.openWindow, new TriggerEvent(UIManager.Window.collections));
                }
            }
        });

        BitmapButton instOpener = (BitmapButton) get("btn_instruments");
        instOpener.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    openInstruments();
                }
            }
        });

        // The three instrument buttons each replace the viewport's active tool, and they stay
        // inert during the tutorial.
        BitmapButton moveBtn = (BitmapButton) get("inst_move");        // move
        moveBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    viewport.attachTool(new MoveTool(viewport));
                }
            }
        });

        BitmapButton sellBtn = (BitmapButton) get("inst_sell");        // sell
        sellBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    viewport.attachTool(new SellTool(viewport));
                }
            }
        });

        BitmapButton storeBtn = (BitmapButton) get("inst_store");      // buildings
        storeBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    viewport.attachTool(new StoreTool(viewport));
                }
            }
        });


        BitmapButton invBtn = (BitmapButton) get("btn_inv");
        invBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    Trigger.push(TriggerEvent.type.openWindowInventory);
                }
            }
        });

        BitmapButton friendsBtn = (BitmapButton) get("btn_friends");
        friendsBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    Trigger.push(TriggerEvent.type.openWindowFriends);
                }
            }
        });

        BitmapButton settingsBtn = (BitmapButton) get("btn_settings");
        settingsBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    viewport.UI.showWindow(new SettingsWindow(new SettingsWindowModel(viewport.UI.getBatch())));
                }
            }
        });

        listeners.add(Trigger.attach(TriggerEvent.type.boostActivated, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // The sender is cast without a check, so boostActivated events must carry a Boost
                // as sender.
                Boost b = (Boost)e.getSender();
                addBoost(b);
            }
        }));

        listeners.add(Trigger.attach(TriggerEvent.type.boostDeactivated, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                try {
                    Boost b = (Boost)e.getSender();
                    removeBoost(b);
                }
                catch (ConcurrentModificationException ex){

                }

            }
        }));

        // Hidden quests are skipped here and in quest_complete, matching the filter in
        // updateQuestStack, so the icon list holds only visible quests.
        listeners.add(Trigger.attach(TriggerEvent.type.quest_start, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                if (e.getSender() instanceof  Quest) {
                    Quest quest = (Quest) e.getSender();
                    if (quest.hidden)
                        return;

                    addQuest(quest);
                }
            }
        }));

        listeners.add(Trigger.attach(TriggerEvent.type.quest_complete, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                if (e.getSender() instanceof  Quest) {
                    Quest quest = (Quest) e.getSender();
                    if (quest.hidden)
                        return;

                    removeQuest(quest);
                }
            }
        }));

        listeners.add(Trigger.attach(TriggerEvent.type.openActiveQuestBook, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                viewport.UI.showWindow(new ActiveQuestsWindow(new ActiveQuestsWindowModel(viewport.UI.getBatch(), questStack)));
            }
        }));

        // A quest state change alters only how existing icons look, so a layout pass is enough and
        // the list itself is left alone.
        listeners.add(Trigger.attach(TriggerEvent.type.questAlterState, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                questStack.invalidateLayout();
            }
        }));

        root.basementToggleBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    // Reads the toggle's selected state after the click, so the viewport shows
                    // basements only while the button is checked.
                    viewport.setShowBasementsOnly(root.basementToggleBtn.getModel().isSelected());
                }

            }
        });

        root.applyBtn.setVisible(false);
        root.cancelBtn.setVisible(false);

        // The stacks keep references to these lists, so later add and remove calls on boosts and
        // quests show up after fireDatasetChanged.
        boostStack.setList(boosts);
        questStack.setList(quests);

        buyBoostButton.addCallback(new Runnable() {
            @Override
            public void run() {
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                    viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "boost", null, viewport)));
                }
            }
        });

        askDownloadCallback = new Runnable() {
            @Override
            public void run() {
                showDownloadAlert();
            }
        };

        // When online, the ask-first callback is detached so further taps no longer open the
        // warning window, the button switches to the "download_p" theme and the library download
        // starts. When offline, a confirmation window is shown and the button stays as it was. The
        // download field is read when the event fires, so it needs the assignment below to have
        // happened first.
        listeners.add(Trigger.attach(TriggerEvent.type.startDownloadAssets, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                if (AssetDownloader.isOnline()) {
                    if (askDownloadCallback != null)
                        download.removeCallback(askDownloadCallback);
                    download.setTheme("download_p");
                    download.reapplyTheme();
                    MtApplication.getInstance().lib.downloadAssets();
                }else {
                    viewport.UI.showWindow(new ConfirmationWindow(new NoTheseYourInternetsWindowModel(batch)));
                }
            }
        }));


        download = root.download;

        root.buff.addCallback(new Runnable() {
            @Override
            public void run() {
                bufBtnOnClick();
            }
        });

    }

    /**
     * Shows the debuff explanation dialog only while a debuff is active, the same condition
     * onBuffChange uses to make the buff button visible.
     */
    protected void bufBtnOnClick(){
        if (GardenBed.getDebufFactor() >= 1.0F) // no debuf
            return;

        QuestDialog dlg = new QuestDialog("princess", i18n.getString(R.string.quest_debuff), i18n.getString(R.string.ok));
        final BubbleWindowModel helpWinModel = new BubbleWindowModel(batch, dlg);

        final BubbleWindow help = new BubbleWindow(helpWinModel);
        // The close button forwards to the model's onClose so the bubble's model can run its own
        // close handling.
        help.close.addCallback(new Runnable() {
            @Override
            public void run() {
                helpWinModel.onClose();
            }
        });
        viewport.UI.showWindow(help);
    }

    public void showDownloadAlert(){
        viewport.UI.showWindow(new NeedDownloadAssetsWarningWindow(new NeedDownloadAssetsWarningWindowModel(batch)));
    }

    protected Runnable openBankReal;
    protected Runnable openBankGold;

    /**
     * Opens a hint for the exp Range anchored to the exp bar; showEnergyDetails below does the
     * same for energy.
     */
    protected void showExpDetails() {
        if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
            viewport.UI.showWindow(new HintWindow(new HintModel(MtApplication.getInstance().player.exp), root.exp_bar));
        }
    }
    protected void showEnergyDetails() {
        if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
            viewport.UI.showWindow(new HintWindow(new HintModel(MtApplication.getInstance().player.energy), root.energy_bar));
        }
    }

    /**
     * Removing the callback before adding it means repeated calls leave askDownloadCallback
     * attached at most once. The text is cleared so that a percentage from an earlier
     * setDownloadProgress does not remain on the reset button.
     */
    public void showDownloadButton(){
        download.removeCallback(askDownloadCallback);
        download.addCallback(askDownloadCallback);
        download.setText("");
        download.setTheme("btn_download");
        download.reapplyTheme();
        download.setVisible(true);
    }

    /**
     * Progress is a fraction that is truncated, not rounded, to a whole percent: 0.456 shows as
     * "45%" and 1.0 as "100%".
     */
    public void setDownloadProgress(float progress, String label){

         download.setText(((int)(progress*100)) + "%");
    }

    protected void updateQuestStack(QuestManager qm) {
        for (Quest q : qm.quests.values()) {
            if (q.hidden)   // move along
                continue;
            addQuest(q);
        }
    }

    /**
     * Looks up the ProgressBar whose id equals name. A missing widget is skipped, and any
     * exception, such as a widget of another type failing the cast, is logged instead of thrown.
     */
    protected void updateUi(String name, int value, int min, int max) {
        try {
            ProgressBar gauge = (ProgressBar) get(name);
            if (gauge != null) {
                float progress;
                // Normalises value into [min, max]: value 30 with min 0 and max 120 gives 0.25.
                // When max equals min the bar is drawn full, which also avoids dividing by zero.
                if (max != min) {
                    progress = (((float)value - min) / ((float)max - min));
                }
                else {
                    progress = 1f;
                }
                gauge.setProgress(progress);
                String label;

                // Currency gauges show the bare value, exp shows the player's level rather than
                // its raw points, and every other gauge shows "value/max", for example "30/120".
                if (name.equals("real") || name.equals("gold")) {
                    label = String.format("%d", value);
                }
                else {
                    if(name.equals("exp"))
                        label = "" + MtApplication.getInstance().player.exp.getLevel();
                    else
                        label = String.format("%d/%d", value, max);
                }

                gauge.setLabel(label);
            }
        }
        catch (Exception e) {
            MtLog.ex(e);
        }
    }

    /**
     * Toggles a boost's icon: if a widget for an equal boost exists, the first match is removed,
     * and otherwise a new widget without a click handler is appended at the end. The loop breaks
     * right after removal, so the list is not iterated further once it has been changed.
     */
    protected void updateBoostInfo(Boost boost){

        boolean removeWidget = false;

        for (BoostWidget widget: boosts) {
            if (widget.getBoost().equals(boost)) {
                boosts.remove(widget);
                removeWidget = true;
                break;
            }
        }

        if (!removeWidget) {
            boosts.add(new BoostWidget(boost, batch, null));
        }

        boostStack.fireDatasetChanged();
    }

    /**
     * Records the boost on the player as well as in the HUD list, so the player's boost collection
     * and the icons change together; removeBoost undoes both.
     */
    protected void addBoost(Boost boost){
        MtApplication.getInstance().player.boosts.add(boost);
        Runnable onClick = null;
        // Only bank boosts get a click action: a dialog whose two answers run openBankReal and
        // openBankGold, so onCreate must have assigned those fields before such a boost's icon is
        // clicked.
        if (boost instanceof BoostBank) {
            onClick = new Runnable() {
                @Override
                public void run() {
                    String msg = "<div style=\"text-align: center\">" + i18n.getString(R.string.bank_leprekon) + "</div>";
                    String buyReal = i18n.getString(R.string.go_buy_real);
                    String buyGold = i18n.getString(R.string.go_buy_gold);
                    QuestDialog dlg = new QuestDialog("princess", msg, buyReal, buyGold);
                    final BubbleWindowModel helpWinModel = new BubbleWindowModel(batch, dlg, openBankReal, openBankGold);

                    final BubbleWindow help = new BubbleWindow(helpWinModel);
                    viewport.UI.showWindow(help);
                }
            };
        }
        // Inserting at index 0 puts the newest boost first. The buy-boost button is hidden as soon
        // as one boost is shown, and removeBoost makes it visible again only when the list is
        // empty.
        boosts.add(0, new BoostWidget(boost, batch, onClick));
        boostStack.fireDatasetChanged();
        buyBoostButton.setVisible(false);
    }

    protected void removeBoost(Boost boost) {
        MtApplication.getInstance().player.boosts.remove(boost);

        // Scans for widgets whose boost equals the given one and removes each match, telling the
        // stack after every removal.
        for (int i=0; i<boosts.size(); i++) {
            if (boosts.get(i).getBoost().equals(boost)) {
                boosts.remove(i);
                boostStack.fireDatasetChanged();
            }
        }

        buyBoostButton.setVisible(boosts.size() == 0);
    }

    /**
     * During a tutorial the quest is neither shown nor stored, so a quest started then has no icon
     * once the tutorial ends, unless updateQuestStack is run again.
     */
    protected void addQuest(Quest quest){
        if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) { // keep status bar empty in tutorial

            QuestIconWidget icon = new QuestIconWidget(quest, batch);
            // A null quest still gets an icon, but its id is left unset.
            if (quest != null)
                icon.id = quest.id;

            quests.add(0, icon);
            questStack.fireDatasetChanged();
        }
    }

    /**
     * Matching uses equals on each icon's quest. Because removal is skipped during a tutorial, an
     * icon added before a tutorial began can remain until a later completion event arrives outside
     * it.
     */
    protected void removeQuest(Quest quest){
        if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
            for (int i = 0; i < quests.size(); i++) {
                if (quests.get(i).getQuest().equals(quest)) {
                    quests.remove(i);
                    questStack.fireDatasetChanged();
                }
            }
        }
    }

    /**
     * Switches the HUD from section buttons to instrument mode. The store instrument appears only
     * when a BuildingStorage is built, and boosts, quests and the plus icons are hidden. The
     * buy-boost button's visibility is saved before it is hidden so openSections can restore it,
     * and the move tool becomes the default tool.
     */
    public void openInstruments(){
        get("inst_store").setVisible(BuildingStorage.isBuilt());
        root.sectBtns.setVisible(false);
        root.instrBtns.setVisible(true);
        root.cancelBtn.setVisible(true);
        // A fresh ToggleButtonModel gives the cancel button a new selection state each time
        // instrument mode opens; its callback returns to sections.
        root.cancelBtn.setModel(new ToggleButtonModel());
        root.cancelBtn.addCallback(new Runnable() {
            @Override
            public void run() {
                openSections();
            }
        });

        boostStack.setVisible(false);
        questStack.setVisible(false);
        root.gold_bar.setPlusIconVisible(false);
        root.real_bar.setPlusIconVisible(false);
        root.saveBuyBustVisibilityState();
        buyBoostButton.setVisible(false);
        viewport.attachTool(new MoveTool(viewport));
    }

    /**
     * Reverses openInstruments and puts the pointer tool back; apply and cancel are hidden again
     * along with the instrument row.
     */
    public void openSections(){
        // restore visibility state
        if (BuildingStorage.isBuilt()) {
            get("inst_store").setVisible(false);
        }
        root.sectBtns.setVisible(true);
        root.instrBtns.setVisible(false);
        root.cancelBtn.setVisible(false);
        root.applyBtn.setVisible(false);
        viewport.attachTool(new PointerTool(viewport));

        boostStack.setVisible(true);
        questStack.setVisible(true);

        root.gold_bar.setPlusIconVisible(true);
        root.real_bar.setPlusIconVisible(true);

        // Restores the buy-boost visibility saved in openInstruments, instead of recomputing it
        // from the boost list.
        root.restoreBuyBoostVisibilityState();
    }

    /**
     * A debuff factor below 1.0 means a debuff is active, so the buff button is shown only then,
     * keeping it in step with the early return in bufBtnOnClick.
     */
    public void onBuffChange(){
        root.buff.setVisible(GardenBed.getDebufFactor() < 1.0F);
    }
}
