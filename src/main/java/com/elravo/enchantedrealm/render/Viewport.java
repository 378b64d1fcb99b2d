/*
 * Drives the game's map screen as a libGDX ApplicationListener: it handles the lifecycle calls,
 * draws each frame, picks map objects under a tap, and keeps pan and zoom within the map. Input
 * tools store a tap with setClick, and the next render() resolves it by drawing candidate sprites
 * into a one-pixel scissor and reading the pixel back. render() copies the target pan and zoom
 * (panT, scaleT) into the live values. It then draws the background, clouds, fog, the render
 * queue, the cursor and notifications, then the tutorial highlights, and last the UI layers.
 * create() and then onLoadedTextures() must both run before render() passes its loading check,
 * because the background, managers, tool and save timer are built there.
 */
package com.elravo.enchantedrealm.render;

import android.graphics.Point;
import android.graphics.Rect;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.audio.SoundManager;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.QuestManager.Tutorial;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.server.ResponseCallback;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.CloudsManager;
import com.elravo.enchantedrealm.types.Decoration;
import com.elravo.enchantedrealm.types.Drop;
import com.elravo.enchantedrealm.types.FogOfWar;
import com.elravo.enchantedrealm.types.ForestTree;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemHolder;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.MapPatch;
import com.elravo.enchantedrealm.types.Matte;
import com.elravo.enchantedrealm.types.Road;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.types.WalkersManager;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.ActionStatusWindowModel;
import com.privolio.ui.models.BuyWindowModel;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.models.StoreWindowModel;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.ConfirmationWindow;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class Viewport implements ApplicationListener {

	/**
	 * Upper bound for scaleT in doScale; minScale() gives the lower bound.
	 */
	private static final float MAX_SCALE = 1.0f;
	/**
	 * Static, so once lookAtTutorial has panned, it stays off for every instance until this flag
	 * is set back to false.
	 */
	public static boolean bLookingAtOnce = false;
	
	/**
	 * Zoom used by the current frame, copied from scaleT at the start of render().
	 */
	public float scale = 1.0f;
	public boolean placementvalid = false;		
	
	/**
	 * Target pan in surface units. getPan clamps it, and render() copies it into viewPan each
	 * frame.
	 */
	protected Point panT = new Point();
	/**
	 * Target zoom, kept in [minScale(), MAX_SCALE] by doScale.
	 */
	public float scaleT = 1.0f;
		
	public MtTycoonActivity parent;
	public RenderManager renderer;
	
	public Transform t;
	public Matrix4 m;
	
	public Point viewPan;
	private Matte bg;
			
	public UIManager UI;
	public ViewportTool tool;
	public WalkersManager walkerManager;
	public CloudsManager cloudsManager;
	public FogOfWar fogOfWar;
	public MapObject activeItem;
	
	/**
	 * Built in create(), then disposed and set to null in dispose().
	 */
	SpriteBatch spriteBatch = null;
	private FpsCounter fps = new FpsCounter();	
	
	public int width = 1;
	public int height = 1;
	
	/**
	 * Pending tap in screen pixels; -1 means none. setClick fills it and processClick() clears it
	 * on the next frame.
	 */
	private int clickX = -1;
	private int clickY = -1;	
		
	private boolean renderOutlines = false;
	private boolean showBasementsOnly = false;
	
	public SoundManager soundManager;
	
	private MtCountDownTimer saveTimer;
	/**
	 * Lets initPan center on the town hall only after the first fully drawn frame.
	 */
	private boolean isInitPanComplete = false;

	/**
	 * Reused each frame to hold the store opener's center, so the UI pass does not allocate a new
	 * Point.
	 */
	private Point hallPoint = new Point();		
	
	/**
	 * Default hole radius, used at texture load and for the store opener highlight.
	 */
	private int holeRadius = 60;
	
	/**
	 * Builds the transform, an identity matrix and the UI manager, then registers a
	 * boostDeactivated listener that reopens the HUD sections. Any exception from that HUD lookup
	 * is swallowed, so the event does nothing when the HUD cannot be reached.
	 */
	public Viewport(MtTycoonActivity parent) {
		this.parent = parent;
		this.viewPan = new Point(0,0);
		this.renderer = new RenderManager();
		
		t  = new Transform(this);
		m = new Matrix4();
		m.idt();
		
		this.UI = new UIManager(this);
	
		Trigger.attach(TriggerEvent.type.boostDeactivated, new TriggerListner() {			
			@Override
			public void handleEvent(TriggerEvent.type t, TriggerEvent e) {			
				try {
					((HudModel)UI.getHud().getModel()).openSections(); 
				} catch (Exception f) {
				}
			}
		});			
	}	
		
	@Override
	public void create() {
		MtApplication App = MtApplication.getInstance();	
		
		MtLog.i("Viewport CREATE");				
		
		MtTycoonActivity.getCurrent().logProgress();		
		
		App.initializeInstance();

		soundManager = new SoundManager();
		
		spriteBatch = new SpriteBatch();		
	}
	
	private boolean needToRedraw = false;	
	private boolean drawFlag1 = true, drawFlag2 = true;
	/**
	 * Finishes setup once textures exist. bg must be created before doScale, because minScale()
	 * reads its dimensions, and UI.create() must run before the hole radius is set on
	 * UI.getHole(). The closing resize() applies the stored width and height, which
	 * resize(int,int) skipped while loading.
	 */
	public void onLoadedTextures(){		
		MtApplication App = MtApplication.getInstance();	
		MtTycoonActivity.getCurrent().logProgress();		
		MtLog.d("Surface created");
		
		bg = (Matte)ItemFactory.create("bg");
		UI.create();
		
		UI.getHole().fadeHole.setHoleRadius(holeRadius);
		
		doScale(scaleT);
		
		this.walkerManager = new WalkersManager();
		this.cloudsManager = new CloudsManager(this);		
		
		this.fogOfWar = new FogOfWar(this);
		attachTool(new PointerTool(this));
		
		// Milliseconds since the application's start tick, logged as whole seconds.
		long endCount = System.currentTimeMillis() - App.tickCount;
		
		MtLog.d("Time to Start APP "+endCount/1000+" sec");
		
		MtTycoonActivity.getCurrent().logProgress();		
		
		// Ticks every 60 * 1000 ms (one minute) to save. A total of Long.MAX_VALUE ms keeps it
		// running in practice for the whole session.
		saveTimer = new MtCountDownTimer(Long.MAX_VALUE, 60 * 1000) {
			@Override
			public void onTick(long delta) {					
				MtApplication.getInstance().saveGame();	
			}		
			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs) {}				
		};
		saveTimer.start();		
		
		App.player.checkRevard();
		
		// Posted instead of called directly, so the news is shown later rather than inside this
		// setup call.
		MtApplication.post(new  Runnable() {
			public void run() {
				MtApplication.getInstance().player.showNews();
			}
		});				
		
		soundManager.onResume();
		resize();
	}
	
	/**
	 * Builds a 0..width by 0..height projection and moves the origin to the screen center. On an
	 * 800x480 surface the translation is (400,240). setPan(0,0) and doScale then clamp pan and
	 * zoom again for the new size, since minScale() depends on width and height.
	 */
	private void resize() {
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);		

		Matrix4 transform = spriteBatch.getTransformMatrix();
		transform.setToTranslation(width/2,height/2,0);
		spriteBatch.setTransformMatrix(transform);
		
		fps.onResize();	
		
		t.setViewport(width,height);		
		setPan(0,0);
		doScale(this.scaleT);				
		
		MtLog.d("Surface RESIZE");				
		
		UI.rescaleTwl(width, height);
		MtTycoonActivity.getCurrent().logProgress();		
		MtLog.d("Surface RESIZE OUT");			
	}
	
	@Override
	public void resize(int width, int height) {
		MtLog.d("Surface RESIZE IN w:"+width, " h:"+height);	
		MtLog.e(fps.getMemoryReport());
		
		this.width = width;
		this.height = height;	
	
		MtApplication App = MtApplication.getInstance();
		
		if (!App.lib.isLoading()) {
			resize();
		}
		
		MtLog.e(fps.getMemoryReport());
	}
	
	@Override
	public void pause() {
		soundManager.onPause();
		
		MtLog.d("Surface PAUSE IN");		
		MtLog.e(fps.getMemoryReport());		
		UI.pause();
		
		if (QuestManager.tutorialStep != QuestManager.Tutorial.unknown)
		{
			System.exit(2);
		} else
		{
			if (this.tool!=null && !(this.tool instanceof PointerTool)) {
				this.tool.onCancel();
			}

			MtApplication App = MtApplication.getInstance();
			App.lib.hasRequestedAdditionalAssets = false;

			if (this.tool!=null && this.tool.cursor != null) {
				this.tool.cursor.onSpriteChange();
			}

			try {
				// The state push is skipped while textures are still loading; the local save below
				// still runs.
				if (!App.lib.isLoadingTextures) {
					App.serverConnector.putState(App.player.serialize().toString(), new ResponseCallback() {
						@Override
						public void run(String response, boolean isSuccess) {

						}
					});
				} else {
					MtLog.i("Not pushing state to server, cause still loading textures");
				}
			} catch (Exception e) {
				MtLog.ex(e);
			}
			App.lib.onPause();
			MtLog.i("RESTful: pushing state");
			App.saveGame();
			App.socialIntegrator.onPause();
			App.lib.unLoadExternalTextures();
			App.bank.onPause();

			MtLog.d("Surface PAUSE OUT");
			MtLog.e(fps.getMemoryReport());
		}
	}
	
	@Override
	public void resume() {
		soundManager.onResume();
		
		MtLog.d("Surface RESUME");	
		
		MtLog.e(fps.getMemoryReport());		
				
		MtApplication.getInstance().lib.doLoadExtAtlases();
		MtApplication.getInstance().socialIntegrator.onResume();

		try{
			UI.getDesktop().removeAllChildrenByClass(ConfirmationWindow.class);
		}catch(Exception e){}
		
		
		MtApplication App = MtApplication.getInstance();
		
		if (App.map.forest != null) {
			App.map.forest.growForest(((System.currentTimeMillis() - App.map.savedTime) / (3600f * 1000f)) , true);
			App.map.savedTime = System.currentTimeMillis();
		}
		
		MtTycoonActivity.getCurrent().logProgress();
		App.player.checkRevard();	
		
    	// Makes the next render() refresh the tutorial hole surface once, then clear this flag.
    	this.needToRedraw = true;
    	
		App.bank.onResume();
	}
	
	@Override
	public void dispose() {
		this.dettachTool();
		this.spriteBatch.dispose();
		this.spriteBatch = null;
		
		ArrayList<MapObject> queue = MtApplication.getInstance().map.getRenderQueue();
		synchronized (queue) {
			for (MapObject item : queue) {
				item.onSpriteChange();
			}	
		}	

		UI.dispose();
		
		MtApplication.getInstance().lib.dispose();
		
		MtLog.d("Surface DISPOSE");		
	}
	
	
	/**
	 * Rebuilds m in place from scaleT and the transform's view center and returns that same
	 * instance. Callers that need a stable value copy it.
	 */
	public synchronized Matrix4 computeMatrix() {				
		m.idt();
		m.setToTranslation(-t.viewCenterX,-t.viewCenterY,0);
		m.setToScaling(this.scaleT, this.scaleT, this.scaleT);
		m.trn(t.viewCenterX,t.viewCenterY, 0);		
			
		return this.m;
	}	
	
	@Override
	public void render() {
		MtApplication App = MtApplication.getInstance();
		if (App.lib.isLoading()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		    return;
		}			
		
		App.time.onTick();
		
		// tool is used without a null check here and below, so a tool must be attached before any
		// frame is drawn.
		this.tool.onBeforeRender();
		
		viewPan.x = this.panT.x;
		viewPan.y = this.panT.y;			
		
		this.scale = this.scaleT;
		
		this.spriteBatch.setTransformMatrix(this.m.cpy());


		processClick(); //handle clicks from prev frame
			
		this.walkerManager.update(this);				
		
		MtApplication.getInstance().map.updateForest();
		
		GL10 gl = Gdx.graphics.getGL10();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);			
		
		this.spriteBatch.begin();	
		this.spriteBatch.setColor(Color.WHITE);
		
		this.t.setViewport(width, height);					
		
		Point surfToScr = t.surfaceToScreen(bg.surface);	
				
		bg.draw(spriteBatch, surfToScr);
		
		ArrayList<MapObject> queue = App.map.getRenderQueue();
		ArrayList<MapObject> temp = App.map.getRenderTemp();		
		
		
		cloudsManager.draw(this.spriteBatch);
		fogOfWar.draw(this.spriteBatch);
		
		// Items in the temporary list are drawn under the culled queue, always in the NORMAL
		// state.
		for (MapObject item : temp) {
			this.renderer.drawSprite(this.spriteBatch, item, SpriteState.NORMAL, this);
		}		
		
		t.prepCulling();
		
		synchronized (queue) {
			for (MapObject item : queue) {								
				// When a cursor is held or outlines are toggled, every non-road item is outlined.
				// Otherwise only basements-only mode outlines, passing true for anything but a
				// ForestTree.
				if (this.tool.cursor != null  || this.renderOutlines) {
					if (!(item instanceof Road)) {
						this.renderer.drawOutline(this.spriteBatch, item, this.t, false, false);
					}
				} else if (!renderOutlines){
					if (showBasementsOnly && !(item instanceof Road)) {
						this.renderer.drawOutline(this.spriteBatch, item, this.t, !(item instanceof ForestTree), false);
					}
				}
				
				if (!this.renderOutlines) {
					// Precedence: an item that can consume the cursor, or the active item, is
					// TINTED. For other buildings the order is tinted flag, then CURSOR; broken,
					// then BROKEN; pending intention, then BUSY. A broken building that is also
					// the active item draws TINTED.
					SpriteState state = SpriteState.NORMAL;
					if ((this.tool.cursor != null && item.canConsume(this.tool.cursor)) || item == this.activeItem) {
						state = SpriteState.TINTED;
					} else if (item instanceof Building){
						if (((Building)item).tinted) {
							state = SpriteState.CURSOR;
						} else if (((Building)item).isBroken()) {
							state = SpriteState.BROKEN;
						} else if (((Building)item).hasIntension()) {
							state = SpriteState.BUSY;
						}
					} 
					
					// Basements-only mode draws only Townhall and Road sprites. Highlighted items
					// are skipped here and drawn in the second pass so they sit on top.
					if ((!showBasementsOnly || item instanceof Townhall || item instanceof Road) && !item.getIsHighlight()) {
						this.renderer.drawSprite(this.spriteBatch, item, state, this);
					}										
				}				
			}
				
			this.fogOfWar.drawButtons(this.spriteBatch);
			
			boolean isUsingPointerTool = false;
			if(this.tool!=null){
				if(this.tool instanceof PointerTool){
					isUsingPointerTool = true;
				}
			}
				
			// The second pass draws highlighted buildings over the rest with their cursor
			// background. It draws notifications only when no cursor is held or the building can
			// consume it; in basements-only mode they need the pointer tool.
			for (MapObject item : queue) {				
				if (item instanceof Building) {
					if (item.getIsHighlight()) {
						this.renderer.drawCursorBackground(item, this.spriteBatch, t);
						this.renderer.drawSprite(this.spriteBatch, item, SpriteState.NORMAL, this);					
					}
	
					
					if (((Building)item).hasNotification() && (this.tool.cursor == null || (this.tool.cursor != null && item.canConsume(this.tool.cursor)))) {
						Notification notify  = ((Building)item).getNotification();
						if (notify != null) {
							if(!showBasementsOnly || isUsingPointerTool){
								notify.draw(spriteBatch, t.surfaceToScreen(notify.getSurface()));
							}
						}
					}						
				} 
			}		
			
			// ItemHolder cursors get no outline, sprite or peek. A MapPatch gets only its outline,
			// with color chosen by placementvalid. Any exception is logged so the rest of the
			// frame still draws.
			if (this.tool.cursor != null) {
				try {
					MapObject item = this.tool.cursor;				
					if (!(item instanceof ItemHolder)) {
						if (item instanceof MapPatch) {
							this.renderer.drawOutline(this.spriteBatch, item, this.t, this.placementvalid, true);
						} else {
							this.renderer.drawOutline(this.spriteBatch, item, this.t, this.placementvalid, true);
							this.renderer.drawSprite(this.spriteBatch, item, SpriteState.CURSOR, this);
						}
						this.renderer.drawBuildingPeek(this.spriteBatch, item, this.t);
					}	
					
					if (item instanceof Decoration) {
						Decoration obj = (Decoration)item;
						obj.showAffected(item.getMapCords(), this.renderer, this.spriteBatch, this);
					} else if (item instanceof Building) {
						Building obj = (Building)item;
						obj.showAffected(item.getMapCords(), this.renderer, this.spriteBatch, this);
					}						
				} catch (Exception e) {
					MtLog.ex(e);
				}				
			}
			
		App.player.dm.drawAll(this.spriteBatch, this.t);
		}
				
		bg.drawFrame(this.spriteBatch, surfToScr);
		
		App.player.mapNotify.drawAll(this.spriteBatch, this.t);		
		
		// During a tutorial, the first queue item matching the step's target is centered once and
		// marked with a peek. Steps 0_4, 5_0 and 6_0 target the first tutorialObjArray entry, and
		// step 1_0 targets id 46. Steps 2_0, 3_0 and 3_2 target id 2 as a GardenBed that is ready
		// (2_0) or empty (3_0, 3_2).
		if(QuestManager.tutorialStep!=QuestManager.Tutorial.unknown)
		{
			MapObject currItem = null;
			for (MapObject item : queue) {				
				if(QuestManager.tutorialStep == Tutorial.step_0_4)
				{
					if(QuestManager.tutorialObjArray.size() > 0 && item.id==QuestManager.tutorialObjArray.get(0).id)
					{
						this.lookAtTutorial(item, true);
						this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.NORMAL, false);
						currItem = item;
						break;
					}
				}else if(QuestManager.tutorialStep == Tutorial.step_1_0)
				{
					if(item.id==46)
					{
						this.lookAtTutorial(item, true);
						this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.BROKEN, false);
						currItem = item;
						break;
					}
				}else if(QuestManager.tutorialStep == Tutorial.step_2_0)
				{
					if(item.id==2)
					{
						if(item instanceof GardenBed)
						{
							if(((GardenBed)item).plantState == GardenBed.growingPlantStates.ready)
							{
								this.lookAtTutorial(item, true);
								this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.NORMAL,false);
								currItem = item;
								break;
							}
						}
					}
				}else if(QuestManager.tutorialStep == Tutorial.step_3_0)
				{
					if(item.id==2)
					{
						if(item instanceof GardenBed)
						{
							if(((GardenBed)item).plantState == GardenBed.growingPlantStates.empty)
							{
								this.lookAtTutorial(item, true);
								this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.NORMAL,false);
								currItem = item;
								break;
							}
						}
					}
				} else if(QuestManager.tutorialStep == Tutorial.step_3_2)
				{
					if(item.id==2)
					{
						if(item instanceof GardenBed)
						{
							if(((GardenBed)item).plantState == GardenBed.growingPlantStates.empty)
							{
								this.lookAtTutorial(item, true);
								this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.TINTED,false);
								currItem = item;
								break;
							}
						}
					}
				}else if(QuestManager.tutorialStep == Tutorial.step_5_0 || QuestManager.tutorialStep == Tutorial.step_6_0)
				{
					if(QuestManager.tutorialObjArray.size() > 0 && item.id==QuestManager.tutorialObjArray.get(0).id)
					{
						this.lookAtTutorial(item, true);
						this.renderer.drawTutorialPeek(this.spriteBatch, item, this.t, SpriteState.NORMAL, false);
						currItem = item;
						break;
					}
				}
			}
			
			
			if(currItem!=null){//found 
				// A null rect means the target is off screen; the hole is then shrunk to radius 0.
				Rect rct = this.t.mapToRealScreen(currItem);
				
				Point currPnt = new Point(0, 0);
				
				if(rct!=null)//if visible
				{
					UI.getHole().fadeHole.enableHole(true);
			
					// The hole position is offset from the target's screen center. A center of
					// (400,300) at step 5_0 gives (400-75+10, 300-120) = (335,180), and the radius
					// is 150.
					currPnt.x = rct.centerX() - 75;
					currPnt.y = rct.centerY() - 120;
					
					if(QuestManager.tutorialStep == Tutorial.step_0_4)
					{
						currPnt.x+=10;
					}else if(QuestManager.tutorialStep == Tutorial.step_5_0 || QuestManager.tutorialStep == Tutorial.step_6_0)
					{
						currPnt.x+=10;
					}
				
					if(needToRedraw)
					{
						UI.getHole().fadeHole.updateSurface();
					}
					
					UI.getHole().fadeHole.setPosition(currPnt, false);
					UI.getHole().fadeHole.setHoleRadius(150);
		
				}else//not visible
				{//clear hole
					UI.getHole().fadeHole.setPosition(currPnt, false);
					UI.getHole().fadeHole.setHoleRadius(0);
				}
			}
			else
			{
				// With no map target, the listed UI-driven steps reset the hole only at steps 0_0
				// and 4_0, and only while their drawFlag is still true. Every unlisted step resets
				// it to radius 0 at the origin.
				if(QuestManager.tutorialStep == Tutorial.step_0_0 || QuestManager.tutorialStep == Tutorial.step_4_0 
						|| QuestManager.tutorialStep == Tutorial.step_0_1 || QuestManager.tutorialStep == Tutorial.step_0_2
						|| QuestManager.tutorialStep == Tutorial.step_0_3 || QuestManager.tutorialStep == Tutorial.step_0_4 
						|| QuestManager.tutorialStep == Tutorial.step_4_1 || QuestManager.tutorialStep == Tutorial.step_4_2
						|| QuestManager.tutorialStep == Tutorial.step_4_3 || QuestManager.tutorialStep == Tutorial.step_3_1)
				{
					if((QuestManager.tutorialStep == Tutorial.step_0_0 && drawFlag1) 
							|| (QuestManager.tutorialStep == Tutorial.step_4_0 && drawFlag2))
					{
						if(needToRedraw)
						{
							UI.getHole().fadeHole.updateSurface();
						}
						
						Point currPnt = new Point(0, 0);
						
						UI.getHole().fadeHole.enableHole(true);
						UI.getHole().fadeHole.setPosition(currPnt, false);
						UI.getHole().fadeHole.setHoleRadius(0);
					}
				}
				else{
					if(needToRedraw)
					{
						UI.getHole().fadeHole.updateSurface();
					}
					
					Point currPnt = new Point(0, 0);
					
					UI.getHole().fadeHole.enableHole(true);
					UI.getHole().fadeHole.setPosition(currPnt, false);
					UI.getHole().fadeHole.setHoleRadius(0);
				}
			}
		}		
				
		this.spriteBatch.end();		
		
		
		// The batch goes back to identity, so the FPS sample drawn with it later uses screen
		// coordinates.
		this.spriteBatch.setTransformMatrix(new Matrix4());

		UI.getBatch().begin();
		App.player.twlNotify.drawAll(UI.getBatch(), this.t);
		UI.getBatch().end();
				
		UI.processWindowQueue();		
				
		UI.render();		
		
		UI.getBatch().begin();
		App.player.twlModalNotify.drawAll(UI.getBatch(), this.t);
		// The hole is turned off first in each tutorial frame. Steps 0_0 and 4_0 turn it on again
		// over the store opener and clear their drawFlag, so the map pass above stops resetting
		// it. An opener at (20,30) with size 64x64 gives a center of (52,62).
		if(QuestManager.tutorialStep!=QuestManager.Tutorial.unknown)
		{
			UI.getHole().fadeHole.enableHole(false);
			if(QuestManager.tutorialStep == Tutorial.step_0_0 || QuestManager.tutorialStep == Tutorial.step_4_0)
			{
				if(HudModel.storeOpener != null)
				{
					if(QuestManager.tutorialStep == Tutorial.step_0_0)
						drawFlag1 = false;
					
					if(QuestManager.tutorialStep == Tutorial.step_4_0)
						drawFlag2 = false;
					
					hallPoint.x = HudModel.storeOpener.getX() + HudModel.storeOpener.getWidth()/2;
					hallPoint.y = HudModel.storeOpener.getY() + HudModel.storeOpener.getHeight()/2;
					
					if(needToRedraw)
					{
						UI.getHole().fadeHole.updateSurface();
					}
					
					UI.getHole().fadeHole.enableHole(true);
					UI.getHole().fadeHole.setPosition(hallPoint,true);
					UI.getHole().fadeHole.setHoleRadius(holeRadius);
					this.renderer.drawTutorialPeek(UI.getBatch(), HudModel.storeOpener.getX(), HudModel.storeOpener.getY()-90,true);
				}
			}
			else if(QuestManager.tutorialStep == Tutorial.step_0_1)
			{
				// These steps draw a peek above the store category button named in touchMap, when
				// the store window has filled the map.
				if(StoreWindowModel.touchMap!=null)
				{
					if(StoreWindowModel.touchMap.containsKey("housing"))
					{
						this.renderer.drawTutorialPeek(UI.getBatch(), StoreWindowModel.touchMap.get("housing").getX() + 40, StoreWindowModel.touchMap.get("housing").getY()-90,true);
					}
				}
			}else if(QuestManager.tutorialStep == Tutorial.step_4_1)
			{
				if(StoreWindowModel.touchMap!=null)
				{
					if(StoreWindowModel.touchMap.containsKey("industrial"))
					{
						this.renderer.drawTutorialPeek(UI.getBatch(), StoreWindowModel.touchMap.get("industrial").getX() + 40, StoreWindowModel.touchMap.get("industrial").getY()-90,true);
					}
				}
			}else if(QuestManager.tutorialStep == Tutorial.step_0_2 || QuestManager.tutorialStep == Tutorial.step_3_1 || QuestManager.tutorialStep == Tutorial.step_4_2)
			{
				// The peek points at the gold buy button only while a BuyWindow is open and its
				// button exists.
				BuyWindow buyWindow = (BuyWindow)UI.getDesktop().getChildByClass(BuyWindow.class);
				if(buyWindow!=null && buyWindow.btn_buy_gold!=null)
				{
					this.renderer.drawTutorialPeek(UI.getBatch(), buyWindow.btn_buy_gold.getX()+110, buyWindow.btn_buy_gold.getY()-90,true);
				}
			}else if(QuestManager.tutorialStep == Tutorial.step_0_3 || QuestManager.tutorialStep == Tutorial.step_4_3)
			{
				if(HudModel.applyButton!=null)
				{
					this.renderer.drawTutorialPeek(UI.getBatch(), HudModel.applyButton.getX(), HudModel.applyButton.getY()-90,true);
				}
			}

		}
		UI.getBatch().end();
		
		this.spriteBatch.begin();
		this.fps.recordSample();
		this.spriteBatch.end();
		
		this.tool.onRenderGfx();	
		
		Trigger.push(TriggerEvent.type.frameRendered, null);	
		
		// initPan runs after the first complete frame.
		initPan();
		
		if(needToRedraw)
			needToRedraw = false;				
	}
	
	
	public void showActionStatus(boolean show) {
		UI.getActionStatusWindow().setVisible(show);
	}
	
	/**
	 * Both values go to the action status window's model; visibility is set separately with
	 * showActionStatus.
	 */
	public void setActionStatusText(String title, String text) {
		UI.getActionStatusWindow().getModel().setTitle(title);
		UI.getActionStatusWindow().getModel().setText(text);
	}
	
	public void setActionTextColor(ActionStatusWindowModel.ASWColor color) {
		UI.getActionStatusWindow().getModel().setTextColor(color);
	}
	
	/**
	 * The flag is set even when there is no town hall yet, so no later frame retries the
	 * centering.
	 */
	private void initPan(){
		if(!isInitPanComplete){
			if(MtApplication.getInstance().map.townHall!=null)
				lookAt(MtApplication.getInstance().map.townHall, false);
			
			isInitPanComplete = true;
		}
	}	
	
	
	public synchronized void toggleOutlineRendering() {
		this.renderOutlines = !this.renderOutlines;
	}
	
	/**
	 * Always turns basements-only mode off. Passing true also recomputes the map bounds in the
	 * renderer.
	 */
	public synchronized void enableBasementOutline(boolean enable) {
		this.showBasementsOnly = false;
		if (enable) {
			this.renderer.calculateMapBounds();
		}
	}
	
	public synchronized void setShowBasementsOnly(boolean show) {
		this.showBasementsOnly = show;
	}
	
	public synchronized boolean getShowBasementsOnly() {
		return this.showBasementsOnly;
	}

	
	
	/**
	 * Every pending tap sends pointerUp. pointerUpAt goes out only when an item was picked and
	 * survived the tutorial filter. The tap is cleared on every call, so each tap is handled once.
	 */
	private void processClick() {
		if(this.clickX != -1 && this.clickY != -1) {
			MtLog.d("Got click at "+this.clickX+" "+this.clickY);
			
			Trigger.push(TriggerEvent.type.pointerUp, new TriggerEvent(new Point(this.clickX, this.clickY)));			
			MapObject item = processClick(this.clickX, this.clickY);
			
			item = tutorialFilter(item);
			
			if (item != null) {
				MtLog.d("Got item under point: "+item);
				
				Trigger.push(TriggerEvent.type.pointerUpAt, new TriggerEvent(item));
			}
		}	
		
		this.clickX = -1;
		this.clickY = -1;
	}
	
	/**
	 * Outside the tutorial, items pass through unchanged. During a step, only that step's target
	 * id survives; with an empty tutorialObjArray, steps 0_4, 5_0 and 6_0 reject everything.
	 */
	private MapObject tutorialFilter(MapObject item)
	{
		QuestManager.Tutorial tutorialState = QuestManager.tutorialStep;
		if(tutorialState!=QuestManager.Tutorial.unknown)
		{
			if(item!=null)
			{
				if(tutorialState == Tutorial.step_0_4){
					if(QuestManager.tutorialObjArray.size() <= 0 || QuestManager.tutorialObjArray.get(0).id!=item.id){
						item = null;
					}
				}else if(tutorialState == Tutorial.step_1_0){
					if(item.id!=46){
						item = null;
					}	
				}else if(tutorialState == Tutorial.step_2_0){
					if(item.id!=2){
						item = null;
					}	
				}else if(tutorialState == Tutorial.step_3_0 || tutorialState == Tutorial.step_3_2){
					if(item.id!=2){
						item = null;
					}	
				}else if(tutorialState == Tutorial.step_5_0 || tutorialState == Tutorial.step_6_0){
					if(QuestManager.tutorialObjArray.size() <= 0 || QuestManager.tutorialObjArray.get(0).id!=item.id)
					{
						item = null;
					}
				}else{
					// other tutorial steps ignore clicks on map items
					item = null;
				}
			}
		}
		return item;
	}
	
	/**
	 * Map extensions can be bought only when no tutorial step is active.
	 */
	private boolean getIsCanExtend()
	{
		boolean isExt = false;
		
		Tutorial tutorialState = QuestManager.tutorialStep;
		
		if(tutorialState==Tutorial.unknown)
		{
			isExt = true;
		}
		
		return isExt;
	}
	
	/**
	 * Picks by color readback. A 1x1 scissor is set at (x, height-y) because GL rows count from
	 * the bottom, so a tap at y=100 on a 480-high screen reads row 380. Candidates are scanned
	 * from the end of the queue, the last drawn first, so the topmost hit wins. A tapped drop is
	 * clicked and returns null. Every return path disables the scissor test first.
	 */
	private MapObject processClick(int x, int y) {
		MtApplication App = MtApplication.getInstance();
		MapObject result = null;
		
		ArrayList<MapObject> queue = App.map.getRenderQueue();
		
		SpriteState state = SpriteState.NORMAL;		
		
		GL10 gl = Gdx.graphics.getGL10();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		gl.glScissor(x, height-y, 1, 1);
		if (this.tool != null && this.showBasementsOnly) {
			if (this.tool instanceof PointerTool) {
				Drop d = MtApplication.getInstance().player.dm.getDrop(x, y, this.m, this.t, this.height);
				if (d != null) {
					d.onClick();
					gl.glDisable(GL10.GL_SCISSOR_TEST);
					return null;
				}
				
				// Notification bubbles win over sprites, so a bubble over another building selects
				// the bubble's owner.
				for (int i = queue.size(); --i >= 0;) {
					MapObject item = queue.get(i);
					if (this.t.hitTestNotification(item, x, y)) {
						gl.glDisable(GL10.GL_SCISSOR_TEST);
						return item;
					}
				}				
			}			
				
			for (int i = queue.size(); --i >= 0;) {
				MapObject item = queue.get(i);
				if (this.t.hitTestBasement(item, x, y)) {
					// Only the basement outline is drawn for the test, so basements-only picking
					// matches outlines rather than sprites.
					this.spriteBatch.begin();
					this.renderer.drawOutline(this.spriteBatch, item, this.t, true, false);
					this.spriteBatch.end();
					int[] pb = new int[1];			
				    IntBuffer ib = IntBuffer.wrap(pb);
					((Buffer) ib).position(0);

					gl.glReadPixels(x, height-y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
										
					// The mask keeps the low three bytes of the pixel; the item counts as hit when
					// any of them is non-zero.
					int p = ib.get(0) & 0x00ffffff;
	
					if (p != 0) {					
						result = item;
						break;								
					}				
				}
			}
			gl.glDisable(GL10.GL_SCISSOR_TEST);
			return result;
		} else {
			Drop d = MtApplication.getInstance().player.dm.getDrop(x, y, this.m, this.t, this.height);
			if (d != null) {
				d.onClick();
				gl.glDisable(GL10.GL_SCISSOR_TEST);
				return null;
			}

			for (int i = queue.size(); --i >= 0;) {
				MapObject item = queue.get(i);
				if (this.t.hitTestNotification(item, x, y)) {
					gl.glDisable(GL10.GL_SCISSOR_TEST);
					return item;
				}
			}
			
			// Reads the clickX/clickY fields, which equal x and y when this is reached from
			// processClick().
			if (getIsCanExtend() && this.fogOfWar.hitTestBuyExtension(this.clickX, this.clickY)) {
				UI.showWindow(new BuyWindow(new BuyWindowModel(UI.getBatch(), "extension", "mapExtension", this)));
				gl.glDisable(GL10.GL_SCISSOR_TEST);
				return null;
			}

			
			// A bounding-box hit is not enough; the sprite is drawn and the pixel read, so
			// transparent parts of a sprite let the tap fall through to items below.
			for (int i = queue.size(); --i >= 0;) {
				MapObject item = queue.get(i);
				if (this.t.hitTest(item, x, y)) {
					this.spriteBatch.begin();
					this.renderer.drawSprite(this.spriteBatch, item, state, this);
					this.spriteBatch.end();
					
					int[] pb = new int[1];			
	
				    IntBuffer ib = IntBuffer.wrap(pb);
					((Buffer) ib).position(0);
										
					gl.glReadPixels(x, height-y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);		
					
					int p = ib.get(0) & 0x00ffffff;
	
					if (p != 0) {					
						result = item;
						break;								
					}				
				}
			}
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
						
		return result;
	}
	
	/**
	 * Any previous tool is detached first. The cast assumes the global input processor is an
	 * InputMultiplexer, and onAttach runs once the tool receives input.
	 */
	public void attachTool(ViewportTool t) {
		this.dettachTool();
		this.tool = t;
		
		InputMultiplexer input = (InputMultiplexer)Gdx.input.getInputProcessor();
		input.addProcessor(this.tool);
		
		this.tool.onAttach();
	}	
	
	/**
	 * Clearing cursor stops render() from drawing cursor outlines and tinting consumers.
	 */
	public void dettachTool() {
		if (this.tool != null) {
			this.tool.unregisterTriggers();
			
			InputMultiplexer input = (InputMultiplexer)Gdx.input.getInputProcessor();
			input.removeProcessor(this.tool);
			
			this.tool.cursor = null;
			this.tool = null;
		}
	}
	
	public void setActiveItem(MapObject hit) {
		this.activeItem = hit;
	}
	
	/**
	 * Proposes panT plus the delta, maps the framed surface to the screen with a fresh matrix, and
	 * moves the pan back in surface units by dividing the screen gap by scaleT. A surface wider
	 * than the screen may not show a gap at either side, and a narrower one may not leave the
	 * screen. At scale 0.5 with surf.left at 40 on a wide surface, pan.x drops by 40 / 0.5 = 80.
	 * The y axis follows the same rules.
	 */
	private Point getPan(int dx, int dy) {
		computeMatrix();		
		
		Point pan = new Point(panT.x + dx , panT.y + dy);
		Rect screen = cumputeScreenXY();
		Rect surf = getSurfaceToScreen(pan);
		
		if (surf.width() > screen.width()) {
			if (surf.left >= screen.left) {
				pan.x -= (surf.left - screen.left) / this.scaleT;
			} else if (surf.right < screen.right) {
				pan.x += (screen.right - surf.right) / this.scaleT;
			} 
		} else {
			if (surf.left <= screen.left) {
				pan.x -= (surf.left - screen.left) / this.scaleT;
			} else if (surf.right > screen.right) {
				pan.x += (screen.right - surf.right) / this.scaleT;
			} 
		}		
		
		if (surf.height() > screen.height()) {
			if (surf.top >= screen.top) {
				pan.y -= (surf.top - screen.top) / this.scaleT;
			} else if (surf.bottom < screen.bottom) {
				pan.y += (screen.bottom - surf.bottom) / this.scaleT;
			} 
		} else {
			if (surf.top <= screen.top) {
				pan.y -= (surf.top - screen.top) / this.scaleT;
			} else if (surf.bottom > screen.bottom) {
				pan.y += (screen.bottom - surf.bottom) / this.scaleT;
			} 
		}	
		return pan;
	}	
	
	public void setPan(int dx, int dy) {
		// Any running pan animation is cancelled so a direct pan is not overwritten by later
		// animation ticks.
		if (this.panAnimator != null) {
			if (this.panAnimator.getRemaining() > 0) {
				this.panAnimator.cancel();
			}
		}
		this.panT = getPan(dx, dy);
	}
	
	/**
	 * Finds the surface point under the screen center by applying the inverse of m, then pans by
	 * the difference to (x, y). A smooth move clamps the destination first, jumps at once when
	 * under 30 units, and otherwise animates for 250 ms. The non-smooth path clamps each axis in
	 * its own setPan call.
	 */
	public void lookAt(int x, int y, boolean smooth) { 
		Point dims = getDimensions();
		dims.x /= 2;
		dims.y /= 2;
		Vector3 pv = new Vector3(dims.x, dims.y, 0);
		pv.mul(m.cpy().inv());		

		Point centerOnSurface = this.t.screenToSurface(new Point ( (int)pv.x, (int)pv.y ));
		
		final Point offset = new Point(centerOnSurface.x - x, centerOnSurface.y - y);
		
		if (smooth) {
			Point panDest = getPan(offset.x,offset.y);	
			final Point panFrom = getPan();
			
			offset.x = panDest.x - panFrom.x;
			offset.y = panDest.y - panFrom.y;
			
			if (Math.sqrt(offset.x * offset.x + offset.y * offset.y) < 30) {
				lookAt(x,y,false);
			} else {			
				if (this.panAnimator != null) {
					if (this.panAnimator.getRemaining() > 0) {
						this.panAnimator.cancel();
					}
				}
				this.panAnimator = new MtCountDownTimer(250, 1) {	
					
					private int progressAcc = 0;
					private float progress = 0.f;
										
					@Override
					public void onTick(long delta) {
						progressAcc += delta;
						// Quadratic ease-out with c = 1. At 125 of 250 ms, t/d = 0.5 gives -0.5 *
						// (0.5 - 2) = 0.75 of the distance.
						progress = ease(progressAcc, 0f, 1f, 250f);
						if (progress < 1) {							
							setPanTo((int)(panFrom.x + offset.x * progress), (int)(panFrom.y + offset.y * progress));
						} else {
							// The last tick sets the exact endpoint, so int truncation of progress
							// steps cannot leave the view short.
							setPanTo(panFrom.x + offset.x, panFrom.y + offset.y);
							cancel();
						}
					}			
					@Override
					public void onFinish(long overshootTicks, long overshootMillisecs) {}
					
					private float ease(float t, float b, float c, float d) {
				        return -c * (t/=d) * (t-2) + b;
				    }					
				};				
				this.panAnimator.start();						
			}
		} else {
			setPan(offset.x, 0);
			setPan(0, offset.y);
		}
	}	
	

	/**
	 * Writes panT without clamping; the animation only steps between endpoints that getPan already
	 * clamped.
	 */
	protected void setPanTo(int x, int y) {
		panT.x = x;
		panT.y = y;		
	}

	private Point getPan() {
		return getPan(0,0);
	}

	/**
	 * Centers on the middle of the cached sprite region; a region at (100,200) sized 64x48 gives
	 * (132,224). When no sprite can be cached, it falls back to the center of the basement in map
	 * coordinates.
	 */
	public void lookAt(MapObject item, boolean smooth) {
		if (item.cachedSprite == null) {
			item.forceCacheSprite(SpriteState.NORMAL);
		}
		Point surf;
		
		if (item.cachedSprite == null) {
			surf = Transform.mapToSurface(item, new Point (item.getMapCords().x+item.getBasement().x/2,item.getMapCords().y+item.getBasement().y/2));
		} else {
			TextureAtlas.AtlasRegion r = item.cachedSprite.getAtlasSprite().getAtlasRegion();
			surf = new Point(item.cachedSpriteSurface);
			surf.x += r.originalWidth / 2;
			surf.y += r.originalHeight / 2;
		}
	
		lookAt(surf.x, surf.y, smooth);
	}
	
	/**
	 * Same centering as lookAt(MapObject), but the sprite case aims 200 units left of the sprite
	 * center. It acts only while bLookingAtOnce is false.
	 */
	public void lookAtTutorial(MapObject item, boolean smooth) {
		
		if(!bLookingAtOnce)
		{
			if (item.cachedSprite == null) {
				item.forceCacheSprite(SpriteState.NORMAL);
			}
			Point surf;
			
			if (item.cachedSprite == null) {
				surf = Transform.mapToSurface(item, new Point (item.getMapCords().x+item.getBasement().x/2,item.getMapCords().y+item.getBasement().y/2));
			} else {
				TextureAtlas.AtlasRegion r = item.cachedSprite.getAtlasSprite().getAtlasRegion();
				surf = new Point(item.cachedSpriteSurface);
				surf.x += r.originalWidth / 2 - 200;
				surf.y += r.originalHeight / 2;
			}
		
			lookAt(surf.x, surf.y, smooth);	
			
			bLookingAtOnce = true;
		}
	}
	
	private Rect cumputeScreenXY() {

		return new Rect(0,0, width, height);
	}
	
	public int  getScreenHeight(){
		return this.height;
	}
	
	public int  getScreenWidth(){
		return this.width;
	}
	
	/**
	 * The background rectangle grown by framePadding on every side.
	 */
	private Rect getSurfaceDimensions() {		
		int sWidth = bg.getDimensions().x;
		int sHeight = bg.getDimensions().y;
		
		return new Rect(bg.surface.x - bg.framePadding, bg.surface.y - bg.framePadding, bg.surface.x + sWidth + bg.framePadding, bg.surface.y + sHeight + bg.framePadding);
	}
	
	/**
	 * Adds the frame thickness through a negative inset and shifts the corners by pan and view
	 * center before applying m. It uses m as is, so getPan calls computeMatrix first.
	 */
	private Rect getSurfaceToScreen(Point pan) {
		Matrix4 transform = this.m;
		
		Rect surf = getSurfaceDimensions();
		
		surf.inset((int)-bg.getFrameThickness(),(int)-bg.getFrameThickness());
		
		Vector3 tl = new Vector3(surf.left + pan.x + t.viewCenterX, pan.y + t.viewCenterY + surf.top, 0);
		Vector3 br = new Vector3(surf.right + pan.x + t.viewCenterX, pan.y + t.viewCenterY + surf.bottom, 0);
		
		tl.mul(transform);
		br.mul(transform);
		
		surf.left = Math.round(tl.x);
		surf.right = Math.round(br.x);
		surf.top = Math.round(tl.y);
		surf.bottom = Math.round(br.y);
		
		return surf;
	}	
	
	/**
	 * Per-axis ratio of screen to framed surface; the larger one makes the surface cover both
	 * axes. An 800x480 screen over a 1600x1200 surface with no frame gives 0.5 and 0.4, so 0.5.
	 */
	public float minScale() { //test for entire surface
		Rect surface = getSurfaceDimensions();
		
		float sX = (float)getScreenWidth() / (surface.width() + 2 * bg.getFrameThickness());
		float sY = (float)getScreenHeight() / (surface.height() + 2 * bg.getFrameThickness());		
		return Math.max(sX, sY);
	}

	
	private void showBounds(SpriteBatch spriteBatch) {
		Matrix4 transform = this.m;

		Point pan = new Point(panT.x, panT.y);
		
		Rect surface = getSurfaceDimensions();
		
		Vector3 tl = new Vector3(surface.left + pan.x + t.viewCenterX, -(pan.y + t.viewCenterY +surface.top), 0);
		Vector3 br = new Vector3(surface.right + pan.x + t.viewCenterX, -(pan.y + t.viewCenterY +surface.bottom), 0);
		
		Vector3 tl0 = new Vector3(tl);
		Vector3 br0 = new Vector3(br);
		
		tl0.mul(transform);
		br0.mul(transform);
	}	
	
	public float getScale() {
		return this.scaleT; 
		
	}
	
	/**
	 * Unboxes newScale for the comparison, so a null argument throws here.
	 */
	public void scale(Float newScale) {
		if (this.scaleT != newScale) {			
			doScale(newScale);
		}			
	}	
	
	private void doScale(Float newScale) {
		// If minScale() exceeds MAX_SCALE, Math.min wins and the zoom stays at 1.0. The pan is
		// clamped again, because the visible area changes with the zoom.
		this.scaleT = Math.min(MAX_SCALE, Math.max(newScale, minScale()));
		
		this.setPan(0,0);		
	}	
	
	/**
	 * Only records the tap; render() resolves it on the next frame, where the GL calls for picking
	 * are made.
	 */
	public void setClick(int x, int y) {
		this.clickX = x;
		this.clickY = y;
	}

	/**
	 * Stays null until the first smooth lookAt that moves far enough to animate.
	 */
	private MtCountDownTimer panAnimator;

	public Matrix4 getTransform() {
		return this.m;
	}
	
	public Point getDimensions() {
		return new Point(this.width, this.height);
	}
	
	public Matte getBackground() {
		return this.bg;
	}
	
	/**
	 * Tests the raw screen point first, then the point mapped into surface coordinates. The peek's
	 * top-left y is moved down by the region height before either test.
	 */
	public boolean getHitBuildingPeek(int x, int y) {
		if (this.renderer.buildingPeekSprite != null) {
			Vector3 pv = new Vector3(x, y, 0);
			pv.mul(m.cpy().inv());
			Point surf  = this.t.screenToSurface(new Point ( (int)pv.x, (int)pv.y ));
			Point tl = new Point( (int)this.renderer.buildingPeekSprite.getX(), (int)this.renderer.buildingPeekSprite.getY());
			TextureAtlas.AtlasRegion reg = this.renderer.buildingPeekSprite.getAtlasRegion();
			tl.y +=  reg.getRegionHeight();		
			return this.t.hitTestAtlasSprite(this.renderer.buildingPeekSprite, tl, x, y)?  true :this.t.hitTestAtlasSprite(this.renderer.buildingPeekSprite, tl, surf.x, surf.y) ;
		}
		return false;
	}
	
	public com.badlogic.gdx.graphics.g2d.SpriteBatch getBatch() {
		return this.spriteBatch;
	}

}
