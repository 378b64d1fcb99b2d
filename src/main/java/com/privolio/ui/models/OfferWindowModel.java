/*
 * Backs the offer window: once the window exists, its close button closes it, and its download
 * button opens the offer's app link and then closes it. The link is opened on the activity's UI
 * thread through a view intent, and any failure there is logged rather than thrown.
 */
package com.privolio.ui.models;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.MtLog;
import com.privolio.integration.OfferObject;
import com.privolio.ui.windows.OfferWindow;

public class OfferWindowModel extends WindowModel
{
	public boolean needInvalidate = true;
	public int width = 300;
	public SpriteBatch batch;
	
	private OfferObject offer;
	private OfferWindow root;

	public OfferWindowModel(SpriteBatch batch, OfferObject offer) 
	{
		super(batch);
		this.offer = offer;
		this.batch = batch;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		root = (OfferWindow)this.getRoot();

		root.close.addCallback(new Runnable()
		{
			public void run()
			{
				onClose();
			}
		});
		
		// The download button runs onButtonDown first, so the view intent is posted to the UI
		// thread before the window is removed.
		root.btn_download.addCallback(new Runnable()
		{
			public void run()
			{
				onButtonDown();
				onClose();
			}
		});
	}

	@Override
	public void onClose() {
		super.onClose();
		// Closing removes this model's window from the viewport UI, so root must already have been
		// set by onCreate.
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}
	
	public OfferObject getOffer()
	{
		return offer;
	}
	
	private void onButtonDown()
	{
		MtTycoonActivity.current.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(offer.obj.appURL));
					MtTycoonActivity.current.startActivity(i);
				}
				catch (Exception ex)
				{
					MtLog.ex(ex);
				}
			}
		});
	}
}
