/*
 * Drives the collections window: it pages through the player's collections, shows each one's
 * collectables, ingredients and reward, and offers charging. onCreate registers a listener that
 * closes the window when any collection is charged, then applyFilter picks the first or requested
 * collection. showCollection rebuilds the view through showItems, showIngredients and showReward.
 * showItems also turns missing ingredients into a premium price on a cloned cost. The three charge
 * buttons use that cost, either directly or through a confirmation window. The fling listener is
 * attached and detached around child windows and on dispose.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Collection;
import com.elravo.enchantedrealm.models.CollectionManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.stats.Inventory;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BitmapLabel;
import com.privolio.ui.widgets.BitmapWidget;
import com.privolio.ui.widgets.RelativeLayout;
import com.privolio.ui.windows.BuildStateWindow;
import com.privolio.ui.windows.CollectionsWindow;
import com.privolio.ui.windows.ConfirmCollectionChargeWindow;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.Widget;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import java.util.ArrayList;
import java.util.Set;

import net.hockeyapp.android.R;

public class CollectionsWindowModel extends WindowModel {
	protected CollectionManager cm;  
    /**
     * Index into the list returned by cm.getCollections(FILTER); it is only meaningful for the
     * current filter.
     */
    protected int currentCollIdx = 0;
    protected Collection.types FILTER = null;
	/**
	 * A per-collection copy of coll.cost, in which ingredients the player lacks are replaced by
	 * their premium price; the charge callbacks pay this.
	 */
	private ItemCost collectionChargeCost;
	private Collection coll;
	private Viewport viewport;
	/**
	 * Consumed once by the first applyFilter, then set to null so later filter changes start at
	 * index 0.
	 */
	private String startCollectionName;
	private TriggerListner chargeCollectionListener;
	private TriggerListner flingListner;
	
	public CollectionsWindowModel(SpriteBatch batch, String startCollectionName, Viewport parent) {
		super(batch);
		this.startCollectionName = startCollectionName;
		this.viewport = parent;
	}
	
	private CollectionsWindow root;
	@Override
	public void onCreate() {
		super.onCreate();
		root = (CollectionsWindow) getRoot();
        root.title.setText(i18n.getString(R.string.collections_title));
        root.setButtonCharge(i18n.getString(R.string.collection_charge));
        root.setButtonChargeWithReal(i18n.getString(R.string.collection_charge));
        root.setButtonNoItems(i18n.getString(R.string.collection_charge));
        root.ingredLabel.setText(i18n.getString(R.string.collections_label_ingredients));
        root.rewardLabel.setText(i18n.getString(R.string.collections_label_reward));
        
        cm = MtApplication.getInstance().player.collections;
        // Any collectionCharged event closes this window, whichever window triggered the charge.
        chargeCollectionListener = new TriggerListner() {
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
				onClose();
			}
		};
        Trigger.attach(TriggerEvent.type.collectionCharged, chargeCollectionListener);
        
        setEventHandlers();
        applyFilter(null);
	}
	
	/**
	 * Requires root and viewport; it is called from onCreate after root is set.
	 */
	private void setEventHandlers() {
    	root.close.addCallback(new Runnable() {
			@Override
			public void run() {
				onClose();
			}
		});
        
        root.prev.addCallback(new Runnable() {
			@Override
			public void run() {
				// Out-of-range indices are ignored by showCollection, so the arrows need no bounds
				// check here.
				showCollection(currentCollIdx-1);
			}
		});
        
        root.next.addCallback(new Runnable() {
			@Override
			public void run() {
				showCollection(currentCollIdx+1);
			}
		});
        
        root.setButtonChargeCallback(chargeCallback);
        
        root.setButtonChargeWithRealCallback(chargeWithRealCallback);

        root.setButtonNoItemsCallback(noItemsCallback);
        
        root.setButtonRewardItemInfoCallback(new Runnable() {
			@Override
			public void run() {
				showRewardItemInfo();
			}
		});
        
        flingListner = new TriggerListner() {
			
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
				// A positive fling distance pages back and any other value pages forward; senders
				// that are not Integer are ignored.
				if (e.getSender() instanceof Integer) {
					Integer distance = (Integer)e.getSender();
					if (distance>0) {
						showCollection(currentCollIdx-1);
					} else {
						showCollection(currentCollIdx+1);
					}
				} 
			}
		};
		enableGesturesHandling();
        viewport.UI.setFlingEnabled(true);
        
	}
	
	protected void applyFilter(Collection.types FILTER) {
        this.FILTER = FILTER;
        currentCollIdx = 0;
        
        // Example: with collections [a, b, c] and startCollectionName "b", the view opens at index
        // 1; an unknown name leaves it at 0.
        ArrayList<String> collects = cm.getCollections(this.FILTER);
        int size = collects.size();

        if (startCollectionName != null) {
        	for (int i=0;i<size; i++) {
        		if (startCollectionName.equals(collects.get(i))) {
        			currentCollIdx = i;
        			break;
        		}
        	}
        	startCollectionName = null;
        }
        
        if (size>0) {
            showCollection(currentCollIdx);
        }
        else {
            clearView();
        }
    }
	
	protected void showCollection(int idx) {
        // Example: with 3 collections, idx -1 or 3 returns without changing the view.
        if (idx<0 || idx>cm.getCollections(FILTER).size()-1) return;

        String collName = cm.getCollections(FILTER).get(idx);
        currentCollIdx = idx;

        coll = new Collection(collName, ItemFactory.getRawAsset(collName));
        // The cost is cloned because getChargeCostInRealAndUpdateCost mutates it; without the
        // clone the collection's own cost would be changed. The fresh clone on every page also
        // stops premium prices from adding up across visits.
        collectionChargeCost = coll.cost.clone();

        // The mastering level is shown 1-based.
        root.coll_name.setText(String.format(i18n.getString(R.string.collections_label_name), coll.name, coll.getMasteringLevel() + 1));
        showItems(coll);
        showIngredients(coll.cost);
        showReward(coll.getOutput());

        int last = cm.getCollections(FILTER).size()-1;
          
        // Hiding the arrows at the ends matches the bounds check above.
        root.prev.setVisible(idx != 0);
        root.next.setVisible(idx != last);
    }

	private void showItems(Collection coll) {
        boolean hasAllCollectables = true;
        // The window always has ITEM_COUNT slots; slots beyond the collection's items are blanked
        // so that nothing from the previously shown collection remains.
        for (int i=0; i<CollectionsWindow.ITEM_COUNT; i++) {
        	HTMLTextAreaModel name = (HTMLTextAreaModel)root.itemNames.get(i).getModel();
        	BitmapButton icon = root.itemIcons.get(i);
        	BitmapLabel num = root.itemCounts.get(i);
            if (i>coll.items.size()-1) {
                name.setHtml(String.format("<div id=\"text\" style='font-family: default; text-align: center;'>%1$s</div>", ""));
                icon.setIcon(null);
                num.setText("");
            } else {
                final Collection.Collectable citem = coll.items.get(i);
                int count = MtApplication.getInstance().player.collections.count(citem.asset);
                name.setHtml(String.format("<div id=\"text\" style='font-family: default; text-align: center;'>%1$s</div>", citem.name));
                num.setText("x" + count);
                // A new model is set on each redraw. Callbacks added with addCallback may
                // therefore accumulate on a reused icon, and each tap adds the collectable to the
                // wish list.
                icon.setModel(new ToggleButtonModel());
                icon.setIcon(citem.icon, batch);
                // Missing collectables are darkened and block both kinds of charging.
                if (count == 0) {
                    icon.tintIcon(Color.BLACK);
                    icon.setIconAlpha(0.6f);
                    hasAllCollectables = false;
                }
                icon.addCallback(new Runnable() {
                    @Override
                    public void run() {
                        cm.addToWishList(citem.asset);
                    }
                });
            }
        }

        // Exactly one of the three buttons is visible: charge when everything is owned, premium
        // charge when only ingredients are missing, and the no-items button when any collectable
        // is missing.
        boolean hasAllIngridients = MtApplication.getInstance().player.canSpend(coll.cost, null);
        boolean buttonChargeVisible = false;
        if (hasAllCollectables && hasAllIngridients) {
            buttonChargeVisible = true;
        }
        
        root.setButtonChargeVisible(buttonChargeVisible);
        
        // Must run after canSpend above, which checked the unmodified coll.cost rather than the
        // mutated copy.
        getChargeCostInRealAndUpdateCost();
        
        root.setButtonChargeWithRealVisible(hasAllCollectables && !buttonChargeVisible);

        root.setButtonNoItemsVisible(!buttonChargeVisible && !hasAllCollectables);
    }

    /**
     * Example: an ingredient needs 5 and the inventory has 2, so real grows by 3 times
     * collectionIngredientPrice and the ingredient is dropped from the cost. Ingredients the
     * player fully owns stay in the cost. Removal happens after the loop because removing entries
     * from the map while iterating its keySet would fail.
     */
    private void getChargeCostInRealAndUpdateCost() {
        Set<String> ingredients = collectionChargeCost.items.keySet();
        ArrayList<String> ingredientsToRemove = new ArrayList<String>(ingredients.size());
        for (String ingredient : ingredients) {
            int necessary = collectionChargeCost.items.get(ingredient);
            int found = MtApplication.getInstance().player.inventory.count(ingredient);
            if (necessary > found) {
                int ingredientLack = necessary - found;
                collectionChargeCost.real += MtApplication.getInstance().lib.collectionIngredientPrice * ingredientLack;
                ingredientsToRemove.add(ingredient);
            }
        }
        for (String ingredient : ingredientsToRemove) {
            collectionChargeCost.items.remove(ingredient);
        }
    }
	
	private Runnable chargeCallback = new Runnable() {
		@Override
		public void run() {
			 // Shown only when nothing is lacking, so here collectionChargeCost still equals the
			 // collection's cost.
			 coll.charge(collectionChargeCost);
		}
	};
	
	private Runnable chargeWithRealCallback = new Runnable() {
		@Override
		public void run() {
			 // The confirmation window charges the adjusted cost itself; the collectionCharged
			 // listener then closes this window.
			 viewport.UI.showWindow(new ConfirmCollectionChargeWindow(new ConfirmCollectionChargeWindowModel(batch, coll, collectionChargeCost)), true);
		}
	};
	
	private Runnable noItemsCallback = new Runnable() {
		@Override
		public void run() {
			 viewport.UI.showWindow(new ConfirmCollectionChargeWindow(new NotFullCollectionWindowModel(batch)), true);
		}
	};
	
	private void showIngredients(ItemCost cost) {
        Inventory inv = MtApplication.getInstance().player.inventory;
        Set<String> assets = cost.items.keySet();

        // Children are removed first because this runs on every page change.
        root.ingredients.removeAllChildren();

        int i = 0;
        for(String asset : assets) {
            ItemSettings item = ItemFactory.getAsset(asset);
            // Ingredients with no item settings are skipped without using a slot, so the shown
            // ones stay packed 40 px apart.
            if (item == null) {
            	continue;
            }
            final RelativeLayout ingr = new RelativeLayout("ingr");
            final int has = inv.count(asset);
            final int count = cost.items.get(asset);
            final BitmapLabel label = new BitmapLabel("", "num");
            String text = has + "/" + count;
            label.setText(text);
            BitmapButton icon = new BitmapButton("icon");
            icon.setIcon(item.icon.url, batch);
            // Dimmed when the inventory holds fewer than required, for example 1/3.
            if (has < count) {
                icon.setIconAlpha(0.66f);
            }

            ingr.addAt(icon, 2, 0, 24, 27);
            ingr.addAt(label, 0, 36, 30, 11);
            root.ingredients.addAt(ingr, i*40, 0);
            i++;
        }
    }
	
	private void showReward(ItemCost reward) {
        int current = 0;
        root.reward.removeAllChildren();
        if (!reward.items.isEmpty()) {
            // Only the first item of the reward is shown, even if the reward lists several.
            ItemSettings item = ItemFactory.getAsset(reward.items.keySet().toArray(new String[0])[0]);
            if (item != null) {
                String url;

                // fall back to the first sprite when the icon is missing from the atlas
                TextureAtlas.AtlasSprite iconSuspect = MtApplication.getInstance().lib.getAtlasSprite(item.icon.url);
                // A null sprite or the placeholder region means the icon is not in the atlas, so
                // the item's first sprite is used if it has one.
                if (iconSuspect == null || iconSuspect.getAtlasRegion().name.equals("ma-graph-building-missing")) {
                    if (item.sprites != null && item.sprites.size()>0) {
                        url = item.sprites.get(0).url;
                    } else {
                        url = item.icon.url;
                    }
                } else {
                    url = item.icon.url;
                }
                GdxImageMt icon = new GdxImageMt(url, batch);
                BitmapButton rewardIcon = new BitmapButton("");
                rewardIcon.setIcon(icon);
                root.reward.addAt(rewardIcon, 0, 20, 109, 99);
                TextArea rewardText = new TextArea(new HTMLTextAreaModel("<div style=\"text-align: center\">" + item.name + "</div>"));
                rewardText.setTheme("label");
                root.reward.addAt(rewardText, 5, 0, 99, 119);
            } else {
                // Shown when the reward names an asset that has no item settings.
                TextArea rewardText = new TextArea(new HTMLTextAreaModel("<div style=\"text-align: center\">Ошибка в items.js</div>"));
                rewardText.setTheme("label");
                root.reward.addAt(rewardText, 10, 20, 89, 79);
            }
        } else {
            // With no item reward, each positive currency gets a row 44 px below the previous one;
            // for example, gold and exp give rows at y 0 and y 44.
            if (reward.gold > 0) {
                root.reward.addAt(generateCostItem("gold", reward.gold), 0, 0);
                current++;
            }
            if (reward.goods > 0) {
                root.reward.addAt(generateCostItem("goods", reward.goods), 0, current*44);
                current++;
            }
            if (reward.energy > 0) {
                root.reward.addAt(generateCostItem("energy", reward.energy), 0, current*44);
                current++;
            }
            if (reward.real > 0) {
                root.reward.addAt(generateCostItem("real", reward.real), 0, current*44);
                current++;
            }
            if (reward.exp > 0) {
                root.reward.addAt(generateCostItem("exp", reward.exp), 0, current*44);
                current++;
            }
        }
    }
	
	/**
	 * Builds one row: the currency bitmap at the left and its amount label 52 px to the right.
	 */
	private static Widget generateCostItem(String type, int amount) {
        RelativeLayout container = new RelativeLayout("cost_item");
        container.addAt(new BitmapWidget(type), 0, 0);
        container.addAt(new BitmapLabel(Integer.toString(amount) + "", "amount"), 52, 8, 60, 24);
        return container;
    }
	
	/**
	 * Used when the filter yields no collections. It empties the name, ingredients and reward, and
	 * hides every navigation and charge button.
	 */
	private void clearView() {
        root.coll_name.setText("");

        root.ingredients.removeAllChildren();

        root.reward.removeAllChildren();
        root.prev.setVisible(false);
        root.next.setVisible(false);
        root.setButtonChargeVisible(false);
        root.setButtonChargeWithRealVisible(false);
        root.setButtonNoItemsVisible(false);
    }
	
	private void showRewardItemInfo() {
        ItemCost reward = coll.getOutput();
        // Only item rewards have an info window. Flings are detached first, and
        // CollectionRewardItemModel.onClose re-attaches them.
        if (reward.items != null && reward.items.size() != 0) {
	        disableGesturesHandling();
	        String asset = reward.items.keySet().toArray(new String[0])[0];
	        viewport.UI.showWindow(new BuildStateWindow( new CollectionRewardItemModel(batch, asset, this)), true);
        }
    }
	
	@Override
	public void onClose() {
		super.onClose();
		root.onClose();
	}
	
	@Override
	public void onDispose() {
		super.onDispose();
		// Listeners are removed on dispose rather than on close, so a closed but undisposed window
		// still reacts to events.
		Trigger.detach(TriggerEvent.type.collectionCharged, chargeCollectionListener);
		disableGesturesHandling();
		viewport.UI.setFlingEnabled(false);
	}
	
	public void enableGesturesHandling(){
		Trigger.attach(TriggerEvent.type.fling, flingListner);
	}
	
	public void disableGesturesHandling(){
		Trigger.detach(TriggerEvent.type.fling, flingListner);
	}
}
