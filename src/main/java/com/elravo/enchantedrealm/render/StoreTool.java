/*
 * Lets the player tap a placed building and move it from the map back into the inventory. The
 * pointer-up listener accepts a tapped object only when canStore allows it, and then shows the
 * apply button. onApply first checks inventory space through haveSpace. If the inventory is full,
 * it opens a stat alert for the storage building; otherwise it calls store and attaches a new
 * StoreTool. store pushes the building into the inventory, refunds goods a producing factory has
 * loaded, then runs removeFromMap, which does the same type-specific cleanup that selling does.
 */
package com.elravo.enchantedrealm.render;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.Warehouse;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.StatAlertWindowModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.StatAlertWindow;

public class StoreTool extends ViewportTool {
	/**
	 * Listener handle, kept so unregisterTriggers detaches the same listener.
	 */
	private TriggerListner clickTrigger;

	
	public StoreTool(Viewport v) {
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
						// As in selling, this passes only a non-null MapObject that canStore
						// accepts.
						if ((!(s instanceof MapObject) || canStore((MapObject) s)) &&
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
		// Apply stays hidden until a storable object is tapped.
		view.UI.getHud().applyBtn.setVisible(false);
		view.UI.getHud().cancelBtn.setVisible(true);
		view.UI.getHud().basementToggleBtn.setVisible(true);
	}

	@Override
	protected void onApply() {
		// When instance space is full, nothing is stored and the tool keeps its cursor. The alert
		// is built around the storage building's instance.
		if (!haveSpace()) {
			BuildingStorage bs = BuildingStorage.getInstance();
			view.UI.showWindow(new StatAlertWindow(new StatAlertWindowModel(view.UI.getBatch(), bs, view)), true);
		} else {
			store(cursor);
			view.attachTool(new StoreTool(view));
		}
	}

	/**
	 * Cleanup runs in this order: the decoration's onDelete, removal from the unique-object
	 * registry, removal from the super-decoration list, then deleteObject.
	 */
	private static void removeFromMap(MapObject subj) {
		MtApplication App = MtApplication.getInstance();
		//If it was decoration, remove
		if (subj instanceof Decoration) {
			((Decoration)subj).onDelete();
		}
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
		App.map.deleteObject(subj);
		App.player.population.getMax();
		App.player.goods.getMax();
	}
	/**
	 * Anything that is not a Building is ignored. The building is pushed and its goods returned
	 * before removal, so returnGoods still reads the factory's live state.
	 */
	public static void store(MapObject subj) {
		if (subj instanceof Building) {
			Building bld = (Building) subj;
			MtApplication App = MtApplication.getInstance();
			App.player.inventory.push(bld);

			/* return stored actual goods */
			returnGoods(subj);

			removeFromMap(subj);

		}
	}
	/**
	 * Goods are refunded only from an active factory that is currently producing. They go through
	 * addWithOverflow instead of add; idle or inactive factories refund nothing.
	 */
	private static void returnGoods(MapObject subj) {
		if (subj instanceof Factory) {
			Factory fac = (Factory) subj;
			if (fac.isActive() && (fac.getState() == Factory.productionStates.producing)) {
				MtApplication App = MtApplication.getInstance();
				ItemCost cost = new ItemCost();
				cost.goods = fac.getLoadedGoods();
				App.player.addWithOverflow(cost);
			}
		}
	}

	/**
	 * Every check runs in turn, and any single match leaves the result false. Quest buildings,
	 * town halls, trees, storage buildings, roads, garden beds, energy boosters and warehouses are
	 * never storable. Any building that is not active is also refused.
	 */
	public static boolean canStore(MapObject subj) {
		boolean result = true;
		if (subj.settings.type.equals("questbuilding")) {
			result = false;
		}
		if (subj instanceof Townhall) {
			result = false;
		}
		if (subj instanceof ForestTree)
			result = false;
		if (subj instanceof BuildingStorage)
			result = false;
		
		if (subj instanceof Road)
			result = false;
		if (subj instanceof GardenBed)
			result = false;
		if (subj instanceof EnergyBooster)
			result = false;

		if (subj instanceof Warehouse)
			result = false;

		//A building that isn't active can't be stored
		if (subj instanceof Building) {
			Building bld = (Building) subj;
			if (!bld.isActive()) {
				result = false;
			}
		}

		return result;
	}
	

	@Override
	public void onCancel() {
		// Only a Decoration has its tint restored before the base cancel.
		if (cursor instanceof Decoration) {
			((Decoration)cursor).restoreTint();
		}
		super.onCancel();
	}

	@Override
	public boolean onBackPress() {
		// Back acts as cancel and is reported as handled.
		onCancel();
		return true;
	}

	@Override
	public void unregisterTriggers() {
		super.unregisterTriggers();
		// Detaches the listener from onAttach and clears the basement toggle and outline.
		Trigger.detach(TriggerEvent.type.pointerUpAt, clickTrigger);
		view.UI.getHud().basementToggleBtn.getModel().setSelected(false);
		view.enableBasementOutline(false);
	}

	@Override
	protected BitmapButton getSelfButton() {
		// The HUD model registers this tool's button under "inst_store".
		return (BitmapButton)view.UI.getHud().getModel().get("inst_store");
	}	

	@Override
	public String getName() {
		return i18n.getString(R.string.tool_store);
	}

	@Override
	protected void setToolHint() {
		String title = String.format(i18n.getString(R.string.tool_store));
		String text = String.format(i18n.getString(R.string.tool_store_hint));
		view.setActionStatusText(title, text);
		view.showActionStatus(true);
	}

	/**
	 * Space is decided by the inventory's instance capacity, which stored buildings count against.
	 */
	public static boolean haveSpace() {
		MtApplication App = MtApplication.getInstance();
		return App.player.inventory.haveInstanceSpace();
	}
	
}
