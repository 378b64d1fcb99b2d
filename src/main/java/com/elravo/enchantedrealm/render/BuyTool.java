/*
 * Runs the placement of a bought or inventory item on the map, as a MoveTool whose cursor is the
 * new object. onAttach picks a start spot near the last build place, checks for room and money,
 * and hides the HUD's boost, quest, currency-plus and section widgets. For ItemHolder cursors it
 * also listens for taps on garden beds to plant into them. onApply puts the object down and
 * charges gold or real money, or takes one item from the inventory. It then either attaches a
 * fresh BuyTool for the next copy or cancels. The static previousBuildPlace carries the last spot
 * from one chained tool to the next, and unregisterTriggers restores the HUD.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.Toast;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.Drop;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemHolder;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.BarWidget;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BoostWidget;
import com.privolio.ui.widgets.QuestIconWidget;
import com.privolio.ui.windows.Hud;

import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

public class BuyTool extends MoveTool {
  
  /**
   * Asset planted into a GardenBed cursor in onApply; it is passed on to each chained tool so
   * every bed placed in a row gets planted.
   */
  protected String autoPlantAsset = null;
  /**
   * Set by onAttach when the first place check finds no spot, so later checks still offer the
   * switch to a plant tool.
   */
  protected boolean useAutoPlant = false;

  /**
   * When true, a missing place only shows the no-place message and never switches to a plant tool.
   */
  protected boolean allreadyPlanted = false;
  
  /**
   * Returned by getName, so setToolHint shows it as the HUD tool label.
   */
  protected String statusText = "";

  /**
   * Price charged on a paid placement; for tools made by the auto-plant route it is the plant cost
   * plus the original item's cost.
   */
  protected ItemCost  itemCost = null;

  /**
   * Asset name given at construction; checkAvailablePlaceAndMoney uses it as the asset to plant
   * after switching to a plant tool.
   */
  protected String    currentAsset;

  /**
   * Undoes the HUD hiding done in onAttach; the widget fields are only filled there, so onAttach
   * must have run first.
   */
  @Override
  public void unregisterTriggers() {
    super.unregisterTriggers();
    boostStack.setVisible(true);
    questStack.setVisible(true);
    gold_bar.setPlusIconVisible(true);
    real_bar.setPlusIconVisible(true);
    sectBtns.setVisible(true);

    view.UI.getHud().restoreBuyBoostVisibilityState();

    // clickTrigger is attached only for ItemHolder cursors; otherwise it is still null here.
    Trigger.detach(TriggerEvent.type.pointerUpAt, clickTrigger);
  }

  /**
   * Clears the fog-of-war extension hint and restores a decoration's tint before the base class
   * cancels.
   */
  @Override
  public void onCancel() {
    view.fogOfWar.resetExtensionRecommend();
    if (cursor instanceof Decoration) {
      ((Decoration) cursor).restoreTint();
    }
    super.onCancel();
  }
  
  public void setAutoPlantAsset(String asset){
    autoPlantAsset = asset;
  }
  
  /**
   * Asks the map for a free spot for the cursor and returns it, or null when there is none. With
   * no spot, and on the first call or with useAutoPlant set, and nothing planted yet, it shows a
   * toast. If the player can pay the plant cost plus itemCost, it replaces this tool with a plant
   * tool after a one-tick timer; that tool carries currentAsset as its auto-plant asset. In every
   * other no-spot case it shows the no-place toast and cancels after one tick.
   */
  protected Point checkAvailablePlaceAndMoney(boolean firstCall){
    boolean closeTool = false;
    MtApplication App = MtApplication.getInstance();
    Point mapCords = App.map.findPlace(cursor);
    if(mapCords == null){
      if((firstCall || useAutoPlant) && !allreadyPlanted){
        // Copied into a local so the timer's anonymous class can capture it.
        String plantAsset = currentAsset;
        final String messageText = cursor.name + " " + i18n.getString(R.string.buy_gardenbed_auto);
        // Posted to the application's handler so the Toast is built and shown on that handler's
        // thread.
        MtApplication.getInstance().handler.post(new Runnable() {
          @Override
          public void run() {
            Toast mToast = Toast.makeText(MtTycoonActivity.getCurrent().getApplicationContext(), messageText, Toast.LENGTH_LONG);
            mToast.show();
          }
        });
        // Works on a clone of the factory's plant cost; sumCost's result is assigned back, so the
        // total is whatever it returns.
        ItemCost totalCost = ItemFactory.getCost("plant").clone();
        totalCost = totalCost.sumCost(itemCost);
        final ItemCost cost = totalCost;
        if(App.player.canSpend(cost, null)){
        // The swap is deferred until the timer finishes instead of happening inside this call,
        // which may be onAttach itself.
        new MtCountDownTimer(1, 1) {
          @Override
          public void onTick(long delta) {
          }
          @Override
          public void onFinish(long overshootTicks, long overshootMillisecs) {
            BuyTool.this.onCancel();
            String asset = "plant";
            // Paid tool for "plant", without basement-only view, not marked planted, charging the
            // combined cost.
            BuyTool buyTool = new BuyTool(view, asset, false, false, false, cost);
            buyTool.setAutoPlantAsset(plantAsset);
            buyTool.statusText = messageText;
            view.attachTool(buyTool);
          }
        }.start();
        }else{
          App.player.spend(cost, null);
          closeTool = true;
        }
      }else{
        MtApplication.getInstance().handler.post(new Runnable() {
          @Override
          public void run() {
           Toast mToast = Toast.makeText(MtTycoonActivity.getCurrent().getApplicationContext(), i18n.getString(R.string.no_place_for_item), Toast.LENGTH_LONG);
                        mToast.show();
          }
        });
        // Cancelling is deferred by one tick here too, so the tool is not torn down inside the
        // calling method.
        new MtCountDownTimer(1, 1) {
          @Override
          public void onTick(long delta) {
          }
          @Override
          public void onFinish(long overshootTicks, long overshootMillisecs) {
            BuyTool.this.onCancel();
          }
        }.start();
      }
    }else{
      if(!App.player.canSpend(itemCost, asset)){
        App.player.spend(itemCost, asset);
        closeTool = true;
      }
    }
    // A close requested by the branches above is posted, so onCancel runs after this method
    // returns.
    if(closeTool){
      MtApplication.post(new Runnable() {
        public void run() {
          onCancel();
        };
      });
    }
    return mapCords;
  }
  
  protected String asset;
  protected boolean isFree;
  private boolean showBasementOnly;

  /**
   * Wraps an existing object and treats it as free, so onApply takes one item of its asset from
   * the inventory instead of charging itemCost.
   */
  public BuyTool(Viewport v, MapObject obj, ItemCost itemCost) {
    super(v, obj);
    currentAsset = obj.settings.asset;
    asset = obj.settings.asset;
    isFree = true;
    allreadyPlanted = false;
    showBasementOnly = false;    
    this.itemCost = itemCost;
  }

  /**
   * Builds a fresh object of the asset through ItemFactory; onApply and the auto-plant switch use
   * this constructor to chain tools.
   */
  public BuyTool(Viewport v, String asset, boolean isFree, boolean showBasementOnly, boolean allreadyPlanted, ItemCost itemCost) {
    super(v, (MapObject) ItemFactory.create(asset));
    currentAsset = asset;
    this.allreadyPlanted = allreadyPlanted;
    this.asset = asset;
    this.isFree = isFree;
    this.showBasementOnly = showBasementOnly;
    this.itemCost = itemCost;
  }

  /**
   * Returns false and posts a cancel when the tool is free and the inventory holds exactly one of
   * the asset; otherwise returns true. The tap handler calls it after planting, so a re-check is
   * skipped when the count is one.
   */
  private boolean sameInventoryItemFound() {
    if (isFree && 1 == MtApplication.getInstance().player.inventory.count(asset)) {
      MtApplication.post(new Runnable() {
        public void run() {
          onCancel();
        }
      });
      return false;
    }
    return true;
  }

  @Override
  protected void onApply() {
    
    // Places the cursor object on the map, charges for it, and decides whether another copy can
    // follow.
    MtApplication App = MtApplication.getInstance();

    String asset = cursor.settings.asset;

    view.fogOfWar.resetExtensionRecommend();
    // A new map patch changes the explored area, so fog visibility is recomputed.
    if(cursor instanceof MapPatch){
      view.fogOfWar.updateVisibility();
    }

    // The seed goes in with an empty cost because, on the auto-plant route, itemCost already
    // includes the plant cost.
    if (cursor instanceof GardenBed && autoPlantAsset != null) {
      ((GardenBed) cursor).plantWith(autoPlantAsset, new ItemCost(), false);
    }

    App.player.real.getValueReal();

    if (!isFree) {
      if(!App.player.canSpend(itemCost, asset)){
        App.player.spend(itemCost, asset);
        return;
      }
    }

    if (cursor instanceof Decoration) {
      ((Decoration) cursor).restoreTint();
    }

    // ItemHolder cursors are placed through the tap trigger, not here, and nothing happens if the
    // cursor collides at its current map cell.
    if (!(cursor instanceof ItemHolder) && !App.map.hasCollision(cursor, cursor.getMapCords(), false)) {

      if (isFree) {
        App.player.inventory.spend(asset, 1);
      } else if(!App.player.spend(itemCost, asset)) {
        return;
      }
      
      // Purchases with any real money push buyWithReal, plus spendRealReal once the real balance
      // reaches zero; the rest push buyWithGold.
      if(!isFree){
        if(itemCost.real > 0){
          Trigger.push(TriggerEvent.type.buyWithReal, new TriggerEvent(new Object[]{asset, itemCost}));
          if(MtApplication.getInstance().player.real.getValue() == 0){
            Trigger.push(TriggerEvent.type.spendRealReal, new TriggerEvent(new Object[]{asset, itemCost.real}));
          }
        }else{
          Trigger.push(TriggerEvent.type.buyWithGold, new TriggerEvent(new Object[]{asset, itemCost}));
        }
      }

      App.map.putObject(cursor, cursor.getMapCords(), false);

      placeRoute();

      // Drop animation origin is the sprite's centre: for a region of 128x96 with its corrected
      // origin at (300,200), the origin becomes (364,248).
      Point surfaceOrigin = new Point();
      MtSprite sprite = RenderManager.getSprite(cursor, SpriteState.NORMAL);
      if(sprite != null){
        Point surf = Transform.correctRegPoint(sprite, cursor, Transform.mapToSurface(cursor, cursor.getMapCords()));
        surfaceOrigin.set(surf.x, surf.y);
        TextureAtlas.AtlasRegion ar = sprite.getAtlasSprite().getAtlasRegion();
        surfaceOrigin.x += ar.originalWidth/2;
        surfaceOrigin.y += ar.originalHeight/2;
      }
      else
        surfaceOrigin = Transform.mapToSurface(cursor, new Point( 
          cursor.getMapCords().x + (cursor.getBasement().x)/2,
          cursor.getMapCords().y + (cursor.getBasement().y)/2) );

      if (!isFree) {    
        ArrayList<Drop> dropItems = new ArrayList<Drop>();
        dropItems.add(new Drop(itemCost, surfaceOrigin, null));
        // Delay is 400 for this drop only and set back to 100 afterwards for later pushes.
        App.player.dm.setDelay(400); 
        App.player.dm.push(dropItems);
        App.player.dm.setDelay(100);
      }

      // Walkers' road data is refreshed when a road was placed or the map's temp list holds
      // entries.
      if (cursor instanceof Road || App.map.temp.size() > 0) {
        view.walkerManager.updateRoadsInfo();
      }

      Channel.delta(Channel.deltaType.buy, cursor.id, asset);

      // Free: another copy needs one more in the inventory and a multibuy asset. Paid: it needs a
      // multibuy asset, no cost or a cost with no real money, and enough funds for another one.
      boolean canBuyAgain;
      if(isFree){
        if(MtApplication.getInstance().player.inventory.has(asset, 1) && assetAllowedForMultibuy(asset)){
          canBuyAgain = true;
        }else{
          canBuyAgain = false;
        }
      }else{
        if(assetAllowedForMultibuy(asset)){
          
          boolean multiBuyAllowed = false;
          if(itemCost == null || (itemCost != null && itemCost.real == 0)){
            multiBuyAllowed = true;
          }else{
            multiBuyAllowed = false;
          }
          if(MtApplication.getInstance().player.canSpend(itemCost, asset) && multiBuyAllowed){
            canBuyAgain = true;
          }else{
            canBuyAgain = false;
          }
        }else{
          canBuyAgain = false;
        }
      }
      
      // The spot just used becomes previousBuildPlace, so the next tool's centerCursor starts its
      // search from there.
      if(canBuyAgain){
        final boolean showBasementOnly = view.getShowBasementsOnly();
        previousBuildPlace.set(futurePlace.x, futurePlace.y);
        MtApplication.post(new Runnable() {
          public void run() {
            BuyTool buyTool = new BuyTool(view, asset, isFree, showBasementOnly, false, itemCost);
            if(autoPlantAsset != null){
              buyTool.setAutoPlantAsset(autoPlantAsset);
              buyTool.statusText = statusText;
            }
            view.attachTool(buyTool);
          }
        }); 
      }else{
        // Without a follow-up tool, the shared start point falls back to (0,0).
        previousBuildPlace.set(0, 0);
        onCancel();
      }
    }
  }

  /**
   * Static, so it is shared by every BuyTool and survives from one chained tool to the next.
   */
  private static Point previousBuildPlace = new Point(0,0);
  private static final String[] ENABLED_MULTIBUY_ASSETS = {"plant"};
  private static final String[] ENABLED_MULTIBUY_TYPES = {"decoration","road"};
  
  /**
   * True when the asset name is in ENABLED_MULTIBUY_ASSETS or its factory type is in
   * ENABLED_MULTIBUY_TYPES; for example "plant" matches by name, and any asset of type "road"
   * matches by type.
   */
  private boolean assetAllowedForMultibuy(String asset) {
    for(String str:ENABLED_MULTIBUY_ASSETS){
      if(str.equals(asset)){
        return true;
      }
    }
    for(String str:ENABLED_MULTIBUY_TYPES){
      if(str.equals(ItemFactory.getAsset(asset).type)){
        return true;
      }
    }
    return false;
  }

  /**
   * The cursor is positioned and the place and money are checked before the HUD is touched. A null
   * result from the check arms useAutoPlant.
   */
  @Override
  public void onAttach() {
    super.onAttach();

    if (cursor instanceof MapObject) {
      centerCursor();
    }
    
    if (checkAvailablePlaceAndMoney(true) == null) {
      useAutoPlant = true;
    }

    if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown && cursor != null) {
      QuestManager.tutorialObjArray.add(cursor);
    }

    Hud hud = view.UI.getHud();

    boostStack = hud.boostStack;
    questStack = hud.questStack;
    gold_bar = hud.gold_bar;
    real_bar = hud.real_bar;
    sectBtns = hud.sectBtns;
    buyBoostButton = hud.buyBoostButton;

    boostStack.setVisible(false);
    questStack.setVisible(false);
    gold_bar.setPlusIconVisible(false);
    real_bar.setPlusIconVisible(false);
    sectBtns.setVisible(false);

    // The buy-boost button's state is saved before hiding it, so restoreBuyBoostVisibilityState in
    // unregisterTriggers can bring it back.
    view.UI.getHud().saveBuyBustVisibilityState();
    buyBoostButton.setVisible(false);

    // Holders are used by tapping a GardenBed, which plants into it; the apply button is hidden
    // because onApply does nothing for ItemHolder cursors.
    if(cursor instanceof ItemHolder){
      clickTrigger = Trigger.attach(TriggerEvent.type.pointerUpAt, new TriggerListner() {
        @Override
        public void handleEvent(TriggerEvent.type type, TriggerEvent e) {
          try {
            Object s = e.getSender();
            if (s != null && s instanceof GardenBed) {
              GardenBed hitted = (GardenBed)s;
              if(hitted.isReadyToPlant()){
                hitted.plantWith(asset, itemCost, isFree);
              }
              // The place check is redone with firstCall false, so a no-spot result switches tools
              // only when useAutoPlant is set.
              if (sameInventoryItemFound()){
                checkAvailablePlaceAndMoney(false);
              }
            }
          } catch (Exception ex) {
            MtLog.ex(ex);
          }
        }
      });
      applyBtn.setVisible(false);
    }
    // The cursor is set to (-1,-1) before moveCursor.
    cursor.setMapCords(new Point(-1, -1));
    moveCursor(false);

    // Centre of the basement footprint at futurePlace, turned into surface coordinates for the
    // surface field.
    Point originalPoint = new Point(
        futurePlace.x + (cursor.getBasement().x)/2, 
        futurePlace.y + (cursor.getBasement().y)/2);
    surface = new PointF(Transform.mapToSurface(cursor, originalPoint));
    
    if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
      view.lookAtTutorial(cursor, true);
    } else {
      view.lookAt(cursor, true);
    }
    
    // The basement toggle button and the view are both set from the constructor flag so they
    // agree.
    hud.basementToggleBtn.getModel().setSelected(showBasementOnly);
    view.setShowBasementsOnly(showBasementOnly);

  }

  /**
   * The screen centre is mapped through the inverse view matrix. Multibuy assets start from
   * previousBuildPlace, or from the map point under that centre when it equals (-1,-1); other
   * assets start at (0,0). The start is clamped at zero and made even for road-needing cursors, so
   * (7,5) becomes (6,4). Map patches take the extension place, or snap to basement multiples when
   * there is none: x=13 with basement x 8 gives 8. Other objects take the nearest valid place from
   * findBuildingPlace if one exists.
   */
  protected void centerCursor() {
    Point dims = view.getDimensions();
    dims.x /= 2;
    dims.y /= 2;

    Vector3 pv = new Vector3(dims.x, dims.y, 0);
    pv.mul(view.m.cpy().inv());
    
    boolean canBuyAgain = assetAllowedForMultibuy(asset);
    
    if(canBuyAgain){
      if(previousBuildPlace.equals(-1, -1)){
        futurePlace = view.t.screenToMap(new Point((int)pv.x, (int)pv.y), 0);
      }else{
        futurePlace = new Point(previousBuildPlace.x, previousBuildPlace.y);
      }
      
    }else{
      futurePlace = new Point(0, 0);
    }

    if (futurePlace.x < 0) futurePlace.x = 0;
    if (futurePlace.y < 0) futurePlace.y = 0;

    if (cursorNeedsRoad) {
      if (futurePlace.x % 2 != 0) futurePlace.x--;
      if (futurePlace.y % 2 != 0) futurePlace.y--;
    }

    if (cursor instanceof MapPatch) {
      Point buildingPlace = findNewExtensionPlace(cursor);
      if (buildingPlace != null) {
        futurePlace.set(buildingPlace.x, buildingPlace.y);
      } else {
        futurePlace.x -= futurePlace.x % cursor.getBasement().x;
        futurePlace.y -= futurePlace.y % cursor.getBasement().y;
      }
    } else {
      Point buildingPlace = findBuildingPlace(cursor, futurePlace);
      if (buildingPlace != null) {
        futurePlace.set(buildingPlace.x, buildingPlace.y);
      }
    }
  }

  /**
   * Searches rings around a rectangle that starts at searchPoint with the basement's size. Each
   * round tries the row above (left to right), the right column (top down), the row below (right
   * to left) and the left column (bottom up), stepping by basement size, and returns the first
   * valid point. An edge outside the map counts as overflow, and four overflows return null.
   * Otherwise the rectangle grows by step_size on each side, 2 for road-needing types, which keeps
   * even cells.
   */
  private Point findBuildingPlace(MapObject item, Point searchPoint) {
    
    Point base = item.getBasement();
    Rect cmpField = new Rect(searchPoint.x, searchPoint.y, searchPoint.x + base.x, searchPoint.y + base.y);
    Point testPoint = new Point();
    int dimX = MtApplication.getInstance().map.dimX;
    int dimY = MtApplication.getInstance().map.dimY;
        
    boolean cursorNeedsRoad = false;
    if(cursor instanceof Factory || cursor instanceof House || cursor instanceof Road || cursor instanceof EnergyBooster){
      cursorNeedsRoad = true;
    }
    int step_size = 1;
    if(cursorNeedsRoad){
      step_size = 2;
    }
    
    
    do {
      int overflow = 0;
      for (int edge = 0; edge < 4; edge++) {
        switch (edge) {
        case 0:
          testPoint.set(cmpField.left, cmpField.top - base.y);
          if(testPoint.y >= 0){
            while (testPoint.x <= cmpField.right) {
              if (getIsValidPlace(item, testPoint)) {
                return testPoint;
              }
              testPoint.x += base.x;
            }
          }else{
            overflow++;
          }
          break;
        case 1:
          testPoint.set(cmpField.right, cmpField.top);
          if(testPoint.x + base.x < dimX){
            while (testPoint.y <= cmpField.bottom) {
              if (getIsValidPlace(item, testPoint)) {
                return testPoint;
              }
              testPoint.y += base.y;
            }
          }else{
            overflow++;
          }
          break;
        case 2:
          testPoint.set(cmpField.right, cmpField.bottom);
          if(testPoint.y + base.y < dimY){
            while (testPoint.x >= cmpField.left) {
              if (getIsValidPlace(item, testPoint)) {
                return testPoint;
              }
              testPoint.x -= base.x;
            }
          }else{
            overflow++;
          }
          break;
        case 3:
          testPoint.set(cmpField.left - base.x, cmpField.bottom);
          if(testPoint.x >= 0){
            while (testPoint.y >= cmpField.top) {
              if (getIsValidPlace(item, testPoint)) {
                return testPoint;
              }
              testPoint.y -= base.y;
            }
          }else{
            overflow++;
          }
          break;
        default:
          break;
        }
      }
      if(overflow == 4){
        return null;
      }
      cmpField.left -= step_size;
      cmpField.right += step_size;
      cmpField.top -= step_size;
      cmpField.bottom += step_size;
    } while (true);
  }

  /**
   * A bought object has no earlier position to go back to, so only the temporary route is cleared.
   */
  @Override
  protected void returnCursorToOrigin() {
    resetTempRoute();
  }

  /**
   * Uses the fog-of-war recommendation when it is set. Otherwise it grows a square from (0,0) by
   * one basement per round, scanning its right column top-down and then its bottom row right to
   * left. It returns the first point without a collision. The bounds reach one basement past the
   * map, and null is returned once both edges lie beyond them.
   */
  private Point findNewExtensionPlace(MapObject item) {
    Point testPoint;
    Point recommend = view.fogOfWar.getExtensionRecommend();
    if (recommend.x == -1 || recommend.y == -1) {
      Point base = item.getBasement();
      Rect cmpField = new Rect(0, 0, base.x, base.y);
      testPoint = new Point();
      WorldMap map = MtApplication.getInstance().map;
      int dimX = map.dimX + base.x;
      int dimY = map.dimY + base.y;

      do {
        int overflow = 0;
        for (int edge = 0; edge < 2; ++edge) {
          boolean finded;
          switch (edge) {
            case 0:
              testPoint.set(cmpField.right, cmpField.top);
              if(testPoint.x < dimX){
                while (testPoint.y <= cmpField.bottom) {
                  finded = !map.hasCollision(item, testPoint, false);
                  if (finded) {
                    return testPoint;
                  }
                  testPoint.y += base.y;
                }
              }else{
                ++overflow;
              }
              break;
            case 1:
              testPoint.set(cmpField.right - base.x, cmpField.bottom);
              if(testPoint.y < dimY){
                while (testPoint.x >= 0) {
                  finded = !map.hasCollision(item, testPoint, false);
                  if (finded) {
                    return testPoint;
                  }
                  testPoint.x -= base.x;
                }
              }else{
                ++overflow;
              }
              break;
            default:
              break;
          }
        }
        if(overflow == 2){
          return null;
        }
        cmpField.right += base.x;
        cmpField.bottom += base.y;
   
      } while (true);
  
    } else {
      testPoint = recommend;
    }
    return testPoint;
  }

  /**
   * Valid means inside the map, free of collisions and, for cursors that need a road, reachable
   * through findRoadPath.
   */
  private boolean getIsValidPlace(MapObject item, Point position) {
    MtApplication App = MtApplication.getInstance();

    boolean valid = App.map.getIsMapObjectInMap(item, position, false);
    return valid && !App.map.hasCollision(item, position, false) && (!cursorNeedsRoad || findRoadPath(position));
  }

  /**
   * Buying has no toolbar button of its own.
   */
  @Override
  protected BitmapButton getSelfButton() {
    return null;
  }
  
  @Override
  public String getName() {
    return statusText;
  }

  @Override
  protected void setToolHint() {
    super.setToolHint();
    view.UI.getHud().labelTool.setText(getName());
  }

  private TriggerListner clickTrigger;

  /**
   * Filled from the HUD in onAttach, hidden there and shown again in unregisterTriggers.
   */
  private StockWidget<BoostWidget> boostStack;
  private StockWidget<QuestIconWidget> questStack;
  private BarWidget gold_bar;
  private BarWidget real_bar;
  private Widget sectBtns;
  private BitmapButton buyBoostButton;

}
