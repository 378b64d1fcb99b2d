/*
 * Builds and runs the game's TWL user interface. It sets up the sprite batch, the scale transform
 * and the desktop, feeds input through proxies, and subscribes to game Trigger events, each of
 * which builds a window around a model. Every window request goes through showWindow, which
 * applies the modal and non-modal rules, a five-entry cap and single-instance checks, then queues
 * the window in windowList. processWindowQueue later puts only the head of that queue on the
 * desktop and prunes entries whose windows have left it. create must run first, because its
 * setupRender call allocates the transform, batch, desktop and TWL instance that every other
 * method uses.
 */
package com.privolio.ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.twl.TWL;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.models.OfferwallManager;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestDialog;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Tier;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.PointerTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.server.DrawableManager;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.goals.Goal;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.BlogDialog;
import com.privolio.integration.OfferObject;
import com.privolio.integration.OfferwallReward;
import com.privolio.integration.PromoCode;
import com.privolio.ui.models.ActionStatusWindowModel;
import com.privolio.ui.models.AlertWindowModel;
import com.privolio.ui.models.BankWindowModel;
import com.privolio.ui.models.BubbleWindowModel;
import com.privolio.ui.models.BuyWindowModel;
import com.privolio.ui.models.CollectionChargeRewardWindowModel;
import com.privolio.ui.models.CollectionsWindowModel;
import com.privolio.ui.models.ConfirmOpenGivenCollectionModel;
import com.privolio.ui.models.GameUpdatedRewardWindowModel;
import com.privolio.ui.models.GreetingsWindowModel;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.models.InventoryWindowModel;
import com.privolio.ui.models.LevelUpWindowModel;
import com.privolio.ui.models.MarketAlertWindowModel;
import com.privolio.ui.models.MiniCollectionWindowModel;
import com.privolio.ui.models.OfferWindowModel;
import com.privolio.ui.models.OfferwallWasUsedRewardModel;
import com.privolio.ui.models.PromoWasUsedModel;
import com.privolio.ui.models.QuestRewardWindowModel;
import com.privolio.ui.models.QuestTaskWindowModel;
import com.privolio.ui.models.RootPromocodeWindowModel;
import com.privolio.ui.models.StatAlertWindowModel;
import com.privolio.ui.models.StoreWindowModel;
import com.privolio.ui.models.TierWindowModel;
import com.privolio.ui.models.WindowModel;
import com.privolio.ui.widgets.DesktopLayout;
import com.privolio.ui.widgets.FadeHoleWidget;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.ActionStatusWindow;
import com.privolio.ui.windows.ActiveQuestsWindow;
import com.privolio.ui.windows.AlertWindow;
import com.privolio.ui.windows.BubbleWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.CollectionsWindow;
import com.privolio.ui.windows.ConfirmOpenGivenCollectionWindow;
import com.privolio.ui.windows.GreetingsWindow;
import com.privolio.ui.windows.HintWindow;
import com.privolio.ui.windows.Hud;
import com.privolio.ui.windows.InventoryWindow;
import com.privolio.ui.windows.LevelUpWindow;
import com.privolio.ui.windows.MarketAlertWindow;
import com.privolio.ui.windows.MiniCollectionWindow;
import com.privolio.ui.windows.OfferWindow;
import com.privolio.ui.windows.QuestRewardWindow;
import com.privolio.ui.windows.QuestTaskWindow;
import com.privolio.ui.windows.RootPromocodeWindow;
import com.privolio.ui.windows.StatAlertWindow;
import com.privolio.ui.windows.StoreWindow;
import com.privolio.ui.windows.TierWindow;

import de.matthiasmann.twl.CustomTWLDebugHook;
import de.matthiasmann.twl.DebugHook;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import net.hockeyapp.android.R;

public class UIManager {
    /**
     * Window enum values that the openWindow listener checks so that it does not reopen a kind of
     * window that is listed here.
     */
    protected ArrayList<Window> opened = new ArrayList<>();
    /**
     * Window classes allowed only once in the queue. The check runs only in the modal branch of
     * showWindow; non-modal windows of the same class are replaced instead.
     */
    private static final Class<?>[] oneInstanceWindow = {CollectionsWindow.class, ConfirmOpenGivenCollectionWindow.class, StatAlertWindow.class};
    /**
     * Cap on queued windows, checked before adding. A forced modal window skips the check, so the
     * list can grow past this size.
     */
    private static final int WINDOW_LIST_SIZE_MAX = 5;
    private DesktopLayout desktop;
    private Hud hud;
    private ActionStatusWindow actionStatusWindow;
    private InputProcessorProxy inputProc = null;
    private FlingGestureDetector flingDetector;
    private EventPlayer eventPlayer = null;
    private Viewport parent;
    private SpriteBatch spriteBatch;
    private Matrix4 transform;
    private float scale;
    private TWL twl;
    private FadeHoleWidget hole;

    public UIManager(Viewport parent) {
        this.parent = parent;
    }

    /**
     * Must be called once before render, resize or showWindow; setupRender fills the fields the
     * rest of the class reads.
     */
    public void create() {
        setupRender();

        // Assumes the application already installed an InputMultiplexer as the input processor;
        // any other processor makes this cast throw.
        InputMultiplexer input = (InputMultiplexer) Gdx.input.getInputProcessor();
        flingDetector = new FlingGestureDetector();
        // The fling proxy is added before the TWL proxy, so the multiplexer offers each event to
        // gesture detection first. Both proxies get the same transform object, which rescaleTwl
        // later changes in place rather than replacing.
        input.addProcessor(new InputProcessorProxy(flingDetector, transform));
        inputProc = new InputProcessorProxy(twl, transform);
        input.addProcessor(inputProc);
        // The HUD, status window and fade hole go straight onto the desktop, not through the
        // window queue, so the cap and the modal rules never apply to them.
        hud = new Hud(new HudModel(spriteBatch, parent), true);
        actionStatusWindow = new ActionStatusWindow(new ActionStatusWindowModel(spriteBatch, parent));
        hole = new FadeHoleWidget(spriteBatch, parent);
        desktop.add(hud);
        desktop.add(actionStatusWindow);
        desktop.add(hole);
        Trigger.attach(TriggerEvent.type.openWindow, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                Window win = null;
                if (e.getSender() instanceof Window)
                    win = (Window) e.getSender();
                // Only Window enum senders reach the enum overload of showWindow; a value already
                // in opened is ignored.
                if (opened.indexOf(win) == -1)
                    showWindow(win);
            }
        });
        Trigger.attach(TriggerEvent.type.newVersionAvailable, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // The blog dialog is an Android dialog, so it is built on the activity's UI thread
                // rather than the thread that fired the trigger.
                MtTycoonActivity.current.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // The address is built from the configured server host, a blog path
                            // and the default locale's language code in lower case. Any exception
                            // while building or showing the dialog is logged and goes no further.
                            BlogDialog bd = new BlogDialog(MtTycoonActivity.current, "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + "/blog/" + Locale.getDefault().getLanguage().toLowerCase());
                            bd.show();
                        } catch (Exception ex) {
                            MtLog.ex(ex);
                        }
                    }
                });
            }
        });
        Trigger.attach(TriggerEvent.type.openAlertWindow, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, final TriggerEvent e) {
                // A one-unit countdown timer runs the window creation in its finish callback
                // instead of inside the trigger dispatch. Several listeners below use the same
                // pattern.
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        // The sender is the alert text. A null sender shows nothing. Otherwise the
                        // alert is forced to the front of the queue so the cap cannot drop it.
                        String message = (String) e.getSender();
                        if (message != null) {
                            AlertWindow alert = new AlertWindow(new AlertWindowModel(spriteBatch, message));
                            showWindow(alert, true);
                        }
                    }
                }.start();
            }
        });
        offerwallReawrdListener = new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // Kept in a field so the same listener object stays reachable after create
                // returns.
                if (e.getSender() != null) {
                    OfferwallReward reward = (OfferwallReward) e.getSender();
                    QuestRewardWindow window = new QuestRewardWindow(new OfferwallWasUsedRewardModel(spriteBatch, reward));
                    showWindow(window, true);
                }

            }
        };
        Trigger.attach(TriggerEvent.type.offerwall_was_used, offerwallReawrdListener);

        offerwallShowerListener = new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // The offer icon is fetched on a new thread so the caller does not wait on the
                // download. The window itself is built later through MtApplication.post.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        OfferwallManager offerManager = MtApplication.getInstance().player.offerwall;

                        final OfferObject offer = offerManager.getOfferToShow();
                        final boolean needToShow = OfferwallManager.isShowTime();

                        // An offer is shown only when one exists, it reports itself showable, and
                        // the offerwall says it is show time.
                        if (offer != null && offer.isShowable() && needToShow) {

                            DrawableManager dm = new DrawableManager();
                            byte[] iconBytes = dm.fetchTexture(offer.obj.iconURL);
                            offer.iconBytes = iconBytes;
                            MtApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    OfferWindow offerWindow = new OfferWindow(new OfferWindowModel(spriteBatch, offer));
                                    // wasShown is recorded only when the window reports ok, so an
                                    // offer whose window could not be built stays eligible.
                                    if (offerWindow.ok) {
                                        showWindow(offerWindow);
                                        offer.wasShown();
                                    }
                                }
                            });
                        }
                    }
                };
                new Thread(r).start();

            }
        };
        Trigger.attach(TriggerEvent.type.offerwall_offer_show, offerwallShowerListener);

        // One listener serves two events and tells them apart by event type: promo_was_used gives
        // the PLAYER reward view, and promo_got_reward falls into the FRIEND branch.
        promoRewardListener = new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type eventType, TriggerEvent e) {
                if (e.getSender() != null) {
                    ItemCost rewardCost = (ItemCost) e.getSender();
                    PromoCode.reward rewardType;
                    if (eventType == TriggerEvent.type.promo_was_used) {
                        rewardType = PromoCode.reward.PLAYER;
                    } else {
                        rewardType = PromoCode.reward.FRIEND;
                    }
                    QuestRewardWindow window = new QuestRewardWindow(new PromoWasUsedModel(spriteBatch, rewardType, rewardCost));
                    showWindow(window, true);
                }
            }
        };

        Trigger.attach(TriggerEvent.type.promo_got_reward, promoRewardListener);
        Trigger.attach(TriggerEvent.type.promo_was_used, promoRewardListener);

        TriggerListner statLowListner = new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                showWindow(new StatAlertWindow(new StatAlertWindowModel(spriteBatch, e.getSender(), parent)), true);
            }
        };
        Trigger.attach(TriggerEvent.type.statNotEnough, statLowListner);

        // Maps the sender to a store target. A GardenBed selects the plants category with a fixed
        // asset and targets that bed. A String or a goal notification becomes a category when
        // isStoreCategory matches it, and an asset otherwise; a notification also supplies the
        // arrow draw time.
        storeOpener = Trigger.attach(TriggerEvent.type.openStore, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type eventType, TriggerEvent e) {
                String category = null;
                String asset = null;
                GardenBed targetGardenBed = null;
                int drawArrowTime = -1;

                if (e.getSender() instanceof GardenBed) {
                    category = "plants";
                    asset = "pshenica";
                    targetGardenBed = (GardenBed) e.getSender();
                } else if (e.getSender() instanceof String) {
                    String item = (String) e.getSender();
                    if (isStoreCategory(item)) {
                        category = item;
                    } else
                        asset = item;
                } else if (e.getSender() instanceof Goal.ToTargetNotification) {
                    Goal.ToTargetNotification notify = (Goal.ToTargetNotification) e.getSender();
                    if (isStoreCategory(notify.item)) {
                        category = notify.item;
                    } else
                        asset = notify.item;
                    drawArrowTime = notify.drawTime;
                }
                // With a category the buy window opens on that category. At tutorial step_3_0 the
                // asset is forced and the step advances to step_3_1, and tutorialProgress is
                // pushed so showTutorialHint closes the current hint.
                if (category != null) {
                    if (QuestManager.tutorialStep == QuestManager.Tutorial.step_3_0) {
                        showWindow(new BuyWindow(new BuyWindowModel(getBatch(), category, "pshenica", parent)));
                        QuestManager.tutorialStep = QuestManager.Tutorial.step_3_1;
                        Trigger.push(TriggerEvent.type.tutorialProgress);
                    } else {
                        showWindow(new BuyWindow(new BuyWindowModel(getBatch(), category, asset, parent).setTargetGardenBed(targetGardenBed)));
                    }
                } else if (category == null && asset != null) {
                    showWindow(new BuyWindow(new BuyWindowModel(getBatch(), asset, parent, drawArrowTime)));
                } else {
                    showWindow(new StoreWindow(new StoreWindowModel(getBatch(), parent)));
                }


            }
        });
        Trigger.attach(TriggerEvent.type.newCollectionItem, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {

                // Collection pickups during loading show no mini window.
                if (!MtApplication.getInstance().isLoading) {
                    MiniCollectionWindow mcWin = new MiniCollectionWindow(new MiniCollectionWindowModel(getBatch(), (String) e.getSender()));
                    showWindow(mcWin);
                }

            }

        });
        Trigger.attach(TriggerEvent.type.openWindowQuestStatus, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        // Closes any active-quests window already on the desktop through its model
                        // before a quest status window is shown.
                        ActiveQuestsWindow activeQuestWindow = (ActiveQuestsWindow) desktop.getChildByClass(ActiveQuestsWindow.class);
                        if (activeQuestWindow != null) {
                            activeQuestWindow.getModel().onClose();
                        }
                        if (trigEvt.getSender() instanceof Quest) {
                            Quest qst = (Quest) trigEvt.getSender();
                            // A quest that needs its start dialog gets a bubble window. During the
                            // tutorial that bubble is non-modal and pinned at x 10, so it does not
                            // block the game. Outside the tutorial a quest without a start dialog
                            // opens its task window; inside the tutorial it opens nothing.
                            if (qst.needToShowStartDialog) {
                                BubbleWindowModel windowModel = new BubbleWindowModel(getBatch(), qst, qst.startDialog, TriggerEvent.type.openWindowQuestStatus, BubbleWindowModel.BubbleShowType.start_dialog);
                                BubbleWindow window = new BubbleWindow(windowModel);
                                if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
                                    window.setModal(false);
                                    window.setPositionForce(10, -1); // TODO align to edge tutorial help
                                }
                                showWindow(window);
                            } else if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
                                showWindow(new QuestTaskWindow(new QuestTaskWindowModel(getBatch(), qst)));
                            }
                        }
                    }
                }.start();
            }
        });
        Trigger.attach(TriggerEvent.type.openWindowQuestReward, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {

                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        if (trigEvt.getSender() instanceof Quest) {
                            Quest qst = (Quest) trigEvt.getSender();
                            // In order: the reward dialog bubble if needed. Otherwise, during the
                            // tutorial, the quest is completed directly with no window. Otherwise
                            // quest_reward_window_shown is pushed and the reward window is queued.
                            if (qst.needToShowRewardDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), qst, qst.rewardDialog, TriggerEvent.type.openWindowQuestReward, BubbleWindowModel.BubbleShowType.reward_dialog)));
                            } else if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
                                qst.onQuestComplete();
                            } else {
                                Trigger.push(TriggerEvent.type.quest_reward_window_shown);
                                showWindow(new QuestRewardWindow(new QuestRewardWindowModel(getBatch(), qst)));
                            }
                        }
                    }
                }.start();
            }
        });


        Trigger.attach(TriggerEvent.type.openWindowTier, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        // Dialogs are chosen in priority order: start, then reward, then end, and
                        // the tier window when none is pending. A sender that is not a Tier opens
                        // the tier window with a null tier.
                        if (trigEvt.getSender() instanceof Tier) {
                            Tier tier = (Tier) trigEvt.getSender();
                            if (tier.needToShowStartDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), tier, tier.startDialog, TriggerEvent.type.openWindowTier, BubbleWindowModel.BubbleShowType.start_dialog)));
                            } else if (tier.needToShowRewardDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), tier, tier.rewardDialog, TriggerEvent.type.openWindowTier, BubbleWindowModel.BubbleShowType.reward_dialog)));
                            } else if (tier.needToShowEndDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), tier, tier.endDialog, TriggerEvent.type.openWindowTier, BubbleWindowModel.BubbleShowType.end_dialog)));
                            } else {
                                showWindow(new TierWindow(new TierWindowModel(getBatch(), tier)));
                            }
                        } else {
                            showWindow(new TierWindow(new TierWindowModel(getBatch(), null)));
                        }
                    }
                }.start();
            }
        });

        Trigger.attach(TriggerEvent.type.tier_start, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        if (trigEvt.getSender() instanceof Tier) {
                            // Starting a tier ends tutorial mode by resetting the step to unknown,
                            // so later hint, quest and tool-cancel checks act as outside the
                            // tutorial.
                            if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
                                QuestManager.tutorialStep = QuestManager.Tutorial.unknown;
                            }
                            Tier tier = (Tier) trigEvt.getSender();
                            if (tier.needToShowStartDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), tier, tier.startDialog, TriggerEvent.type.openWindowTier, BubbleWindowModel.BubbleShowType.start_dialog)));
                            } else {
                                showWindow(new TierWindow(new TierWindowModel(getBatch(), tier)));
                            }
                        }
                    }
                }.start();
            }
        });
        Trigger.attach(TriggerEvent.type.quest_complete, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        if (trigEvt.getSender() instanceof Quest) {
                            Quest quest = (Quest) trigEvt.getSender();
                            if (quest.needToShowEndDialog) {
                                // The end dialog is passed TriggerEvent.type.unknown as its
                                // follow-up event, unlike the other bubbles, which pass their own
                                // event type. Quests without an end dialog show nothing here.
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), quest, quest.endDialog, TriggerEvent.type.unknown, BubbleWindowModel.BubbleShowType.end_dialog)));
                            }
                        }
                    }
                }.start();
            }


        });
        Trigger.attach(TriggerEvent.type.tier_complete, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type evtType, final TriggerEvent trigEvt) {
                new MtCountDownTimer(1, 1) {
                    @Override
                    public void onTick(long delta) {

                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        if (trigEvt.getSender() instanceof Tier) {
                            Tier tier = (Tier) trigEvt.getSender();
                            if (tier.needToShowEndDialog) {
                                showWindow(new BubbleWindow(new BubbleWindowModel(getBatch(), tier, tier.endDialog, TriggerEvent.type.openWindowTier, BubbleWindowModel.BubbleShowType.end_dialog)));
                            } else {
                                showWindow(new TierWindow(new TierWindowModel(getBatch(), tier)));
                            }
                        }
                    }
                }.start();
            }
        });

        Trigger.attach(TriggerEvent.type.openWindowInventory, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // Checks the event for null, unlike the other listeners. A String sender selects a
                // preset, a goal notification selects an item and arrow time, and anything else
                // opens the plain inventory.
                if (e != null && e.getSender() instanceof String) {
                    showWindow(new InventoryWindow(new InventoryWindowModel(getBatch(), (String) e.getSender(), parent)));
                } else if (e != null && e.getSender() instanceof Goal.ToTargetNotification) {
                    Goal.ToTargetNotification notify = (Goal.ToTargetNotification) e.getSender();
                    showWindow(new InventoryWindow(new InventoryWindowModel(getBatch(), parent, notify.item, notify.drawTime)));
                } else {
                    showWindow(new InventoryWindow(new InventoryWindowModel(getBatch(), null, parent)));
                }
            }
        });
        Trigger.attach(TriggerEvent.type.openWindowFriends, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                RootPromocodeWindow w = (new RootPromocodeWindow(new RootPromocodeWindowModel(getBatch())));
                showWindow(w);
            }
        });
        Trigger.attach(TriggerEvent.type.openLevelUpWindow, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                showWindow(new LevelUpWindow(new LevelUpWindowModel(getBatch(), parent)));
            }
        });
        Trigger.attach(TriggerEvent.type.openGreetingsWindow, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                showWindow(new GreetingsWindow(new GreetingsWindowModel(getBatch(), MtApplication.getInstance().player.rewardDay)));
            }
        });
        Trigger.attach(TriggerEvent.type.openGivenCollection, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // Mini collection windows are removed from the desktop directly, not through the
                // queue. Their queue entries stay until processWindowQueue drops them as processed
                // and off the desktop.
                getDesktop().removeAllChildrenByClass(MiniCollectionWindow.class);
                showWindow(new CollectionsWindow(new CollectionsWindowModel(getBatch(), (String) e.getSender(), parent)));

            }

        });
        Trigger.attach(TriggerEvent.type.confirmOpenGivenCollection, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                getDesktop().removeAllChildrenByClass(MiniCollectionWindow.class);
                // Forced to the front so a full queue cannot drop the confirmation. Its class is
                // single-instance, so a second modal request while one is queued is closed at
                // once.
                showWindow(new ConfirmOpenGivenCollectionWindow(new ConfirmOpenGivenCollectionModel(getBatch(), (String) e.getSender())), true);
            }

        });
        Trigger.attach(TriggerEvent.type.billing_unaivalable, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {

                final String message = (String) e.getSender();
                new MtCountDownTimer(1) {
                    @Override
                    public void onTick(long delta) {
                    }

                    @Override
                    public void onFinish(long overshootTicks, long overshootMillisecs) {
                        showWindow(new MarketAlertWindow(new MarketAlertWindowModel(spriteBatch, message)), true);
                    }
                }.start();

            }
        });

        Trigger.attach(TriggerEvent.type.tutorialProgress, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                showTutorialHint();
            }
        });

        Trigger.attach(TriggerEvent.type.collectionCharged, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // The sender must be a two-element array holding the Collection first and the
                // ItemCost reward second; any other shape fails the casts.
                Object[] data = (Object[]) e.getSender();
                Collection collection = (Collection) data[0];
                ItemCost reward = (ItemCost) data[1];
                showWindow(new QuestRewardWindow(new CollectionChargeRewardWindowModel(spriteBatch, collection, reward)));
            }
        });

        // This push comes after the openWindowQuestStatus listener is attached, so at tutorial
        // step_0 that listener is registered when the status event for quest key 1000 is pushed.
        if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0)
            Trigger.push(TriggerEvent.type.openWindowQuestStatus, new TriggerEvent(MtApplication.getInstance().player.qm.quests.get(1000)));

        Trigger.attach(TriggerEvent.type.revardVersionUpdate, new TriggerListner() {
            @Override
            public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
                // The update reward is built here with real set to 2, not taken from the event.
                ItemCost reward = new ItemCost();
                reward.real = 2;
                showWindow(new QuestRewardWindow(new GameUpdatedRewardWindowModel(spriteBatch, reward)));
            }
        });
    }

    private boolean isStoreCategory(String txt) {
        // Exact, case-sensitive match against eight fixed category names; any other string is
        // treated as an asset name.
        return txt.equals("housing") || txt.equals("industrial") || txt.equals("plants") || txt.equals("decorations") || txt.equals("castle") || txt.equals("boost") || txt.equals("extension") || txt.equals("recent");
    }

    private TriggerListner offerwallReawrdListener;
    private TriggerListner offerwallShowerListener;
    private TriggerListner promoRewardListener;
    private TriggerListner storeOpener;
    private QuestDialog dlg;
    private BubbleWindow tutorialHelp;
    private BubbleWindowModel tutorialHelpWinModel;

    /**
     * Runs on each tutorialProgress event. It first closes the previous hint and then picks the
     * dialog for the current step. Several branches also advance the step: for example, step_2
     * shows the harvest hint and moves to step_2_0, so the next call at step_2_0 closes that hint
     * and shows nothing.
     */
    public void showTutorialHint() {

        if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {

            // dlg is cleared together with the previous model, so a step that matches no branch
            // below leaves dlg null and no hint is shown.
            if (tutorialHelpWinModel != null) {
                tutorialHelpWinModel.onClose();
                tutorialHelp = null;
                tutorialHelpWinModel = null;
                dlg = null;
            }


            if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_0) {
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_bld_house), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_3) {
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_set_house), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_0_4_0) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_0_4;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_complete_house), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_1_0) {
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_repair_house), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_2) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_2_0;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_harvest), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_3 || QuestManager.tutorialStep == QuestManager.Tutorial.step_3_0) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_3_0;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_plant), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_4) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_4_0;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_build_mill), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_5) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_5_0;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_complete_mill), "");
            }
            else if (QuestManager.tutorialStep == QuestManager.Tutorial.step_6) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_6_0;
                dlg = new QuestDialog("princess", i18n.getString(R.string.tutorial_load_mill), "");
            }


            if (dlg != null) {
                // The hint is non-modal and lets events pass through, so the player can act on the
                // game underneath it. Because it uses the non-modal path of showWindow, it is
                // dropped while a modal window is queued.
                tutorialHelpWinModel = new BubbleWindowModel(getBatch(), dlg);
                tutorialHelp = new BubbleWindow(tutorialHelpWinModel);
                tutorialHelp.setModal(false);
                tutorialHelp.setPositionForce(10, -1); // TODO align to edge tutorial help
                tutorialHelp.eatEvents(false);
                showWindow(tutorialHelp);
                Viewport.bLookingAtOnce = false;
            }

        }
    }

    public Hud getHud() {
        return hud;
    }

    public ActionStatusWindow getActionStatusWindow() {
        return actionStatusWindow;
    }

    /**
     * Queues without forcing; modal windows go to the back, and non-modal windows are always put
     * at the front.
     */
    public void showWindow(TWindow w) {
        showWindow(w, false);
    }

    private LinkedList<WindowListItem> windowList = new LinkedList<>();

    /**
     * Only changes windowList. The window reaches the desktop when processWindowQueue finds it at
     * the head. Every rejected window has its model's onClose called so it can clean up.
     */
    public void showWindow(TWindow w, boolean forceBringToFront) {
        // A modal window evicts every queued non-modal window, both from the desktop and from the
        // list. The cap and single-instance checks run only after that eviction.
        if (w.isModal()) {
            ArrayList<WindowListItem> nonModalWindows = new ArrayList<>(windowList.size());
            //Delete all non-modal windows
            for (WindowListItem item : windowList) {
                if (item.window.isModal() == false) {
                    nonModalWindows.add(item);
                }
            }
            for (WindowListItem item : nonModalWindows) {
                desktop.removeChild(item.window);
                item.window.getModel().onClose();
                windowList.remove(item);
            }

            //if the queue is full, just close the new window
            if ((forceBringToFront == false) && (windowList.size() >= WINDOW_LIST_SIZE_MAX)) {
                w.getModel().onClose();
                return;
            }

            //avoid opening second instance of single-instance window
            for (Class<?> aClass : oneInstanceWindow) {
                if (aClass == w.getClass()) {
                    for (WindowListItem item : windowList) {
                        if (aClass == item.window.getClass()) {
                            w.getModel().onClose();
                            return;
                        }
                    }
                }
            }
        } else {

            // A non-modal window is refused while any modal window is queued. It replaces queued
            // windows of its own class, then faces the cap.
            ArrayList<WindowListItem> sameNonModalWindows = new ArrayList<>(windowList.size());
            //if modal window already opened - close this one
            //but close other non-modal with same class.
            for (WindowListItem item : windowList) {
                if (item.window.isModal() == true) {
                    w.getModel().onClose();
                    return;
                }
                if (w.getClass() == item.window.getClass()) {
                    sameNonModalWindows.add(item);
                }
            }

            for (WindowListItem item : sameNonModalWindows) {
                desktop.removeChild(item.window);
                item.window.getModel().onClose();
                windowList.remove(item);
            }
            if (windowList.size() >= WINDOW_LIST_SIZE_MAX) {
                w.getModel().onClose();
                return;
            }
            // Non-modal windows always go to the head, so they are the next thing
            // processWindowQueue shows.
            forceBringToFront = true;
        }

        if (forceBringToFront) {
            windowList.addFirst(new WindowListItem(w));
        } else {
            windowList.addLast(new WindowListItem(w));
        }
    }

    /**
     * Removes the window from the desktop and the queue if it is queued, then always processes the
     * queue so the next head can appear.
     */
    public void closeWindow(TWindow w) {
        for (WindowListItem item : windowList) {
            if (item.window == w) {
                desktop.removeChild(w);
                windowList.remove(item);
                break;
            }
        }
        processWindowQueue();
    }

    public boolean isWindowOnDesktop(TWindow w) {
        return -1 != desktop.getChildIndex(w);
    }

    /**
     * First drops entries already shown that are no longer on the desktop, such as windows closed
     * directly. Then it shows the head entry if it is new. Only the head is added on each call;
     * later entries wait.
     */
    public void processWindowQueue() {
        ArrayList<WindowListItem> deadWindows = new ArrayList<>(windowList.size());
        for (WindowListItem item : windowList) {
            if (item.processed && isWindowOnDesktop(item.window) == false) {
                deadWindows.add(item);
            }
        }

        for (WindowListItem deadWindow : deadWindows) {
            windowList.remove(deadWindow);
        }

        if (windowList.isEmpty() == false) {
            WindowListItem item = windowList.getFirst();
            if (item.processed == false) {
                // Outside the tutorial, showing a new window cancels the active map tool, unless
                // that tool is the pointer or the window is a hint.
                if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown && parent.tool != null && parent.tool instanceof PointerTool == false && item.window.getClass() != HintWindow.class)
                    parent.tool.onCancel();
                try {
                    desktop.add(item.window);
                } catch (Exception e) {
                    MtLog.ex(e);
                }
                // Marked processed even if adding failed, so the next call treats it as gone once
                // it is absent from the desktop, instead of retrying.
                item.processed = true;

            }
            desktop.checkModalOverlay();
        }
    }

    public enum Window {
        store, collections, quests, inventory, tiers, bank
    }

    /**
     * Only store and collections build a window; the other enum values fall to default and nothing
     * is shown. The chosen value is recorded on the window with setType.
     */
    public void showWindow(Window whom) {
        TWindow w = null;

        switch (whom) {
            case store:
                w = new StoreWindow(new StoreWindowModel(getBatch(), parent));
                break;
            case collections:
                w = new CollectionsWindow(new CollectionsWindowModel(getBatch(), null, parent));
                break;

            default:
                break;
        }

        if (w != null) {
            w.setType(whom);

            showWindow(w);
        }

    }

    public boolean onBackPress() {
        try {
            // The last child is the topmost widget on the desktop. The HUD and non-window widgets
            // are not handled, and the press is reported as unhandled.
            Widget w = desktop.getChild(desktop.getNumChildren() - 1);

            if (w != null && (w instanceof TWindow) && !(w instanceof Hud)) {
                TWindow win = (TWindow) w;
                WindowModel model = win.getModel();

                // Buy and bank models can step back within themselves when mustGoBack is true;
                // otherwise the back press closes the window through its model.
                if (model instanceof BuyWindowModel && model.mustGoBack())
                    ((BuyWindowModel) model).goBack();
                else if (model instanceof BankWindowModel && model.mustGoBack())
                    ((BankWindowModel) model).showCategories();
                else
                    model.onClose();
                return true;
            }
            // An IndexOutOfBoundsException from the child lookup is swallowed, and the press is
            // reported as unhandled.
            return false;
        } catch (IndexOutOfBoundsException e) {

        }
        return false;
    }

    public SpriteBatch getBatch() {
        return spriteBatch;
    }

    /**
     * The desktop is created before TWL because the TWL constructor receives it together with the
     * theme file and the shared batch.
     */
    private void setupRender() {
        transform = new Matrix4();
        spriteBatch = new SpriteBatch();
        spriteBatch.enableBlending();

        desktop = new DesktopLayout();
        desktop.setTheme("");
        twl = new TWL(spriteBatch, "data/widgets.xml", Files.FileType.Internal, desktop);
        DebugHook.installHook(new CustomTWLDebugHook());
    }

    public void dispose() {
        twl.dispose();
    }

    public void pause() {

    }


    public void render() {
        twl.render();
    }

    public void resize(int w, int h) {
        rescaleTwl(w, h);
    }

    /**
     * Returns early when called before setupRender. The scale is the smaller of w/800 and h/480,
     * capped at 1, so the UI only shrinks. Example: 1280x720 gives 1.6 and 1.5, capped to 1, so
     * the desktop is 1280x720. 640x480 gives 0.8, so the desktop is 800x600 drawn at 0.8.
     */
    public void rescaleTwl(int w, int h) {
        if (transform == null) return;
        // Reset before scaling so that repeated resizes do not multiply the previous scale.
        transform.idt();
        scale = 1;

        float maxScaleX = w / 800f;
        float maxScaleY = h / 480f;
        scale = Math.min(maxScaleX, maxScaleY);

        if (scale >= 1) scale = 1;
        transform.scl(new Vector3(scale, scale, 1));
        spriteBatch.setTransformMatrix(transform);
        // The desktop, HUD and fade hole are sized in unscaled units, w/scale by h/scale, so that
        // after the batch transform they fill the real screen.
        desktop.setSizeOverride(Math.round(w / scale), Math.round(h / scale));
        if (hud != null) hud.setSizeOverride(Math.round(w / scale), Math.round(h / scale));
        if (actionStatusWindow != null) actionStatusWindow.getModel().setScale(scale);
        if (hole != null) {
            hole.setSize(Math.round(w / scale), Math.round(h / scale));
            hole.setScale(scale);
        }
        MtLog.e("DESKTOP SIZE w" + desktop.getWidth() + " h" + desktop.getHeight());
    }

    public DesktopLayout getDesktop() {
        return desktop;
    }

    public float getScale() {
        return scale;
    }

    public EventPlayer getEventPlayer() {
        return eventPlayer;
    }

    public FadeHoleWidget getHole() {
        return hole;
    }

    public void setFlingEnabled(boolean e) {
        flingDetector.setEnabled(e);
    }

    public TWL getTWL() {
        return twl;
    }

    /**
     * A queue entry. processed becomes true once processWindowQueue has added the window to the
     * desktop, and only processed entries are pruned when they leave it.
     */
    private static class WindowListItem {
        public TWindow window;
        public boolean processed;

        public WindowListItem(TWindow w) {
            window = w;
            processed = false;
        }
    }
}
