/*
 * Shows a short-lived hint about an Exp or Energy stat. It closes when an MtCountDownTimer of
 * SHOW_TIME runs out, or on the next global pointer-up event received through a Trigger listener.
 * Each timer tick rewrites the text so the shown numbers stay current. onDispose cancels the timer
 * and detaches the listener, so neither can call onClose after disposal.
 */
package com.privolio.ui.models;

import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.stats.Energy;
import com.elravo.enchantedrealm.models.stats.Exp;
import com.elravo.enchantedrealm.models.stats.Range;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.HintWindow;

import net.hockeyapp.android.R;

public class HintModel extends WindowModel
{
	/**
	 * Passed to MtCountDownTimer as-is, in whatever unit that class uses.
	 */
	private static final long SHOW_TIME = 4;
	private HintWindow root;		
	private MtCountDownTimer closeTimer;	
	private TriggerListner windowCloseTrigger;
	private Range stat;
	
	public HintModel(Range stat)
	{
		// The base model gets a null SpriteBatch.
		super(null);
		this.stat = stat;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		root = (HintWindow) getRoot();

		closeTimer = new MtCountDownTimer(SHOW_TIME)
		{
			@Override
			public void onTick(long delta)
			{
				updateUI();
			}

			@Override
			public void onFinish(long overshootTicks, long overshootMillisecs)
			{
				onClose();
			}
		};
		closeTimer.start();
		
		updateUI();
		
		windowCloseTrigger = new TriggerListner()
		{
			@Override
			public void handleEvent(TriggerEvent.type type, TriggerEvent e)
			{
				onClose();				
			}
		};
		
		// The listener is registered globally, so any pointer-up anywhere closes the hint until
		// onDispose detaches it.
		Trigger.attach(TriggerEvent.type.pointerUp, windowCloseTrigger);
	}
	
	protected void updateUI()
	{		
		if(root != null)
		{		
			int pointsToNextLevel; 
			
			if(stat instanceof Exp)
			{
				// With max 500 and value 420, the title reads exp_full_info with 80. At 0 it shows
				// the top-level message. Stats that are neither Exp nor Energy leave the title
				// unchanged.
				pointsToNextLevel = stat.getMax() - stat.getValue();
				if(pointsToNextLevel != 0)
					root.title.setText(String.format(i18n.getString(R.string.exp_full_info), pointsToNextLevel));
				else
					root.title.setText(i18n.getString(R.string.exp_you_are_the_greatest));			
			} else if(stat instanceof Energy)
			{
				Energy energy = (Energy) stat;
				root.title.setText(energy.getMoreMsg());
			}
		}
	}
	
	@Override
	public void onDispose() 
	{
		super.onDispose();
		if(closeTimer != null) closeTimer.cancel();
		if(windowCloseTrigger != null)
		{
			Trigger.detach(TriggerEvent.type.pointerUp, windowCloseTrigger);
		}
	}

	@Override
	public void onClose()
	{
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);		
	}
}
