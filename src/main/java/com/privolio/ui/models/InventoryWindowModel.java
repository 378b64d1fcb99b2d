/*
 * Backs the inventory window: it lists the player's inventory items as selectable lot widgets in a
 * horizontal scroller, filtered by category, and drives the use, place, sell and townhall-upgrade
 * buttons for the selected entry. onCreate wires the button callbacks and calls setFilter, which
 * rebuilds the list through populateItemList; that calls addItem for each asset and then
 * selectItem, which shows the item's info and picks the button set from getUseType. Using an item
 * goes through onAssetFromInventory, which either spends it at once or attaches a boost, restore
 * or buy tool to the viewport. The selection fields are rebuilt on each repopulation and read
 * later by scrollToSelectedItem.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.render.BoostTool;
import com.elravo.enchantedrealm.render.BuyTool;
import com.elravo.enchantedrealm.render.RestoreTool;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemLock;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.NotifyStore;
import com.elravo.enchantedrealm.types.Plant;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.boosts.Boost;
import com.elravo.enchantedrealm.types.boosts.BoostEnergy;
import com.elravo.enchantedrealm.types.boosts.BoostImmediate;
import com.elravo.enchantedrealm.types.boosts.BoostPack;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.InventoryWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.lang.reflect.Method;
import java.util.ArrayList;

import net.hockeyapp.android.R;

public class InventoryWindowModel extends WindowModel {
	private InventoryWindow root;
	/**
	 * Starts as UNDEFINED so the first setFilter(NONE) in onCreate sees a change and builds the
	 * list.
	 */
	private ItemFilter filter = ItemFilter.UNDEFINED;
	
	private Viewport viewport;
	private ItemSettings selectedItem;
	private LotWidget selectedItemWidget;
	
	/**
	 * Sign-coded: while populateItemList runs it counts added items; when the target is found it
	 * becomes the negated count of items before it, which scrollToSelectedItem reads as a
	 * position.
	 */
	private int selectedItemIndex = -1;
	/**
	 * Asset to preselect; cleared if absent from the inventory and again by scrollToSelectedItem.
	 */
	private String itemForSelect;
	private boolean selectEnergyRefillItem = false;
	private String firstItem = null;
	/**
	 * Milliseconds-style duration handed to showNotify for the selected widget; values of zero or
	 * less show no notification.
	 */
	private int drawNotifyTime = -1;
	private NotifyStore notify;

	/**
	 * Both constructors take the same values in a different order; the second also sets
	 * drawNotifyTime.
	 */
	public InventoryWindowModel(SpriteBatch batch, String itemForSelect,
			Viewport parent) {
		super(batch);
		viewport = parent;
		this.itemForSelect = itemForSelect;
	}

	public InventoryWindowModel(SpriteBatch batch, Viewport parent,
			String itemForSelect, int drawNotifyTime) {
		this(batch, itemForSelect, parent);
		this.drawNotifyTime = drawNotifyTime;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The root view is cast to InventoryWindow, so this model must be paired with that window
		// type.
		root = (InventoryWindow) getRoot();
		root.title.setText(i18n.getString(R.string.inventory_title));
		// Action buttons start hidden until an item is selected.
		root.setButtonUseText("", false);
		root.setButtonSellText("", false);
		
		root.close.addCallback(new Runnable() {
			@Override
			public void run() {
				onClose();
			}			
		});
		
		root.btn_item_filter_all.addCallback(new Runnable() {
			@Override
			public void run() {
				setFilter(ItemFilter.NONE);
			}			
		});
		
		root.btn_item_filter_boost.addCallback(new Runnable() {
			@Override
			public void run() {
				setFilter(ItemFilter.BOOST);
			}			
		});
		
		root.btn_item_filter_house.addCallback(new Runnable() {
			@Override
			public void run() {
				setFilter(ItemFilter.HOUSE);
			}			
		});
		
		root.btn_item_filter_decoration.addCallback(new Runnable() {
			@Override
			public void run() {
				setFilter(ItemFilter.DECORATION);
			}			
		});
		
		root.btn_item_filter_other.addCallback(new Runnable() {
			@Override
			public void run() {
				setFilter(ItemFilter.OTHER);
			}			
		});
		
		root.btn_sell.addCallback(new Runnable() {
			@Override
			public void run() {
				// After a confirmed sale the list is rebuilt and scrolled back to its start so the
				// sold entry and its count disappear.
				Runnable updater = new Runnable() {
					@Override
					public void run() {
						populateItemList();
						root.items_scroller.setScrollPositionX(0);
					}
				};
				viewport.UI.showWindow(new ConfirmationWindow(new SellFromInventoryConfirmationWindowModel(batch, selectedItem, updater)), true);
			}			
		});
		
		root.btn_use.addCallback(new Runnable() {
			@Override
			public void run() {
				onUse();
			}			
		});
		
		root.btn_upgrade_townhall.addCallback(new Runnable() {
			@Override
			public void run() {
				onUpgradeTownhall();
			}			
		});
		
		// Builds the initial list; every later rebuild also goes through setFilter or the sell
		// updater.
		setFilter(ItemFilter.NONE);
	}

	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
		hideAllNotifications();
	}

	private void onUse() {
		// Only items whose type is exactly "boost" are checked; use is silently ignored if a pack
		// is already held or an energy boost is active.
		if(!selectedItem.type.startsWith("boostImmediate") && selectedItem.type.equals("boost")) {
			Boost boost = (Boost) ItemFactory.create(selectedItem.asset);
			if((boost instanceof BoostPack && MtApplication.getInstance().player.boosts.hasPacks()) || 
				(boost instanceof BoostEnergy && MtApplication.getInstance().player.boosts.hasEnergyBoost())) {
				
				// a boost of this kind is already active
				return;
			}
		}
		
		onAssetFromInventory(selectedItem);
		onClose();				
	}

	protected void onAssetFromInventory(ItemSettings settings) {
		// Inventory keys for placed-then-stored objects are instance keys; they are mapped back to
		// their base asset before lookup.
		String asset = settings.asset;
		if(Inventory.isInstance(asset)) {
			asset = Inventory.getInstanceAsset(asset);
		}
		
		if(asset != null) {
			MtApplication App = MtApplication.getInstance();
			ItemSettings meta = ItemFactory.getAsset(asset);
			
			// Immediate boosts are spent and applied right here, with no tool attached.
			if(meta.type.startsWith("boostImmediate")) {
				App.player.inventory.spend(asset, 1);
				BoostImmediate boost = (BoostImmediate) ItemFactory.create(asset);
				boost.apply();						
			} else if(meta.type.startsWith("boost")) {
				Boost boost = (Boost)ItemFactory.create(asset);

				// Packs are not spent here; a BoostTool is attached and handles the rest.
				if(boost instanceof BoostPack) {
					viewport.attachTool(new BoostTool(viewport, asset));
				} else if(boost instanceof BoostEnergy && App.player.boosts.hasEnergyBoost()) {
					// an energy boost is already active, nothing to do
				} else {
					App.player.inventory.spend(asset, 1);
					
					App.player.boosts.add(boost);
					boost.apply();
					
					try {
						// Pauses the current thread for 4 ms after applying the boost; an
						// interrupt is only logged.
						Thread.sleep(4);
					} catch (InterruptedException e1) {
						MtLog.ex(e1);
					}
				}
			} else if(meta.type.equals("townhall")) {
				App.player.inventory.spend(asset, 1);
				
				Townhall th = (Townhall) ItemFactory.create(meta.asset);
				App.map.attachTownHall(th);
				th.onPut(App.map);
			} else {
				// The cost is cloned before zeroing real and gold, so the object returned by
				// getCost is left unchanged while the placement tool gets a cost with no currency
				// charge.
				ItemCost cost = ItemFactory.getCost(asset).clone();
				cost.real = 0;
				cost.gold = 0;
				
				// Stored instances are restored as their saved map object; plain items are placed
				// as new purchases.
				if(settings.instance) {
					MapObject obj = RestoreTool.restoreObject(asset);
					viewport.attachTool(new RestoreTool(viewport, obj, cost));
				} else {
					viewport.attachTool(new BuyTool(viewport, asset, true, false, false, cost));
				}
			}
		}
	}
	
	private void onUpgradeTownhall() {
		onClose();
		// Opens the buy window on the "castle" entry, passing this window's root.
		viewport.UI.showWindow(new BuyWindow(new BuyWindowModel(batch, "castle", null, viewport, root)));
	}
	
	private void populateItemList() {
		root.infoText.setHtml("");
		
		BoxLayout items = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
		items.setTheme("");
		items.setSpacing(4);
		
		// Reset to 0 so the loop below counts added widgets from zero.
		selectedItemIndex = 0;
		
		ArrayList<String> itemNames = MtApplication.getInstance().player.inventory.getItems();
		
		// A requested asset that is no longer in the inventory falls back to selecting the first
		// passing item.
		if(itemForSelect != null) {
			if(-1 == itemNames.indexOf(itemForSelect)) {
				itemForSelect = null;
			}
		}
		
		for(String asset: itemNames) {
			
			// addItem resolves instance keys itself; the key is resolved again here so comparisons
			// below use the base asset.
			boolean added = addItem(items, asset);
			boolean instance = false;
			
			if(Inventory.isInstance(asset)) {
				asset = Inventory.getInstanceAsset(asset);
				instance = true;
			}
			
			if(added) {
				if(itemForSelect == null) {
					// In energy-refill mode the first passing asset is kept as a fallback, and
					// selection waits for an item whose effect grants energy.
					if(selectEnergyRefillItem) {
						if(firstItem == null) {
							firstItem = asset;
						}
						
						if(itemIsEnergyRefiller(asset)) {
							itemForSelect = asset;
							selectedItem = ItemFactory.getAsset(itemForSelect);
							selectedItemWidget = (LotWidget)items.getChild(items.getNumChildren() - 1);
							// Example: with two items already added, the index is 2 and becomes
							// -2; later it stays negative and stops counting.
							selectedItemIndex = -selectedItemIndex;
							
							selectedItem.instance = instance;
						}						
					} else {					
						itemForSelect = asset;
						selectedItem = ItemFactory.getAsset(itemForSelect);
						selectedItemWidget = (LotWidget)items.getChild(items.getNumChildren() - 1);
						selectedItemIndex = -selectedItemIndex;
						
						selectedItem.instance = instance;
					}
				} else if(itemForSelect.equals(asset)) {
					selectedItem = ItemFactory.getAsset(asset);
					selectedItemWidget = (LotWidget)items.getChild(items.getNumChildren() - 1);
					selectedItemIndex = -selectedItemIndex;
					
					selectedItem.instance = instance;
				}
				
				// Still counting, so the next added item gets the next position.
				if(selectedItemIndex >= 0) {
					selectedItemIndex++;
				}
			}
		}
		
		if(selectEnergyRefillItem) {
			// No energy refiller passed the filter, so the first listed item is selected and the
			// index is reset to 0, which disables scrolling.
			if(selectedItem == null && firstItem != null) {
				selectedItem = ItemFactory.getAsset(firstItem);
				selectedItemWidget = (LotWidget)items.getChild(0);
				selectedItemIndex = 0;
			}
			
			selectEnergyRefillItem = false;
			firstItem = null;
		}
		
		// The 60-pixel gaps are inserted after selection, shifting every item one child to the
		// right; scrollToSelectedItem accounts for that offset.
		if(items.getNumChildren() != 0) {
			selectItem(selectedItemWidget, selectedItem, false);
			if(drawNotifyTime > 0) {
				showNotify(selectedItemWidget, drawNotifyTime);
			}
			
			Widget leftGap = new Widget();
			leftGap.setTheme("");
			leftGap.setVisible(true);
			leftGap.setMinSize(60, 0);
			items.insertChild(leftGap, 0);
			
			Widget rightGap = new Widget();
			rightGap.setTheme("");
			rightGap.setVisible(true);
			rightGap.setMinSize(60, 0);
			items.add(rightGap);
		} else {
			root.setButtonUseText("", false);
			root.setButtonUpgradeTownhall("", false);
			root.setButtonSellText("", false);
		}
			
		root.items_scroller.setContent(items);
	}
	
	private boolean itemIsEnergyRefiller(String asset) {
		ItemSettings item = ItemFactory.getAsset(asset);
		// Items without an effect are never refillers.
		return item.effect != null && item.effect.energy > 0;
	}
	
	private boolean addItem(BoxLayout items, String assetValue) {
		String asset = assetValue;
		boolean instance = false;
		if(Inventory.isInstance(asset)) {
			asset = Inventory.getInstanceAsset(assetValue);
			instance = true;
		}
		
		final ItemSettings item = ItemFactory.getAsset(asset);
		// The instance flag is written onto the settings object used for this widget, which
		// getUseType and the sell button later read.
		item.instance = instance;
		
		boolean result = itemPassFilter(item);
		if(result) {
			final LotWidget lotWidget = new LotWidget("/quest_item");
			lotWidget.setTitle(item.name);
			lotWidget.addCallback(new Runnable() {
				@Override
				public void run() {
					// Clicking a widget selects it; clicking it again while selected runs its
					// action.
					selectItem(lotWidget, item, true);
				}
			});
			
			TextureAtlas.AtlasSprite icon = ItemFactory.getIcon(item);
			lotWidget.setIcon(new GdxImageMt(icon, batch));
			updateItemLabel(lotWidget, item);
			
			// show items count
			int count = MtApplication.getInstance().player.inventory.count(assetValue);
			// The count overlay appears only for more than one copy of an unlocked item.
			if(count > 1) {
				if(ItemLock.LockType.UNLOCKED == ItemLock.getLockType(item)) {
					HTMLTextAreaModel countText = new HTMLTextAreaModel("<div style=\"text-align:right\">x" + count + "</div>");
					TextArea countView = new TextArea(countText);
					lotWidget.addAt(countView, 29, 146, 113, 22);
				}
			}	
			
			lotWidget.setParentScroll(root.items_scroller);		
			items.add(lotWidget);
		}
		
		return result;
	}
	
	private boolean itemPassFilter(ItemSettings item) {
		boolean result = true;
		
		boolean isBoost = false;
		boolean isHouse = false;
		boolean isDecoration = false;
		
		// Category is decided by the class registered for the item type; an unknown type leaves
		// all flags false, so it passes only NONE and OTHER.
		Class<?> itemClass = ItemFactory.getClassByType(item.type);
		if(itemClass != null) {
			if(Boost.class.isAssignableFrom(itemClass) || BoostImmediate.class.isAssignableFrom(itemClass)) {
				isBoost = true;
			}
			
			if(Decoration.class.isAssignableFrom(itemClass) || SuperDecoration.class.isAssignableFrom(itemClass)) {
				isDecoration = true;
			}
			
			// A house is a building that is neither a decoration, a garden bed nor a super
			// decoration.
			isHouse = Building.class.isAssignableFrom(itemClass) && !isDecoration && !(GardenBed.class.isAssignableFrom(itemClass))
				&& !SuperDecoration.class.isAssignableFrom(itemClass);
		}
		
		switch(filter) {
			case NONE:
				break;
			case BOOST:
				result = isBoost;
				break;
			case HOUSE:
				result = isHouse;
				break;
			case DECORATION:
				result = isDecoration;
				break;
			case OTHER:
				result = !(isBoost || isHouse || isDecoration);
				break;
			// UNDEFINED reaches here and rejects every item.
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
	private void updateItemLabel(LotWidget lotWidget, ItemSettings item) {
		// The label is cleared first so a widget never keeps an old lock text.
		lotWidget.setLabel(null, true);
		
		switch(ItemLock.getLockType(item)) {
			case LEVEL:
				lotWidget.setLabel(String.format(i18n.getString(R.string.locked_item_level_title), item.cost.level), true);
				break;
				
			case MAX_POPULATION:
				lotWidget.setLabel(String.format(i18n.getString(R.string.locked_item_max_population_title), item.cost.population), true);
				break;				
			
			default:
				// A townhall item shows a locked label while the current town hall is still being
				// built.
				if(isItemTownhall(item) && !MtApplication.getInstance().map.townHall.isBuildingComplete()) {
					lotWidget.setLabel(String.format(i18n.getString(R.string.locked_item_castle_is_not_built_title), item.cost.population), true);
				}
				break;
		}
	}
	
	private void selectItem(LotWidget lotWidget, ItemSettings item, boolean allowSelectAction) {
		// A repeat click runs whichever action button is visible, use before upgrade.
		if(selectedItemWidget == lotWidget && allowSelectAction) {
			if(root.btn_use.isVisible()) {
				onUse();
			} else if(root.btn_upgrade_townhall.isVisible()) {
				onUpgradeTownhall();
			}
		} else {
			// Only one widget is marked selected at a time.
			if(selectedItemWidget != null){
				selectedItemWidget.setSelected(false);
			}
			
			selectedItem = item;
			selectedItemWidget = lotWidget;
			
			selectedItemWidget.setSelected(true);
			
			root.infoText.setHtml(getShortInfo(item));
			
			switch(getUseType(item)) {
				case USE:
					root.setButtonUseText(i18n.getString(R.string.inventory_button_use_title), true);
					root.setButtonUpgradeTownhall("", false);
					root.setButtonSellText("", false);
					break;
					
				case PLACE:
					root.setButtonUseText(i18n.getString(R.string.inventory_button_place_title), true);
					
					// Selling is offered only for stored instances, and only once the storage
					// building exists.
					if(selectedItem.instance && BuildingStorage.isBuilt()) {
						root.setButtonSellText(i18n.getString(R.string.inventory_button_sell_title), true);
					} else {
						root.setButtonSellText("", false);
					}
					
					root.setButtonUpgradeTownhall("", false);
					break;	
					
				case CAN_NOT_BE_USED:
					root.setButtonUseText("", false);
					root.setButtonUpgradeTownhall("", false);
					root.setButtonSellText("", false);
					break;
					
				case UPGRADE_CASTLE:
					root.setButtonUseText("", false);
					root.setButtonSellText("", false);
					root.setButtonUpgradeTownhall(i18n.getString(R.string.store_upgrade_townhall), true);
					break;
			}
		}
	}
	
	private enum ItemUseType {
		CAN_NOT_BE_USED,
		USE,
		PLACE,
		UPGRADE_CASTLE
	}
	
	private ItemUseType getUseType(ItemSettings item) {
		ItemUseType result = ItemUseType.CAN_NOT_BE_USED;
		
		// A population lock takes priority and offers the townhall upgrade instead of any use.
		if(ItemLock.LockType.MAX_POPULATION == ItemLock.getLockType(item)) {
			result = ItemUseType.UPGRADE_CASTLE;
		} else {
			Class<?> itemClass = ItemFactory.getClassByType(item.type);
			if(itemClass != null) {
				if(Townhall.class.isAssignableFrom(itemClass)) {
					// A new townhall can only be placed once the current one is complete.
					result = MtApplication.getInstance().map.townHall.isBuildingComplete() ? ItemUseType.PLACE : ItemUseType.CAN_NOT_BE_USED;
				} else if(Building.class.isAssignableFrom(itemClass) || Plant.class.isAssignableFrom(itemClass)) {
					// Level-locked buildings and plants cannot be placed unless they are stored
					// instances.
					if(ItemLock.LockType.LEVEL == ItemLock.getLockType(item) && !item.instance) {
						result = ItemUseType.CAN_NOT_BE_USED;
					} else {
						result = ItemUseType.PLACE;
					}
				} else {
					// Any other known class, such as boosts, is used directly; unknown types stay
					// CAN_NOT_BE_USED.
					result = ItemUseType.USE;
				}
			}
		}
		
		return result;
	}
	
	private boolean isItemTownhall(ItemSettings item) {
		boolean result = false;
		Class<?> itemClass = ItemFactory.getClassByType(item.type);
		if(itemClass != null) {
			result = Townhall.class.isAssignableFrom(itemClass);
		}
		
		return result;
	}
	
	private String getShortInfo(ItemSettings item) {
		String result;
		
		// A null item yields a fixed string instead of item info.
		if(item == null) {
			result = "Джигурда";
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append("<div style=\"text-align:center\">" + item.name + "</div>");

			Class<?> itemClass = ItemFactory.getClassByType(item.type);
			if(itemClass != null) {
				try {
                    // Looks up a public static getShortInfo(ItemSettings) on the item's class; it
                    // is invoked with a null receiver, so an instance method fails here.
                    Method shortInfo = itemClass.getMethod("getShortInfo", ItemSettings.class);
                    String info = (String)shortInfo.invoke(null, item);
                    builder.append(info);
                } catch (Exception ignored) {
                    MtLog.d("No info for " + itemClass.getName());
                }	
			}
			
			result = builder.toString();
		}
		
		return result;
	}
	
	private enum ItemFilter {
		UNDEFINED,
		NONE,
		BOOST,
		HOUSE,
		DECORATION, 
		OTHER
	}

	private void setFilter(ItemFilter filterType) {
		// Button highlight is always refreshed, even when the filter does not change.
		root.btn_item_filter_all.setSelected(ItemFilter.NONE == filterType);
		root.btn_item_filter_boost.setSelected(ItemFilter.BOOST == filterType);
		root.btn_item_filter_house.setSelected(ItemFilter.HOUSE == filterType);
		root.btn_item_filter_decoration.setSelected(ItemFilter.DECORATION == filterType);
		root.btn_item_filter_other.setSelected(ItemFilter.OTHER == filterType);
		
		// The list is rebuilt only on an actual change, so pressing the active filter again does
		// nothing more.
		if(filter != filterType) {
			filter = filterType;
			root.setItemFilterText(getFilterName());		
			
			populateItemList();
			root.items_scroller.setScrollPositionX(0);
		}
	}

	private String getFilterName() {
		String filterName;
		
		switch(filter) {
		case NONE: filterName = i18n.getString(R.string.inventory_filter_all); break;
		case BOOST: filterName = i18n.getString(R.string.inventory_filter_boost); break;
		case HOUSE: filterName = i18n.getString(R.string.inventory_filter_house); break;
		case DECORATION: filterName = i18n.getString(R.string.inventory_filter_decoration); break;
		case OTHER: filterName = i18n.getString(R.string.inventory_filter_other); break;
		default:
			filterName = "";
			break;
		}
		
		return filterName;
	}
	
	public void scrollToSelectedItem() {
		// Runs only when the index is negative, meaning the target was not the first item, and the
		// scroller has been laid out with a non-zero size.
		if(-selectedItemIndex > 0 && root.items_scroller.getWidth() != 0 && root.items_scroller.getHeight() != 0) {
			int start  = 0;
			// Child 0 is the left gap, so the selected item is child k+1 for k =
			// -selectedItemIndex; with k = 2 this sums children 0 to 3 and adds 3 spacings.
			for(int i = 0; i <= -selectedItemIndex + 1; i++) {
				start += root.items_scroller.getContent().getChild(i).getWidth();
			}
			
			if(start > 0) {
				start += ((BoxLayout)root.items_scroller.getContent()).getSpacing() * (-selectedItemIndex + 1);
				root.items_scroller.scrollToAreaX(start, root.items_scroller.getContent().getChild(-selectedItemIndex + 1).getWidth(), 0);
				// Setting 1 makes the guard above fail, so the scroll happens once per population.
				selectedItemIndex = 1;
			}
		}
		
		// Cleared on every call, so a later rebuild falls back to the first item unless a new
		// target is set.
		itemForSelect = null;
	}
	
	/**
	 * Returns this so the call can be chained after construction; the flag is consumed and reset
	 * by the next populateItemList.
	 */
	public InventoryWindowModel setSelectEnergyRefillItem(boolean selctEnergyRefillItem) {
		selectEnergyRefillItem = selctEnergyRefillItem;
		return this;
	}

	public void showNotify(LotWidget widget, int drawTime) {
		if(widget != null && drawTime > 0) {
    		// The previous notification is hidden first, so this model holds at most one.
    		hideNotify();
			// The notification is also pushed to the player's shared modal notify queue, which
			// hideAllNotifications clears entirely.
			notify = new NotifyStore("ma-graph-item-peek", null, null, widget, drawTime);
			MtApplication.getInstance().player.twlModalNotify.push(notify);
    	}		
	}

	public void hideNotify() {
		if(notify != null) {
    		notify.hide();
    		notify = null;
    	}
	}
	
	public void hideAllNotifications() {
		MtApplication.getInstance().player.twlModalNotify.hideAll();
	}
	
	@Override
	public void catchEvent() {
		hideAllNotifications();
	}	
	
}
