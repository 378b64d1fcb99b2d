/*
 * Viewport tool that turns taps on map objects into info or purchase windows and double taps into
 * zoom steps. onAttach registers two trigger listeners and keeps their handles, and
 * unregisterTriggers detaches those same handles. A tap reaches showState only when its sender is
 * a map object that is not a building with an intention and whose onClick returns true.
 */
package com.elravo.enchantedrealm.render;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.Building;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.Townhall;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.ui.models.BuildStateModel;
import com.privolio.ui.models.BuyWindowModel;
import com.privolio.ui.windows.BuildStateWindow;
import com.privolio.ui.windows.BuyWindow;

public class PointerTool extends ViewportTool {

    private TriggerListner clickTrigger;
    private TriggerListner doubleTapTrigger;

	public PointerTool(Viewport parentView){
		super(parentView);
	}
	
	@Override
	protected void click(int x, int y) {
		super.click(x, y);
	}

    protected void showState(MapObject d) {
    	QuestManager.Tutorial st =  QuestManager.tutorialStep;
    	// Windows open only while the tutorial step is unknown; during any other step a tap opens
    	// nothing here.
    	if(st == QuestManager.Tutorial.unknown) {
    	    if(d instanceof Townhall)
            {
                // A finished townhall opens the buy window for the next level, so level 2 asks for
                // "level3"; an unfinished townhall opens nothing.
                if(((Townhall) d).isBuildingComplete())
                    this.view.UI.showWindow(new BuyWindow(new BuyWindowModel(this.view.UI.getBatch(),"castle","level"+(MtApplication.getInstance().map.townHall.getLevel()+1), this.view)));

            }
    	    else if(!view.UI.getDesktop().isOverlayShown()) 
        {
    			// Other objects open their state window only when no overlay is shown, and become
    			// the view's active item first.
    			this.view.activeItem = d;
    			BuildStateWindow windowOperation = new BuildStateWindow(new BuildStateModel(this.view.UI.getBatch(), d, this.view));
    			this.view.UI.showWindow(windowOperation);
    		}    		
    	}
    }
	
	@Override
	public void onRenderGfx() {
		super.onRenderGfx();
	}

    /**
     * unregisterTriggers. Unregister all triggers.
     */
    @Override
    public void unregisterTriggers() {
        super.unregisterTriggers();
        Trigger.detach(TriggerEvent.type.tycoonDoubleTap, this.doubleTapTrigger);
        Trigger.detach(TriggerEvent.type.pointerUpAt, this.clickTrigger);
    }

    /**
     * onAttach. Registers the click and double tap triggers.
     */
    @Override
    public void onAttach() {
        super.onAttach();

        this.clickTrigger = Trigger.attach(TriggerEvent.type.pointerUpAt,
        		new TriggerListner() {
              	  	@Override
                    public void handleEvent(TriggerEvent.type type, TriggerEvent event) {
                        // An exception in the handler is logged and not rethrown out of the
                        // trigger dispatch.
                        try{
                            Object sender = event.getSender();
                            if(sender == null || !(sender instanceof MapObject))
                                return;
                           MapObject o = (MapObject) sender;
                           if(o instanceof Building && ((Building) o).hasIntension()) return;
                           if (o.onClick()) {
                                showState(o);
                            }
                        } catch(Exception e){
                            MtLog.ex(e);
                        }
                    }
                });

        this.doubleTapTrigger = Trigger.attach(TriggerEvent.type.tycoonDoubleTap,
                new TriggerListner() {
                    @Override
                    public void handleEvent(TriggerEvent.type type, TriggerEvent event) {
                        float to = 1.0f;
                        // Zoom steps: 2 or more goes to 1, above 1 goes to 2, exactly 1 goes to
                        // 0.5, and below 1 goes back to 1. From 1, repeated double taps alternate
                        // between 1 and 0.5.
                        if(PointerTool.this.view.scaleT>=2.0f) to = 1.0f;
                        else if(PointerTool.this.view.scaleT> 1.0f) to = 2.0f;
                        else if(PointerTool.this.view.scaleT==1.0f) to = 0.5f;
                        // The tool does not rescale the view itself; it pushes a scaleView event
                        // carrying the target scale.
                        Trigger.push(TriggerEvent.type.scaleView, new TriggerEvent(to));
                    }
                });


        // Action status is hidden each time this tool is attached.
        this.view.showActionStatus(false);

    }
}
