/*
 * Fills a confirmation window that asks whether to cancel the asset download, and wires its two
 * buttons. Yes calls confirm and then close, and no only closes. close runs WindowModel's onClose
 * and removes the window through the current activity's viewport.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class CancelDownloadConfirmationWindowModel extends WindowModel
{
	private ConfirmationWindow root;

	public CancelDownloadConfirmationWindowModel(SpriteBatch batch)
	{
		super(batch);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		root = (ConfirmationWindow) getRoot();
		root.yes.setText(i18n.getString(R.string.exit_yes));
		root.no.setText(i18n.getString(R.string.exit_no));
		root.msg.setText(i18n.getString(R.string.cancel_download_assets_message));

		root.yes.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				confirm();
				close();
			}
		});

		root.no.addCallback(new Runnable()
		{
			@Override
			public void run()
			{
				close();
			}
		});
	}

	public void confirm()
	{

	}

	/**
	 * Used by both buttons; it calls the parent's onClose directly and then closes the window.
	 */
	public void close()
	{
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}
}
