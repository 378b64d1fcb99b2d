/*
 * Base quest goal: it holds progress toward targetCount, reacts to events delivered through
 * QuestManager, and guides the player to the target. start either completes an already finished
 * goal in a later posted run or attaches the goal under its evType. Each event then passes through
 * filter and action, and completion calls stop and reports the goal id to the parent quest.
 * serialize writes the id and count, and the constructor reads the same count back from state. The
 * show methods push UI triggers or move the viewport, and subclasses choose among them in
 * goToTarget and mapFilter.
 */
package com.elravo.enchantedrealm.types.goals;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Channel;
import com.elravo.enchantedrealm.models.GoalSettings;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.WorldMap;
import com.elravo.enchantedrealm.types.GardenBed;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.util.MtLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Goal {
	/**
	 * Last result of findTargetOnMap, reset to null at the start of every search.
	 */
	private MapObject mapObj;
	
	/**
	 * Progress; action only raises it up to targetCount, but subclasses assign it directly.
	 */
	public int count = 0;
	public String descr = "";
	public String target = "";
	
	protected boolean isAutoSpend = false;
	
	public String btnTxt = "";
	/**
	 * Snapshot of the goal for display; report fills both name and title from title.
	 */
	public class GoalStateReport { 
		public int questId; 
		public int id; 
		public String name; 
		public String descr; 
		public String title; 
		public int count; 
		public int targetCount;
		public boolean isComplete;
		public boolean isHidden;
		public int unlockCost;
	 
		public GoalStateReport(int questId, int id, String name, String descr, String title, int count, int targetCount, boolean isComplete, boolean isHidden, int unlockCost){
		this.questId = questId;
		this.id = id;
		this.name = name;
		this.descr = descr;
		this.title = title;
		this.count = count;
		this.targetCount = targetCount;
		this.isComplete = isComplete;
		this.isHidden = isHidden;
		this.unlockCost = unlockCost;
		} 
		 	
	 }
	
	/**
	 * Set when showInStore finds the item unknown to the shop; read through isNeedDownloadContent.
	 */
	private boolean needDownloadContent = false;
	
	 protected Quest parent;
	 protected Integer id;
		 
	 public String evType;
	 public int targetCount;
	 public String title;
	 protected boolean isHidden;
	 protected int unlockFor;
	 
	 public Goal(Quest parent, GoalSettings settings, JSONObject state, Integer id){
		 this.parent = parent;
		 this.id = id;
		 evType = settings.type;
		 targetCount = settings.targetCount;
		 
		 // optInt gives 0 when the key is absent, so a new goal starts at zero; a saved value
		 // above targetCount is clamped, e.g. 7 with target 5 becomes 5.
		 if (state != null) count = state.optInt("count");
		 if (count > targetCount) count = targetCount;
		 descr = settings.descr;
		 target = settings.target;
		 title = settings.title;
		 isHidden = settings.isHidden;
		 unlockFor = settings.unlock;
		 isAutoSpend = settings.isAutoSpend;
		 btnTxt = settings.btnTxt;
	 }
	 
	 public boolean filter(Object sender, Object data){
		 return true; 
	 }
	 
	 public void processEvent(final Object sender, final Object data){
		// Subclasses decide a match in filter and the effect in action.
		if(filter(sender, data)) action();
	}
	 
	 protected void action(){
		// Counts one step per matching event and never past targetCount; e.g. with a target of 3,
		// the event that moves count from 2 to 3 completes the goal.
		if (count < targetCount) count++;
		if (isComplete()) onComplete();
	}
	 protected void onComplete(){
		stop();
		parent.goalComplete(id);
	}
	
	 public void start(){
		// A goal loaded already complete is never attached; onComplete runs later on a posted
		// Runnable instead of inside start.
		if(isComplete()) {
			MtApplication.post(new Runnable() {
				@Override
				public void run() {
					onComplete();	
				}
			});
		}
		else{
			onStart();
			// stop detaches with evType, so evType must not change between start and stop.
			QuestManager.attach(evType, this);}
		}

	protected void onStart(){
		
	}
	public void stop(){
		QuestManager.detach(evType, this);
		}
	public GoalStateReport report(){
		GoalStateReport report = new GoalStateReport(parent.id, id, title, descr, title, count, targetCount, isComplete(), isHidden, getUnlockCost());
		return report;
	}
	
	public boolean isComplete(){
		return count >= targetCount;
	}
	
	protected boolean checkSubject(Object sender, Object data){
		// A map object passed as data matches directly by asset name.
		if((data instanceof MapObject) && ((MapObject)data).settings.asset.equals(target)) return true; 
			
		String subject = getSubject(sender, data);
		if (subject == null) return false;
		
		// A bracketed target is a type: e.g. "<tree>" becomes "tree" and is compared with the type
		// in the subject's item settings. A subject unknown to ItemFactory never matches.
		if (!target.substring(0, 1).equals("<")){
			return subject.equals(target);
		} else {
			
			ItemSettings meta = ItemFactory.getAsset(subject);
			if (meta == null) return false;
			
			String tType = target.substring(1, target.length()-1);
	
			return tType.equals(meta.type);
		}
	}
	
	/**
	 * A String data value is the subject itself; otherwise sender must be an Integer map object id
	 * looked up with WorldMap.getById, and an unknown id leaves the subject empty.
	 */
	protected String getSubject(Object sender, Object data){
		String subject = "";
		
		if (data instanceof String){ 
			subject = (String)data;
		}
		else	{
			MapObject item = WorldMap.getById((Integer)sender);
			if(item != null)
				subject = item.settings.asset;
			// For a garden bed planting, the planted asset replaces the bed's own asset unless it
			// is a bracketed type.
			if ((item instanceof GardenBed) && (data instanceof GardenBed.GardenBedPlantDelta) && !((GardenBed.GardenBedPlantDelta)data).asset.substring(0, 1).equals("<")) subject = ((GardenBed.GardenBedPlantDelta)data).asset;
			}	
	
		return subject;
	}
	
	public int getUnlockCost(){
		// Unlocking costs nothing once the goal is complete or when no positive unlock price is
		// set.
		return !isComplete() && unlockFor > 0 ? unlockFor : 0;
	}
	
	public boolean unlock(){
		// Filling count first makes action skip its increment and complete the goal; the delta
		// then reports the unlock with the quest and goal ids.
		count = targetCount;
		action();
		Channel.delta(Channel.deltaType.unlock_goal, parent.id, id);		
		return true;
	}
	
	public void silentComplete(){
		// Marks the goal complete without detaching it or telling the parent quest.
		count = targetCount;
	}
	
	public JSONObject serialize(){
		JSONObject out = new JSONObject();
		try{
			out.put("id", id);
			out.put("count", count);
			}catch(JSONException e){MtLog.ex(e);}
		
		return out;
	}
	
	public int getCount(){
		return count;
	}
	
	public int getTargetCount(){
		return targetCount;
	}
	
	public int getUnlockFor(){
		return unlockFor;
	}
	
	public int getID(){
		return id;
	}
	
	public class ToTargetNotification {
		public String item;
		/**
		 * Stays -1 unless set; the show methods set it to 10000.
		 */
		public int drawTime = -1;
	}
	
	public boolean goToTarget(){ // note that properties evType and target MUST be presented in GoalSetting. 
		MtApplication App = MtApplication.getInstance();
		return App.player.inventory.has(target, 1) ? showInInventory(target) : showInStore(target);
		}
	
	protected boolean mapFilter(MapObject obj, String asset){
		return false;
	}
	
	protected boolean mapFilter2(MapObject obj, String asset){
		return false;
	}
	
	/**
	 * Scans the render queue with mapFilter and returns the first match. Only when nothing matched
	 * and secondFilter is true does a second scan use mapFilter2. Both filters return false in
	 * this class, so only subclasses that override them find anything.
	 */
	protected MapObject findTargetOnMap(String asset, boolean secondFilter){
		mapObj = null;
		MtApplication App = MtApplication.getInstance();
		ArrayList<MapObject> renderArray = App.map.getRenderQueue();
		MapObject obj;
		
		for(Iterator<MapObject> iterator = renderArray.iterator(); iterator.hasNext();){
			obj = iterator.next();
			if(mapFilter(obj, asset)) {mapObj = obj; break;}
		}
		
		if (mapObj == null && secondFilter){
			for(Iterator<MapObject> iterator2 = renderArray.iterator(); iterator2.hasNext();){
				obj = iterator2.next();
				if(mapFilter2(obj, asset)) {mapObj = obj; break;}
			}
		}
		
		return mapObj;
	}
		
	
	protected boolean showInStore(String asset){ // Goal notification about system 'ToTarget': show store notification
		if (asset == null) return false;
		
		// The generic decoration type is shown through one fixed item.
		if (asset.equals("<decoration>"))	asset = "klumba_yellow";

		// If the shop does not know the item, nothing is shown, the download flag is set and the
		// caller gets false.
		if (MtApplication.getInstance().lib.getShop().getCategoryByItem(asset).equals("unknown")){			// item is not in the shop: content has to be downloaded first
		needDownloadContent = true;		
		return false;}
		
		ToTargetNotification target = new ToTargetNotification();			
		target.item = asset;
		target.drawTime = 10000;
		Trigger.push(TriggerEvent.type.openStore, new TriggerEvent(target));
		return true;
	}
	
	public boolean isNeedDownloadContent(){
		return needDownloadContent;
	}
	
	protected boolean showInInventory(String asset){
		// Fails unless at least one is owned, which is why goToTarget falls back to the store.
		if (asset == null || !MtApplication.getInstance().player.inventory.has(asset, 1)) return false;
		
		ToTargetNotification target = new ToTargetNotification();		
		target.item = asset;
		target.drawTime = 10000;
		Trigger.push(TriggerEvent.type.openWindowInventory, new TriggerEvent(target));
		return true;
	}
	
	protected boolean showOnMap(MapObject obj){
		if (obj == null) return false;
		
		// Highlights the object for 10000 and moves the current viewport to it.
		obj.showNotification(10000);
		MtTycoonActivity.getCurrent().viewport.lookAt(obj, false);
		return true;
	}

	protected boolean showInCollection(String collectionName) {
		if (collectionName == null) return false;
		Trigger.push(TriggerEvent.type.openGivenCollection, new TriggerEvent(collectionName));
		return true;
	}
}
