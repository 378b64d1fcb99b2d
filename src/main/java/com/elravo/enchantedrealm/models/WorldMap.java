/*
 * Keeps the tile grid of a building map: which cells are blocked, which object sits on each cell,
 * the purchased land patches, and the draw-order list of placed objects. The constructor builds
 * the grids from a saved player state, lays down the patches, then places each saved building
 * through putObject, which checks or writes the grids via hasCollision and inserts the object into
 * renderQueue. Roads and the townhall sit in an unsorted prefix of renderQueue, counted by
 * unsortableDepth; every other object is kept in position order after it. Road and fence
 * neighbours are refreshed by processRoads after each colliding placement or removal, and the
 * forest is created last from the offline time delta.
 */
package com.elravo.enchantedrealm.models;

import android.graphics.Point;
import android.graphics.Rect;

import com.elravo.enchantedrealm.AppSettings;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.pathfinding.MapRoadFinder;
import com.elravo.enchantedrealm.models.pathfinding.Path;
import com.elravo.enchantedrealm.types.BuildingStorage;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.EnergyBooster;
import com.elravo.enchantedrealm.types.Fence;
import com.elravo.enchantedrealm.types.Forest;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemHolder;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapObjectSettings;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.MapPatchSettings;
import com.elravo.enchantedrealm.types.PlayerState;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.Walker;
import com.elravo.enchantedrealm.types.Warehouse;
import com.elravo.enchantedrealm.util.ArrayList2d;
import com.elravo.enchantedrealm.util.EachCallback;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldMap {

	public int dimX = 1;
	public int dimY = 1;

	private int nextId = 1;

	private MapRoadFinder roadFinder = null;

	/**
	 * Count of leading renderQueue entries (roads and the townhall) that sorting and ordered
	 * insertion never touch.
	 */
	private int unsortableDepth = 0;

	public Forest forest = null;
	/**
	 * Width and height of the top-left corner that initPatches marks as blocked after the patches
	 * are laid.
	 */
	public Point inactive = new Point(4, 8);
	public Townhall townHall;

	/**
	 * Cursor object under placement, visible to lookups through getTempAt only while
	 * processTempRoads runs.
	 */
	public MapObject current = null;

	Rect search = new Rect();
	public long savedTime = 0;
	/**
	 * Per-cell blocked flag: true means blocked, false means free ground; a null cell counts as
	 * off the map for hasCollision.
	 */
	ArrayList2d<Boolean> fill;
	/**
	 * Object occupying each cell, written only where hasCollision marks a previously free cell.
	 */
	ArrayList2d<MapObject> cords2map;

	ArrayList<MapPatch> patches;

	/**
	 * Preview objects built by fillPathWith along a route, not yet on the map.
	 */
	public ArrayList<MapObject> temp;
	ArrayList<MapObject> renderQueue;
	ArrayList<MapObject> unique;

	ArrayList<SuperDecoration> superDecor;

	/**
	 * Patches must be laid before buildings, because building placement is checked against the
	 * cells the patches freed.
	 */
	public WorldMap(PlayerState state) {
		dimX = state.mapDimensions.x;
		dimY = state.mapDimensions.y;

		fill = new ArrayList2d<Boolean>();
		cords2map = new ArrayList2d<MapObject>();
		patches = new ArrayList<MapPatch>();
		temp = new ArrayList<MapObject>();
		renderQueue = new ArrayList<MapObject>();
		unique = new ArrayList<MapObject>();

		superDecor = new ArrayList<>();

		fillMetadata();
		initPatches(state.mapPatches);

		// When debug buildings are configured, saved buildings are skipped entirely and
		// createDebugBuildings is expected to fill the map instead.
		if (AppSettings.debugBuildings == null) {
			for (Iterator<MapObjectSettings> itr = state.buildings.iterator(); itr
					.hasNext();) {
				MapObjectSettings astate = itr.next();
				MapObject b = (MapObject) ItemFactory.create(astate);
				if (b instanceof Townhall) {
					// The townhall is rebuilt from state.townHall rather than from the object just
					// created from the buildings list.
					attachTownHall(state.townHall);
				} else {
					putObject(b, b.getMapCords(), false);
				}
			}
		}

		if (townHall == null) {
			attachTownHall(state.townHall);
		}

		// у декораций после выставления на карту нужно обновить список затрагиваемых ячеек
		for (MapObject mapObject : renderQueue) {
			if(mapObject instanceof Decoration){
				((Decoration)mapObject).rebuildAffection(this);
			}
		}

		MtLog.d("MAP ready");
		try {
			getAvailablePatchAreas();
		} catch (Exception e) {
		}

		// Offline time handed to the forest; stays 0 on the first run when no previous start time
		// exists.
		long delta = 0;
		if (state.lastStartTime != 0) {
			delta = state.currentStartTime - state.lastStartTime;
		}

		savedTime = state.currentStartTime;
		forest = new Forest(this, delta);
	}

	/**
	 * Lays the debug assets out on a 10-tile grid: x advances by 10 until it passes dimX - 10,
	 * then wraps to 0 and y advances by 10; with dimX 30 the positions run (0,0), (10,0), (20,0),
	 * (30,0), (0,10).
	 */
	public void createDebugBuildings() {
		QuestManager.tutorialStep = QuestManager.Tutorial.unknown;
		int spacing = 10;
		int x = 0;
		int y = 0;
		for (String asset : AppSettings.debugBuildings) {
			putDbg(asset, 0, x, y);
			if (x <= dimX - spacing) {
				x += spacing;
			} else {
				x = 0;
				y += spacing;
			}
		}
	}

	/**
	 * Builds a fully constructed object with at most 10 time units left (production time, or grow
	 * time when there is none, minus one) and places it with trust, so no collision check runs.
	 */
	private void putDbg(String asset, int rotation, int x, int y) {
		MapObjectSettings astate = new MapObjectSettings();
		astate.asset = asset;
		ItemSettings settings = MtApplication.getInstance().lib.getAsset(asset);
		astate.state = settings.buildingStages.size();
		astate.time = settings.productionTime > 0 ? settings.productionTime
				: settings.growTime;
		astate.time--;
		astate.time = Math.min(astate.time, 10);
		astate.health = 10;
		astate.rotation = rotation;
		astate.gold = 5000;
		astate.x = x;
		astate.y = y;
		MapObject b = (MapObject) ItemFactory.create(astate);
		putObject(b, new Point(x, y), true);
	}

	public void updateForest() {
		forest.update();
	}

	/**
	 * Each saved patch first widens the map bounds if needed, then is added without a collision
	 * check.
	 */
	private void initPatches(ArrayList<MapPatchSettings> mapPatches) {
		ItemSettings patchSettings = ItemFactory.getAsset("mapExtension");

		for (Iterator<MapPatchSettings> itr = mapPatches.iterator(); itr
				.hasNext();) {
			MapPatch patch = new MapPatch(patchSettings, itr.next());
			updateBBox(patch);
			addPatch(patch, false);
		}

		// mark the inactive corner as occupied
		for (int j = 0; j < inactive.y; j++) {
			for (int i = 0; i < inactive.x; i++) {
				fill.set(i, j, true);
			}
		}
	}

	/**
	 * A patch's cost becomes the building stage matching the new patch count, capped at the last
	 * stage: with 5 stages the third patch takes stage index 2, and the seventh takes index 4.
	 */
	private void addPatch(MapPatch patch, boolean trust) {
		if ((trust || !hasCollision(patch, patch.getMapCords(), true))) {
			patches.add(patch);
			if (patches.size() > 1) { // значит выставляем не базовый
				// More land changes the reachable road network, so the cached finder is dropped
				// and rebuilt by findRoadPath.
				roadFinder = null; // road finder is recreated on next use
			}
			int k = patches.size();

			if (k >= patch.settings.buildingStages.size()) {
				k = patch.settings.buildingStages.size();
			}
			patch.settings.cost = patch.settings.buildingStages.get(k - 1);
		} else {
			MtLog.d("place patch failed " + patch.toString());
		}
	}

	/**
	 * The first patch is the base land and is not counted as purchased.
	 */
	public int getPatchesPlacedCount() {
		int k = patches.size();
		if (k > 0) {
			return k - 1;
		}
		return 0;
	}

	/**
	 * Grows the map so a patch of the new patch's size fits to the right of or below every
	 * existing patch; for a 20x20 patch at (0,0) and a new 10x10 patch, a 20x20 map becomes 30x30
	 * and the grids are regrown.
	 */
	private void updateBBox(MapPatch patch) {
		Point newDimensions = new Point(dimX, dimY);
		boolean needsExtension = false;

		for (MapPatch item : patches) {
			Point MapCords = item.getMapCords();
			Point basement = item.getBasement();
			Point pbasement = patch.getBasement();

			if (newDimensions.x < MapCords.x + basement.x + pbasement.x) {
				newDimensions.x = MapCords.x + basement.x + pbasement.x;
				needsExtension = true;
			}

			if (newDimensions.y < MapCords.y + basement.y + pbasement.y) {
				newDimensions.y = MapCords.y + basement.y + pbasement.y;
				needsExtension = true;
			}
		}

		if (needsExtension) {
			dimX = newDimensions.x;
			dimY = newDimensions.y;
			fillMetadata();
		}
	}

	private void fillMetadata() {
		fill.growTo(dimX, dimY);
		cords2map.growTo(dimX, dimY);
		fill.fillWith(true, false);
	}

	public ArrayList<Rect> getAvailablePatchAreas() {
		ArrayList<Rect> out = new ArrayList<Rect>();
		for (MapPatch patch : patches) {
			Point pos = patch.getMapCords();
			Point base = patch.getBasement();
			out.add(new Rect(pos.x, pos.y, pos.x + base.x, pos.y + base.y));
		}
		return out;
	}

	/**
	 * computeBasement gives an inclusive rectangle while Rect.contains excludes right and bottom,
	 * so pad 1 covers exactly the patch and pad 0 drops its last row and column.
	 */
	public boolean getIsTileInMap(Point origin, int pad) {
		for (MapPatch patch : patches) {
			Rect rect = computeBasement(patch, patch.getMapCords());
			rect.right += pad;
			rect.bottom += pad;
			if (rect.contains(origin.x, origin.y)) {
				return true;
			}
		}
		return false;
	}

	public boolean getIsTileInMap(int x, int y, int pad) {
		for (MapPatch patch : patches) {
			Rect rect = computeBasement(patch, patch.getMapCords());
			rect.right += pad;
			rect.bottom += pad;
			if (rect.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both rectangles get their right and bottom edges raised by one to turn the inclusive
	 * basements into Rect's exclusive form; partial mode accepts any overlap with a patch, full
	 * mode needs one patch to hold the whole item.
	 */
	public boolean getIsMapObjectInMap(MapObject item, Point position,
			boolean partially) {
		item.getBasement();
		Rect itemRect = computeBasement(item, position);
		itemRect.right++;
		itemRect.bottom++;

		for (MapPatch patch : patches) {
			Rect rect = computeBasement(patch, patch.getMapCords());
			rect.right++;
			rect.bottom++;
			boolean isColide = partially ? rect.intersect(itemRect) : rect
					.contains(itemRect);
			if (isColide) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forest cells always collide; cells outside the map bounds count as free, and inside the map
	 * the blocked flag decides.
	 */
	public boolean getIsNotCollision(int x, int y) {
		if (forest.getForestArea().get(x, y)) {
			return false;
		}

		if (x >= dimX || y >= dimY || x < 0 || y < 0) {
			return true;
		}
		return !fill.get(x, y);
	}

	public void attachTownHall(MapObjectSettings settings) {
		attachTownHall((Townhall) ItemFactory.create(settings));
	}

	/**
	 * Replaces the existing townhall inside the unsorted prefix when there is one; otherwise it is
	 * put with trust, which pushes it to the front of renderQueue.
	 */
	public void attachTownHall(Townhall th) {
		if (townHall != null) {
			townHall.onSpriteChange();
		}

		boolean found = false;
		for (int i = 0; i < unsortableDepth; i++) {
			if (renderQueue.get(i) instanceof Townhall) {
				renderQueue.set(i, th);
				found = true;
				break;
			}
		}
		if (!found) {
			putObject(th, th.getMapCords(), true);
		}
		townHall = th;
		th.onPut(this);

		MtApplication.getInstance().lib.requestTownhallAtlasBylevel(th.getLevel());
	}

	/**
	 * Inclusive rectangle: a 2x3 item at (4,5) gives left 4, top 5, right 5, bottom 7.
	 */
	public Rect computeBasement(MapObject item, Point point) {
		Point basement = item.getBasement();
		return new Rect(point.x, point.y, point.x + basement.x - 1, point.y
				+ basement.y - 1);
	}

	/**
	 * Returns false for null, for a non-colliding item that leaves the map, or for a colliding
	 * item that hits something when trust is false; a successful untrusted check also writes the
	 * grids inside hasCollision.
	 */
	public boolean putObject(MapObject item, Point point, boolean trust) {
		if (item == null) {
			return false;
		}

		putUnique(item);
		putSuperDecor(item);

		if (!item.canCollide) {
			Rect base = computeBasement(item, point);

			if (base.left < 0 || base.top < 0 || base.right >= dimX
					|| base.bottom >= dimY) {
				return false;
			}

		} else {

			// Bounds are widened before the collision check so the patch's cells exist in the
			// grids being tested.
			if (item instanceof MapPatch) {
				updateBBox((MapPatch) item);
			}

			if (!trust && hasCollision(item, point, true)) {
				return false;
			}
		}

		if (item instanceof MapPatch) {
			item.setMapCords(point);
			// New patches get non-positive ids derived from the patch count, so they never clash
			// with the positive ids of other objects.
			if (item.id == 0) {
				item.id = -patches.size();
			}
			addPatch((MapPatch) item, true);
		} else {

			item.setMapCords(point);
			if (item.id == 0) {
				item.id = nextId;
				nextId++;
			} else if (item.id >= nextId) {
				nextId = item.id + 1;
			}

			if (item instanceof Road || item instanceof Townhall) {
				addUnsortableToMap(item);
			} else {
				addObjectToMap(item);
			}

			if (item.canCollide) {
				processRoads();
			}

			item.onPut(this);
		}

		return true;
	}

	private void putSuperDecor(MapObject item) {
		if (item instanceof SuperDecoration) {
			addSuperDecor((SuperDecoration) item);
		}
	}

	private void putUnique(MapObject item) {
		if (item instanceof EnergyBooster) {
			addUniqueObject(item);
			return;
		}

		if (item instanceof BuildingStorage) {
			addUniqueObject(item);
			return;
		}
	}

	public int getRoadTilesCount() {
		return MtTycoonActivity.getCurrent().viewport.walkerManager
				.getRoadTilesCount();
	}

	private boolean getIsUnsortable(MapObject item) {
		return item instanceof Road || item instanceof Townhall;
	}

	/**
	 * Prepended, so the unsorted prefix grows from the front and the sorted part keeps its order.
	 */
	private void addUnsortableToMap(MapObject item) {
		renderQueue.add(0, item);
		unsortableDepth++;
	}

	/**
	 * Scans the sorted part and inserts before the first object that is not entirely left of or
	 * above the item; if every object is, the item goes last.
	 */
	private void addObjectToMap(MapObject item) {
		int i = this.unsortableDepth;
		for (; i < renderQueue.size(); i++) {
			MapObject cur = renderQueue.get(i);
			if (!isBehind(item, cur)) {
				renderQueue.add(i, item);
				return;
			}
		}
		renderQueue.add(i, item);
	}

	/**
	 * Removes the item and reinserts it by position, for objects whose position or size changed
	 * after placement.
	 */
	public void reorderObject(MapObject item) {
		int index = -1;
		int i = -1;
		for (MapObject obj : renderQueue) {
			i++;
			if (obj == item) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			renderQueue.remove(index);
			addObjectToMap(item);
		}
	}

	/**
	 * Sorts only the part after the unsorted prefix, using the same isBehind test as ordered
	 * insertion.
	 */
	public void reorderAllObjects() {
		quicksort(unsortableDepth, renderQueue.size() - 1);
	}

	/**
	 * Hoare-style partition around the middle element of the range, recursing on each side that
	 * still holds more than one element.
	 */
	private void quicksort(int low, int high) {
		int i = low;
		int j = high;
		int k = (high - low) / 2 + low;
		MapObject pivot = renderQueue.get(k);

		while (i <= j) {
			while (isBehind(pivot, renderQueue.get(i))) {
				i++;
			}
			while (isBehind(renderQueue.get(j), pivot)) {
				j--;
			}
			if (i <= j) {
				exchange(i, j);
				i++;
				j--;
			}
		}

		if (low < j) {
			quicksort(low, j);
		}

		if (i < high) {
			quicksort(i, high);
		}
	}

	private void exchange(int i, int j) {
		MapObject temp = renderQueue.get(i);
		renderQueue.set(i, renderQueue.get(j));
		renderQueue.set(j, temp);
	}

	/**
	 * Removes the object from renderQueue and clears its cells; patches are never removed.
	 */
	public void deleteObject(MapObject item) {
		if (item instanceof MapPatch) {
			// patch cant be deleted!
		} else {
			renderQueue.remove(item);
			if (getIsUnsortable(item)) {
				unsortableDepth--;
			}

			Rect base = computeBasement(item, item.getMapCords());
			// Trees may stand partly outside the purchased land, so only cells inside a patch are
			// unblocked, while the object map is cleared on every in-bounds cell.
			if (item instanceof ForestTree) {
				for (int x = base.left; x <= base.right; x++) {
					for (int y = base.top; y <= base.bottom; y++) {
						if (x < dimX && y < dimY) {
							if (getIsTileInMap(x, y, 1)) {
								fill.set(x, y, false);
							}
							cords2map.set(x, y, null);
						}
					}
				}
			} else {
				// A non-tree object reaching past the map bounds returns here, before the road and
				// warehouse updates below.
				if (isOutside(base)) {
					return;
				}
				for (int x = base.left; x <= base.right; x++) {
					for (int y = base.top; y <= base.bottom; y++) {
						if (x < dimX && y < dimY) {
							fill.set(x, y, false);
							cords2map.set(x, y, null);
						}
					}
				}
			}
			if (item instanceof Road)MtTycoonActivity.getCurrent().viewport.walkerManager
					.updateRoadsInfo();
			// update road map:
			if (item.canCollide) {
				processRoads();
			}


			if(item instanceof Warehouse){
				MtApplication.getInstance().player.goods.getMax();
			}
		}
	}

	private boolean isOutside(Rect base) {
		return base.left < 0 || base.top < 0 || base.right > dimX
				|| base.bottom > dimY;
	}

	/**
	 * True when b lies wholly left of a or wholly above a, using exclusive rectangles: a at (5,5)
	 * and b at (0,0), both 2x2, give b's right edge 2 <= 5, so true.
	 */
	private boolean isBehind(MapObject a, MapObject b) {
		Point basementA = a.getBasement();
		Point pointA = a.getMapCords();

		Point basementB = b.getBasement();
		Point pointB = b.getMapCords();
		Rect baseA = new Rect(pointA.x, pointA.y, pointA.x + basementA.x,
				pointA.y + basementA.y);
		Rect baseB = new Rect(pointB.x, pointB.y, pointB.x + basementB.x,
				pointB.y + basementB.y);
		return baseB.right <= baseA.left || baseB.bottom <= baseA.top;
	}

	/**
	 * Looks up through the application's map; id -1 always stands for the townhall, and an unknown
	 * id gives null.
	 */
	public static MapObject getById(int id) {
		MtApplication App = MtApplication.getInstance();
		ArrayList<MapObject> objects = App.map.renderQueue;
		if (id != -1) {
			for (MapObject item : objects) {
				if (item.id == id) {
					return item;
				}
			}
		} else {
			return App.map.townHall;
		}

		return null;
	}

	public MapObject getAt(Point point) {
		return cords2map.get(point.x, point.y);
	}

	/**
	 * Checks the preview path first, then the cursor when it is a road, so road lookups during a
	 * preview see the pieces not yet placed.
	 */
	public MapObject getTempAt(Point point) {
		for (MapObject object : temp) {
			if (object.getMapCords().equals(point.x, point.y)) {
				return object;
			}
		}
		if (current instanceof Road
				&& current.getMapCords().equals(point.x, point.y)) {
			return current;
		}
		return null;
	}

	public int getObjectsCount() {
		return renderQueue.size();
	}

	public ArrayList<MapObject> getObjects() {
		return renderQueue;
	}

	public ArrayList2d<Boolean> getForestCollisionMap() {
		return forest.getForestArea();
	}

	public ArrayList2d<MapObject> getObjectsMap() {
		return cords2map;
	}

	/**
	 * Tests every cell of the item's basement and, when writeCollisionMap is true and nothing
	 * collides, records the item in the grids; both branches return false on success, so true
	 * always means a collision.
	 */
	public boolean hasCollision(MapObject item, Point point,
			boolean writeCollisionMap) {
		if (item != null && item.canCollide) {
			Rect base = computeBasement(item, point);

			for (int y = base.top; y <= base.bottom; y++) {
				for (int x = base.left; x <= base.right; x++) {
					// A null cell lies outside the grid: patches and trees may overlap it,
					// anything else collides.
					if (fill.get(x, y) == null) {
						if (item instanceof MapPatch
								|| item instanceof ForestTree) {
							continue;
						}
						return true;
					}

					// A patch needs cells that are still blocked land; a free cell or one held by
					// any object other than a tree collides.
					if (item instanceof MapPatch) {
						if ((!fill.get(x, y) || cords2map.get(x, y) != null)
								&& !(cords2map.get(x, y) instanceof ForestTree)) {
							return true;
						}
					} else {
						// Other items collide with blocked cells or forest, except a tree on a
						// cell outside every patch.
						if (fill.get(x, y)
								|| (forest != null && !forest.getIsPointFree(x,
										y))) {
							if (item instanceof ForestTree
									&& !getIsTileInMap(x, y, 1)) {
								continue;
							} else {
								return true;
							}
						}
					}
				}
			}

			// A patch must also touch an existing patch: one of four probe cells just above,
			// right, below or left of its corner must fall in a patch, and its origin must be a
			// multiple of its size; a 10x10 patch at (10,0) next to a base at (0,0) probes (9,0)
			// and passes.
			if (item instanceof MapPatch) {
				if (patches.size() > 0) {
					boolean isIsolated = true;
					Point basement = item.getBasement();
					// A negative origin skips the probes and so always counts as isolated.
					if(point.x >= 0 && point.y >= 0){
					Point[] neighbors = new Point[] {
							new Point(point.x, point.y - 1),
							new Point(point.x + basement.x, point.y),
							new Point(point.x, point.y + basement.y),
							new Point(point.x - 1, point.y) };

					for (MapPatch patch : patches) {
						Rect pbase = computeBasement(patch,
								patch.getMapCords());
						for (Point p : neighbors) {
							if (p.x <= pbase.right && p.x >= pbase.left
									&& p.y <= pbase.bottom && p.y >= pbase.top) {
								if (point.x % basement.x == 0
										&& point.y % basement.y == 0) {
									isIsolated = false;
									break;
								}
							}
						}
					}
					}
					if (isIsolated
							|| (MtTycoonActivity.getCurrent().viewport.fogOfWar != null && !MtTycoonActivity
									.getCurrent().viewport.fogOfWar
									.getIsCanPlaceExtension(point.x, point.y))) {
						return true;
					}
				}
			}

			if (!writeCollisionMap) {
				if (!lookupRoads(item, point)) {
					return true;
				}
			}

			if (writeCollisionMap) {
				for (int y = base.top; y <= base.bottom; y++) {
					for (int x = base.left; x <= base.right; x++) {
						if (fill.get(x, y) == null) {
							continue;
						}

						// Writing a patch turns its cells into free ground; any other item blocks
						// only cells that were free and claims them in the object map.
						if (item instanceof MapPatch) {
							fill.set(x, y, false);
						} else {
							if (!fill.get(x, y)) {
								fill.set(x, y, true);
								cords2map.set(x, y, item);
							}
						}
					}
				}
			} else {
				return false;
			}

			return false;
		}

		return false;
	}

	/**
	 * Same adjacency and fog-of-war test as for patches in hasCollision, but with an explicit size
	 * and before any patch exists; with no patches any position is allowed.
	 */
	public boolean getIsCanBuyExtension(Point point, int extWidth,
			int extHeigth) {
		if (patches.size() > 0) {
			boolean isIsolated = true;
			if(point.x >= 0 && point.y >= 0){
			Point[] neighbors = new Point[] {
					new Point(point.x, point.y - 1),
					new Point(point.x + extWidth, point.y),
					new Point(point.x, point.y + extHeigth),
					new Point(point.x - 1, point.y) };

			for (MapPatch patch : patches) {
				Rect pbase = computeBasement(patch, patch.getMapCords());
				for (Point p : neighbors) {
					if (p.x <= pbase.right && p.x >= pbase.left
							&& p.y <= pbase.bottom && p.y >= pbase.top) {
						if (point.x % extWidth == 0 && point.y % extHeigth == 0) {
							isIsolated = false;
							break;
						}
					}
				}
			}
			}
			if (isIsolated
					|| (MtTycoonActivity.getCurrent().viewport.fogOfWar != null && !MtTycoonActivity
							.getCurrent().viewport.fogOfWar
							.getIsCanPlaceExtension(point.x, point.y))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The finder is created lazily and reused until a new patch resets it.
	 */
	public Path findRoadPath(MapObject item, Point from) {
		if (roadFinder == null) {
			roadFinder = new MapRoadFinder(this, 2);
		}

		Path route = roadFinder.findRoute(item, from);
		return route;
	}

	public MapObject getAt(int x, int y) {
		return cords2map.get(x, y);
	}

	public boolean getFillAt(int x, int y) {
		return fill.get(x, y);
	}

	private boolean lookupRoads(MapObject item, Point point) {
		return true;
	}

	public boolean isRoad(int x, int y) {
		MapObject item = getAt(x, y);
		return item instanceof Road;
	}

	/**
	 * Every road and fence recomputes its look from its neighbours, since placing or removing any
	 * colliding object can change them.
	 */
	private void processRoads() {
		each(new EachCallback() {

			@Override
			public boolean call(MapObject item) {
				if (item instanceof Road || item instanceof Fence) {
					item.lookup(WorldMap.this);
				}
				return false;
			}
		});
	}

	/**
	 * Sets current only for the duration of the lookups and clears it afterwards, so getTempAt
	 * sees the cursor only here.
	 */
	private void processTempRoads(MapObject cursor) {
		current = cursor;
		for (MapObject road : temp) {
			road.lookup(this);

		}
		if (cursor instanceof Road) {
			cursor.lookup(this);
		}

		current = null;
	}

	public ArrayList<MapObject> getRenderQueue() {
		return renderQueue;
	}

	public ArrayList<MapObject> getRenderTemp() {
		return temp;
	}

	/**
	 * Stops at the first callback that returns true.
	 */
	public void each(EachCallback callback) {
		for (MapObject item : renderQueue) {
			if (callback.call(item)) {
				break;
			}
		}
	}

	/**
	 * Item holders go to the first garden bed in draw order that is ready to plant and not already
	 * claimed, or get null when none is; everything else gets (0,0).
	 */
	public Point findPlace(MapObject item) {
		Point point = null;

		if (item == null) {
			return point;
		}

		if (item instanceof ItemHolder) {
			final Point[] vacantGardenBed = new Point[1];
			each(new EachCallback() {

				@Override
				public boolean call(MapObject item) {
					if (item == null) {
						return false;
					}
					if (item instanceof GardenBed) {
						GardenBed hitted = (GardenBed) item;
						if (hitted.isReadyToPlant() && !hitted.hasIntension()) {
							vacantGardenBed[0] = new Point(
									hitted.getMapCords());
							return true;
						}
					}
					return false;
				}
			});
			if (vacantGardenBed[0] != null) {
				point = vacantGardenBed[0];
			}
		} else {
			point = new Point(0, 0);
		}

		return point;
	}

	/**
	 * Walkers are left out of the saved object list.
	 */
	public JSONArray serialize(){
		final JSONArray out = new JSONArray();
		each(new EachCallback() {
			@Override
			public boolean call(MapObject item) {
				if(!(item instanceof Walker)){
					out.put(item.serialize());
				}
				return false;
			}
		});
		return out;
	}
	
	/**
	 * Each patch is saved as its corner (x, y) and its size (dx, dy).
	 */
	public JSONArray serializePatches(){
		JSONArray out = new JSONArray();
		
		for (MapPatch patch : patches) {
			JSONObject serializedPatch = new JSONObject();
			try {
				serializedPatch.put("x", patch.getMapCords().x);
				serializedPatch.put("y", patch.getMapCords().y);
				serializedPatch.put("dx", patch.getBasement().x);
				serializedPatch.put("dy", patch.getBasement().y);
			} catch (JSONException e) {
				MtLog.ex(e);
			}
			out.put(serializedPatch);
		}
		return out;
	}

	public int getWidthInTiles() {
		return dimX;
	}

	public int getHeightInTiles() {
		return dimY;
	}

	public void resetTemp() {
		if (temp.size() > 0) {
			temp.clear();
		}
	}

	/**
	 * Replaces the preview with one new object of the asset on each non-null step of the route,
	 * then runs their neighbour lookups with the cursor included.
	 */
	public void fillPathWith(Path route, String asset, boolean temporary,
			MapObject cursor) {
		temp.clear();
		for (int i = 0; i < route.getLength(); i++) {
			Path.Step s = route.getStep(i);
			if (s != null) {
				MapObject o = (MapObject) ItemFactory.create(asset);
				o.setMapCords(new Point(s.getX(), s.getY()));
				temp.add(o);
			}
		}
		processTempRoads(cursor);
	}

	public ArrayList<MapObject> getUnique() {
		return unique;
	}

	/**
	 * Matches on the asset name of the energy boosters and storages registered by putObject.
	 */
	public boolean hasUnique(String assetName) {
		if (assetName != null) {
			for (MapObject obj : unique) {
				if (obj.settings.asset.equals(assetName)) {
					return true;
				}
			}
		}
		return false;
	}

	private void addUniqueObject(MapObject item) {
		unique.add(item);
	}

	public void removeUniqueObject(MapObject item) {
		unique.remove(item);
	}

	/**
	 * Duplicates are ignored, so each decoration adds its effect once.
	 */
	public void addSuperDecor(SuperDecoration decor) {
		if(!superDecor.contains(decor)){
			superDecor.add(decor);
		}
	}

	public void removeSuperDecor(SuperDecoration decor) {
		superDecor.remove(decor);
	}

	/**
	 * Sum of the effects of all registered super decorations; 0 when there are none.
	 */
	public float getSuperDecorEffect() {
		float effect = 0;
		for (SuperDecoration superDecoration : superDecor) {
			effect +=  superDecoration.getEffect();
		}
		return effect;
	}
}
