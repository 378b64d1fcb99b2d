/*
 * Shows an alert when the player runs short of a resource or hits a limit, and sends the player to
 * a window that can deal with it. The constructor sorts the given stat object by its runtime type
 * into a private kind. onCreate uses that kind to pick the window's text mode and wires its three
 * buttons. The go handler uses the same kind to choose which window to open after this one closes.
 * A buy window found on the desktop is closed before any new window opens.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.models.stats.Energy;
import com.elravo.enchantedrealm.models.stats.Gold;
import com.elravo.enchantedrealm.models.stats.Goods;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.models.stats.Real;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.Warehouse;
import com.privolio.ui.windows.BankWindow;
import com.privolio.ui.windows.BuildStateWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.InventoryWindow;
import com.privolio.ui.windows.StatAlertWindow;

public class StatAlertWindowModel extends WindowModel {
	
	/**
	 * The kind of shortage is picked once in the constructor; UNKNOWN covers any stat object that
	 * none of the checks match, null included.
	 */
	private enum StatType {
		UNKNOWN,
		INVENTORY,
		GOLD,
		REAL,
		GOODS,
		WAREHOUSES,
		ENERGY, 
		TOWNHALL,
		BUILDING_STORAGE
	}

	public StatAlertWindow root;
    public Viewport viewport;
    private StatType statType;
    /**
     * Set only for BUILDING_STORAGE; the go button hands this building to the build state window.
     */
    public Building building;
	

	public StatAlertWindowModel(SpriteBatch batch, Object stat, Viewport parent) {
		super(batch);
		
		this.viewport = parent;
		// The checks run in this order and the first match wins; warehouses and town halls are
		// matched as whole arrays, not by element.
		if (stat instanceof Inventory) {
			statType = StatType.INVENTORY;
		} else if (stat instanceof Gold) {
			statType = StatType.GOLD;
		} else if (stat instanceof Real) {
			statType = StatType.REAL;
		} else if (stat instanceof Goods) {
			statType = StatType.GOODS;
		} else if (stat instanceof Energy) { 
			statType = StatType.ENERGY;
		} else if (stat instanceof Warehouse[]) {
			statType = StatType.WAREHOUSES;
		} else if (stat instanceof Townhall[]) {
			statType = StatType.TOWNHALL;
		} else if (stat instanceof BuildingStorage) {
			// The stat object itself is kept, so a BuildingStorage passed here must also be a
			// Building or the cast throws ClassCastException.
			building = (Building) stat;
			statType = StatType.BUILDING_STORAGE;
 		} else {
			statType = StatType.UNKNOWN;
		}
		// close active item frame
		viewport.activeItem = null;
	}
	
	@Override
	public void onCreate() { 
		super.onCreate();
		this.root = (StatAlertWindow)this.getRoot();
		
		switch(statType) {
			case UNKNOWN:
				root.setOutOfSomethingMode();
				break;
			case INVENTORY:
				root.setOutOfItemMode();
				break;
			case GOLD:
				root.setOutOfGoldMode();
				break;
			case REAL:
				root.setOutOfCrystalsMode();
				break;
			case GOODS:
				root.setOutOgGoodsMode();
				break;
			case WAREHOUSES:
				root.setOutOfWarehousesMode();
				break;
			case ENERGY:
				root.setOutOfEnergyMode();
				break;
			case TOWNHALL:
				root.setPopulationLimitMode();
				break;
			case BUILDING_STORAGE:
				root.setBuildingStorageLimitMode();
				break;
		}
		
		root.close.addCallback(new Runnable() {
			@Override
			public void run() {
				onClose();
			}
		});
		
		root.btn_go.addCallback(new Runnable() {
			@Override
			public void run() {
				onGo();
			}
		});
		
		root.btn_open_inventory.addCallback(new Runnable() {
			@Override
			public void run() {
				onOpenInventory();
			}
		});
	}
	
	@Override
	public void onClose() {
		super.onClose();
		this.root.onClose();
	}
	
	/**
	 * Each handled branch closes this alert before showing its target window. INVENTORY and
	 * UNKNOWN have no branch, so for them the go button only closes a buy window and leaves the
	 * alert open.
	 */
	private void onGo() {
		closeBuyWindow();
		switch(statType) {
			case GOLD:
				onClose();
				viewport.UI.showWindow(new BankWindow(new BankWindowModel("gold", viewport.UI.getBatch(), viewport)), true);
				break;
			case REAL:
				onClose();
				viewport.UI.showWindow(new BankWindow(new BankWindowModel("real", viewport.UI.getBatch(), viewport)), true);
				break;
		case GOODS:
			onClose();
			viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "recent", "goodspack", viewport)) , true);
			break;
		case WAREHOUSES:
			onClose();
			viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "plants", "malii_sklad", viewport)), true);
			break;
		case ENERGY: 
			onClose();
			viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "boost", "energyBoostSmall", viewport)) , true);
			break;
		case TOWNHALL:
			onClose();
			// Passes only the castle category and a null item name.
			viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "castle", null, viewport)), true);
			break;
		case BUILDING_STORAGE: 
			onClose();
			// Unlike the other branches, this opens the building's own state window rather than a
			// shop, through the one-argument showWindow.
			viewport.UI.showWindow(new BuildStateWindow(new BuildStateModel(batch, building, viewport)));
			
		}
	}
	
	/**
	 * Closes a buy window and this alert, then opens the inventory with the energy refill item
	 * selection flag set.
	 */
	private void onOpenInventory() {
		closeBuyWindow();
		onClose();
		
		viewport.UI.showWindow(new InventoryWindow(new InventoryWindowModel(batch, null, viewport).setSelectEnergyRefillItem(true)), true);
	}
	
	/**
	 * Looks for a BuyWindow among the desktop's children and, if one is found, closes it through
	 * its model so the model's own close steps run.
	 */
	private void closeBuyWindow() {
		BuyWindow buyWindow = null;
		do {
			buyWindow = (BuyWindow) viewport.UI.getDesktop().getChildByClass(BuyWindow.class);
			if(buyWindow != null) {
				buyWindow.getModel().onClose();
				buyWindow = null;
			}
		} while (buyWindow != null);
	}

}
