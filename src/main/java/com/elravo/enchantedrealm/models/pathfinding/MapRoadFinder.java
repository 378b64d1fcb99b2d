/*
 * Finds a walking route from a map object to the nearest Road on a grid of resolution-sized tiles.
 * findRoute floods outward from the object's centre tile in breadth-first order, writing step
 * distances into routeMap, until a tile next to a Road is reached. It then walks back from that
 * road tile by decreasing distance and appends each tile outside the object's footprint to a
 * reused Path. Each call clears routeMap and the point queue first, so calls must not overlap.
 */
package com.elravo.enchantedrealm.models.pathfinding;

import android.graphics.Point;
import android.graphics.Rect;

import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.util.ArrayList2d;
import com.elravo.enchantedrealm.util.MtLog;

public class MapRoadFinder {
	/**
	 * Only the four straight neighbours are searched, so routes never move diagonally.
	 */
	private final int directionsCount = 4;
	final static int tileEmpty = 0;
	final static int tileStart = -2;
	final static int tileBusy = -1;
	
	/**
	 * The search and the walk back both try neighbours in this order, so when two neighbours are
	 * equally good, the one listed first wins.
	 */
	private final int findDir[][] = {
			{-1,0},
			{0,-1},
			{0,1},
			{1,0}
	};
	/**
	 * Holds 0 for unvisited tiles, -2 for the start, -1 for blocked tiles, and a positive number
	 * for the step distance from the start.
	 */
	private int[][] routeMap;
	private ArrayList2d<MapObject> objects;
	private WorldMap map;
	private int currentWeight;
	private Point target;
	
	/**
	 * A preallocated breadth-first queue. A tile is added only while it is still 0 and is marked
	 * at once, so at most dimX*dimY entries are ever used.
	 */
	private Point[] newPoints;
	private int pointsCount;
	private int pointsMaxCount;
	
	private Point from;
	private Rect basement;
	private Path path;
	private int dimX, dimY;
	private int resolution;

	
	public MapRoadFinder(WorldMap map, int resolution) {
		path = new Path();
		this.basement = new Rect();
		this.from = new Point();
		this.target = new Point();
		// A resolution of 0 is treated as 1 so the divisions below never divide by zero. For
		// example, a 100x80 map at resolution 2 gives a 50x40 grid and a 2000-point queue.
		if (resolution == 0) {
			resolution = 1;
		}
		this.map = map;
		this.resolution = resolution;
		this.objects = map.getObjectsMap();
		dimX = map.dimX / resolution;
		dimY  = map.dimY / resolution;
		routeMap = new int[dimX][dimY];
		
		pointsMaxCount = this.dimX * this.dimY ;
		//creating empty array
		newPoints = new Point[pointsMaxCount];
		for (int i = 0; i < pointsMaxCount; i++) {
			newPoints[i] = new Point();
		}
		if (this.routeMap != null){
			this.clearRouteMap();
		}
		else {
			MtLog.e("Memory allocation failed for RoadFinder tile map");
		}
	}

	/**
	 * Returns null when the centre tile is off the grid or no road is reachable. On success it
	 * returns the same Path instance every time, and the next call clears it.
	 */
	public Path findRoute(MapObject item, Point from) {
		Path retVal = null;
		clearRouteMap();
		Point basement = item.getBasement();
		this.from.set(
				(from.x + (basement.x / 2)) / resolution,
				(from.y + (basement.y / 2)) / resolution
		);
		if (this.from.x >= 0 &&
				this.from.y >= 0 &&
				this.from.x < this.dimX &&
				this.from.y < this.dimY
		) {
			this.routeMap[this.from.x][this.from.y] = tileStart;
			this.pointsCount = 0;
			this.currentWeight = 0;

			/***** ROAD FINDER ALGORITHM *****/

			 if (findRoadTileMap(this.from.x, this.from.y)) {
				path.clear();
				// Here the footprint rectangle starts at the object's own tile, not its centre
				// tile, so steps inside the building are left out.
				int x = from.x / resolution;
				int y = from.y / resolution;
				this.basement.set(x, y, x + basement.x / resolution, y + basement.y / resolution);
				findRoute(this.target.x, this.target.y, this.basement);
				retVal = path;
			}
		}
		return retVal;
	}


	private boolean findRoadTileMap(int tileX, int tileY) {
		newPoints[pointsCount].set(tileX, tileY);
		pointsCount++;

		// pointsCount is read on every pass, so tiles that searchTile adds are visited in the same
		// loop, in breadth-first order.
		for (int i = 0; i < pointsCount; i++) {
			if (this.searchTile(newPoints[i].x, newPoints[i].y)) {
	         	return true;
	     	}
	 	}
		return false;
	}

	private boolean searchTile(int tileX, int tileY) {
		int cur_cell;
		int cur_weight;
		int nat_x;
		int nat_y;
		int x, y;
		MapObject current;
		
		// The start tile holds -2, so it is counted as distance 0.
		cur_weight = this.routeMap[tileX][tileY];
		if (cur_weight < 0) {
			cur_weight = 0;
		}
		
		for (int dir = 0; dir < directionsCount; dir++) {						
			x = tileX + this.findDir[dir][0];
			y = tileY + this.findDir[dir][1];

			if (x < 0 || 
				y < 0 || 
				x >= this.dimX || 
				y >= this.dimY) {
				continue;
			}
			cur_cell = this.routeMap[x][y];
			if (cur_cell == tileEmpty) {
				//natural coords for tile
				nat_x = x * resolution;
				nat_y = y * resolution;
				// Only the top-left natural cell is checked for an object, but getIsCollision
				// checks the whole tile.
				current = objects.get(nat_x, nat_y);;
				if (current == null && this.getIsCollision(nat_x, nat_y) == false) {
					this.routeMap[x][y] = cur_weight + 1;
					newPoints[pointsCount].set(x, y);
					pointsCount++;
				} else if (current instanceof Road) {
					// The road tile itself is not given a distance. currentWeight becomes the
					// distance of the tile next to it, and the walk back counts down from that
					// value.
					target.set(x, y);
					this.currentWeight = cur_weight;
					return true;
				}
				else {
					this.routeMap[x][y] = tileBusy;
				}
			}
		}
		this.currentWeight = cur_weight + 1;
		return false;
	}
	
	private boolean getIsCollision(int x, int y) {	
		// A tile is blocked if any natural cell in its resolution x resolution block collides.
		for (int j=0; j<resolution; j++) {
			for (int i=0; i<resolution; i++) {
				if (map.getIsNotCollision(x+i, y+j) == false) {
					return true;
				}
			}
		}
		
		return false;
	}
		
	/**
	 * Example: start (5,5) and road (5,7). Tile (5,6) has distance 1, so it is appended,
	 * currentWeight drops to 0, and the recursion stops. A currentWeight of 0 at entry means the
	 * road touches the start tile, so the path stays empty.
	 */
	private boolean findRoute(int tileFromX, int tileFromY, Rect basement) {
		if (this.currentWeight == 0) {
			return true;
		}
		int x, y;
		
		for (int dir = 0; dir < directionsCount; dir++) {			
			x = tileFromX + this.findDir[dir][0];
			y = tileFromY + this.findDir[dir][1];

			if (x < 0 || y < 0 || x >= this.dimX || y >= this.dimY) {
				continue;
			}
			
			if (this.routeMap[x][y] == this.currentWeight) {
				// When a tile is inside the footprint, the walk stops there without recursing
				// further.
				if (basement.contains(x, y) == false) {
					//natural coords for tile
					path.appendStep(resolution*x, resolution*y);
					this.currentWeight--;
					this.findRoute(x, y, basement);
				}
				return true;
			} else if (this.routeMap[x][y] ==tileStart) {
				this.currentWeight--;
				return true;
			}
		}
		
		return true;
	}

  private void clearRouteMap() {
    for (int j = 0; j < this.dimY; j++) {
      for (int i = 0; i < this.dimX; i++) {
        this.routeMap[i][j] = tileEmpty;
      }
    }
  }
  

}
