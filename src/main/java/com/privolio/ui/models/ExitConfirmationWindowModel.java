/*
 * Shows a Yes/No exit prompt with localized texts. Yes sends the activity's task to the background
 * with moveTaskToBack instead of finishing it, and both buttons then dismiss the dialog through
 * close().
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.windows.ConfirmationWindow;

import net.hockeyapp.android.R;

public class ExitConfirmationWindowModel extends WindowModel
{
	private ConfirmationWindow root;	
	public ExitConfirmationWindowModel(SpriteBatch batch)
	{
		super(batch);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		root = (ConfirmationWindow)getRoot();
		
		root.yes.setText( i18n.getString(R.string.exit_yes) );
		root.no.setText( i18n.getString(R.string.exit_no) );
		
		root.msg.setText( i18n.getString(R.string.exit_message) );
		
		root.yes.addCallback(new Runnable()
		{
			public void run()
			{
				MtTycoonActivity.getCurrent().moveTaskToBack(true);
				close();
			}			
		});
		root.no.addCallback(new Runnable()
		{		
			public void run()
			{
				close();
			}
		});		
	}

	/**
	 * Runs the base close logic and then removes root from the viewport UI; root is only set in
	 * onCreate, so this must come after it.
	 */
	public void close()
	{
		super.onClose();
		MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
	}
}
