/*
 * Lets the player tap a map object and sell it for a tenth of its gold price. onAttach registers a
 * pointer-up listener that stores the tapped object in cursor and shows the apply button, but only
 * if canSell accepts it. onApply refuses storage buildings that still hold items, shows an alert
 * and keeps the tool attached; otherwise it calls sell and attaches a new SellTool. The static
 * getSellCost and sell overloads use no tool state: one pays for an inventory item, the other pays
 * for and deletes a placed object. unregisterTriggers detaches the listener that onAttach
 * registered.
 */
package com.elravo.enchantedrealm.render;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.AlertWindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.AlertWindow;

public class SellTool extends ViewportTool {
	/**
	 * Handle returned by Trigger.attach, kept so unregisterTriggers can detach this exact
	 * listener.
	 */
	private TriggerListner clickTrigger;

	
	public SellTool(Viewport v) {
		super(v);
	}

	@Override
	public void onAttach() {
		super.onAttach();

		clickTrigger = Trigger.attach(TriggerEvent.type.pointerUpAt, new TriggerListner() {
				@Override
				public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
					try
					{
						Object s = e.getSender();
						// The first clause alone would pass any sender that is not a MapObject,
						// but the later null and instanceof checks reject those senders. The net
						// rule is that the sender must be a MapObject that canSell accepts; a null
						// sender is ignored.
						if ((!(s instanceof MapObject) || canSell((MapObject) s)) &&
							(s != null) && (s instanceof MapObject)) {
							cursor = (MapObject) s;
							view.UI.getHud().applyBtn.setVisible(true);

						}
					}
					catch (Exception ex)
					{
						MtLog.ex(ex);
					}
				}			
			});
		// Apply stays hidden until a sellable object is tapped.
		view.UI.getHud().applyBtn.setVisible(false);
		view.UI.getHud().cancelBtn.setVisible(true);
		view.UI.getHud().basementToggleBtn.setVisible(true);
	}

	@Override
	protected void onApply() {
		// A non-empty storage building cannot be sold. The early return leaves this tool and its
		// cursor in place.
		if (cursor instanceof BuildingStorage) {
			BuildingStorage bs = (BuildingStorage) cursor;
			if (!bs.isEmpty()) {
				String msg = i18n.getString(R.string.buildingstorage_clean2remove_text);
				view.UI.showWindow(new AlertWindow(
									   new AlertWindowModel(
										   view.UI.getBatch(),
										   msg)));
				return;
			}
		}
		sell(cursor);
		// Replaces this tool with a new instance, whose onAttach hides the apply button again.
		view.attachTool(new SellTool(view));
	}
	public static ItemCost getSellCost(String asset) {
		ItemCost costOriginal = ItemFactory.getCost(asset).clone();
		ItemCost cost = new ItemCost();
		// Only gold is set; for example, a price of 1234 gold gives 123.
		cost.gold = (int)(costOriginal.gold * 0.1f);
		// A price below 10 gold rounds down to 0. If the item also has a positive real cost, the
		// player gets a flat 500 gold instead.
		if (cost.gold == 0 && costOriginal.real > 0)
			cost.gold = 500;
		return cost;
	}
	public static void sell(ItemSettings settings) {
		String asset = settings.asset;
		MtApplication App = MtApplication.getInstance();
		ItemCost cost = getSellCost(asset);
		// The price was already taken from the base asset. Only the inventory key switches to the
		// instance name before one unit is spent.
		if (settings.instance) {
			asset = Inventory.getInstance(asset);
		}
		App.player.add(cost);
		App.player.inventory.spend(asset, 1);
	}
	/**
	 * Returns false and changes nothing when canSell rejects the object. The payout here is the
	 * plain 10% of gold, without getSellCost's 500-gold fallback.
	 */
	public static boolean sell(MapObject subj) {
		boolean sold = false;
		if (canSell(subj)) {
			String asset = subj.settings.asset;
			ItemCost costOriginal = ItemFactory.getCost(asset).clone();
			ItemCost cost = new ItemCost();
			cost.gold = (int)(costOriginal.gold * 0.1f);
			MtApplication App = MtApplication.getInstance();
			//If it was decoration, remove
			if (subj instanceof Decoration) {
				((Decoration)subj).onDelete();
			}
			// Buildings pay out through drop(cost, false); any other object adds the cost to the
			// player directly.
			if (subj instanceof Building)
				((Building)subj).drop(cost, false);
			else
				App.player.add(cost);
			// Energy boosters and storage buildings are also taken out of the map's unique-object
			// registry. For boosters, the energy limit is then recomputed without them.
			if (subj instanceof EnergyBooster) {
				App.map.removeUniqueObject(subj);
				EnergyBooster.updateEnergyLimit();
			}
			if (subj instanceof BuildingStorage) {
				App.map.removeUniqueObject(subj);
			}
			if (subj instanceof SuperDecoration) {
				App.map.removeSuperDecor((SuperDecoration)subj);
			}
			// Deletion comes after the type-specific cleanup above.
			App.map.deleteObject(subj);
			App.player.population.getMax();
			App.player.goods.getMax();
			sold = true;
		}
		return sold;
	}

	/**
	 * Quest buildings, town halls and forest trees are refused; anything else is sellable. A null
	 * subject throws here, because settings is read first.
	 */
	public static boolean canSell(MapObject subj) {
		boolean result = true;
		if (subj.settings.type.equals("questbuilding")) {
			result = false;
		}
		if (subj instanceof Townhall) {
			result = false;
		}
		if (subj instanceof ForestTree)
			result = false;
		return result;
	}

	@Override
	public void onCancel() {
		// Only a Decoration has its tint restored before the base cancel runs.
		if (cursor instanceof Decoration) {
			((Decoration)cursor).restoreTint();
		}
		super.onCancel();
	}

	@Override
	public boolean onBackPress() {
		// Back acts as cancel and returns true, reporting the press as handled.
		onCancel();
		return true;
	}

	@Override
	public void unregisterTriggers() {
		super.unregisterTriggers();
		Trigger.detach(TriggerEvent.type.pointerUpAt, clickTrigger);
		// Clears the basement toggle and outline so the next tool does not start with them on.
		view.UI.getHud().basementToggleBtn.getModel().setSelected(false);
		view.enableBasementOutline(false);
	}

	@Override
	protected BitmapButton getSelfButton() {
		// The HUD model registers this tool's button under the key "inst_sell".
		return (BitmapButton)view.UI.getHud().getModel().get("inst_sell");
	}	

	@Override
	public String getName() {
		return i18n.getString(R.string.tool_sell);
	}

	@Override
	protected void setToolHint() {
		String title = String.format(i18n.getString(R.string.tool_sell));
		String text = String.format(i18n.getString(R.string.tool_sell_hint));
		view.setActionStatusText(title, text);
		view.showActionStatus(true);
	}


}
