/*
 * Viewport tool that applies a boost item to map objects. It creates the pack by name through
 * ItemFactory and, while attached, applies it to the sender of each pointer-up event, refreshing
 * the hint on success. Attaching hides HUD parts; unregisterTriggers shows them again, drops the
 * pack and removes the click listener. Cancelling, including by back press, posts a toast naming
 * the pack.
 */
package com.elravo.enchantedrealm.render;

import android.content.Context;
import android.widget.Toast;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.MapObject;
import com.elravo.enchantedrealm.types.boosts.BoostPack;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.widgets.BarWidget;
import com.privolio.ui.widgets.BitmapButton;
import com.privolio.ui.widgets.BoostWidget;
import com.privolio.ui.widgets.QuestIconWidget;
import com.privolio.ui.windows.Hud;

import de.matthiasmann.twl.StockWidget;
import de.matthiasmann.twl.Widget;

public class BoostTool extends ViewportTool 
{
	
	private StockWidget<BoostWidget> boostStack;
	private StockWidget<QuestIconWidget> questStack;
	private BarWidget gold_bar;
	private BarWidget real_bar;
	private Widget sectBtns;
	private BitmapButton buyBoostButton;
	
	
	public BoostTool(Viewport v) 
	{
		super(v);
	}
	
	private BoostPack boostPack;
	public BoostTool(Viewport v,String boostTool) 
	{
		this(v);
		
		try 
		{
			// On failure the error is only logged and boostPack stays null; setToolHint and the
			// cancel toast check for that.
			boostPack = (BoostPack)ItemFactory.create(boostTool);	
		} 
		catch (Exception e) 
		{
			MtLog.ex(e);
		}
				
	}
	
	//attach click callback 
	private TriggerListner clickTrigger;
	
	@Override
	public void onAttach() 
	{
		super.onAttach();
		clickTrigger = Trigger.attach(TriggerEvent.type.pointerUpAt, new TriggerListner() {
			
			@Override
			public void handleEvent(TriggerEvent.type e, TriggerEvent event) {
				
				Object s = event.getSender();				
				if(s!=null)
				{
					// Pointer-ups without a sender are ignored; any sender is cast to MapObject.
					MapObject hitted = (MapObject)s;
					MtLog.d("applying "+boostPack.settings.asset+" to "+hitted);
					if(boostPack.applyTo(hitted))
					{
						setToolHint();
					}
				}				
			}
		});
		Hud hud = view.UI.getHud();		
		applyBtn.setVisible(false);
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
		// The buy-boost button's state is saved before hiding so unregisterTriggers can restore it
		// instead of forcing it visible.
		view.UI.getHud().saveBuyBustVisibilityState();
		buyBoostButton.setVisible(false);
		setToolHint();
	}
	@Override
	public void onCancel() 
	{
		// Posting to the application's handler shows the Toast on that handler's thread; any
		// exception inside is swallowed.
		MtApplication.getInstance().handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				try{
					Context ctx = MtApplication.getInstance().getApplicationContext();
					if(ctx!=null && boostPack!=null )
					{
						Toast.makeText(MtApplication.getInstance().getApplicationContext(), String.format(i18n.getString(R.string.boost_tool_remaining_shots), boostPack.settings.name), Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e) {					
				}			
			}
		});
		super.onCancel();
	}
	
	@Override
	public void unregisterTriggers() 
	{
		super.unregisterTriggers();
		try
		{
			applyBtn.setVisible(false);
			cancelBtn.setVisible(false);
			cancelBtn.removeCallback(cancelCallback);
			boostStack.setVisible(true);
			questStack.setVisible(true);
			gold_bar.setPlusIconVisible(true);
			real_bar.setPlusIconVisible(true);
			sectBtns.setVisible(true);
			view.UI.getHud().restoreBuyBoostVisibilityState();
			// With boostPack null, the following setToolHint does nothing.
			boostPack = null;
			setToolHint();
		}
		catch (Exception e) {
			MtLog.ex(e);
		}
		// Detaching outside the try removes the listener even if restoring the HUD throws.
		Trigger.detach(TriggerEvent.type.pointerUpAt, clickTrigger);
	}

	@Override
	public boolean onBackPress() 
	{
		onCancel();
		return true;
	}

	@Override
	public String getName() 
	{
		return "";
	}
	@Override
	protected void setToolHint()
	{
		if(boostPack!=null && boostPack.settings.action.length()>0)
		{
			// The title holds the pack's name and how many of its asset the player's inventory
			// has; nothing is shown unless the action text is non-empty.
			String title = String.format(i18n.getString(R.string.hint_magic),boostPack.settings.name,MtApplication.getInstance().player.inventory.count(boostPack.settings.asset));
			
			String text = String.format(boostPack.settings.action);
		
			view.setActionStatusText(title, text);
			view.showActionStatus(true);
		}
	}
}
