/*
 * Parses the game's JSON configuration (item library, shop, level map, drop tables, daily rewards)
 * into lazily built item settings and sprite templates, and owns the texture atlases, outline
 * sprites and fonts used to draw them. Atlas loading is polled: loadTextures queues atlases on a
 * libGDX AssetManager, and isLoading() must be called repeatedly until it returns false, which is
 * when the atlas fields and fonts get set. Sprite requests flow getSprite, then loadSprite or a
 * shade method, then getAtlasSprite and findRegion, which searches the atlases in a fixed order
 * and caches each url's result. Downloading the extra asset pack, unloading textures and pausing
 * all clear these caches and tell map objects to rebuild their sprites.
 */
package com.elravo.enchantedrealm.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.elravo.enchantedrealm.AppSettings;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.QuestManager.Tutorial;
import com.elravo.enchantedrealm.render.MtAnimation;
import com.elravo.enchantedrealm.render.MtSprite;
import com.elravo.enchantedrealm.render.SpriteState;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.types.AnimationSettings;
import com.elravo.enchantedrealm.types.DropProbability;
import com.elravo.enchantedrealm.types.ItemCost;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.LevelMapEntry;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.QuestTemplate;
import com.elravo.enchantedrealm.types.SpriteTemplate;
import com.elravo.enchantedrealm.util.AssetDownloader;
import com.elravo.enchantedrealm.util.MtFileHandleResolver;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.StorageHelper;
import com.privolio.ui.UIManager;
import com.privolio.ui.models.HudModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Library of assets, item data, sprite templates and texture resources.
 * */

public class ItemLibrary implements AssetErrorListener {
	
	/**
	 * Townhall levels up to this value use bundled castle atlases; higher levels load from the
	 * downloaded pack when it is present.
	 */
	private static final int BUNDLED_TOWNHALL_LEVEL = 5;
	/**
	 * Minimum player level at which requestAdditionalAssets shows the download button.
	 */
	public static final int REQ_LEVEL_TO_DOWNLOAD_ASSETS = 3;
	public static final int REQ_LEVEL_TO_DOWNLOAD_ASSETS_FORCE = 5;
	private static final String missingSpriteUrl = "ma-graph-building-missing";

	/**
	 * Null until the first getQuests or getQuest call, which fills it through loadQuests.
	 */
	private HashMap <Integer, QuestTemplate> questLib;
	
	// collection parts
	public HashMap <String,ItemSettings> lib = new HashMap <String,ItemSettings> ();
	/**
	 * Keyed by getCacheKey, so there is one sprite per url and state pair; shaded states are
	 * clones of the NORMAL entry.
	 */
	public HashMap <String, MtSprite> cache = new HashMap <String, MtSprite> ();
	public HashMap <String, MtSprite> hitCache = new HashMap <String, MtSprite> ();
	/**
	 * findRegion stores a one-element list per url, which may hold null, so a failed lookup stays
	 * cached until emptyCache; findRegions reads the same map.
	 */
	private HashMap <String, List<AtlasRegion>> regionsCache = new HashMap <String, List<AtlasRegion>> ();
	/**
	 * Filled on demand by buildingState from the "buildingStates" JSON object.
	 */
	public HashMap <String, SpriteTemplate> buildingSpriteCache = new HashMap <String, SpriteTemplate> ();
	public HashMap <String, SpriteTemplate> artSpriteCache = new HashMap <String, SpriteTemplate> ();
	/**
	 * Keys are asset names, "<type>" entries or the "<*>" wildcard; getDropped merges the three
	 * levels.
	 */
	public HashMap <String, DropProbability> probabilities = new HashMap <String, DropProbability> ();
	
	public ArrayList<ItemCost> daylyReward = new ArrayList<ItemCost>(7);
	
	/**
	 * Entry i is built with level number i+1, so the first JSON entry is level 1.
	 */
	public ArrayList<LevelMapEntry> levelMap = new ArrayList<LevelMapEntry>();
	
	/**
	 * Main bundled atlas; it also supplies the outline regions and the missing-sprite fallback
	 * region.
	 */
	private TextureAtlas atlas;
	public AtlasSprite outlineNormal;
	public AtlasSprite outlineCollide;
	public AtlasSprite outlineAffection;
	
	
	/**
	 * Optional bundled atlas, not queued on slow devices; findRegion searches it first.
	 */
	private TextureAtlas atlasGfx = null;
	/**
	 * Atlas from the downloaded pack; its presence alone decides hasAllAssets.
	 */
	private TextureAtlas atlasEx = null;
	private TextureAtlas atlasGfxEx = null;
	/**
	 * Castle atlas for current_townhall_level, loaded directly rather than through the manager.
	 */
	private TextureAtlas atlasTowhhall;
	
	
	/**
	 * Created only on the first completed isLoading(); dispose calls them without null checks.
	 */
	public BitmapFont font;
	public BitmapFont fontDrop;
	public BitmapFont fontNotify;
	
	/**
	 * Makes requestAdditionalAssets show the download button only once, until
	 * forceRrequestAdditionalAssets clears it.
	 */
	public boolean hasRequestedAdditionalAssets = false; 
	private int current_townhall_level = 0;
	private JSONObject items;
	private JSONObject root;
	public Store store;
	/**
	 * True while the pack download runs; blocks a second download and the download prompt.
	 */
	public boolean isLoading = false;
	/**
	 * Starts true, so getAtlasSprite and findRegions return null until isLoading() has finished
	 * loading the atlases.
	 */
	public boolean isLoadingTextures = true;
	JSONObject buildingStates;
	public int collectionIngredientPrice = 1;
	/**
	 * Limits font creation and viewport.onLoadedTextures to the first completed load; later
	 * reloads skip them.
	 */
	private boolean justStarted = true;
	public CollectionManager cm;
	private AssetManager manager = new AssetManager();
	
	/**
	 * Routes atlas and texture loading through MtFileHandleResolver and registers this object as
	 * error listener, so a failed load only leaves the related atlas unset.
	 * Texture.setAssetManager lets libGDX reload managed textures through this manager after a GL
	 * context loss.
	 */
	public ItemLibrary() {
		manager.setErrorListener(this);
		manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(new MtFileHandleResolver()));
		manager.setLoader(Texture.class, new TextureLoader(new MtFileHandleResolver()));
		Texture.setAssetManager(manager);
	}
	
	/**
	 * Any required key that is missing throws JSONException, which is logged and skips every later
	 * step; root is assigned last, so it stays null in that case.
	 */
	public ItemLibrary(JSONObject root) {
		this();
		try {
			items = root.getJSONObject("itemLibrary");
			store = new Store(root.getJSONArray("shop"));

			// This local array shadows the field; entries are added to this.levelMap.
			JSONArray levelMap = root.getJSONArray("levelMap");
			for(int i=0; i < levelMap.length(); i++)
				this.levelMap.add(new LevelMapEntry(levelMap.getJSONObject(i), i+1));

			JSONObject probs = root.getJSONObject("drops");
			@SuppressWarnings("unchecked")
			Iterator<String> itr = probs.keys();
			while (itr.hasNext()) {
				String asset = itr.next();
				probabilities.put(asset, new DropProbability(probs.getJSONObject(asset)));
			}	
			buildingStates = items.getJSONObject("buildingStates");

			JSONArray rewards = root.getJSONArray("daylyreward");
			for(int i=0; i < rewards.length(); i++) {
				ItemCost reward = new ItemCost(rewards.getJSONObject(i));
				daylyReward.add(reward);
			}
			
			// Defaults to 1 when the key is absent.
			collectionIngredientPrice = root.optInt("collection_ingredient_price",1);

			this.root = root;
			
		} catch (JSONException e) {
			MtLog.ex(e);
		}	
	}
	
	/**
	 * Starts a pack download only when the downloaded atlas is missing and no download is running.
	 * The completion callback hides the download button, clears every sprite cache so objects
	 * rebuild against new atlases, shows the splash screen on the UI thread, queues the downloaded
	 * atlases and sets isLoadingTextures so the next isLoading() poll picks them up.
	 */
	public void downloadAssets ()
	{
		if (! hasAllAssets() && ! isLoading){
			isLoading = true;
			String url = AssetDownloader.buildURL("pak.zip");
			
			AssetDownloader loader = new AssetDownloader(url ,"tmp.zip" , new Runnable() {
				@Override
				public void run() {
					MtTycoonActivity.getCurrent().viewport.UI.getHud().download.setVisible(false);
					emptyCache();
					emptyLocalCaches();
					isLoading = false;
					MtTycoonActivity.getCurrent().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							MtTycoonActivity.getCurrent().showSplashScreen();
						}
					});
					doLoadExtAtlases();
					isLoadingTextures = true;
				}
			});
			loader.doDownload();
		}
	}
	
	/**
	 * Tells the forest, every render-queue object, the townhall and the viewport layers to drop
	 * cached sprites after the library caches were cleared. Each viewport step has its own catch,
	 * so one failing or absent layer does not stop the rest.
	 */
	protected void emptyLocalCaches() {
		WorldMap AppMap = MtApplication.getInstance().map;

		AppMap.forest.clearCache();
		ArrayList<MapObject> objects = AppMap.getRenderQueue();
		
		for (MapObject o : objects) {
			o.onSpriteChange();
		}
		
		if (AppMap.townHall != null)
			AppMap.townHall.onSpriteChange();
			
		Viewport v = MtTycoonActivity.getCurrent().viewport;
		
		try {
			v.getBackground().onSpriteChange();
		}
		catch (Exception e) {
		}
		try {
			v.fogOfWar.clearCache();
		}
		catch (Exception e) {
		}
		try {
			v.cloudsManager.clearCache();
		}
		catch (Exception e) {
		}
		
		try {
			v.walkerManager.clearCache();
		}
		catch (Exception e) {
		}
		
		try {
			v.renderer.resetPeekCache();
		}
		catch (Exception e) {
		}
		
		
	}

	private String getExtAtlasPath() {
		return AssetDownloader.getContentPath("") + "downloadable/pack";
	}
	
	private String getExtGfxAtlasPath() {
		return AssetDownloader.getContentPath("") + "downloadable/gfx/pack";
	}

	/**
	 * Always true, so doLoadExtAtlases always queues the downloaded atlases; when the files are
	 * absent the load fails quietly through error() and the later manager.get in isLoading throws,
	 * leaving atlasEx null.
	 */
	public boolean loadExtAtlases() {
		return true;
	}
	public void doLoadExtAtlases() {
		if (loadExtAtlases())
		{
			manager.load(getExtAtlasPath(), TextureAtlas.class);
			if (! AppSettings.isSlowDevice()) {
				manager.load(getExtGfxAtlasPath(),TextureAtlas.class);
			}
		}
	}
	/**
	 * Clears the sprite and region caches and destroys the UI renderer's cache context before
	 * disposing atlases, so nothing cached keeps pointing at freed textures. The main bundled
	 * atlas is kept.
	 */
	public void unLoadExternalTextures() {
		emptyCache();
		emptyLocalCaches();
		try {
			UIManager ui = MtTycoonActivity.getCurrent().viewport.UI;
			ui.getTWL().getGUI().getRenderer().getActiveCacheContext().destroy();
		} catch (Exception e) {
		}
		if (atlasEx != null) {
			atlasEx.dispose();
			atlasEx = null;
		}
		if (atlasGfx != null){
			atlasGfx.dispose();
			atlasGfx = null;
		}
		if (atlasEx != null){
			atlasEx.dispose();
			atlasEx = null;
		}
		if (atlasGfxEx != null){
			atlasGfxEx.dispose();
			atlasGfxEx = null;
		}
		if (atlasTowhhall != null){
			atlasTowhhall.dispose();
			atlasTowhhall = null;
		}
		
	}
	/**
	 * Checks only the downloaded atlas.
	 */
	public boolean hasAllAssets() {
		if (atlasEx == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * On a missing key nothing is cached and null is returned, so the parse is retried and logged
	 * on every later call.
	 */
	public SpriteTemplate buildingState(String signature){
		if (!buildingSpriteCache.containsKey(signature)) {
			try{
				buildingSpriteCache.put(signature,new SpriteTemplate(buildingStates.getJSONObject(signature)));
			}catch(Exception e){
				MtLog.ex(e);
			}
		}
		return buildingSpriteCache.get(signature);
	}
	
	public Store getStoreItems(){
		return store;
	}
    

    
    /**
     * A missing asset returns null without caching, so each later request logs the JSON error
     * again.
     */
    public ItemSettings getAsset(String asset) {
    	if (!lib.containsKey(asset)) {
    		JSONObject value;
			try {
				value = items.getJSONObject(asset);
	        	lib.put(asset, new ItemSettings(value, asset));
	
			} catch (JSONException e) {
				MtLog.ex(e);
				return null;
			}
    	}
    	return lib.get(asset);
    }
    
    /**
     * The id argument is not part of the key, so every id shares one sprite per state. Example:
     * url "farm" and state BUSY give "farm:" followed by the state's string form.
     */
    private String getCacheKey(String url, SpriteState state, int id){
    	StringBuilder s = new StringBuilder(100);
    	s.append(url);
    	s.append(":");
    	s.append(state);
    	return s.toString();
    }
    
    /**
     * Builds a missing entry on demand: NORMAL loads from the atlases, while every other state
     * clones the NORMAL sprite through a recursive getSprite call, then recolors it. A null source
     * gives null, and an unhandled state is logged and gives null.
     */
    public MtSprite getSprite (SpriteTemplate source, SpriteState state, int id){
    	
    	MtSprite sprite = null;
    	if (source != null) {
    		
    		String url = source.url;
    		String key = getCacheKey(url, state, id);
        	if (state == SpriteState.NORMAL){
        		if (cache.get(key) == null)
        			loadSprite (source);
                sprite = cache.get(key);
        	}
        	else if (state == SpriteState.TINTED){
        		if (cache.get(key) == null)
        			shadeSpriteAsTinted (source, id);
                sprite = cache.get(key);
        	}
        	else if (state == SpriteState.BROKEN){
        		if (cache.get(key) == null)
        			shadeSpriteAsBroken (source, id);
                sprite = cache.get(key);
        	}
        	else if (state ==  SpriteState.BUSY){
        		if (cache.get(key) == null)
        			shadeSpriteAsBusy (source, id);
                sprite = cache.get(key);
        	}
        	else if (state == SpriteState.CURSOR){
        		if (cache.get(key) == null)
        			shadeSpriteAsCursor (source, id);
                sprite = cache.get(key);
        	}
        	else
        		MtLog.d("getSprite failed get " + url + " as " + state);
    	}
		return sprite;

    }
    
    /**
     * Cloning keeps the grey 0.7 tint off the shared NORMAL sprite.
     */
    private void shadeSpriteAsBusy (SpriteTemplate source, int id) {
    	MtSprite sprite = getSprite(source, SpriteState.NORMAL, id).clone();
		sprite.setColor(new Color(0.7f,0.7f,0.7f,1f));
		sprite.setState(SpriteState.BUSY);
		cache.put (getCacheKey(source.url,SpriteState.BUSY, id), sprite);
    }
    
    /**
     * Same image and color as NORMAL; only the state flag differs.
     */
    private void shadeSpriteAsCursor (SpriteTemplate source, int id) {
    	MtSprite sprite = getSprite(source, SpriteState.NORMAL, id).clone();
		sprite.setState(SpriteState.CURSOR);
		cache.put (getCacheKey(source.url,SpriteState.CURSOR, id), sprite);
    }
    
	private void shadeSpriteAsTinted(SpriteTemplate source, int id) {
		MtSprite sprite = getSprite(source, SpriteState.NORMAL, id).clone();
		// Green channel 200/256 is about 0.78, with red and blue at zero.
		sprite.setColor(new Color(0f,200f/256f,0f,1f));
		sprite.setState(SpriteState.TINTED);
		cache.put(getCacheKey(source.url,SpriteState.TINTED, id), sprite);
	}	
	
	private void shadeSpriteAsBroken(SpriteTemplate source, int id) {
		MtSprite sprite = getSprite(source, SpriteState.NORMAL, id).clone();
		// Darker grey (0.4) than the busy tint (0.7).
		sprite.setColor(new Color(0.4f,0.4f,0.4f,1f));
		sprite.setState(SpriteState.BROKEN);
		cache.put(getCacheKey(source.url, SpriteState.BROKEN, id), sprite);
	}
    
	/**
	 * Returns a new AtlasSprite on every call, or null while textures are loading or when no
	 * region is found; the url goes through StorageHelper.prepUrl first.
	 */
	public AtlasSprite getAtlasSprite(String url) {
    	
		AtlasSprite sprite = null;
		
		if (!isLoadingTextures) {
			AtlasRegion region = findRegion (StorageHelper.prepUrl(url));
			if (region != null)
			{
				sprite = new AtlasSprite(region);
			}
		}
    	return sprite;
    }
    
	/**
	 * Searches atlasGfx, atlas, atlasEx, atlasGfxEx and then the castle atlas, and the first hit
	 * wins. The castle atlas is loaded on demand at current_townhall_level. If all of these miss,
	 * the main atlas's missing-sprite region is used and the download prompt is requested; the
	 * main atlas must already be set here.
	 */
	private AtlasRegion findRegion(String url) {
		AtlasRegion region;
		if (regionsCache.containsKey (url))
		{
			region = regionsCache.get(url).get(0);
		}
		else
    	{
			
    		region = null;
    		if (atlasGfx != null) {
    			region = atlasGfx.findRegion (url);
    		}
    		
    		if (region == null && atlas != null) {
    			region = atlas.findRegion (url);
    		}
    		
    		if (region == null && atlasEx != null) {
    			region = atlasEx.findRegion (url);
    		}
    		
    		if (region == null && atlasGfxEx != null) {
    			region = atlasGfxEx.findRegion(url);
    		}
    		
    		if (region == null){
    			if (this.atlasTowhhall == null)
    				requestTownhallAtlasBylevel(this.current_townhall_level);
    			
    			if(atlasTowhhall != null)
    				region = atlasTowhhall.findRegion(url);
    		}
    		
    		if (region == null) {
    			MtLog.d("sprite not found: " + url);
    			AtlasRegion lastResort = atlas.findRegion(missingSpriteUrl);
    			if(lastResort == null) {
    				MtLog.e("sprite not found AT ALL: " + url);
    				requestAdditionalAssets();
    				region = null;
    			} else {
    				MtLog.e("sprite with URL"+url+" replaced with default sprite");
    				requestAdditionalAssets();
    				region = lastResort;
    			}
    		}
    		
    		// The result is cached even when null, so a miss logs and prompts only once per url
    		// until emptyCache.
    		ArrayList<AtlasRegion> cc = new ArrayList<AtlasRegion>(1);
    		cc.add(region);
			regionsCache.put (url, cc);
    		
    	}
		return region;
	}
    
    /**
     * Runs through MtApplication.post and clears the once-only flag, so the download button can
     * appear again.
     */
    public void forceRrequestAdditionalAssets () {
    	MtApplication.post(new Runnable() {
			
			@Override
			public void run() {
		    	MtLog.i("forceRrequestAdditionalAssets");
				hasRequestedAdditionalAssets = false;
				requestAdditionalAssets();
			}
		});
	}
    
	/**
	 * Shows the download button only when the pack is absent, it was not already requested, the
	 * tutorial step is Tutorial.unknown, the player is at least level 3 and no download is
	 * running. Example: a level 2 player gets nothing; at level 3 the button appears once.
	 */
	public void requestAdditionalAssets(){
    	if (! this.hasAllAssets()
    			&& ! hasRequestedAdditionalAssets
    			&& QuestManager.tutorialStep == Tutorial.unknown
    			&& MtApplication.getInstance().player.exp.getLevel() >= REQ_LEVEL_TO_DOWNLOAD_ASSETS
    			&& ! isLoading) {
    		hasRequestedAdditionalAssets = true;
    		HudModel hudModel = (HudModel)MtTycoonActivity.getCurrent().viewport.UI.getHud().getModel();
    		hudModel.showDownloadButton();
    	}
    }
	
	/**
	 * Builds the NORMAL sprite. If the template has a "working" animation with regions under its
	 * url, an MtAnimation is attached and randomized. The sprite is always created, even when the
	 * atlas lookup returns null. The id 0 in the key is irrelevant because getCacheKey ignores
	 * ids.
	 */
	private void loadSprite(SpriteTemplate source) {
		String url = source.url;
		AtlasSprite src = getAtlasSprite(url);
		
		MtAnimation animation = null;
		if (source.animations != null && source.animations.containsKey("working")) {
			AnimationSettings aSettings = source.animations.get("working");
			List<AtlasRegion> regions = findRegions(aSettings.url);
			if (regions != null && regions.size() > 0) {
				animation = new MtAnimation(aSettings.durations, regions, aSettings.offset, aSettings.flip);
				animation.randomize ();
			}
		}
		
		MtSprite sprite = new MtSprite(source, src, animation);
		String key = getCacheKey(url, SpriteState.NORMAL, 0);
		sprite.setState(SpriteState.NORMAL);
		// White resets any tint so NORMAL draws the texture's own colors.
		sprite.setColor(new Color(Color.WHITE));
		cache.put (key, sprite);
	}

	public Store getShop() {
		return store;
	}
	
	/**
	 * Returns a fresh list in HashMap order, so callers may change it without touching questLib.
	 */
	public ArrayList<QuestTemplate> getQuests() {
		if (questLib == null)
		{
			loadQuests ();
		}
		
		return new ArrayList<QuestTemplate> (questLib.values());
	}
	
	public QuestTemplate getQuest(int id) {
		if (questLib == null)
		{
			loadQuests();
		}
		return questLib.get(id);
	}
	
	/**
	 * questLib is assigned before parsing, so any failure leaves a partly filled or empty map that
	 * is never reloaded. Keys must parse as integers; a non-numeric key, or a missing
	 * "questLibrary" object, is caught and stops the parse at that point.
	 */
	private void loadQuests() {
		questLib = new HashMap<Integer, QuestTemplate> ();
		String json =  StorageHelper.loadToString("quests");
		try {
			JSONObject root = new JSONObject(json);
			JSONObject quests = root.optJSONObject("questLibrary");
			Iterator<String> iter =  quests.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				int id = Integer.parseInt(key);
				questLib.put(id, new QuestTemplate(quests.getJSONObject(key), id));
			}
		} catch (Exception e) {
			MtLog.ex(e);
		}
	}
	
	/**
	 * Returns a template from artSpriteCache when present; otherwise it builds one from items.art
	 * and returns null when "art" or the asset key is missing.
	 */
	public SpriteTemplate getArtSprite(String asset) {
		SpriteTemplate template = null;
		
	     if (artSpriteCache.containsKey(asset)) {
	    	template = artSpriteCache.get(asset); 
			return template;
		}
		
		try{
			JSONObject art = items.getJSONObject("art");
			template = new SpriteTemplate(art.getJSONObject(asset));
		}catch(JSONException e){
			MtLog.e("SpriteTemplate for " + asset + " not found");
		}
		return template;
	}

	/**
	 * Scans only ItemSettings already built by getAsset, not the whole JSON, and returns the first
	 * match in HashMap order.
	 */
	public String findByExternalId(String externalId) {
		for (String asset : lib.keySet()) {
			ItemSettings is = lib.get(asset);
			if (is.cost != null && is.cost.externalId.equals(externalId))
				return asset;
		}
		
		return null;
	}

	public JSONObject getRoot() {
		return root;
	}
	
	public JSONObject getRawAsset(String asset) {
		try {
			return items.getJSONObject(asset);
		}catch(JSONException e){
			MtLog.ex(e);
		}
		return null;
	}
	
	/**
	 * Clears only the sprite, region and template caches; lib, probabilities and quests stay.
	 */
	public synchronized void emptyCache() {
		cache.clear();
		hitCache.clear();
		regionsCache.clear();
		buildingSpriteCache.clear();
		artSpriteCache.clear();
	}
	
    /**
     * Merges drop entries from the wildcard, then "<type>", then the asset itself; a later putAll
     * overwrites equal keys, so the most specific level wins. Example: a key at 0.1 under "<*>"
     * and at 0.3 under "<tree>" ends at 0.3 for type "tree".
     */
    public ArrayList<String> getDropped(String type, String asset) {
		
		DropProbability drop = new DropProbability();
		if (probabilities.get("<*>") != null){
			drop.probs.putAll(probabilities.get("<*>").probs);
		}
		
		String typeKey = "<" + type + ">";
		DropProbability typeDrop = probabilities.get(typeKey); 
		if(typeDrop != null && typeDrop.probs != null)
			drop.probs.putAll(typeDrop.probs);
		
		DropProbability itemDrop = probabilities.get(asset); 
		if(itemDrop != null && itemDrop.probs != null)
			drop.probs.putAll(itemDrop.probs);
		
		return drop.droppedAsset(this);
	}
    
	/**
	 * Fonts are disposed without null checks, so this must follow a completed isLoading().
	 */
	public synchronized void dispose(){
		this.emptyCache();

		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}
		if (atlasEx != null) {
			atlasEx.dispose();
			atlasEx = null;
		}
		if (atlasGfx != null) {
			atlasGfx.dispose();
			atlasGfx = null;
		}
		if (atlasGfxEx != null) {
			atlasGfxEx.dispose();
			atlasGfxEx = null;
		}
		if (atlasTowhhall != null){
			atlasTowhhall.dispose();
			atlasTowhhall = null;
		}
		font.dispose();
		fontDrop.dispose();
		fontNotify.dispose();
	}

	/**
	 * Returns a regionsCache entry if present, which may be a one-region list from findRegion.
	 * Otherwise it tries the atlases in findRegion's order, minus the castle atlas, and stops at
	 * the first non-empty result. Results are not cached; the lists are fixed-size, and the result
	 * is null while loading.
	 */
	public List<AtlasRegion> findRegions(String url) {
		List <AtlasRegion> regions = regionsCache.get (url);
		if (regions == null && ! isLoadingTextures)
		{
			if (atlasGfx != null && (regions == null || regions.size() == 0)) {
				regions = java.util.Arrays.asList(atlasGfx.findRegions (url).toArray(AtlasRegion.class));
			}
			if (atlas != null && (regions == null || regions.size() == 0)) {
				regions = java.util.Arrays.asList(atlas.findRegions (url).toArray(AtlasRegion.class));
			}
			if (atlasEx != null && (regions == null || regions.size() == 0)) {
				regions = java.util.Arrays.asList(atlasEx.findRegions (url).toArray(AtlasRegion.class));
			}
			if (atlasGfxEx != null && (regions == null || regions.size() == 0)) {
				regions = java.util.Arrays.asList(atlasGfxEx.findRegions (url).toArray(AtlasRegion.class));
			}
		}
		
		return regions;
	}

	/**
	 * Reloads only when the level changes or no castle atlas is set. Disposing the old atlas
	 * clears the caches because cached sprites reference its textures. Levels above 5 load from
	 * the downloaded castle folder when the pack exists; otherwise atlases/castle/<level>/pack is
	 * used. A load failure is logged and leaves the atlas null.
	 */
	public void requestTownhallAtlasBylevel(int level) {
		if (current_townhall_level != level || atlasTowhhall == null) {

			current_townhall_level = level;
			if (atlasTowhhall != null)
			{
				atlasTowhhall.dispose();
				atlasTowhhall = null;
				emptyCache();
			}
			if (hasAllAssets() && level > BUNDLED_TOWNHALL_LEVEL) {
				// higher townhall levels come from the downloaded pack
				try {
    				FileHandle fh = Gdx.files.absolute(AssetDownloader.getContentPath("") + "downloadable/castle/"+level+"/pack");
    				atlasTowhhall = new TextureAtlas(fh);

				} catch (Exception e1) {
					MtLog.ex(e1);
				}
				
			}else{
				try {
					atlasTowhhall = new TextureAtlas("atlases/castle/"+level+"/pack");
				} catch (Exception e1) {
					MtLog.ex(e1);
				}
			}
		}
	}

	@Override
	public void error(com.badlogic.gdx.assets.AssetDescriptor asset, Throwable t) {
		// load failures are ignored; the affected atlases stay unset
	}
	
	/**
	 * Sets isLoadingTextures before queueing, so region lookups stop and isLoading() starts
	 * polling the manager.
	 */
	public void loadTextures () {
        isLoadingTextures = true;
    	MtLog.i("Begin Textures load");
    	manager.load("atlases/pack", TextureAtlas.class);
    	if (! AppSettings.isSlowDevice()) {
    		manager.load("atlases-gfx/pack",TextureAtlas.class);
    	}
    	
    	doLoadExtAtlases();
	}

	/**
	 * Meant to be polled each frame; it returns true while loading continues. When the manager
	 * finishes and the main atlas is loaded, it takes each atlas, and optional ones that failed
	 * throw from manager.get and become null. It then pushes atlasReady, creates fonts the first
	 * time and rebuilds local sprites. If the main atlas is not loaded, it queues loading again.
	 */
	public boolean isLoading() {
		if (isLoadingTextures) {
			boolean result = manager.update();
			if (! result && isLoadingTextures) {
				MtTycoonActivity.getCurrent().logProgress(manager.getProgress());
			}
			if (result && isLoadingTextures) {
				MtTycoonActivity.getCurrent().logProgress(10);
				if (manager.isLoaded("atlases/pack")) {
					atlas = manager.get("atlases/pack", TextureAtlas.class);
			        outlineNormal= new AtlasSprite(atlas.findRegion("outline-normal"));
			        outlineCollide = new AtlasSprite(atlas.findRegion("outline-collide"));
			        outlineAffection = new AtlasSprite(atlas.findRegion("outline-affection"));
			        try {
			        	atlasGfx  = manager.get("atlases-gfx/pack",TextureAtlas.class);
			        }catch (Exception e) {
			        	atlasGfx = null;			
					}
			        MtLog.i("END: Textures loaded");
			        MtLog.e("Create Font");
			        MtLog.e("Font created");
			        try {
			        	atlasEx = manager.get(getExtAtlasPath(), TextureAtlas.class);
			        }catch (Exception e) {
			        	atlasEx = null;
			        }
			        
			        try {
			        	atlasGfxEx = manager.get(getExtGfxAtlasPath(), TextureAtlas.class);
			        }catch (Exception e) {
			        	atlasGfxEx = null;
			        }

		        	Trigger.push(TriggerEvent.type.atlasReady);
		        	MtLog.e("loadTextures complete");
					isLoadingTextures = false;
		        	if (justStarted) {
	
				        font = new BitmapFont(Gdx.files.internal("normal.fnt"),false);
				        fontDrop = new BitmapFont(Gdx.files.internal("normal.fnt"),false);
				        fontNotify = new BitmapFont(Gdx.files.internal("normal.fnt"),true);
				        font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				        font.setColor(Color.RED);
				        fontDrop.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				        fontDrop.setColor(Color.GREEN);
				        fontNotify.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				        fontNotify.setColor(Color.GREEN);
				        MtTycoonActivity.getCurrent().logProgress(10);
				        MtTycoonActivity.getCurrent().viewport.onLoadedTextures();
			    		justStarted = false;
		        	}
	        		// Objects drop sprites built before loading, so their next request resolves
	        		// against the new atlases.
	        		this.emptyLocalCaches();
		        	return false;
				}
				else {
			        loadTextures();
				}
			}
			return isLoadingTextures;
		} else {
			return false;
		}
	}

	/**
	 * manager.clear unloads every managed asset and isLoadingTextures is set to true, so the next
	 * isLoading() finds atlases/pack unloaded and calls loadTextures again. The UI gets a new
	 * renderer cache context, and gameClearCache is pushed; errors are swallowed.
	 */
	public void onPause() {
		try {
	    	manager.clear();
	    	isLoadingTextures = true;
	    	UIManager ui = MtTycoonActivity.getCurrent().viewport.UI;
			ui.getTWL().getGUI().getRenderer().setActiveCacheContext(ui.getTWL().getGUI().getRenderer().createNewCacheContext());
			Trigger.push(TriggerEvent.type.gameClearCache);
		}catch (Exception e) {
		}
	}

}
