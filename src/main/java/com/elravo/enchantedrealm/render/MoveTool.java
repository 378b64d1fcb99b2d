/*
 * Lets the player pick up a map object, drag it to a new spot, check the spot, and then either
 * commit the move or put the object back. onAttach either takes the object passed to the
 * constructor or waits for a pointer-up on a movable object. setCursor then lifts the object off
 * the map and records where it came from. A drag only queues a target in futurePlace. moveCursor
 * runs from onBeforeRender each frame and does the real work: it finds a road path, checks for a
 * collision, updates the Apply button and the hint, and moves the cursor. onApply writes the
 * object and its road route into the map and reattaches a fresh tool. onCancel and
 * unregisterTriggers return the object to originalMapCords.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;
import android.graphics.PointF;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.pathfinding.Path;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.Factory;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.House;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemHolder;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.Questbuilding;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.types.SuperDecoration;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.models.ActionStatusWindowModel;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.windows.Hud;

public class MoveTool extends ViewportTool
{
	/**
	 * This is the temporary road found by findRoadPath. It is drawn on the map's temp layer and
	 * turned into real road tiles by placeRoute.
	 */
	private Path route = null;
	/**
	 * A value of 0 means no first click is waiting for its pair.
	 */
	private long timeLastClick = 0;
	private MapObject picked = null;
	/**
	 * This is the target map position asked for by dragging. moveCursor applies it on the next
	 * render.
	 */
	protected Point futurePlace;
	/**
	 * These are surface coordinates built up from drag deltas. They are kept separately so that
	 * small moves still add up before being mapped back to a tile.
	 */
	protected PointF surface;
	protected boolean cursorNeedsRoad;
	protected static final int panInc = 6;
	private boolean isDraggingCursor;
	private boolean roadFound = false;
	private boolean collide = false;
	/**
	 * The object's position at pickup. A null value means nothing has been picked up yet.
	 */
	private Point originalMapCords;
	private TriggerListner clickTrigger;
	/**
	 * When set, a successful apply opens the HUD sections instead of attaching a new MoveTool.
	 */
	private boolean isSingle;

	public MoveTool( Viewport v, MapObject picked )
	{
		super( v );
		this.picked = picked;
	}

	public MoveTool( Viewport v, MapObject picked, boolean isSingle )
	{
		this( v, picked );
		this.isSingle = isSingle;
	}

	public MoveTool( Viewport v )
	{
		this( v, null );
	}

	protected void beginDrag( int button, int x, int y )
	{
		super.beginDrag( button, x, y );
		// The drag moves the object only if it starts on the cursor object itself. Otherwise super
		// handles the drag and pans the view.
		isDraggingCursor = cursor != null && !( cursor instanceof ItemHolder ) &&
				   ( view.t.hitTest( cursor, x, y ) || view.getHitBuildingPeek( x, y ) );
	}

	protected void endDrag()
	{
		super.endDrag();
		isDraggingCursor = false;
	}

	protected void pointerShift( int dx, int dy )
	{
		if( isDraggingCursor ) {
			// Screen deltas are divided by the view scale, clamped to the surface, and converted
			// to a map point. The move is only queued here.
			surface.offset( dx/view.getScale(), dy/view.getScale() );
			view.t.checkSurfaceBounds( surface );
			Point hit = view.t.surfaceToMap( new Point( (int) surface.x, (int) surface.y ), 0 );
			queueMoveCursorTo( hit );
		} else
			super.pointerShift( dx, dy );
	}

	protected void click( int x, int y )
	{
		super.click( x, y );
		int doubleClickDelay = 300;
		// A double-click needs two clicks within 300 ms, and the first must have hit the cursor.
		// timeLastClick is reset after the second click whether or not it hit, so a third click
		// starts a new pair.
		if( timeLastClick != 0 && System.currentTimeMillis() - timeLastClick < doubleClickDelay ){
			boolean cursorHit = cursor != null && !( cursor instanceof ItemHolder ) &&
								   ( view.t.hitTest( cursor, x, y ) || view.getHitBuildingPeek( x, y ) );
			if( cursorHit && System.currentTimeMillis() - timeLastClick < doubleClickDelay )
				doubleClick();
			timeLastClick = 0;
			return;
		} else {
			boolean cursorHit = cursor != null && !( cursor instanceof ItemHolder ) &&
								   ( view.t.hitTest( cursor, x, y ) || view.getHitBuildingPeek( x, y ) );
			if( cursorHit )
				timeLastClick = System.currentTimeMillis();
		}
	}

	protected void doubleClick()
	{
		// Double click applies only outside the tutorial, and, like the Apply button that moveCursor
		// disables, only at a valid place.
		if( QuestManager.tutorialStep == QuestManager.Tutorial.unknown && view.placementvalid )
			onApply();
	}

	public void onBeforeRender()
	{
		super.onBeforeRender();

		// This runs every frame. moveCursor does nothing unless futurePlace differs from the
		// cursor's position.
		moveCursor( false );
	}

	public void onAttach()
	{
		super.onAttach();
		// An object passed to the constructor is used only once. Without one, the tool waits for a
		// pointer-up on a movable MapObject while nothing is held. That listener is detached in
		// unregisterTriggers.
		if( picked != null ) {
			setCursor( picked );
			picked = null;
		} else {
			originalMapCords = null;
			clickTrigger = Trigger.attach( TriggerEvent.type.pointerUpAt, new TriggerListner() {
				public void handleEvent( TriggerEvent.type t, TriggerEvent e ) {
					if( cursor == null ) {
						try{
							Object sender = e.getSender();
							if( sender instanceof MapObject && canMove( (MapObject) sender ) ) {
								MapObject delete = (MapObject)sender;
								setCursor( delete );
								view.UI.getHud().applyBtn.setVisible( true );
								moveCursor( true );
							}
						}catch (Exception ee) { MtLog.ex( ee );}
					}
				}
			});
		}
		try {
			Hud hud = view.UI.getHud();
			applyBtn = hud.applyBtn;
			cancelBtn = hud.cancelBtn;
			if( cursor != null ) applyBtn.setVisible( true );
			// Apply starts disabled. moveCursor(true) below checks the current spot and enables it
			// if the spot is valid.
			setApplyBtnEnabled( false );
		} catch( Exception e ) { MtLog.ex( e ); }
		view.UI.getHud().basementToggleBtn.setVisible( true );
		moveCursor( true );
	}

	protected void setCursor( MapObject picked )
	{
		// Any object already held is put back first through onCancel.
		if( cursor != null ) onCancel(); // void previous cursor if there is one
		cursor = picked;
		cursorNeedsRoad = cursor instanceof Factory || cursor instanceof House || cursor instanceof Road;

		// lift the object off the grid, unless inheriting class says otherwise
		futurePlace = cursor.getMapCords();
		surface = new PointF( Transform.mapToSurface( cursor, futurePlace ) );
		originalMapCords = cursor.getMapCords();
		// For every tool except BuyTool, the object is removed from the map while it is moved.
		// putObject in onApply or returnCursorToOrigin puts it back.
		if( !( this instanceof BuyTool ) ) {
			MtApplication App = MtApplication.getInstance();
			App.map.deleteObject( picked );
			if( cursor instanceof SuperDecoration ) {
				App.map.removeSuperDecor( (SuperDecoration) cursor );
			} else if( cursor instanceof Decoration ) {
				((Decoration)cursor).clearAffections();
			} else if( cursor instanceof Building ) {
				((Building)cursor).clearAffections();
			}
		}
		// The coordinates are set again after the removal, so the cursor keeps its pickup
		// position.
		cursor.setMapCords( originalMapCords );
		view.enableBasementOutline( true );
		setToolHint();
	}

	protected void moveCursor( final boolean forceUpdate )
	{
		if( cursor == null ) return;
		try {
			if( cursor != null ) {

				final Point place = new Point( futurePlace );

				{
					if( place.x != cursor.getMapCords().x || place.y != cursor.getMapCords().y || forceUpdate ) {
						MtApplication App = MtApplication.getInstance();
						boolean found = false;
						collide = false;
						// The order matters. findRoadPath may snap place to even coordinates, and
						// the collision test then runs on the snapped place. Because of
						// short-circuiting, collide stays false when no road was found, and
						// setToolHint relies on that order.
						if( findRoadPath( place ) && !( collide = App.map.hasCollision( cursor, place, false ) ) ) {
							found = true;
						}
						roadFound = found;
						if( found ) view.placementvalid = true;
						else view.placementvalid = false;
						setApplyBtnEnabled( view.placementvalid );
						
						if( cursor != null )
							cursor.setMapCords( place );
						setToolHint();
					}
				}
			}
		} catch(Exception e) { MtLog.ex( e ); }
	}

	/**
	 * Objects that don't need a road always pass and clear any temp route. A Factory, House or
	 * Road snaps odd coordinates down, so (7, 5) becomes (6, 4). With no path found, only a Road
	 * remains valid.
	 */
	protected boolean findRoadPath( Point place )
	{
		boolean status = true;
		if( !cursorNeedsRoad ) resetTempRoute();
		else {
			MtLog.d("---- route");
			boolean snapped = false;
			// adjust x and y to adhere to building grids
			if( place.x % 2 != 0 ) { snapped = true; place.x--;	}
			if( place.y % 2 != 0 ) { snapped = true; place.y--; }
			if( snapped ) {
				cursor.setMapCords( place );
				futurePlace = place;
			}

			MtApplication App = MtApplication.getInstance();
			Path route = App.map.findRoadPath( cursor, place );
			if( route != null ) applyTempRoute( route );
			else {
				resetTempRoute();
				status = cursor instanceof Road;
			}
		}
		return status;
	}

	protected void resetTempRoute()
	{
		MtApplication.getInstance().map.resetTemp();
		route = null;
	}

	private void applyTempRoute( Path route )
	{
		// Fills the temp layer with road_small along the route, with the cursor passed in.
		MtApplication.getInstance().map.fillPathWith( route, "road_small", true, cursor );
		this.route = route;
	}

	protected void setApplyBtnEnabled( boolean b )
	{
		applyBtn.setEnabled( b );
	}

	protected void queueMoveCursorTo( Point hit )
	{
		// ItemHolder cursors never move. A MapPatch snaps down to a multiple of its basement, so a
		// hit at (13, 7) with a (4, 4) basement becomes (12, 4).
		if( !( cursor instanceof ItemHolder ) ) {
			futurePlace = hit;
			if( cursor instanceof MapPatch ) {
				futurePlace.x -= futurePlace.x % cursor.getBasement().x;
				futurePlace.y -= futurePlace.y % cursor.getBasement().y;
			}
		}
	}

	public void unregisterTriggers()
	{
		super.unregisterTriggers();
		// Leaving the tool while holding an object puts the object back at its original spot.
		returnCursorToOrigin();
		Trigger.detach( TriggerEvent.type.pointerUpAt, clickTrigger );
	    view.UI.getHud().basementToggleBtn.getModel().setSelected( false );
	    view.enableBasementOutline( false );
	}

	protected void returnCursorToOrigin()
	{
		if( cursor != null && originalMapCords != null ) {
			cursor.setMapCords( originalMapCords );
			if( cursor instanceof Decoration ) {
				( (Decoration) cursor ).restoreTint();
			}
			MtApplication App = MtApplication.getInstance();
			App.map.putObject( cursor, cursor.getMapCords(), false );
			onAfterCursorMovement();
		}
		resetTempRoute();
	}

	public void onCancel()
	{
		// Cancelling only works outside the tutorial or at the listed steps. Other tutorial steps
		// keep the object held.
		if( QuestManager.tutorialStep == QuestManager.Tutorial.unknown || QuestManager.tutorialStep == QuestManager.Tutorial.step_0_3_1 ||
				QuestManager.tutorialStep == QuestManager.Tutorial.step_4_4 || QuestManager.tutorialStep == QuestManager.Tutorial.step_3_2 ){
			returnCursorToOrigin();
			super.onCancel();
		}
	}

	public boolean onBackPress()
	{
		boolean ret = false;
		if( QuestManager.tutorialStep == QuestManager.Tutorial.unknown ) {
			onCancel();
			ret = true;
		}
		return ret;
	}

	/**
	 * For example, a route of length 5 costs 3 times the material's unit cost. A route of length 2
	 * or less costs an empty ItemCost.
	 */
	protected ItemCost getRouteCost( Path route, String material )
	{
		// charge for each tile of road, but don't charge the tiles at each end
		ItemCost routeCost;
		if( route != null && route.getLength() > 2 ) {
			routeCost = ItemFactory.getCost( material );
			routeCost.mul( route.getLength() - 2 );
		} else routeCost = new ItemCost();
		return routeCost;
	}

	protected void placeRoute()
	{
		MtApplication App = MtApplication.getInstance();
		// A new road_small object is placed on every non-null step of the route.
		if( route != null && route.getLength() > 0 ) for( int i = 0; i < route.getLength(); i++ ) {
			Path.Step step = route.getStep( i );
			if( step == null ) continue;
			MapObject road = (MapObject) ItemFactory.create( "road_small" );
			App.map.putObject( road, new Point( step.getX(), step.getY() ), false );
		}
	}

	@Override
	protected void onApply()
	{
		// During the tutorial, apply only works at step_0_3 or step_4_3. It advances to step_0_3_1
		// or step_4_4, both of which still allow onCancel below. Any other tutorial step ignores
		// apply.
		if( QuestManager.tutorialStep != QuestManager.Tutorial.unknown ) {
			if( QuestManager.tutorialStep == QuestManager.Tutorial.step_0_3 ) {
				QuestManager.tutorialStep = QuestManager.Tutorial.step_0_3_1;
				Trigger.push( TriggerEvent.type.tutorialProgress );
			} else if( QuestManager.tutorialStep == QuestManager.Tutorial.step_4_3 ) {
				QuestManager.tutorialStep = QuestManager.Tutorial.step_4_4;
				Trigger.push( TriggerEvent.type.tutorialProgress );
			} else {
				return;
			}
		}

		MtApplication App = MtApplication.getInstance();
		// don't attempt to apply if there is no cursor
		// don't apply if the cursor position is not valid
		if( cursor == null ) {
		} else {
			// return to original position?
			if( cursor.getMapCords().equals( originalMapCords.x, originalMapCords.y ) ) onCancel();
			// otherwise apply it
			else if( !App.map.hasCollision( cursor, cursor.getMapCords(), false ) ) {
				App.map.putObject( cursor, cursor.getMapCords(), false );
				placeRoute();
				if( !cursor.getMapCords().equals( originalMapCords.x, originalMapCords.y ) ) {
					Channel.delta( Channel.deltaType.move, cursor.id, cursor.getMapCords() );
				}

				onAfterCursorMovement();
				// cursor is cleared before super.onApply. The tool swap is posted so that it
				// happens after the current handling finishes.
				cursor = null;

				super.onApply();

				MtApplication.post( new Runnable() { public void run() {
					if( isSingle ) ((HudModel)view.UI.getHud().getModel()).openSections();
					else view.attachTool( new MoveTool( view ) );
				}});
			}
		}
	}

	protected void onAfterCursorMovement()
	{
		MtApplication App = MtApplication.getInstance();
		boolean bNeedUpdateRoadsInfo = true;
		if( cursor instanceof Decoration ) {
			( (Decoration) cursor ).restoreTint();
		} else if( cursor instanceof Building ) {
			( (Building) cursor ).rebuildAffectionList();
		} else if( cursor instanceof Road ) {
			view.walkerManager.updateRoadsInfo();
			bNeedUpdateRoadsInfo = false;
		}

		// Road info is refreshed once: always for a Road cursor, and for other cursors only when
		// the temp layer holds entries.
		if( bNeedUpdateRoadsInfo && App.map.temp.size() > 0 ) {
			view.walkerManager.updateRoadsInfo();
		}
	}

	protected BitmapButton getSelfButton()
	{
		return (BitmapButton) view.UI.getHud().getModel().get( "inst_move" );
	}

	public String getName()
	{
		return i18n.getString( R.string.tool_move );
	}

	public static boolean canMove( MapObject subj )
	{
		boolean status = true;
		// Because && binds tighter than ||, a Townhall, an incomplete Questbuilding and a
		// ForestTree are the only objects that can't move.
		if( subj instanceof Townhall || subj instanceof Questbuilding && !( (Questbuilding) subj ).isBuildingComplete() || subj instanceof ForestTree )
			status = false;
		return status;
	}

	protected void setToolHint()
	{
		String name = this instanceof RestoreTool ? String.format( i18n.getString( R.string.tool_restore ) ) :
				this instanceof BuyTool ? String.format( i18n.getString( R.string.tool_buy ) ) :
										  String.format( i18n.getString( R.string.tool_move ) );
		String text;
		ActionStatusWindowModel.ASWColor color = ActionStatusWindowModel.ASWColor.black;
		// Checks are made in this order: growing holders first, then collision, then a missing
		// road, and otherwise the spot is buildable.
		if( cursor != null ) {
			if( cursor instanceof ItemHolder ) {
				text = String.format( i18n.getString( R.string.tool_move_grow ) );
			} else if( collide ) {
				text = String.format( i18n.getString( R.string.tool_move_cant_build ) );
				color = ActionStatusWindowModel.ASWColor.red;
			} else if( !roadFound ) {
				text = String.format( i18n.getString( R.string.tool_move_need_road ) );
				color = ActionStatusWindowModel.ASWColor.red;
			} else {
				text = String.format( i18n.getString( R.string.tool_move_can_build ) );
			}
			name += " \"" + cursor.name + "\"";
		} else {
			text = String.format( i18n.getString( R.string.tool_move_hint ) );
		}

		view.setActionTextColor( color );
		view.setActionStatusText( name, text );
		view.showActionStatus( true );
	}
}
