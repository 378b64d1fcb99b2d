/*
 * Runs a garden plot that holds one plant through a cycle of states: empty, then growing, then
 * ready, then sluggish if the ready window runs out, and back to empty after a harvest or a clear.
 * A countdown timer drives each step. Planting starts a timer for the plant's grow time, and when
 * that finishes the plot turns ready and restarts for the plant's lives. Player taps go through
 * changeState, which checks goods capacity and energy and queues harvest or clean as an Action;
 * each change is reported with Channel.delta and followed by onSpriteChange. A static debuff
 * factor shared by all plots scales rewards, and serialize saves the timer, plant and state that
 * the constructor reads back.
 */
package com.elravo.enchantedrealm.types;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.TimeFormatter;
import com.elravo.enchantedrealm.util.UIutils;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.HudModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenBed extends Building {

	/**
	 * The revived state is not assigned anywhere in this class except when it is restored from
	 * saved instance settings; it is harvested like ready but without spending energy.
	 */
	public enum growingPlantStates {
		empty,
		growing,
		ready,
		sluggish,
		revived,
	}

	public growingPlantStates plantState;

	private Plant plant;
	protected MtCountDownTimer clock;
	/**
	 * Flips once per growing timer, when 20% of the grow time has passed, switching from the bed
	 * sprite to the plant's sprite; startTimer resets it.
	 */
	private boolean spriteChanged;

	/**
	 * Shared by every plot and multiplied into rewards; isDebuffed treats any value below 1 as a
	 * debuff.
	 */
	private static float debufFactor = 1f;

	// ------------------------------------------------------------------
	// CTOR
	// ------------------------------------------------------------------
	public GardenBed(ItemSettings itemSettings, MapObjectSettings InstanceSettings) {
		super(itemSettings, InstanceSettings);

		plantState = InstanceSettings.plantState;
		// An empty plantedWith leaves plant null, which is only valid together with the empty
		// state.
		if(!InstanceSettings.plantedWith.equals(""))
			plant = ItemFactory.createPlant(InstanceSettings.plantedWith);

		// Only growing and ready resume a timer with the saved remaining time; other states keep
		// clock null.
		switch(InstanceSettings.plantState) {
		case growing:
		case ready:
			startTimer(InstanceSettings.time);
			break;

		default:
			break;
		}

		onSpriteChange();
	}

	/**
	 * Every rendered object refreshes its sprite, and the HUD update is posted to run later rather
	 * than inline.
	 */
	public static void setDebufFactor(float f) {
		debufFactor = f;

		ArrayList<MapObject> objects = MtApplication.getInstance().map.getRenderQueue();
        for(MapObject o : objects) {
        	o.onSpriteChange();
        }

        MtApplication.post(new Runnable() {

			@Override
			public void run() {
		        HudModel hm = (HudModel)MtTycoonActivity.getCurrent().viewport.UI.getHud().getModel();
		        hm.onBuffChange();
			}
		});
	}

	// ------------------------------------------------------------------
	// Timer
	// ------------------------------------------------------------------
	private void startTimer(int t) {
		// Reset so that the growing sprite switch in onTimeTick can fire again for the new timer.
		spriteChanged = false;
		clock = new MtCountDownTimer(t) {
			@Override
			public void onTick(long delta) {
				onTimeTick(delta);
			}

			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs) {
				onTimeoutComplete(overshootTicks);
			}
		}.start();
	}

	protected void onTimeTick(long delta) {
		// Example: with growsIn 100, the sprite switches once remaining drops below 80, after a
		// fifth of the grow time.
		if(plantState == growingPlantStates.growing
				&& !spriteChanged
				&& clock.getRemaining() < 0.8f * plant.growsIn) {
			spriteChanged = true;
			onSpriteChange();
		}
	}
	/**
	 * Time past the finish counts against the ready window: lives 60 with overshoot 5 restarts at
	 * 55. Ready becomes sluggish only when tutorialStep is unknown, so during the tutorial a plant
	 * stays ready after its timer ends.
	 */
	protected void onTimeoutComplete(long overshootTicks) {
		if(plantState == growingPlantStates.growing) {
			plantState = growingPlantStates.ready;
			startTimer((int)(plant.lives - overshootTicks));
		} else if(plantState == growingPlantStates.ready && QuestManager.tutorialStep == QuestManager.Tutorial.unknown) {
			plantState = growingPlantStates.sluggish;
		}
		onSpriteChange();
	}

	// ------------------------------------------------------------------
	// Localization
	// ------------------------------------------------------------------

	@Deprecated
	@Override
	public String activeState() {
		String s = "";

		switch(plantState) {
		case empty:
			s = String.format(i18n.getString(R.string.gardenbed_click_to_plant), name);
			break;

		case growing:
			s = String.format(i18n.getString(R.string.gardenbed_status), plant.name, TimeFormatter.format(clock.getRemaining()));
			break;

		case ready:
			s = String.format(i18n.getString(R.string.gardenbed_harvest), TimeFormatter.format(clock.getRemaining()));
			break;

		case sluggish:
			s = i18n.getString(R.string.gardenbed_dead);
			break;

		case revived:
			s = "";
			break;
		default:
			break;
		}

		return s;
	}

	@Override
	public String getRemainingTime() {
		// Needs a started timer; clock stays null for plots loaded as empty or sluggish.
		return TimeFormatter.formatSeconds(clock.getRemaining());
	}

	// ------------------------------------------------------------------
	// Interact
	// ------------------------------------------------------------------
	private void startGrow() {
		// Runs from the Action queued by plantWith, after plant has been set.
		plantState = growingPlantStates.growing;
		startTimer(plant.growsIn);

		Channel.delta(Channel.deltaType.plant, id, new GardenBedPlantDelta(plant.asset));
		hasIntension = false;
		onSpriteChange();
	}

	@Override
	public boolean canRotate() {
		return false;
	}

	/**
	 * A free planting takes one of the plant's asset from inventory, while a paid one is gated by
	 * canSpend. If the player cannot pay, nothing changes. The plant field is set at once, but
	 * growth only starts when the queued action runs.
	 */
	public void plantWith(String plantName, ItemCost cost, boolean isFree) {
		Plant plant = ItemFactory.createPlant(plantName);
		MtApplication App = MtApplication.getInstance();

		if(isFree || App.player.canSpend(cost, plantName)) {
			if(isFree)
				App.player.inventory.spend(plant.asset, 1);
			else
				App.player.spend(cost, plant.name);

			this.plant = plant;
			queueAction(new Action() {

				@Override
				public void perform() {
					startGrow();
				}
			});
		}
	}

	public ItemCost getReward() {
		// The clone is scaled with mul by the shared debufFactor, so a debuff changes every plot's
		// harvest.
		ItemCost res = plant.reward.clone();
		res.mul(debufFactor);
		return res;
	}

	public void harvest() {
		drop(getReward());
		// One exp is added when maxLvlReward is 0 or the player is above it: with maxLvlReward 5,
		// level 6 earns it and level 5 does not.
		if(plant.maxLvlReward == 0 ||
				MtApplication.getInstance().player.exp.level > plant.maxLvlReward) {
			ItemCost actionXp = new ItemCost();
			actionXp.exp = 1;
			drop(actionXp, false);
		}

		// Unlike clean, harvest keeps the plant reference, so getAsset(true) still returns its
		// asset while the plot is empty.
		plantState = growingPlantStates.empty;
		Channel.delta(Channel.deltaType.harvest, id, new GardenBedPlantDelta(plant.asset));
		hasIntension = false;
		onSpriteChange();
	}

	// clear the dead plant, refunding half of its gold cost
	private void clean() {
		Channel.delta(Channel.deltaType.clear, id, null);
		plantState = growingPlantStates.empty;

		ItemCost refund = new ItemCost();
		// The cast truncates, so a gold cost of 15 refunds 7; this must run before plant is nulled
		// below.
		refund.gold = (int)(plant.cost.gold * 0.5f);
		drop(refund);

		plant = null;
		hasIntension = false;
		onSpriteChange();
	}

	public void revive(boolean isFree) {
		// The revive delta is sent whenever revival isn't free, even if the plot is not sluggish;
		// the state only changes from sluggish, restarting with the full lives time.
		if(!isFree)
			Channel.delta(Channel.deltaType.revive, id, null);
		if(plantState == growingPlantStates.sluggish) {
			plantState = growingPlantStates.ready;
			startTimer(plant.lives);
			hasIntension = false;
			onSpriteChange();
		}
	}

	public boolean isReadyToPlant() {
		return plantState == growingPlantStates.empty;
	}

	@Override
	public boolean isReady() {
		return plantState == growingPlantStates.ready;
	}

	@Override
	public String getAsset(boolean returnPlantAsset) {
		// false gives the plot's own asset; true gives the plant's asset, or null when nothing is
		// planted.
		return !returnPlantAsset
				? settings.asset
				: returnPlantAsset && plant != null
					 ? plant.asset
					 : null;
	}

	/**
	 * Adds current goods, the goods in pending drops, and the rewards of other ready plots with a
	 * pending intention; the one-element array lets the anonymous callbacks update the total.
	 */
	public int effectiveGoodsValue() {
		MtApplication App = MtApplication.getInstance();

		final Integer[] val = new Integer[] {App.player.goods.getValue()};

		App.player.dm.each(new EachDropCallback() {
			@Override
			public boolean call(Drop d) {
				ItemCost reward = d.getReward();
				if(reward != null)
					val[0] += reward.goods;
				return false;
			}
		});

		App.map.each(new EachCallback() {
			@Override
			public boolean call(MapObject i) {
				if(i instanceof GardenBed) {
					GardenBed item = (GardenBed)i;
					// This plot is excluded because changeState adds its reward separately.
					if(item.id != id && item.plant != null
							&& item.plantState == growingPlantStates.ready && item.hasIntension)
						val[0] += item.getReward().goods;
				}
				return false;
			}
		});

		return val[0];
	}

	@Override
	public boolean changeState() {
		// Returns false when this class handled the tap; it also stays true while an action is
		// already pending.
		boolean result = true;

		if(!hasIntension) {
			MtApplication App = MtApplication.getInstance();
			switch(plantState) {
			// The store opens only outside the tutorial or at step_3_0, but the tap counts as
			// handled either way.
			case empty:
				if(QuestManager.tutorialStep == QuestManager.Tutorial.unknown ||
						QuestManager.tutorialStep == QuestManager.Tutorial.step_3_0) {
					Trigger.push(TriggerEvent.type.openStore, new TriggerEvent(this));
				}
				result = false;
				break;

			case ready:
				// Example: reward 10 plus effective 95 against a maximum of 100 gives 105, so the
				// storage warning fires and result stays true. Result also stays true when no
				// energy can be spent.
				if(getReward().goods + effectiveGoodsValue()
						> App.player.goods.getMax()) {
					Trigger.push(TriggerEvent.type.statNotEnough, new TriggerEvent(new Warehouse[]{}));
				} else if(App.player.spendEnergy()) {
					showDropEnergy();
					// Cancelling stops the ready timer from making the plant sluggish before the
					// queued harvest runs.
					if(clock != null) {
						clock.cancel();
					}
					plantState = growingPlantStates.ready;
					queueAction(new Action() {
						@Override
						public void perform() {
							harvest();
						}});

					result = false;
				}
				break;

			case sluggish:
				// When the sluggish-plant trap fires, nothing is queued; otherwise the plant is
				// cleared with a half gold refund.
				if(App.player.qm.trigger(QuestManager.traps.sluggishPlant))
					result = false;
				else {
					queueAction(new Action() {
						@Override
						public void perform() {
							clean();
						}});

					result = false;
				}

				break;

			// Same capacity check as ready, but it uses an alert and spends no energy.
			case revived:
				if(getReward().goods + effectiveGoodsValue() > App.player.goods.getMax()) {
					UIutils.alert(i18n.getString(R.string.alert_need_more_space_for_goods));
				} else {
					if(clock != null)
						clock.cancel();
					plantState = growingPlantStates.ready;
					queueAction(new Action() {
						@Override
						public void perform() {
							harvest();
						}});

					result = false;
				}
				break;

			default:
			}
		}

		return result;
	}

	@Override
	protected void onBuildingComplete() {
		super.onBuildingComplete();
		plantState = growingPlantStates.empty;
	}

	@Override
	public SpriteTemplate getSprite(SpriteState state) {
		// The bed sprites are 0 for empty and 1 for early growth. The plant's sprites are 0 for
		// late growth, 1 for ready or revived, and 2 for sluggish. Every non-empty branch needs a
		// non-null plant.
		switch(plantState) {
		case empty:
			return this.settings.sprites.get(0);

		case growing:
			return spriteChanged
					? this.plant.settings.sprites.get(0)
					: this.settings.sprites.get(1);

		case ready:
			return this.plant.settings.sprites.get(1);

		case sluggish:
			return this.plant.settings.sprites.get(2);

		case revived:
			return this.plant.settings.sprites.get(1);

		default:
			return this.settings.sprites.get(0);
		}
	}

	// ------------------------------------------------------------------
	// Serialisation
	// ------------------------------------------------------------------
	@Override
	public JSONObject serialize() {
		JSONObject out = super.serialize();

		try {
			// Only growing and ready save the remaining time, which the constructor restarts;
			// other states, or a null clock, save 0.
			int time = 0;
			if(clock != null) {
				switch(plantState) {
				case growing:
					time = (int) clock.getRemaining();
					break;

				case ready:
					time = (int) clock.getRemaining();
					break;

				case sluggish:
					time = 0;
					break;

				case revived:
					time = 0;
					break;

				default:
					break;
				}
			}
			out.put("time", time);
			if(plant != null)
				out.put("plantedWith", plant.settings.asset);

			out.put("plantState", plantState.toString());
		} catch (JSONException e) {
			MtLog.ex(e);
		}

		return out;
	}

	@Override
	public boolean hasNotification() {
		// Ready and sluggish always notify, but empty only when active. An inactive sluggish plot
		// notifies with a null asset name unless the superclass supplies one.
		return plantState == growingPlantStates.ready ||
				isActive() && plantState == growingPlantStates.empty ||
				plantState == growingPlantStates.sluggish;
	}
	@Override
	public String getNotificationAssetName() {
		return super.getNotificationAssetName() != null
				? super.getNotificationAssetName()
				: plantState == growingPlantStates.ready
						? "notificationHarvest"
						: isActive() && plantState == growingPlantStates.empty
								? "notificationPlant"
								: isActive() && plantState == growingPlantStates.sluggish
										? "notificationGrab"
										: null;
	}

	/**
	 * Only a growing plot speeds up: remaining minus speedup, floored at 0, becomes the new timer
	 * length, e.g. 300 minus 100 restarts at 200.
	 */
	public void speedUpGrowing(long speedup) {
		if(plantState == growingPlantStates.growing) {
			clock.cancel();
			int time = Math.max((int)(clock.getRemaining() - speedup), 0);
			startTimer(time);
		}
	}

	/**
	 * Payload for the plant and harvest deltas, carrying the plant asset.
	 */
	public class GardenBedPlantDelta {
		public String asset;
		public GardenBedPlantDelta(String asset) {
			this.asset = asset;
		}
	}

	public Plant getPlant() {
		return this.plant;
	}

	public boolean stateEqual(growingPlantStates a) {
		return plantState == a;
	}

	@Override
	public boolean canConsume(MapObject subj) {
		// An empty plot accepts only item holders whose asset settings have the type plant;
		// everything else goes to the superclass.
		if(subj != null && subj instanceof ItemHolder && isReadyToPlant()) {
			ItemSettings setttings = ItemFactory.getAsset(subj.getAsset());
			return setttings.type.equals("plant");
		}

		return super.canConsume(subj);
	}

	public static String getShortInfo(ItemSettings settings) {
		return i18n.getString(R.string.gardenbed_short_info);
	}

	public boolean isSluggish() {
		return plantState == growingPlantStates.sluggish && plant != null;
	}

	public long remainingSeconds() {
		// Reports a time only while growing; ready and other states return 0.
		return (plantState == growingPlantStates.growing) ?
				this.clock.getRemaining() : 0;
	}

	public growingPlantStates getGardenBedState() {
		return plantState;
	}

	public boolean isDebuffed() {
		// An empty plot is never shown as debuffed, even with a factor below 1.
		return plantState != growingPlantStates.empty && debufFactor < 1;
	}

	public static float getDebufFactor() {
		return debufFactor;
	}
}
