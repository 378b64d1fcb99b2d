/*
 * Drives the pop-up that shows a tapped map object's state and the actions it allows. onCreate
 * fills the window with the title and icon, calls populateStateStack for the type-specific rows
 * and the speedup button, wires each action button, and hides the actions the object does not
 * support. It also starts a countdown and attaches a pointer-up listener, and both of these call
 * onClose. Action buttons hand the object to a tool or to a confirmation window and then close
 * this one. onClose removes the window and clears the viewport's active item, and onDispose
 * cancels the timer and detaches the listener that onCreate set up.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.QuestDialog;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.MoveTool;
import com.elravo.enchantedrealm.render.SellTool;
import com.elravo.enchantedrealm.render.StoreTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Questbuilding;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Warehouse;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.AlertWindow;
import com.privolio.ui.windows.BubbleWindow;
import com.privolio.ui.windows.BuildStateWindow;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.StatAlertWindow;

import net.hockeyapp.android.R;

public class BuildStateModel extends WindowModel
{
	private BuildStateWindow root;
	private MtCountDownTimer closeTimer;

	/**
	 * The object whose state is shown; every row and action reads from it, and onDispose compares
	 * it with the viewport's active item.
	 */
	private MapObject building;
	private Viewport view;
	/**
	 * Kept so that onDispose can detach the same listener instance that onCreate attached.
	 */
	private TriggerListner windowCloseTrigger;

	/**
	 * Countdown length handed to MtCountDownTimer; when the countdown finishes, the window closes
	 * itself.
	 */
	private static final int SHOW_TIME = 10;

	public BuildStateModel(SpriteBatch batch, MapObject sender, Viewport view)
	{
		super(batch);
		this.view = view;
		this.building = sender;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// root must be set before populateStateStack runs, because that method adds rows to it and
		// reads root.speedup.
		root = (BuildStateWindow) getRoot();
		root.title.setText(building.name);

		//building icon
		ItemSettings item = ItemFactory.getAsset(building.settings.asset);
		TextureAtlas.AtlasSprite sprite = ItemFactory.getIcon(item);
		root.icon.setIcon(new GdxImageMt(sprite, batch));

		populateStateStack();

		// Auto-close: onTick is empty and only onFinish acts, so the window closes when the
		// countdown ends unless it was closed earlier; onDispose cancels the timer.
		closeTimer = new MtCountDownTimer(SHOW_TIME)
		{

			@Override
			public void onTick(long delta)
			{
			}

			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs)
			{
				BuildStateModel.this.onClose();
			}

		};

		closeTimer.start();

		root.move.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				// Actions are ignored while a tutorial step is active; the press then does nothing
				// and the window stays open.
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
				{
					((HudModel) view.UI.getHud().getModel()).openInstruments();
					// Opens the instrument panel and attaches a move tool for this object, then
					// closes this window so the tool can take input.
					view.attachTool(new MoveTool(view, BuildStateModel.this.building, true));
					onClose();
				}
			}
		});

		root.rotate.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
				{
					building.rotate();
					onClose();
				}
			}
		});

		root.sell.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
				{
					sellWithConfirmation();
					onClose();
				}
			}
		});

		root.store.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
				{
					//no free space to store: show the storage state instead
					if (!StoreTool.haveSpace())
					{
						BuildingStorage bs = BuildingStorage.getInstance();
						// Shows the storage statistics window in place of the store confirmation.
						view.UI.showWindow(new StatAlertWindow(new StatAlertWindowModel(batch, bs, view)), true);
					}
					else
					{
						storeWithConfirmation();
					}
					onClose();
				}
			}
		});

		root.upgrade.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
				{
					upgradeWithConfirmation();
					onClose();
				}
			}
		});

		root.close.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				// Close has no tutorial check, so it works at every step.
				onClose();
			}
		});

		//print only those buttons which are actually work
		if (!SellTool.canSell(building))
		{
			root.sell.setVisible(false);
		}
		if (!MoveTool.canMove(building))
		{
			root.move.setVisible(false);
		}
		if (!StoreTool.canStore(building))
		{
			root.store.setVisible(false);
		}
		if (!building.canRotate())
		{
			root.rotate.setVisible(false);
		}

		// Upgrade setup applies only to Building instances; for other types the upgrade button
		// keeps whatever visibility the window gave it.
		if (building instanceof Building)
		{
			Building b = (Building) building;
			if (b.canUpgrade())
			{
				ItemCost cost = b.getUpgradeCost();
				if (cost != null)
				{
					// Example: gold 300 and real 0 selects the gold button style and puts 300 into
					// the question text.
					int value = 0;
					//which currency to use for update
					if (cost.gold > 0 && cost.real == 0)
					{
						value = cost.gold;
						root.setGoldUpdateBtn();
					}
					else if (cost.real > 0 && cost.gold == 0)
					{
						value = cost.real;
						root.setRealUpdateBtn();
					}

					String msg = String.format(i18n.getString(R.string.upgrade_cost_question_temp), value);
					root.setUpgradeText(msg);

					// Made visible only when a cost exists; a null cost leaves the button's
					// visibility unchanged.
					root.upgrade.setVisible(true);
				}
			}
			else
			{
				root.upgrade.setVisible(false);
			}
		}

		windowCloseTrigger = new TriggerListner()
		{
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e)
			{
				onClose();
			}
		};
		// Every pointerUp event pushed through Trigger calls onClose; onDispose detaches this
		// listener.
		Trigger.attach(TriggerEvent.type.pointerUp, windowCloseTrigger);
	}

	/**
	 * Opens the sell confirmation, except for a BuildingStorage that is not empty, which gets an
	 * alert instead and no confirmation.
	 */
	protected void sellWithConfirmation()
	{
		boolean showSellNotif = true;
		if (building instanceof BuildingStorage)
		{
			BuildingStorage bs = (BuildingStorage) building;
			if (!bs.isEmpty())
			{
				//if building storage, that's not empty
				//we cannot sell such storage, it should be emptied to be sold
				showSellNotif = false;
				String msg = i18n.getString(R.string.buildingstorage_clean2remove_text);
				view.UI.showWindow(new AlertWindow(new AlertWindowModel(view.UI.getBatch(), msg)));
			}
		}
		if (showSellNotif)
		{
			view.UI.showWindow(new ConfirmationWindow(new SellConfirmationWindowModel(view.UI.getBatch(), building)));
		}
	}

	/**
	 * Opens the store confirmation without checks of its own; the store button checks for free
	 * space before calling it.
	 */
	protected void storeWithConfirmation()
	{
		view.UI.showWindow(new ConfirmationWindow(new StoreConfirmationWindowModel(view.UI.getBatch(), building)));
	}

	/**
	 * Asks in a dialog bubble whether to upgrade; only Building instances get the dialog, and
	 * other types do nothing.
	 */
	private void upgradeWithConfirmation()
	{
		if (building instanceof Building)
		{
			final Building bld = (Building) building;

			String wantTxt = i18n.getString(R.string.upgrade_dialog_want);
			String notwantTxt = i18n.getString(R.string.upgrade_dialog_notwant);

			Runnable acceptor = new Runnable()
			{
				@Override
				public void run()
				{
					MtApplication App = MtApplication.getInstance();
					// The cost is read again when the player accepts; spend must succeed before
					// upgrade is tried, and the success bubble appears only if upgrade also
					// returns true.
					if (App.player.spend(bld.getUpgradeCost(), null))
					{
						if (bld.upgrade())
						{
							String msg = String.format(i18n.getString(R.string.buildingstorage_upgraded_mentor_text));
							String formatedMsg = "<div style=\"text-align: center\">" + msg + "</div>";
							String okMsg = i18n.getString(R.string.ok_btn);
							QuestDialog dlg = new QuestDialog("princess", formatedMsg, okMsg);
							BubbleWindowModel model = new BubbleWindowModel(view.UI.getBatch(), dlg);
							view.UI.showWindow(new BubbleWindow(model));
						}
					}
				}
			};

			ItemCost cost = bld.getUpgradeCost();

			// Crystals are the default; any positive gold switches the text to coins, e.g. gold
			// 500 shows 500 coins even if real is also set.
			int value = cost.real;
			String currency = i18n.getString(R.string.upgrade_buy_crystals);
			if (cost.gold > 0){
				currency = i18n.getString(R.string.upgrade_buy_coins);
				value = cost.gold;
			}

			String msg = String.format(i18n.getString(R.string.upgrade_dialog_mentor_text), building.name, value, currency);
			String formatedMsg = "<div style=\"text-align: center\">" + msg + "</div>";

			QuestDialog dlg = new QuestDialog("princess", formatedMsg, wantTxt, notwantTxt);

			BubbleWindowModel model = new BubbleWindowModel(view.UI.getBatch(), dlg, acceptor);
			view.UI.showWindow(new BubbleWindow(model));
		}
	}

	@Override
	public void onClose()
	{
		super.onClose();
		// Closes through the current activity's viewport, not through the view field passed to the
		// constructor.
		Viewport viewport = MtTycoonActivity.getCurrent().viewport;

		viewport.UI.closeWindow(root);

		// Clears the active item without checking which object it is, unlike onDispose.
		viewport.activeItem = null;
	}

	@Override
	public void onDispose()
	{
		// Clears the active item only if it is still this object, so a selection made in the
		// meantime is kept.
		if (view.activeItem == building)
		{
			view.activeItem = null;
		}

		if (closeTimer != null)
		{
			closeTimer.cancel();
		}
		Trigger.detach(TriggerEvent.type.pointerUp, windowCloseTrigger);

		super.onDispose();
	}

	/**
	 * Rounds up to one unit per started block of 4 × 3600 = 14400: 10000 gives 1, 14400 gives 1,
	 * 14401 gives 2, and 0 gives 0.
	 */
	private int getSpeedupCost(long remain)
	{
		float tmp = (float) remain / (4 * 3600);
		return (int) Math.ceil(tmp);
	}

	/**
	 * Adds the state rows for the object's type, then the tail row, then sets up the speedup
	 * button. Branches are tested in order, so an object matching several types gets only the
	 * first matching branch. Only the Factory and GardenBed branches create a speedup callback.
	 */
	private void populateStateStack()
	{
		String state_desc;
		String capacity_desc;
		String bs_desc;
		boolean canSpeedup = false;
		final ItemCost speedUpCost = new ItemCost();
		Runnable callback = null;
		// Real-currency balance at window creation; the speedup callbacks compare it with the
		// balance after spending and push a spendRealReal event only when it dropped.
		int realreal = MtApplication.getInstance().player.real.getValueReal();
		// Label for the speedup button; it is switched to the repair label further down for broken
		// buildings.
		int speedupVerbId  = R.string.do_speedup;

		if (building instanceof BuildingStorage)
		{
			canSpeedup = false;
			final BuildingStorage bs = (BuildingStorage) building;

			state_desc = String.format(i18n.getString(R.string.state_label_stores_buildings), bs.getUsage());
			capacity_desc = String.format(i18n.getString(R.string.state_label_storage_capacity), bs.getCapacity());
			bs_desc = i18n.getString(R.string.state_label_storage_usage);

			root.addRow(state_desc, "", "");
			root.addRow(capacity_desc, "", "");
			root.addRow(bs_desc, "", "");
		}
		else if (building instanceof EnergyBooster)
		{
			final EnergyBooster eb = (EnergyBooster) building;
			canSpeedup = false;

			// Each getInfo call on the Updater returns the booster's current remaining time as
			// text.
			root.addRow(i18n.getString(R.string.state_label_work_time), "state_clock", eb.getRemainingTime() + "", root.new Updater()
			{
				@Override
				public String getInfo()
				{
					return eb.getRemainingTime() + "";
				}
			});

			root.addRow(eb.getEnergyBoostText());

			// The loaded-goods row is added only while the object is producing.
			if (((Factory) building).getState() == Factory.productionStates.producing)
			{
				root.addRow(i18n.getString(R.string.state_label_goods_loaded), "state_loaded", eb.getLoadedGoods() + "");
			}
		}
		else if (building instanceof Factory)
		{
			final Factory f = (Factory) building;

			// Speedup is offered only while the factory is running and not yet finished.
			if (f.isActive() && !f.isReady())
			{
				canSpeedup = true;
			}
			else
			{
				canSpeedup = false;
			}

			root.addRow(i18n.getString(R.string.state_label_takes_time), "state_clock", f.getRemainingTime() + "", root.new Updater()
			{
				@Override
				public String getInfo()
				{
					return f.getRemainingTime() + "";
				}
			});
			root.addRow(i18n.getString(R.string.state_label_profit), "state_gold", f.getIncome() + "");

			if (((Factory) building).getState() == Factory.productionStates.producing)
			{
				root.addRow(i18n.getString(R.string.state_label_goods_loaded), "state_loaded", f.getLoadedGoods() + "");
			}

			if (canSpeedup)
			{
				// The cost is computed once, when the window is built, from the seconds remaining
				// at that moment.
				speedUpCost.real = getSpeedupCost(f.remainingSeconds());

				callback = new Runnable()
				{
					@Override
					public void run()
					{
						if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
						{
							// The speedup runs only if spend succeeds; once the tutorial check
							// passes, the window closes whether or not the spend succeeded.
							if (MtApplication.getInstance().player.spend(speedUpCost, null))
							{
								f.speedUpGrowing(f.remainingSeconds());

								if (realreal > MtApplication.getInstance().player.real.getValueReal())
								{
									Trigger.push(TriggerEvent.type.spendRealReal, new TriggerEvent(new Object[]{"speedup_" + f.settings.asset, speedUpCost.real}));
								}
							}
							onClose();
						}
					}
				};
			}
		}
		else if (building instanceof Warehouse)
		{
			final Warehouse w = (Warehouse) building;

			root.addRow(i18n.getString(R.string.state_label_stores_goods), "state_loaded", w.getCapacity() + "");
		}
		else if (building instanceof Decoration)
		{
			final Decoration d = (Decoration) building;

			// The effect is shown as a rounded percentage, e.g. 0.15 becomes 15.
			String msg = String.format(i18n.getString(R.string.state_label_decoration_effect), "" + Math.round(d.getEffect() * 100f));
			root.addRow(msg);
		}
		else if (building instanceof SuperDecoration)
		{
			final SuperDecoration d = (SuperDecoration) building;

			String msg = String.format(i18n.getString(R.string.state_label_superdecoration_effect), "" + Math.round(d.getEffect() * 100f));
			root.addRow(msg);
		}
		else if (building instanceof GardenBed)
		{
			final GardenBed g = (GardenBed) building;

			// Speedup is offered only while the plant is growing: active, not waiting to be
			// planted, not ready, and not sluggish.
			if (g.isActive() && !g.isReadyToPlant() && !g.isReady() && !g.isSluggish())
			{
				canSpeedup = true;
			}
			else
			{
				canSpeedup = false;
			}

			root.addRow(String.format(i18n.getString(R.string.gardenbed_status), g.getPlant().name), "state_clock", g.getRemainingTime() + "", root.new Updater()
			{
				@Override
				public String getInfo()
				{
					return g.getRemainingTime() + "";
				}
			});

			if (canSpeedup)
			{
				speedUpCost.real = getSpeedupCost(g.remainingSeconds());

				callback = new Runnable()
				{
					@Override
					public void run()
					{
						if (QuestManager.tutorialStep == QuestManager.Tutorial.unknown)
						{
							if (MtApplication.getInstance().player.spend(speedUpCost, null))
							{
								g.speedUpGrowing(g.remainingSeconds());

								if (realreal > MtApplication.getInstance().player.real.getValueReal())
								{
									Trigger.push(TriggerEvent.type.spendRealReal, new TriggerEvent(new Object[]{"speedup_" + g.getPlant().asset, speedUpCost.real}));
								}
							}
							onClose();
						}
					}
				};
			}
		}
		else if (building instanceof House)
		{
			final House h = (House) building;

			if (h.isActive() && !h.isReady())
			{
				canSpeedup = true;
			}
			else
			{
				canSpeedup = false;
			}

			root.addRow(i18n.getString(R.string.state_label_takes_time), "state_clock", h.getRemainingTime() + "", root.new Updater()
			{
				@Override
				public String getInfo()
				{
					return h.getRemainingTime() + "";
				}
			});
			root.addRow(i18n.getString(R.string.state_label_profit), "state_gold", h.getIncome() + "");
		}
		else if (building instanceof Questbuilding){
			final Questbuilding qb = (Questbuilding) building;

			// An inactive quest building gets one text row, chosen by whether it is still being
			// built.
			if(!qb.isActive()){
				if(qb.isBuildingProgress())
					root.addRow(i18n.getString(R.string.building_inactive));
				else
				   root.addRow(i18n.getString(R.string.will_be_available_later));
			} else {
				root.addRow(i18n.getString(R.string.state_label_takes_time), "state_clock", qb.getRemainingTime() + "", root.new Updater()
				{
					@Override
					public String getInfo()
					{
						return qb.getRemainingTime() + "";
					}
				});
			}
		}
		else
		{
			// Fallback for every other type: the settings description as a single row.
			root.addRow(building.settings.descr);
		}

		// The tail offers storing only if the object can be stored and a building storage has been
		// built.
		boolean showStore = (StoreTool.canStore(building) && BuildingStorage.isBuilt());
		root.addTail(showStore);

		//a broken building offers repair instead of speedup
		if (building instanceof Building)
		{
			Building b = (Building) building;
			if (b.isBroken())
			{
				canSpeedup = true;
				speedupVerbId = R.string.do_repair;
			}
		}

		// root.speedup may be null, and then the button setup is skipped.
		if (root.speedup != null)
		{
			// The button is shown only when speedup applies and a callback exists; otherwise it is
			// hidden.
			if (canSpeedup && (callback != null))
			{
				root.setSpeedUpText(String.format(i18n.getString(speedupVerbId), speedUpCost.real));
				root.speedup.addCallback(callback);
			}
			else
			{
				root.speedup.setVisible(false);
			}
		}
	}
}
